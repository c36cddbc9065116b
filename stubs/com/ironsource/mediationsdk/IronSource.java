// Plain stand-in for ironSource (com.ironsource.mediationsdk.IronSource): only the members this
// project calls; no network. Everything answers later on the main looper. init answers
// onInitializationComplete and then loads a rewarded video by itself (told through
// onRewardedVideoAvailabilityChanged(true), or (false) while failNextLoads is set); it loads again
// after each rewarded show. loadInterstitial answers onInterstitialAdReady (or
// onInterstitialAdLoadFailed while failNextLoads is set). A show delivers the impression data, then
// opened, (rewarded: started, ended, rewarded,) and closed; when nothing is ready or while
// failNextShows is set it answers with the show-failed callback instead.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class IronSource {
    /** Set by tests only: while true, every interstitial and rewarded video load fails (code 509). */
    public static boolean failNextLoads;
    /** Set by tests only: while true, every interstitial and rewarded video show fails (code 520). */
    public static boolean failNextShows;

    private static final List<ImpressionDataListener> impressionDataListeners = new ArrayList<>();
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static boolean initStarted;
    private static boolean interstitialReady;
    private static boolean rewardedVideoAvailable;
    private static boolean adaptersDebug;

    public static void setAdaptersDebug(boolean debug) {
        adaptersDebug = debug;
    }

    /** Answers every call; only the first one starts the rewarded video load. */
    public static void init(Activity activity, String appKey, InitializationListener listener) {
        post(listener::onInitializationComplete);
        if (!initStarted) {
            initStarted = true;
            loadRewardedVideo();
        }
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionDataListeners.add(listener);
    }

    /** The one interstitial listener; callbacks go to the listener set when they are delivered. */
    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    /** The one rewarded video listener; callbacks go to the listener set when they are delivered. */
    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadInterstitial() {
        toInterstitial(l -> {
            if (failNextLoads) {
                l.onInterstitialAdLoadFailed(new IronSourceError(509, "No fill"));
            } else {
                interstitialReady = true;
                l.onInterstitialAdReady();
            }
        });
    }

    /** True after a successful load until the interstitial is shown. */
    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        if (!interstitialReady || failNextShows) {
            toInterstitial(l -> l.onInterstitialAdShowFailed(new IronSourceError(520, "Show failed")));
            return;
        }
        interstitialReady = false;
        postImpression("interstitial");
        toInterstitial(InterstitialListener::onInterstitialAdOpened);
        toInterstitial(InterstitialListener::onInterstitialAdShowSucceeded);
        toInterstitial(InterstitialListener::onInterstitialAdClosed);
    }

    /** True after a successful load until the rewarded video is shown. */
    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        if (!rewardedVideoAvailable || failNextShows) {
            toRewarded(l -> l.onRewardedVideoAdShowFailed(new IronSourceError(520, "Show failed")));
            return;
        }
        rewardedVideoAvailable = false;
        postImpression("rewarded_video");
        toRewarded(RewardedVideoListener::onRewardedVideoAdOpened);
        toRewarded(RewardedVideoListener::onRewardedVideoAdStarted);
        toRewarded(RewardedVideoListener::onRewardedVideoAdEnded);
        toRewarded(l -> l.onRewardedVideoAdRewarded(new Placement()));
        toRewarded(RewardedVideoListener::onRewardedVideoAdClosed);
        loadRewardedVideo();
    }

    /** The SDK's own rewarded video load: availability becomes true, or false while failNextLoads is set. */
    private static void loadRewardedVideo() {
        new Handler(Looper.getMainLooper()).post(() -> {
            rewardedVideoAvailable = !failNextLoads;
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoAvailabilityChanged(rewardedVideoAvailable);
            }
        });
    }

    private static void postImpression(String adUnit) {
        post(() -> {
            ImpressionData data = new ImpressionData(adUnit);
            for (ImpressionDataListener listener : new ArrayList<>(impressionDataListeners)) {
                listener.onImpressionSuccess(data);
            }
        });
    }

    private static void toInterstitial(Consumer<InterstitialListener> event) {
        post(() -> {
            if (interstitialListener != null) {
                event.accept(interstitialListener);
            }
        });
    }

    private static void toRewarded(Consumer<RewardedVideoListener> event) {
        post(() -> {
            if (rewardedVideoListener != null) {
                event.accept(rewardedVideoListener);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
