// Stand-in for IronSource's mediation SDK: no network. Rewarded video is available once its unit
// is initialised (the SDK loads it by itself); an interstitial is ready once loaded. A shown ad is
// watched to the end and closed. Listener calls come later on the main thread, as the SDK's do.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * No network is used and no ad is ever displayed: availability and readiness come only from init
 * and loadInterstitial, and each listener call is posted to the main looper, whereas the real SDK
 * loads and displays ads.
 */
public class IronSource {
    private static final String TAG = "IronSource";
    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;
    private static boolean rewardedVideoInitialised;
    private static boolean interstitialInitialised;
    private static boolean interstitialReady;

    public enum AD_UNIT {
        REWARDED_VIDEO, INTERSTITIAL
    }

    public static void setConsent(boolean consent) {
        Log.i(TAG, "setConsent " + consent);
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    /**
     * A newly initialised interstitial unit has nothing loaded.
     */
    public static void init(Activity activity, String appKey, AD_UNIT adUnit) {
        Log.i(TAG, "init " + adUnit + " appKey=" + appKey + " in " + activity);
        if (adUnit == AD_UNIT.REWARDED_VIDEO) {
            rewardedVideoInitialised = true;
        } else {
            interstitialInitialised = true;
            interstitialReady = false;
        }
    }

    public static boolean isRewardedVideoAvailable() {
        // This is true as soon as the unit is initialised, whereas in IronSource it depends on an
        // ad having been fetched.
        return rewardedVideoInitialised;
    }

    public static void loadInterstitial() {
        Log.i(TAG, "loadInterstitial" + (interstitialInitialised ? "" : ": unit not initialised"));
        final boolean loaded = interstitialInitialised;
        post(() -> {
            if (loaded) {
                interstitialReady = true;
                interstitialListener.onInterstitialAdReady();
            } else {
                interstitialListener.onInterstitialAdLoadFailed();
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showRewardedVideo() {
        final boolean shown = rewardedVideoInitialised;
        Log.i(TAG, "showRewardedVideo" + (shown ? "" : ": no video available"));
        post(() -> {
            if (shown) {
                // Reward and close follow at once, with nothing on screen.
                rewardedVideoListener.onRewardedVideoAdRewarded();
                rewardedVideoListener.onRewardedVideoAdClosed();
            } else {
                rewardedVideoListener.onRewardedVideoAdShowFailed();
            }
        });
    }

    public static void showInterstitial() {
        final boolean shown = interstitialReady;
        interstitialReady = false;
        Log.i(TAG, "showInterstitial" + (shown ? "" : ": no interstitial loaded"));
        post(() -> {
            if (shown) {
                interstitialListener.onInterstitialAdClosed();
            } else {
                interstitialListener.onInterstitialAdShowFailed();
            }
        });
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity);
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
