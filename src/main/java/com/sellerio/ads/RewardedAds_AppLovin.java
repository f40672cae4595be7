/*
 * Implements the provider interface on the AppLovin MAX SDK. init starts the SDK once; when the
 * SDK reports ready, the callback sets RewardedAds.isInit, creates the interstitial and rewarded
 * ad objects and their listeners for each configured unit, and replays loads asked for earlier. Ad
 * objects, listeners and the SDK handle are static and shared by every instance, while the
 * constructor records the newest instance for listeners to reload through. Listener callbacks
 * clear RewardedAds' loading flags, pass results and clicks to RewardedAds, reload after each hide
 * or display failure, and report the revenue of hidden ads to Firebase Analytics and Adjust.
 */
package com.sellerio.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.sellerio.analytics.firebase.UFirebaseAnalytics;
import com.sellerio.customunityplayeractivity.CustomUnityPlayerActivity;
import com.sellerio.utilities.SdkParcel;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

public class RewardedAds_AppLovin implements IRewardedAdsProvider {
    private static final String TAG = "UCoreSdk/RVAdsApplovin";

    /**
     * Set by each constructor call, so every listener reloads through the newest instance.
     */
    private static RewardedAds_AppLovin provider;

    private static MaxRewardedAd sharedRewardedAds;
    private static MaxInterstitialAd sharedInterstitialAds;

    private static RewardedListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;

    /**
     * Non-null after the first init with arguments, which stops later init calls from starting the
     * SDK again.
     */
    public static AppLovinSdk appLovin;

    RewardedAds_AppLovin() {
        provider = this;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * A not-ready ad starts a load here directly, bypassing RewardedAds' loading flag; null means
     * no interstitial unit was configured or the SDK is not ready yet.
     */
    @Override
    public boolean unsafeIsInterstitialAvailable() {
        if (sharedInterstitialAds != null) {
            boolean result = sharedInterstitialAds.isReady();
            if (!result) {
                unsafeLoadInterstitial();
            }
            return result;
        }

        return false;
    }

    /**
     * Follows the same scheme as unsafeIsInterstitialAvailable for the rewarded ad.
     */
    @Override
    public boolean unsafeIsRewardedAvailable() {
        if (sharedRewardedAds != null) {
            boolean result = sharedRewardedAds.isReady();
            if (!result) {
                unsafeLoadRewarded();
            }
            return result;
        }

        return false;
    }

    /**
     * A load starts right after showing, and the show result arrives later through
     * RewardedListener. With no rewarded ad this throws NullPointerException, which RewardedAds
     * catches and answers with false.
     */
    @Override
    public void unsafeShowRewarded() {
        sharedRewardedAds.showAd();
        unsafeLoadRewarded();
    }

    @Override
    public void unsafeShowInterstitial() {
        sharedInterstitialAds.showAd();
        unsafeLoadInterstitial();
    }

    /**
     * Calls loadAd directly; only RewardedAds.loadRewarded sets the loading flag that the listener
     * clears.
     */
    @Override
    public void unsafeLoadRewarded() {
        sharedRewardedAds.loadAd();
    }

    @Override
    public void unsafeLoadInterstitial() {
        sharedInterstitialAds.loadAd();
    }

    /**
     * Does nothing before the SDK exists; in debug mode, init's callback shows the debugger later.
     */
    @Override
    public void unsafeShowDebugger() {
        if (appLovin != null) {
            appLovin.showMediationDebugger();
        }
    }

    /**
     * Revenue from ad.getRevenue is sent in USD to both services; for example, 0.0125 becomes both
     * the Firebase ad_impression value and the Adjust revenue. When Firebase Analytics is not
     * loaded, the early return skips Adjust too.
     */
    public static void reportAdRevenue(MaxAd ad) {
        double netRevenue = ad.getRevenue();

        // Report to Firebase
        FirebaseAnalytics firebaseAnalytics = UFirebaseAnalytics.getFirebaseAnalytics();
        if (firebaseAnalytics == null) {
            Log.e(TAG, "Firebase analytics is not loaded");
            return;
        }

        String networkName = ad.getNetworkName();
        String adUnitId = ad.getAdUnitId();
        String format = ad.getFormat().getDisplayName();

        // Create Bundle for analytics
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.AD_PLATFORM, "appLovin");
        params.putString(FirebaseAnalytics.Param.AD_SOURCE, networkName);
        params.putString(FirebaseAnalytics.Param.AD_FORMAT, format);
        params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, adUnitId);
        params.putDouble(FirebaseAnalytics.Param.VALUE, netRevenue);
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");

        // Report ad revenue to Firebase
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);

        Log.i(TAG, "Firebase revenue reported: $" + netRevenue);

        // ============================================================
        // Report to Adjust
        // ============================================================
        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
        // Network, unit id and placement come from the same ad as the Firebase parameters.
        adjustAdRevenue.setRevenue(netRevenue, "USD");
        adjustAdRevenue.setAdRevenueNetwork(ad.getNetworkName());
        adjustAdRevenue.setAdRevenueUnit(ad.getAdUnitId());
        adjustAdRevenue.setAdRevenuePlacement(ad.getPlacement());

        Adjust.trackAdRevenue(adjustAdRevenue);

        Log.i(TAG, "Adjust revenue reported: $" + netRevenue);
    }

    /**
     * Relays rewarded ad events to RewardedAds and keeps the next ad loading.
     */
    class RewardedListener implements MaxRewardedAdListener {
        @Override
        public void onAdLoaded(MaxAd ad) {
            // Success and failure both clear the flag, so RewardedAds.loadRewarded can start a new
            // load.
            RewardedAds.isRewardedLoadingInProgress = false;
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError errorCode) {
            RewardedAds.isRewardedLoadingInProgress = false;
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {

        }

        /**
         * If onUserRewarded came before hiding, the request is already gone and nothing is
         * scheduled; if it comes within the 4000 ms delay, true is sent and the timer is
         * cancelled.
         */
        @Override
        public void onAdHidden(MaxAd ad) {
            RewardedAds.sendResultLater(false);
            provider.unsafeLoadRewarded();

            // Report revenue, rewarded or not
            reportAdRevenue(ad);
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            RewardedAds.onRewardedClick();
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError e) {
            // A display failure answers false at once, which frees the rewarded slot for the next
            // show.
            RewardedAds.sendVideoResult(false);
            provider.unsafeLoadRewarded();
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            // True goes out immediately and removes the request, so a later delayed false has
            // nothing to answer.
            RewardedAds.sendVideoResult(true);
        }
    }

    /**
     * Relays interstitial events to RewardedAds and keeps the next interstitial loading.
     */
    class InterstitialListener implements MaxAdListener {

        @Override
        public void onAdLoaded(MaxAd ad) {
            // Either load outcome clears the flag, so RewardedAds.loadInterstitial can start
            // again.
            RewardedAds.isInterstitialLoadingInProgress = false;
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError errorCode) {
            RewardedAds.isInterstitialLoadingInProgress = false;
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {

        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // Send success even if not rewarded
            RewardedAds.sendInterstitialResult(true);

            // Reloads after each shown interstitial so that the next one can become ready.
            provider.unsafeLoadInterstitial();

            // Report revenue
            reportAdRevenue(ad);
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            RewardedAds.onInterstitialClick();
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError e) {
            // A display failure answers false at once and frees the interstitial slot.
            RewardedAds.sendInterstitialResult(false);
            provider.unsafeLoadInterstitial();
        }
    }

    @Override
    public void init(SdkParcel parcel) {
        // optString returns an empty string for a missing key, so id is null only when the parcel
        // has no arguments.
        String id = null;
        String rewardedUnit = null;
        String interstitialUnit = null;
        if (parcel.arguments != null) {
            id = parcel.arguments.optString("id");
            rewardedUnit = parcel.arguments.optString("rewardedUnit");
            interstitialUnit = parcel.arguments.optString("interstitialUnit");
        }

        // Because appLovin is static, the SDK is started at most once per process, although each
        // init still replaces RewardedAds.provider.
        if (id != null && appLovin == null) {
            // The callback below captures this activity and uses it for the ad objects and the
            // consent call.
            Activity context = CustomUnityPlayerActivity.lastActivity;

            appLovin = AppLovinSdk.getInstance(context);
            AppLovinSdkSettings appLovinSdkSettings = appLovin.getSettings();
            if (RewardedAds.isDebugMode) {
                appLovinSdkSettings.setVerboseLogging(true);
            }

            AppLovinSdkInitializationConfiguration initializationConfiguration = AppLovinSdkInitializationConfiguration.builder(id)
                    .setMediationProvider("max")
                    .build();

            // These effectively final copies let the anonymous callback read the unit ids.
            String finalInterstitialUnit = interstitialUnit;
            String finalRewardedUnit = rewardedUnit;
            appLovin.initialize(initializationConfiguration, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    // Set before the replays below, so loadInterstitial and loadRewarded start
                    // real loads instead of recording the request again.
                    RewardedAds.isInit = true;

                    // Every SDK start reports user consent as granted.
                    AppLovinPrivacySettings.setHasUserConsent(true, context);

                    //
                    // AppLovin initialized - create the ad objects and run pending load requests
                    //
                    if (finalInterstitialUnit != null && finalInterstitialUnit.length() > 0) {
                        // An empty or missing unit leaves this ad null, so that ad type stays
                        // unavailable and its show and load calls throw inside RewardedAds'
                        // handlers.
                        sharedInterstitialAds = new MaxInterstitialAd(finalInterstitialUnit, appLovin, context);
                        interstitialListener = new InterstitialListener();
                        sharedInterstitialAds.setListener(interstitialListener);

                        // Replays a load that was asked for before the SDK was ready.
                        if (RewardedAds.isInterstitialLoadRequested) {
                            RewardedAds.loadInterstitial();
                        }
                    }

                    if (finalRewardedUnit != null && finalRewardedUnit.length() > 0) {
                        // The rewarded ad comes from MaxRewardedAd.getInstance for the unit, while
                        // the interstitial is constructed directly.
                        sharedRewardedAds = MaxRewardedAd.getInstance(finalRewardedUnit, appLovin, context);
                        rewardedVideoListener = new RewardedListener();
                        sharedRewardedAds.setListener(rewardedVideoListener);
                        if (RewardedAds.isRewardedLoadRequested) {
                            RewardedAds.loadRewarded();
                        }
                    }

                    // Covers an enableDebug call made before init, when no SDK existed yet to show
                    // the debugger.
                    if (RewardedAds.isDebugMode) {
                        appLovin.showMediationDebugger();
                    }
                }
            });
        }
    }
}
