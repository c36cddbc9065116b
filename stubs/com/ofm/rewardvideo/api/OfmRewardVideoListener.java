// Plain stand-in for the Ofm mediation SDK (com.ofm.rewardvideo.api.OfmRewardVideoListener): only
// the members this project calls.
package com.ofm.rewardvideo.api;

import com.ofm.core.api.OfmAdError;
import com.ofm.core.api.adinfo.IAdInfo;
import com.ofm.core.api.adinfo.IFilledAdInfo;

public interface OfmRewardVideoListener {
    void onRewardedVideoAdLoaded(IFilledAdInfo filledAdInfo);

    void onRewardedVideoAdFailed(OfmAdError adError);

    void onRewardedVideoAdPlayStart(IAdInfo adInfo);

    void onRewardedVideoAdPlayEnd(IAdInfo adInfo);

    void onRewardedVideoAdPlayFailed(OfmAdError adError);

    void onRewardedVideoAdClosed(IAdInfo adInfo);

    void onRewardedVideoAdPlayClicked(IAdInfo adInfo);

    void onReward(IAdInfo adInfo);
}
