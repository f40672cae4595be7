// Stand-in for IronSource's rewarded video listener: the callbacks the project handles.
package com.ironsource.mediationsdk.sdk;

/**
 * This lacks IronSource's opened, availability-changed, started and ended callbacks.
 */
public interface RewardedVideoListener {
    void onRewardedVideoAdRewarded();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdShowFailed();

    void onRewardedVideoAdClicked();
}
