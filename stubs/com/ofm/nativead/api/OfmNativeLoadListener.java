// Plain stand-in for the Ofm mediation SDK (com.ofm.nativead.api.OfmNativeLoadListener): only the
// members this project calls.
package com.ofm.nativead.api;

import com.ofm.core.api.OfmAdError;
import com.ofm.core.api.adinfo.IFilledAdInfo;

public interface OfmNativeLoadListener {
    void onNativeLoaded(OfmNativeAd nativeAd, IFilledAdInfo filledAdInfo);

    void onNativeFailed(OfmAdError adError);
}
