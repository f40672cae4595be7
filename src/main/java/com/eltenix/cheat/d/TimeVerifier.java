/*
 * Detects a changed device clock. verify reloads the time saved in the private "timed" file and
 * writes it back, asks the server for its time while none is held, and getStatus compares both
 * with the device clock. The result reaches the OnTimeVerifyListener from RequestTask's
 * onPostExecute while no server time is held, and at once after that. SDKClient must be
 * initialized first, because its context opens the file and its key and secret go into the
 * request.
 */
package com.eltenix.cheat.d;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;

import com.eltenix.cheat.c.RequestTask;
import com.eltenix.cheat.consts.TimeStatus;
import com.eltenix.cheat.listener.OnServerTimeListener;
import com.eltenix.cheat.listener.OnTimeVerifyListener;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.logic.ServerAddress;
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
public class TimeVerifier {
    // Time received from the server, 0 until requested
    private long serverTime;
    // Time stored in the local "timed" file
    private long savedTime;

    /**
     * Shared by every caller, so the server time once received applies to all later verify calls.
     */
    private static TimeVerifier instance;

    private TimeVerifier(){}

    // Compares the saved and server times with the device clock, one hour tolerance
    private TimeStatus getStatus(){
        // Rewind is tested first, so a saved time after T+1h gives Rewind even when the server
        // time is far behind the device clock.
        long currTime = System.currentTimeMillis();
        // Example with now = T: a saved or server time after T+1h gives Rewind; a server time
        // before T−1h gives Forward. A server time of T+2h is Rewind, T−2h is Forward.
        if  (    savedTime <= currTime + DateUtils.HOUR_IN_MILLIS
              && serverTime <= currTime + DateUtils.HOUR_IN_MILLIS ){
            // The bound is strict: a server time of exactly T−1h still counts as Valid.
            if (serverTime + DateUtils.HOUR_IN_MILLIS < currTime)
                return TimeStatus.Forward;
            return TimeStatus.Valid;
        }
        return TimeStatus.Rewind;
    }

    /**
     * Returns the saved time. A missing or unparsable file returns the current time, so the first
     * run saves now.
     */
    private long readSavedTime(){
        Context context = SDKClient.getInstance().getContext();
        long currTime = System.currentTimeMillis();
        try {
            StringBuilder builder = new StringBuilder();
            // On the first run the file does not exist and openFileInput throws, which falls back
            // to the current time below.
            final FileInputStream inputStream = context.openFileInput("timed");

            // Bytes are read one by one and cast to char, which fits the ASCII digits that
            // writeSavedTime stores.
            while (inputStream.available() > 0){
                builder.append((char)inputStream.read());
            }
            inputStream.close();
            String timeString = builder.toString();
            // Empty or non-numeric content makes parseLong throw, which also falls back to the
            // current time.
            return Long.parseLong(timeString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currTime;
    }

    /**
     * Overwrites "timed" with the saved time; write errors are only printed.
     */
    private void writeSavedTime(){
        Context context = SDKClient.getInstance().getContext();

        try {
            final FileOutputStream outputStream = context.openFileOutput("timed", Context.MODE_PRIVATE);
            // Stored as decimal digits, the form readSavedTime parses.
            outputStream.write(String.valueOf(this.savedTime).getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance lazily, with no locking.
     */
    public static TimeVerifier getInstance(){
        if (instance == null){
            instance = new TimeVerifier();
        }
        return instance;
    }

    /**
     * Always reloads and rewrites the saved time first. With a null listener, that is all it does.
     */
    public void verify(final OnTimeVerifyListener listener){
        savedTime = readSavedTime();
        // Writing back the value just read leaves the file unchanged; only a missing or unreadable
        // file is replaced by the current time.
        writeSavedTime();
        if (listener == null) return;
        // The server time stays 0 until the first answer arrives, so every call made before then
        // sends its own request.
        if (serverTime == 0){
            // The callback runs from RequestTask's onPostExecute, so the status is set and
            // reported on the main thread.
            requestServerTime(new OnServerTimeListener() {
                @Override
                public void onServerTime(long time) {
                    TimeVerifier.this.serverTime = time;
                    // The status compares against the saved time loaded by the verify call that
                    // made this request.
                    listener.onVerify(TimeVerifier.this.getStatus());
                }
            });
        }else {
            listener.onVerify(getStatus());
        }
    }


    @SuppressLint("HardwareIds")
    private void requestServerTime(final OnServerTimeListener listener){
        // With no server address the task gets status 0 and an empty body, so the device time is
        // used and the server check cannot show a difference.
        Request r = new Request(ServerAddress.getUrl());
        r.addParameter("f","get_current_time");
        r.addParameter("id", SDKClient.getInstance().getApplicationKey());
        // The device serial is sent as "uid"; the annotation silences the lint warning for reading
        // it.
        r.addParameter("uid", Build.SERIAL);
        // Signing adds the "sig" parameter built from the app secret in Request.getFullUrl.
        r.setNeedSigned(true);
        RequestTask requestTask = new RequestTask(new OnRequestSend() {
            @Override
            public void OnSend(Response response) {
                try {
                    // An empty body, as from a denied or failed request, a body without "time",
                    // or one that is not valid JSON falls back to device time.
                    if(!response.getResponseMessage().equals("")) {
                        JSONObject json = new JSONObject(response.getResponseMessage());

                        if(json.has("time")) {
                            if(listener != null)
                                listener.onServerTime(json.optLong("time"));
                        } else {
                            listener.onServerTime(DeviceUtils.getCurrentUnixTimeInMillis());
                        }
                    } else {
                        listener.onServerTime(DeviceUtils.getCurrentUnixTimeInMillis());
                    }
                } catch (JSONException e) {
                    listener.onServerTime(DeviceUtils.getCurrentUnixTimeInMillis());
                }
            }
        });
        // An AsyncTask can be executed once, so each request uses a new task.
        requestTask.execute(r);
    }
}
