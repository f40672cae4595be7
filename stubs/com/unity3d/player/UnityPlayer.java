// Stand-in for the Unity engine's player: no engine runs; UnitySendMessage logs (tag UnityPlayer)
// what the game would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * UnitySendMessage only logs, and no engine or game object receives it, unlike Unity.
 */
public class UnityPlayer {
    private static final String TAG = "UnityPlayer";

    public UnityPlayer(Activity activity) {
        Log.i(TAG, "player created for " + activity.getClass().getSimpleName());
    }

    public void destroy() {
        Log.i(TAG, "player destroyed");
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
