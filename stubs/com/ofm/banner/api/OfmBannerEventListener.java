// Plain stand-in for the Ofm mediation SDK (com.ofm.banner.api.OfmBannerEventListener): only the
// members this project calls.
package com.ofm.banner.api;

import com.ofm.core.api.adinfo.IAdInfo;

public interface OfmBannerEventListener {
    void onBannerShow(IAdInfo adInfo);

    void onBannerClicked(IAdInfo adInfo);

    void onBannerClose(IAdInfo adInfo);
}
