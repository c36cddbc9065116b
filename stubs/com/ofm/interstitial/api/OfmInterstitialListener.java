// Plain stand-in for the Ofm mediation SDK (com.ofm.interstitial.api.OfmInterstitialListener): only
// the members this project calls.
package com.ofm.interstitial.api;

import com.ofm.core.api.OfmAdError;
import com.ofm.core.api.adinfo.IAdInfo;
import com.ofm.core.api.adinfo.IFilledAdInfo;

public interface OfmInterstitialListener {
    void onInterstitialAdLoaded(IFilledAdInfo filledAdInfo);

    void onInterstitialAdLoadFail(OfmAdError adError);

    void onInterstitialAdClicked(IAdInfo adInfo);

    void onInterstitialAdShow(IAdInfo adInfo);

    void onInterstitialAdClose(IAdInfo adInfo);

    void onInterstitialAdVideoStart(IAdInfo adInfo);

    void onInterstitialAdVideoEnd(IAdInfo adInfo);

    void onInterstitialAdVideoError(OfmAdError adError);
}
