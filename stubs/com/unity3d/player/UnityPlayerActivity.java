// Stand-in for the Unity engine's player activity: an Activity holding the player, no engine.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * It shows no player view and forwards no lifecycle or input, unlike Unity's activity.
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
    }

    @Override
    protected void onDestroy() {
        if (mUnityPlayer != null) {
            mUnityPlayer.destroy();
        }
        super.onDestroy();
    }
}
