package com.eltenix.cheat.d;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.eltenix.cheat.consts.TimeStatus;
import com.eltenix.cheat.listener.OnTimeVerifyListener;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.network.OnRequestSend;
import com.eltenix.core.network.Request;
import com.eltenix.core.network.Response;
import com.eltenix.core.utils.DeviceUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single instance that compares the device clock with a server time and with a time saved in the
 * private file "timed".
 */
public class b {
    // Time received from the server, 0 until requested
    private long a_4;
    // Time stored in the local "timed" file
    private long b_3;

    private static b c;

    private b(){}

    // Compares the saved and server times with the device clock, one hour tolerance
    private TimeStatus b(){
        long currTime = System.currentTimeMillis();
        // Example with now = T: a saved or server time after T+1h gives Rewind; a server time
        // before T−1h gives Forward. A server time of T+2h is Rewind, T−2h is Forward.
        if  (    b_3 <= currTime + 3600000L
              && a_4 <= currTime + 3600000L ){
            if (a_4 + 3600000L < currTime)
                return TimeStatus.Forward;
            return TimeStatus.Valid;
        }
        return TimeStatus.Rewind;
    }

    /**
     * Returns the saved time. A missing or unparsable file returns the current time, so the first
     * run saves now.
     */
    private long c(){
        Context context = SDKClient.getInstance().getContext();
        long currTime = System.currentTimeMillis();
        try {
            StringBuilder builder = new StringBuilder();
            final FileInputStream inputStream = context.openFileInput("timed");

            while (inputStream.available() > 0){
                builder.append((char)inputStream.read());
            }
            inputStream.close();
            String timeString = builder.toString();
            return Long.parseLong(timeString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currTime;
    }

    /**
     * Overwrites "timed" with the saved time; write errors are only printed.
     */
    private void d(){
        Context context = SDKClient.getInstance().getContext();

        try {
            final FileOutputStream outputStream = context.openFileOutput("timed", Context.MODE_PRIVATE);
            outputStream.write(String.valueOf(this.b_3).getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance lazily, with no locking.
     */
    public static b a(){
        if (c == null){
            c = new b();
        }
        return c;
    }

    /**
     * Always reloads and rewrites the saved time first. With a null listener, that is all it does.
     */
    public void a(final OnTimeVerifyListener listener){
        b_3 = c();
        d();
        if (listener == null) return;
        // The server time stays 0 until the first answer arrives, so every call made before then
        // sends its own request.
        if (a_4 == 0){
            a(new com.eltenix.cheat.listener.a() {
                @Override
                public void a(long time) {
                    b.this.a_4 = time;
                    listener.onVerify(b.this.b());
                }
            });
        }else {
            listener.onVerify(b());
        }
    }


    @SuppressLint("HardwareIds")
    private void a(final com.eltenix.cheat.listener.a listener){
        Request r = new Request(com.eltenix.core.logic.a.a());
        r.addParameter("f","get_current_time");
        r.addParameter("id", SDKClient.getInstance().getApplicationKey());
        r.addParameter("uid", Build.SERIAL);
        r.setNeedSigned(true);
        com.eltenix.cheat.c.a requestTask = new com.eltenix.cheat.c.a(new OnRequestSend() {
            @Override
            public void OnSend(Response response) {
                try {
                    // An empty body, as from a denied or failed request, a body without "time",
                    // or one that is not valid JSON falls back to device time.
                    if(!response.getResponseMessage().equals("")) {
                        JSONObject json = new JSONObject(response.getResponseMessage());

                        if(json.has("time")) {
                            if(listener != null)
                                listener.a(json.optLong("time"));
                        } else {
                            listener.a(DeviceUtils.getCurrentUnixTimeInMillis());
                        }
                    } else {
                        listener.a(DeviceUtils.getCurrentUnixTimeInMillis());
                    }
                } catch (JSONException e) {
                    listener.a(DeviceUtils.getCurrentUnixTimeInMillis());
                }
            }
        });
        requestTask.execute(r);
    }
}
