// Stand-in for AppLovin MAX's rewarded ad listener: a full-screen listener told of the reward.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
