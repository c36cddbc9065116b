// Plain stand-in for the Ofm mediation SDK (com.ofm.splash.api.OfmSplash): only the members this
// project calls; no network. Callbacks arrive later on the main looper. A load answers onAdLoaded
// (onNoAdError while OfmSDK.failNextLoads is set); a show puts a plain View into the container and
// answers onAdShow, then onAdDismiss. A click on the view answers onAdClick.
package com.ofm.splash.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ofm.core.api.OfmAdError;
import com.ofm.core.api.OfmSDK;
import com.ofm.core.api.adinfo.AdInfo;

import java.util.Map;

public class OfmSplash {
    private final String placementId;
    private final OfmSplashListener listener;
    private AdInfo info;

    public OfmSplash(Context context, String placementId, OfmSplashListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /** Keys "key_width", "key_height", "fetch_timeout"; the stand-in answers at once, so no timeout. */
    public void setConfigMap(Map<String, Object> configMap) {
    }

    /** The argument is not used here; the project passes null. */
    public void load(Object extra) {
        boolean fail = OfmSDK.failNextLoads;
        post(() -> {
            if (fail) {
                listener.onNoAdError(new OfmAdError("4001", "no fill", "", "stand-in load failure"));
                return;
            }
            info = new AdInfo(placementId);
            listener.onAdLoaded(false, info);
        });
    }

    public void show(Activity activity, ViewGroup container) {
        View splashView = new View(activity);
        splashView.setOnClickListener(v -> listener.onAdClick(info));
        container.addView(splashView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        post(() -> listener.onAdShow(info));
        post(() -> listener.onAdDismiss(info));
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
