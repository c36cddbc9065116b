// Plain stand-in for AppLovin MAX (com.applovin.mediation.nativeAds.MaxNativeAdLoader): only the
// members this project calls; no network. A load answers later on the main looper with
// onNativeAdLoaded and a new MaxNativeAdView (or onNativeAdLoadFailed while
// AppLovinSdk.failNextLoads is set). The app shows the view itself.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    /** Callbacks go to the listener set when they are delivered. */
    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (AppLovinSdk.failNextLoads) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError(204, "No fill"));
            } else {
                listener.onNativeAdLoaded(new MaxNativeAdView(context), new MaxAd(adUnitId));
            }
        });
    }

    /** Releases one loaded ad; the stand-in holds nothing for it. */
    public void destroy(MaxAd ad) {
    }

    /** Drops the listener; no callback follows. */
    public void destroy() {
        listener = null;
    }
}
