/*
 * Contract for one ad network. init receives the Unity parcel, onPause and onResume follow the
 * activity, and the unsafe-prefixed methods check, load and show rewarded and interstitial ads.
 */
package com.sellerio.ads;

import com.sellerio.utilities.SdkParcel;

/**
 * One ad network behind RewardedAds. The unsafe methods may throw; RewardedAds catches.
 */
public interface IRewardedAdsProvider {
    void init(SdkParcel parcel);

    void onPause();

    void onResume();

    boolean unsafeIsRewardedAvailable();

    boolean unsafeIsInterstitialAvailable();

    void unsafeShowRewarded();

    void unsafeShowInterstitial();

    void unsafeLoadRewarded();

    void unsafeLoadInterstitial();

    void unsafeShowDebugger();
}
