/*
 * Extends Unity's player activity to record lifecycle steps through AnrCheck, keep a static
 * reference to the latest created or resumed instance, pass pause and resume to RewardedAds, and
 * cancel the app's notifications on resume.
 */
package com.sellerio.customunityplayeractivity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sellerio.ads.RewardedAds;
import com.sellerio.anrcheck.AnrCheck;
import com.unity3d.player.UnityPlayerActivity;

public class CustomUnityPlayerActivity extends UnityPlayerActivity {
    static public CustomUnityPlayerActivity lastActivity;
    static String TAG = "CustomUnityPlayerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before any other work, so a stall inside onCreate leaves "sdk.CUP.crt" in the ANR
        // thread's name.
        AnrCheck.setMessage("sdk.CUP.crt");
        lastActivity = this;
        reloadUnity();
        super.onCreate(savedInstanceState);
    }

    private void reloadUnity() {
        // Destroys and drops any player this instance already holds before super.onCreate runs.
        if (mUnityPlayer == null) {
            return;
        }
        mUnityPlayer.destroy();
        mUnityPlayer = null;
    }

    private void clearNotifications() {
        try {
            Context context = getApplicationContext();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
        catch (Throwable e) {
            // Failures, such as a missing service, are logged and do not stop onResume.
            Log.e(TAG, "Can't clearNotifications", e);
        }
    }

    @Override
    public void onPause () {
        RewardedAds.onPause();
        super.onPause();
    }

    @Override
    public void onResume () {
        AnrCheck.setMessage("sdk.CUP.rsm");
        lastActivity = this;
        clearNotifications();
        RewardedAds.onResume();
        super.onResume();
    }
}
