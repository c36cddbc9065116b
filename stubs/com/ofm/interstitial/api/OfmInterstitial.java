// Plain stand-in for the Ofm mediation SDK (com.ofm.interstitial.api.OfmInterstitial): only the
// members this project calls; no network. Callbacks arrive later on the main looper and go to the
// listener set at that time. A load answers onInterstitialAdLoaded (onInterstitialAdLoadFail while
// OfmSDK.failNextLoads is set); a show answers show, video start, video end, close
// (onInterstitialAdVideoError while OfmSDK.failNextShows is set or the ad is not ready).
package com.ofm.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ofm.core.api.OfmAdError;
import com.ofm.core.api.OfmSDK;
import com.ofm.core.api.adinfo.AdInfo;

public class OfmInterstitial {
    private final String placementId;
    private OfmInterstitialListener listener;
    private AdInfo info;
    private boolean ready;

    public OfmInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(OfmInterstitialListener listener) {
        this.listener = listener;
    }

    /** True after a successful load until the ad is shown. */
    public boolean isAdReady() {
        return ready;
    }

    /** The argument is not used here; the project passes null. */
    public void load(Object extra) {
        boolean fail = OfmSDK.failNextLoads;
        post(() -> {
            if (fail) {
                listener.onInterstitialAdLoadFail(new OfmAdError("4001", "no fill", "", "stand-in load failure"));
                return;
            }
            info = new AdInfo(placementId);
            ready = true;
            listener.onInterstitialAdLoaded(info);
        });
    }

    public void show(Activity activity) {
        boolean wasReady = ready;
        ready = false;
        if (OfmSDK.failNextShows || !wasReady) {
            post(() -> listener.onInterstitialAdVideoError(
                    new OfmAdError("4002", wasReady ? "show failed" : "ad not ready", "", "stand-in show failure")));
            return;
        }
        post(() -> listener.onInterstitialAdShow(info));
        post(() -> listener.onInterstitialAdVideoStart(info));
        post(() -> listener.onInterstitialAdVideoEnd(info));
        post(() -> listener.onInterstitialAdClose(info));
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
