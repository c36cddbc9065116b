// Plain stand-in for the Ofm mediation SDK (com.ofm.banner.api.OfmBanner): only the members this
// project calls; no network. A load answers later on the main looper with onBannerLoaded (or
// onBannerFailed while OfmSDK.failNextLoads is set).
package com.ofm.banner.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ofm.core.api.OfmAdError;
import com.ofm.core.api.OfmSDK;
import com.ofm.core.api.adinfo.AdInfo;

import java.util.Map;

public class OfmBanner {
    private final Context context;
    private final String placementId;
    private OfmBannerLoadListener listener;
    private OfmBannerAd bannerAd;

    public OfmBanner(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(OfmBannerLoadListener listener) {
        this.listener = listener;
    }

    /** Size keys "key_width"/"key_height"; the stand-in view takes its size from the container. */
    public void setConfigMap(Map<String, Object> configMap) {
    }

    /** The argument is not used here; the project passes null. */
    public void load(Object extra) {
        boolean fail = OfmSDK.failNextLoads;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                listener.onBannerFailed(new OfmAdError("4001", "no fill", "", "stand-in load failure"));
                return;
            }
            AdInfo info = new AdInfo(placementId);
            bannerAd = new OfmBannerAd(context, info);
            listener.onBannerLoaded(info);
        });
    }

    /** Takes the loaded ad out of the banner: null before a load and after a pop. */
    public OfmBannerAd popBannerAd() {
        OfmBannerAd ad = bannerAd;
        bannerAd = null;
        return ad;
    }
}
