// Plain stand-in for AppLovin MAX (com.applovin.mediation.ads.MaxAdView, banner or MREC): only the
// members this project calls; no network; an empty FrameLayout. A load answers later on the main
// looper with onAdLoaded (or onAdLoadFailed while AppLovinSdk.failNextLoads is set). Once loaded
// and on screen (attached to a window) the view reports onAdDisplayed once (or onAdDisplayFailed
// while AppLovinSdk.failNextShows is set). It never reports onAdHidden: the app removes the view.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.function.Consumer;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAd ad;
    private MaxAdViewAdListener listener;
    private boolean loaded;
    private boolean displayed;

    /** A banner view. */
    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        this.ad = new MaxAd(adUnitId);
    }

    /** A view of the given format (the project uses MREC); the format does not change the stand-in. */
    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Activity activity) {
        this(adUnitId, activity);
    }

    /** Callbacks go to the listener set when they are delivered. */
    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        post(l -> {
            if (AppLovinSdk.failNextLoads) {
                l.onAdLoadFailed(adUnitId, new MaxError(204, "No fill"));
            } else {
                loaded = true;
                l.onAdLoaded(ad);
                displayIfOnScreen();
            }
        });
    }

    /** Drops the listener; no callback follows. */
    public void destroy() {
        listener = null;
        loaded = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        displayIfOnScreen();
    }

    private void displayIfOnScreen() {
        if (loaded && !displayed && isAttachedToWindow()) {
            displayed = true;
            post(l -> {
                if (AppLovinSdk.failNextShows) {
                    l.onAdDisplayFailed(ad, new MaxError(-5001, "Ad failed to display"));
                } else {
                    l.onAdDisplayed(ad);
                }
            });
        }
    }

    private void post(Consumer<MaxAdViewAdListener> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                event.accept(listener);
            }
        });
    }
}
