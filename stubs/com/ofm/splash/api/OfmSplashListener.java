// Plain stand-in for the Ofm mediation SDK (com.ofm.splash.api.OfmSplashListener): only the members
// this project calls.
package com.ofm.splash.api;

import com.ofm.core.api.OfmAdError;
import com.ofm.core.api.adinfo.IAdInfo;
import com.ofm.core.api.adinfo.IFilledAdInfo;

public interface OfmSplashListener {
    void onAdLoaded(boolean isTimeout, IFilledAdInfo filledAdInfo);

    void onAdLoadTimeout();

    void onNoAdError(OfmAdError adError);

    void onAdShow(IAdInfo adInfo);

    void onAdClick(IAdInfo adInfo);

    void onAdDismiss(IAdInfo adInfo);
}
