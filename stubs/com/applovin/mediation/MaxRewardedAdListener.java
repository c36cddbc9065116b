// Plain stand-in for AppLovin MAX (com.applovin.mediation.MaxRewardedAdListener): only the members
// this project implements; MaxAdListener's six plus the rewarded video steps.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
