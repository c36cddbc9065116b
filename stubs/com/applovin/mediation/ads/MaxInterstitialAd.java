// Plain stand-in for AppLovin MAX (com.applovin.mediation.ads.MaxInterstitialAd): only the members
// this project calls; no network. A load answers later on the main looper with onAdLoaded (or
// onAdLoadFailed while AppLovinSdk.failNextLoads is set); a show answers with onAdDisplayed, then
// onAdHidden (or onAdDisplayFailed when not ready or while AppLovinSdk.failNextShows is set).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.function.Consumer;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final MaxAd ad;
    private MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.ad = new MaxAd(adUnitId);
    }

    /** A load's or show's callbacks go to the listener set when that call is made. */
    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        post(l -> {
            if (AppLovinSdk.failNextLoads) {
                l.onAdLoadFailed(adUnitId, new MaxError(204, "No fill"));
            } else {
                ready = true;
                l.onAdLoaded(ad);
            }
        });
    }

    /** True after a successful load until the ad is shown. */
    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready || AppLovinSdk.failNextShows) {
            post(l -> l.onAdDisplayFailed(ad, new MaxError(-5001, "Ad failed to display")));
            return;
        }
        ready = false;
        post(l -> l.onAdDisplayed(ad));
        post(l -> l.onAdHidden(ad));
    }

    private void post(Consumer<MaxAdListener> event) {
        MaxAdListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target != null) {
                event.accept(target);
            }
        });
    }
}
