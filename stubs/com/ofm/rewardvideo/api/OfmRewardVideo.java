// Plain stand-in for the Ofm mediation SDK (com.ofm.rewardvideo.api.OfmRewardVideo): only the
// members this project calls; no network. Callbacks arrive later on the main looper and go to the
// listener set at that time. A load answers onRewardedVideoAdLoaded (onRewardedVideoAdFailed while
// OfmSDK.failNextLoads is set); a show answers play start, play end, reward, closed
// (onRewardedVideoAdPlayFailed while OfmSDK.failNextShows is set or the ad is not ready).
package com.ofm.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ofm.core.api.OfmAdError;
import com.ofm.core.api.OfmSDK;
import com.ofm.core.api.adinfo.AdInfo;

public class OfmRewardVideo {
    private final String placementId;
    private OfmRewardVideoListener listener;
    private AdInfo info;
    private boolean ready;

    public OfmRewardVideo(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(OfmRewardVideoListener listener) {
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
                listener.onRewardedVideoAdFailed(new OfmAdError("4001", "no fill", "", "stand-in load failure"));
                return;
            }
            info = new AdInfo(placementId);
            ready = true;
            listener.onRewardedVideoAdLoaded(info);
        });
    }

    public void show(Activity activity) {
        boolean wasReady = ready;
        ready = false;
        if (OfmSDK.failNextShows || !wasReady) {
            post(() -> listener.onRewardedVideoAdPlayFailed(
                    new OfmAdError("4002", wasReady ? "show failed" : "ad not ready", "", "stand-in show failure")));
            return;
        }
        post(() -> listener.onRewardedVideoAdPlayStart(info));
        post(() -> listener.onRewardedVideoAdPlayEnd(info));
        post(() -> listener.onReward(info));
        post(() -> listener.onRewardedVideoAdClosed(info));
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
