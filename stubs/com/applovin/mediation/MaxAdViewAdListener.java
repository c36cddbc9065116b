// Plain stand-in for AppLovin MAX (com.applovin.mediation.MaxAdViewAdListener): only the members
// this project implements; the ad view callbacks (MaxAdListener's six plus expand and collapse).
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
