// Plain stand-in for AppLovin MAX (com.applovin.mediation.ads.MaxRewardedAd): only the members this
// project calls; no network. One shared instance per ad unit id. A load answers later on the main
// looper with onAdLoaded (or onAdLoadFailed while AppLovinSdk.failNextLoads is set); a show answers
// with onAdDisplayed, onRewardedVideoStarted, onRewardedVideoCompleted, onUserRewarded, then
// onAdHidden (or onAdDisplayFailed when not ready or while AppLovinSdk.failNextShows is set).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final String adUnitId;
    private final MaxAd ad;
    private MaxRewardedAdListener listener;
    private boolean ready;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.ad = new MaxAd(adUnitId);
    }

    /** The shared instance for this ad unit id. */
    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd rewardedAd = instances.get(adUnitId);
        if (rewardedAd == null) {
            rewardedAd = new MaxRewardedAd(adUnitId);
            instances.put(adUnitId, rewardedAd);
        }
        return rewardedAd;
    }

    /** A load's or show's callbacks go to the listener set when that call is made. */
    public void setListener(MaxRewardedAdListener listener) {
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
        post(l -> l.onRewardedVideoStarted(ad));
        post(l -> l.onRewardedVideoCompleted(ad));
        post(l -> l.onUserRewarded(ad, new MaxReward()));
        post(l -> l.onAdHidden(ad));
    }

    private void post(Consumer<MaxRewardedAdListener> event) {
        MaxRewardedAdListener target = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target != null) {
                event.accept(target);
            }
        });
    }
}
