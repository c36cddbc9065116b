// Plain stand-in for the Ofm mediation SDK (com.ofm.banner.api.OfmBannerAd): only the members this
// project calls. Its view is a plain android View; handing it out reports onBannerShow later on
// the main looper, and a click on it reports onBannerClicked.
package com.ofm.banner.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ofm.core.api.adinfo.IAdInfo;

public class OfmBannerAd {
    private final View view;
    private final IAdInfo info;
    private OfmBannerEventListener eventListener;
    private boolean shown;

    OfmBannerAd(Context context, IAdInfo info) {
        this.info = info;
        view = new View(context);
        view.setOnClickListener(v -> {
            if (eventListener != null) {
                eventListener.onBannerClicked(info);
            }
        });
    }

    public void setEventListener(OfmBannerEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public View getBannerView() {
        if (!shown) {
            shown = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (eventListener != null) {
                    eventListener.onBannerShow(info);
                }
            });
        }
        return view;
    }

    /** Stops all further callbacks. */
    public void destroy() {
        eventListener = null;
    }
}
