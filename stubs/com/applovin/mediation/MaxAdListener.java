// Plain stand-in for AppLovin MAX (com.applovin.mediation.MaxAdListener): only the members this
// project implements; the callbacks of a full-screen ad, answered on the main looper.
package com.applovin.mediation;

public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayed(MaxAd ad);

    void onAdDisplayFailed(MaxAd ad, MaxError error);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);
}
