// Plain stand-in for the Ofm mediation SDK (com.ofm.nativead.api.OfmNativeEventListener): only the
// members this project calls.
package com.ofm.nativead.api;

import com.ofm.core.api.adinfo.IAdInfo;

public interface OfmNativeEventListener {
    void onAdImpressed(IAdInfo adInfo);

    void onAdClicked(IAdInfo adInfo);

    void onAdVideoStart();

    void onAdVideoProgress(int progress);

    void onAdVideoEnd();
}
