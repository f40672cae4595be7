/*
 * Delivers the FCM registration token to a single callback id set from script. The two inputs, the
 * token result (onTokenReady) and callback registration (setPushCallback), may come in either
 * order. Each one calls sendCallback, which sends only once both exist. For example,
 * setPushCallback(7) with no token sends nothing; when the token "abc" later arrives, callback 7
 * receives {"token":"abc"} and the id resets to -1.
 */
package com.sellerio.analytics.firebase;

import android.util.Log;

import com.sellerio.utilities.SdkCallbacks;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONException;
import org.json.JSONObject;

public class UFirebasePushToken {
    private static final String TAG = "UFirebasePushToken";

    /**
     * A value of -1 means no callback is waiting for the token.
     */
    private static int pushCallback = -1;
    private static String pushToken;
    private static boolean pushTokenReceived;

    static void init() {
        try {
            readTokenAsync();
        } catch (Throwable t) {
            Log.e(TAG, "Firebase token failed", t);
            // A synchronous failure still counts as a result, with a null token, so a waiting
            // callback is answered.
            onTokenReady(null);
        }
    }

    private static void readTokenAsync() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                String token = null;
                try {
                    if (!task.isSuccessful()) {
                        // A failed fetch still marks the token as received, with null, so a
                        // waiting callback fires with an empty object.
                        Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                    } else {
                        // Get new FCM registration token
                        token = task.getResult();
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "Firebase token failed", t);
                }
                onTokenReady(token);
            }
        });
    }

    private static void onTokenReady(String token) {
        pushToken = token;
        pushTokenReceived = true;
        sendCallback();
    }

    public static void setPushCallback(int callbackId) {
        pushCallback = callbackId;
        sendCallback();
    }

    private static void sendCallback() {
        try {
            sendPushTokenCallback();
        } catch (Throwable t) {
            Log.w(TAG, "Push callback failed", t);
        }
    }

    private static void sendPushTokenCallback() throws JSONException {
        final int callbackIdTmp = pushCallback;
        if (callbackIdTmp < 0 || !pushTokenReceived) {
            return;
        }
        // The id is cleared before sending, so each registration is answered at most once, even if
        // SdkCallbacks.sendCallback throws.
        pushCallback = -1;
        final JSONObject obj = new JSONObject();
        // A null token from a failed fetch produces an empty JSON object.
        if (pushToken != null) {
            obj.put("token", pushToken);
        }
        Log.d(TAG, "Send push callback " + callbackIdTmp + "/" + pushToken);
        SdkCallbacks.sendCallback(callbackIdTmp, obj);
    }
}
