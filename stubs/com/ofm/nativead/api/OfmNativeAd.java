// Plain stand-in for the Ofm mediation SDK (com.ofm.nativead.api.OfmNativeAd): only the members
// this project calls. Rendering builds the view through the given render, reports onAdImpressed
// later on the main looper, and a click on a registered click view reports onAdClicked.
package com.ofm.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ofm.core.api.adinfo.IAdInfo;

public class OfmNativeAd {
    private final IAdInfo info;
    private OfmNativeEventListener eventListener;

    OfmNativeAd(IAdInfo info, OfmNativeEventListener eventListener) {
        this.info = info;
        this.eventListener = eventListener;
    }

    public View renderWithView(Context context, OfmNativeAdRender render) {
        View view = render.createView(context);
        render.renderAdView(view, new OfmFeedInfo(info.getOfmPlacementId()));
        for (View clickView : render.clickViews) {
            clickView.setOnClickListener(v -> {
                if (eventListener != null) {
                    eventListener.onAdClicked(info);
                }
            });
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (eventListener != null) {
                eventListener.onAdImpressed(info);
            }
        });
        return view;
    }

    /** Stops all further callbacks. */
    public void onDestroy() {
        eventListener = null;
    }
}
