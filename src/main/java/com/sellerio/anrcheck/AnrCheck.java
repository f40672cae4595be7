/*
 * Keeps one background thread whose name is "ANR:" followed by the latest message passed to
 * setMessage, so that message can be read from the thread's name. The thread starts on the first
 * non-null message and is only renamed afterwards; it waits on a lock that is never notified, so
 * it stays alive.
 */
package com.sellerio.anrcheck;

import android.util.Log;

public class AnrCheck {
    private static final Object doneLock = new Object();
    private static String message;
    private static Thread thread;

    static class MyThread implements Runnable {

		@Override
        public void run() {
            synchronized (doneLock) {
                // Keeps waiting forever, even after an interrupt
                while (true) {
                    try {
                        while (true) {
                            doneLock.wait();
                        }
                    }
                    catch (InterruptedException e) {
                        Log.e ("[AnrCheck]", "Wait issue",e);
                    }
                }
            }
        }

    }

    private static boolean updateMessage(String newMessage)
    {
        // A repeated message returns false, so the name is not set again; a null message is
        // stored, and refreshThread then does nothing.
        if (message != null && message.equals(newMessage)) {
            return false;
        }
        message = newMessage;
        return true;
    }

    private static String getThreadName() {
        return ("ANR:" + message);
    }

    private static void refreshThread() {
        if (message == null) {
            return;
        }
        if (thread != null) {
            thread.setName(getThreadName());
        }
        else {
            thread = new Thread(new MyThread(), getThreadName());
            thread.start();
        }
    }
    public static void setMessage(String newMessage) {
        try {
            if (updateMessage(newMessage)) {
                refreshThread();
            }
        }
        catch (Throwable e) {
            Log.e ("[AnrCheck]", "Can't setMessage",e);
        }
    }
}
