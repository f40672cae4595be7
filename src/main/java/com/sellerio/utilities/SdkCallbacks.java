/*
 * Answers Unity by wrapping a result with its callback id and passing the JSON text to
 * UnitySendMessage on a fixed game object and method, so the Unity side can match each answer to
 * its request by id.
 */
package com.sellerio.utilities;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers Unity: each callback is one UnitySendMessage to GAME_OBJECT.METHOD with
 * {"id": id, "result": {...}}.
 */
public class SdkCallbacks {
    private static final String TAG = "SdkCallbacks";
    public static final String GAME_OBJECT = "SdkCallbacks";
    public static final String METHOD = "OnSdkCallback";

    public static void sendCallback(int id, JSONObject result) {
        try {
            JSONObject message = new JSONObject();
            message.put("id", id);
            message.put("result", result);
            UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD, message.toString());
        } catch (JSONException e) {
            // On a JSON failure only a log line is written, and Unity gets no answer for this id.
            Log.e(TAG, "Can't send callback " + id, e);
        }
    }
}
