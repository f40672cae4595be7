/*
 * Dispatches JSON commands to init, debug, load and show actions on one ad provider, which init
 * chooses and stores in a static field. Static flags shared with the provider record init, debug
 * mode, loads asked for before init, and loads in progress. The provider sets isInit and replays
 * the early loads once its SDK is ready. Each show request is held as the pending rewarded or
 * interstitial entry, one per kind. The provider's listener callbacks send its result, sometimes
 * delayed, and its click back through JSON callbacks keyed by ids taken from the command.
 */
package com.sellerio.ads;

import android.util.Log;

import androidx.annotation.Keep;

import com.sellerio.utilities.SdkCallbacks;
import com.sellerio.utilities.SdkParcel;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedAds {
    private static final String TAG = "UCoreSdk/RewardedAds";

    /**
     * These names are compared with the parcel's method name in onUnityParcel; any other name is
     * ignored.
     */
    private static final String Method_Init = "init";
    private static final String Method_EnableDebug = "enableDebug";
    private static final String Method_ShowVideo = "showVideo";
    private static final String Method_LoadRewarded = "loadRewarded";
    private static final String Method_LoadInterstitial = "loadInterstitial";
    private static final String Method_ShowInterstitial = "showInterstitial";

    /**
     * Only this provider argument selects the AppLovin provider; any other value, including a
     * missing one, selects RewardedAds_IronSource.
     */
    private static final String Provider_AppLovin = "applovin";

    /**
     * Null until the first init command; each init replaces it with a new provider instance.
     */
    static IRewardedAdsProvider provider;

    /**
     * The provider sets this true once its SDK reports ready, and init here does not, so
     * availability checks and loads between the two still see false.
     */
    static boolean isInit;
    static boolean isDebugMode;
    /**
     * A load asked for before init sets this flag so the provider can run it once ready. The
     * in-progress flags block repeat loads until a load outcome callback, or a thrown error,
     * clears them.
     */
    static boolean isRewardedLoadRequested;
    static boolean isRewardedLoadingInProgress;
    static boolean isInterstitialLoadRequested;
    static boolean isInterstitialLoadingInProgress;

    /**
     * Any Throwable from the provider is logged, so lifecycle calls never throw to the caller;
     * before init there is nothing to forward.
     */
    public static void onPause() {
        try {
            if (provider != null) {
                provider.onPause();
            }
        } catch (Throwable e) {
            Log.e(TAG, "onPause failed", e);
        }
    }

    public static void onResume() {
        try {
            if (provider != null) {
                provider.onResume();
            }
        } catch (Throwable e) {
            Log.e(TAG, "onResume failed", e);
        }
    }


    private static void enableDebug() {
        // Set even before init so the AppLovin provider turns on verbose logging when it later
        // initializes.
        isDebugMode = true;
        // Before init there is no provider yet; its init shows the debugger in debug mode.
        if (provider != null) {
            provider.unsafeShowDebugger();
        }
    }

    @Keep
    public static boolean isVideoAvailable() {
        // Before the provider reports ready, its ad objects may not exist, so false is returned
        // without calling it.
        if (!isInit) {
            return false;
        }

        if (isDebugMode) {
            Log.d(TAG, "Check isVideoAvailable");
        }

        try {
            // When the ad is not ready, the AppLovin provider also starts a new load.
            return provider.unsafeIsRewardedAvailable();
        } catch (Throwable e) {
            Log.e(TAG, "Can't check availability", e);
        }

        return false;
    }

    @Keep
    public static boolean isInterstitialAvailable() {
        if (!isInit) {
            return false;
        }

        if (isDebugMode) {
            Log.d(TAG, "Check isInterstitialAvailable");
        }

        try {
            return provider.unsafeIsInterstitialAvailable();
        } catch (Throwable e) {
            Log.e(TAG, "Can't check interstitial availability", e);
        }

        return false;
    }

    /**
     * Non-null while a rewarded show waits for its result; a second show is refused until the
     * result is sent and this is cleared.
     */
    private static ShowVideo lastVideo;

    static void sendVideoResult(boolean success) {
        if (lastVideo != null) {
            lastVideo.sendResult(success);
        }
    }

    /**
     * The identity check keeps a late result from an older request from clearing a newer one;
     * clearing the loading flag lets the next loadRewarded call start a load.
     */
    private static void removeVideo(ShowVideo r) {
        if (lastVideo == r) {
            lastVideo = null;

            isRewardedLoadingInProgress = false;
        }
    }

    /**
     * The result is sent 4000 ms later unless a direct sendVideoResult runs first; that call
     * zeroes the callback id and cancels the timer, so the delayed result is dropped.
     */
    static void sendResultLater(final boolean success) {
        if (lastVideo != null) {
            lastVideo.sendDelayed(success);
        }
    }

    private static ShowVideo lastInterstitial;

    static void sendInterstitialResult(boolean success) {
        if (lastInterstitial != null) {
            lastInterstitial.sendResult(success);
        }
    }

    private static void removeInterstitial(ShowVideo r) {
        if (lastInterstitial == r) {
            lastInterstitial = null;

            isInterstitialLoadingInProgress = false;
        }
    }

    static void sendInterstitialResultLater(final boolean success) {
        if (lastInterstitial != null) {
            lastInterstitial.sendDelayed(success);
        }
    }

    /**
     * Only the first click of a request is reported, because sendOnVideoClick zeroes its id.
     */
    static void onRewardedClick() {
        if (lastVideo != null) {
            lastVideo.sendOnVideoClick();
        }
    }

    static void onInterstitialClick() {
        if (lastInterstitial != null) {
            lastInterstitial.sendOnVideoClick();
        }
    }

    /**
     * Represents one show request; an id of 0 means nothing is sent, either because the command
     * gave no id or because it was already sent.
     */
    private static class ShowVideo {
        int callbackId = 0;
        int onVideoClickId = 0;
        Timer timer = null;
        boolean isInterstitial = false;

        /**
         * Synchronized so the timer thread and a listener callback cannot both send. The id is
         * zeroed first so the result goes out at most once, and the request leaves its slot before
         * the callback so a new show can start.
         */
        synchronized void sendResult(boolean result) {
            if (callbackId != 0) {
                final int id = callbackId;
                callbackId = 0;

                try {
                    if (isInterstitial) {
                        removeInterstitial(this);
                    } else {
                        removeVideo(this);
                    }

                    JSONObject callbackResponse = new JSONObject();
                    callbackResponse.put("success", result);
                    SdkCallbacks.sendCallback(id, callbackResponse);
                } catch (JSONException e) {
                    Log.e(TAG, "Send callback failed", e);

                    if (isInterstitial) {
                        sendInterstitialResult(false);
                    } else {
                        sendVideoResult(false);
                    }
                }
            }
            // Runs even when the result was already sent, which stops any pending delayed send.
            cancel();
        }

        void sendOnVideoClick() {
            if (onVideoClickId != 0) {
                final int id = onVideoClickId;
                onVideoClickId = 0;

                try {
                    JSONObject callbackResponse = new JSONObject();
                    callbackResponse.put("success", true);
                    SdkCallbacks.sendCallback(id, callbackResponse);
                } catch (JSONException e) {
                    Log.e(TAG, "Send callback failed", e);
                }
            }
        }

        synchronized void cancel() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        /**
         * Replaces any earlier timer, so only the latest delayed result stays pending;
         * java.util.Timer runs the task on its own background thread after 4000 ms.
         */
        synchronized void sendDelayed(final boolean success) {
            cancel();

            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendResult(success);
                }
            }, 4000);
        }
    }

    /**
     * optInt yields 0 for a missing key; for example, arguments {"callback":7} give callbackId 7
     * and onVideoClickId 0, so no click is reported. Null arguments give no request at all.
     */
    private static ShowVideo createShowVideo(SdkParcel parcel) {
        if (parcel.arguments != null) {
            final int id = parcel.arguments.optInt("callback");
            final int onVideoClickId = parcel.arguments.optInt("videoClick");

            ShowVideo showVideo = new ShowVideo();
            showVideo.callbackId = id;
            showVideo.onVideoClickId = onVideoClickId;

            return showVideo;
        }

        return null;
    }

    private static void showVideo(SdkParcel parcel) {
        if (isDebugMode) {
            Log.d(TAG, "Show video");
        }

        ShowVideo showVideoRequest = createShowVideo(parcel);
        if (showVideoRequest != null) {
            showVideoRequest.isInterstitial = false;

            // If the slot is busy, the new request is answered false at once and the playing one
            // keeps the slot.
            if (lastVideo == null) {
                // Stored before the provider call so that listener callbacks fired by the show can
                // find it.
                lastVideo = showVideoRequest;
                try {
                    provider.unsafeShowRewarded();
                } catch (Throwable e) {
                    Log.e(TAG, "Show video failed", e);
                    // Any Throwable, including one from a null provider before init, answers false
                    // through the request just stored, which also frees the slot.
                    sendVideoResult(false);
                }
            } else {
                Log.e(TAG, "Another video is playing");
                showVideoRequest.sendResult(false);
            }
        } else {
            Log.e(TAG, "Can't show video. Empty parcel. " + parcel);
        }
    }

    /**
     * Mirrors showVideo for interstitials, using lastInterstitial and the interstitial result
     * methods.
     */
    private static void showInterstitial(SdkParcel parcel) {
        if (isDebugMode) {
            Log.d(TAG, "Show interstitial");
        }

        ShowVideo showInterstitialRequest = createShowVideo(parcel);
        if (showInterstitialRequest != null) {
            showInterstitialRequest.isInterstitial = true;

            if (lastInterstitial == null) {
                lastInterstitial = showInterstitialRequest;
                try {
                    provider.unsafeShowInterstitial();
                } catch (Throwable e) {
                    Log.e(TAG, "Show interstitial failed", e);
                    sendInterstitialResult(false);
                }
            } else {
                Log.e(TAG, "Another interstitial is playing");
                showInterstitialRequest.sendResult(false);
            }
        } else {
            Log.e(TAG, "Can't show interstitial. Empty parcel. " + parcel);
        }
    }

    static void loadInterstitial() {
        // Before init the load is only recorded; the provider's init callback calls this again
        // once isInit is true.
        if (!isInit) {
            isInterstitialLoadRequested = true;
            return;
        }

        if (!isInterstitialLoadingInProgress) {
            if (isDebugMode) {
                Log.d(TAG, "Load interstitial");
            }

            try {
                // Set before the call and reset if the call throws; otherwise the provider's
                // onAdLoaded or onAdLoadFailed clears it.
                isInterstitialLoadingInProgress = true;
                provider.unsafeLoadInterstitial();
            } catch (Throwable e) {
                Log.e(TAG, "Can't load interstitial", e);
                isInterstitialLoadingInProgress = false;
            }
        }
    }

    /**
     * Follows the same scheme as loadInterstitial, using the rewarded flags.
     */
    static void loadRewarded() {
        if (!isInit) {
            isRewardedLoadRequested = true;
            return;
        }

        if (!isRewardedLoadingInProgress) {
            if (isDebugMode) {
                Log.d(TAG, "Load rewarded");
            }

            try {
                isRewardedLoadingInProgress = true;
                provider.unsafeLoadRewarded();
            } catch (Throwable e) {
                Log.e(TAG, "Can't load rewarded", e);
                isRewardedLoadingInProgress = false;
            }
        }
    }

    private static void init(SdkParcel parcel) {
        // optString gives an empty string for a missing key, which falls to the default branch.
        String providerName = parcel.arguments != null
                ? parcel.arguments.optString("provider")
                : null;

        if (Provider_AppLovin.equals(providerName)) {
            provider = new RewardedAds_AppLovin();
        } else {
            // Iron source by default
            provider = new RewardedAds_IronSource();
        }

        // The provider's SDK start depends on this parcel's arguments, and isInit stays false
        // until that SDK reports ready.
        provider.init(parcel);
    }

    @Keep
    public static void onUnityParcel(String json) throws JSONException {
        // A null parcel or null method name is ignored, as is any unknown method name.
        SdkParcel parcel = SdkParcel.readParcel(json);
        if (parcel != null && parcel.methodName != null) {
            if (Method_ShowVideo.equals(parcel.methodName)) {
                showVideo(parcel);
            } else if (Method_Init.equals(parcel.methodName)) {
                init(parcel);
            } else if (Method_EnableDebug.equals(parcel.methodName)) {
                enableDebug();
            } else if (Method_LoadInterstitial.equals(parcel.methodName)) {
                loadInterstitial();
            } else if (Method_LoadRewarded.equals(parcel.methodName)) {
                loadRewarded();
            } else if (Method_ShowInterstitial.equals(parcel.methodName)) {
                showInterstitial(parcel);
            }
        }
    }
}
