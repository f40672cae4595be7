// Stand-in for IronSource's interstitial listener: the callbacks the project handles.
package com.ironsource.mediationsdk.sdk;

/**
 * This lacks IronSource's opened and show-succeeded callbacks.
 */
public interface InterstitialListener {
    void onInterstitialAdReady();

    void onInterstitialAdLoadFailed();

    void onInterstitialAdClosed();

    void onInterstitialAdShowFailed();

    void onInterstitialAdClicked();
}
