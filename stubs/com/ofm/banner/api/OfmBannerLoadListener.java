// Plain stand-in for the Ofm mediation SDK (com.ofm.banner.api.OfmBannerLoadListener): only the
// members this project calls.
package com.ofm.banner.api;

import com.ofm.core.api.OfmAdError;
import com.ofm.core.api.adinfo.IFilledAdInfo;

public interface OfmBannerLoadListener {
    void onBannerLoaded(IFilledAdInfo filledAdInfo);

    void onBannerFailed(OfmAdError adError);
}
