/*
 * Shows IronSource rewarded videos for an ad slot and reports their events. preloadAd and
 * loadVideoAd both register one shared RewardListener with the SDK and start SDK init if needed.
 * Once init is done they either check availability or show at once. While init is still pending,
 * the SDK's first change to available completes the request: it answers an ActionCallback or shows
 * the video for a VideoAdListener. RewardListener turns SDK callbacks into reporter events and
 * calls whichever target was set last, and its awaitingFirstAvailable flag keeps that first change
 * from being handled twice.
 */
package ad.loader;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.tortaren.sdk.tool.QfqAdCacheAbleLoader;
import com.tortaren.sdk.tool.QfqVideoAdLoader;
import com.tortaren.sdk.tool.inner.QfqIronSourceManager;
import com.tortaren.sdk.tool.model.QfqAdEventInfo;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;
import com.tortaren.sdk.tool.model.QfqEventReporter;

import ad.manager.AdLog;
import app.callback.ActionCallback;

public class IronSourceRewardLoader extends AdLoaderBase implements QfqVideoAdLoader, QfqAdCacheAbleLoader {

    /**
     * Log tag for every AdLog line of this loader, including those written from RewardListener.
     */
    final static String TAG = "QfqAdLoader_IS_reward";

    /**
     * One listener per loader, shared by preload and load. Whichever of preloadAd or loadVideoAd
     * runs first creates it, and it is the object the SDK calls back on.
     */
    public RewardListener rewardListener;

    public static boolean isAvailable() {
        return IronSource.isRewardedVideoAvailable();
    }

    public IronSourceRewardLoader(QfqAdSlot adSlot, QfqAdInfo adInfo, String adType, Activity activity) {
        super(adSlot, adInfo, adType, activity, true);
        reporter = QfqEventReporter.create(adSlot, 4, getAdInfo());
        new AdCache<>(getAdInfo().getChannel(), 4,
                getAdInfo().getAdId() != null ? getAdInfo().getAdId() : "");
    }

    /**
     * Static entry points so that the anonymous init listener and RewardListener can start the
     * check or the show on a given loader.
     */
    public static void runCheckAvailable(IronSourceRewardLoader loader, ActionCallback callback) {
        loader.checkAvailable(callback);
    }

    public static void runShowAd(IronSourceRewardLoader loader, VideoAdListener videoAdListener) {
        loader.showAd(videoAdListener);
    }

    /**
     * Ends timing, sends an onError event and forwards the failure. Whatever errorCode comes in,
     * the listener receives 13400, and the given code and message survive only in the text: code
     * 509 with "No fill" becomes "code:509,message:No fill". A listener that is not an
     * ActionCallback is cast to VideoAdListener. A null listener gets only the event and the log
     * line.
     */
    public <T> void reportError(int errorCode, String errorMessage, T listener) {
        pauseTimer();
        String errorMsg = String.format("code:%d,message:%s", errorCode, errorMessage);
        reportEvent("QFQRewardVideoAd", "onError", errorMsg);
        AdLog.log(TAG, "onLoadError:" + errorMsg);
        if (listener != null) {
            if (listener instanceof ActionCallback) {
                ((ActionCallback) listener).onError(13400, errorMsg);
            } else {
                ((VideoAdListener) listener).onError(13400, errorMsg,
                        getAdInfo().getChannel(), getTag());
            }
        }

    }

    @Override
    public void loadVideoAd(@NonNull VideoAdListener videoAdListener) {
        loadVideoAd(videoAdListener, true);
    }

    @Override
    public void preloadAd(@NonNull final ActionCallback callback) {
        AdLog.log(TAG, "preloadAd");
        // Only the first callback passed in becomes the listener target. Later calls to preloadAd
        // keep reporting to it; loadVideoAd puts its own listener in its place.
        if (null == rewardListener) {
            rewardListener = new RewardListener<>(callback);
            IronSource.setRewardedVideoListener(rewardListener);
        }
        // While init is pending, success runs the availability check directly. Failure reaches
        // callback with the init's own code rather than 13400.
        if (!QfqIronSourceManager.getInstance().isInitSuccess()) {
            QfqIronSourceManager.getInstance().initIronSource(getActivity(), new QfqIronSourceManager.IQfqInitIronSourceListener() {
                @Override
                public void onSuccess() {
                    // This check answers callback, so the first availability change must not
                    // answer it again.
                    rewardListener.awaitingFirstAvailable = false;
                    runCheckAvailable(IronSourceRewardLoader.this, callback);
                }

                @Override
                public void onFailed(int code, String msg) {
                    if (callback != null) {
                        callback.onError(code, msg);
                    }
                }
            });
        } else {
            checkAvailable(callback);
        }
    }

    /**
     * Answers at once from the SDK's current state and neither waits nor starts a load. onSuccess
     * means a rewarded video is available; otherwise the callback gets 13400 with isNotReady.
     */
    public final void checkAvailable(@NonNull ActionCallback callback) {
        if (IronSource.isRewardedVideoAvailable()) {
            callback.onSuccess();
        } else {
            reportError(13400, "isNotReady", callback);
        }
    }

    /**
     * The outcome of a real show arrives later through RewardListener as an open, reward, close or
     * show failure. Only the not-ready case is answered here.
     */
    public final void showAd(@NonNull VideoAdListener videoAdListener) {
        if (IronSource.isRewardedVideoAvailable()) {
            AdLog.log(TAG, "showAd: isReady");
            IronSource.showRewardedVideo();
        } else {
            AdLog.log(TAG, "showAd: isNotReady");
            reportError(13400, "isNotReady", videoAdListener);
        }
    }

    @Override
    public void loadVideoAd(@NonNull VideoAdListener videoAdListener, boolean isReload) {
        loadVideoAd(videoAdListener, isReload, true);
    }

    @Override
    public void loadVideoAd(@NonNull VideoAdListener videoAdListener, boolean isReload, boolean timeReport) {
        // adRequest is sent before anything else. The timer starts only when timeReport is true,
        // and RewardListener pauses it again on availability change, open, close or error.
        AdLog.log(TAG, "loadVideoAd");
        reportEvent("QFQRewardVideoAd", "adRequest", "");
        if (timeReport) {
            startTimer();
        }
        if (null == rewardListener) {
            rewardListener = new RewardListener<>(videoAdListener);
            IronSource.setRewardedVideoListener(rewardListener);
        } else {
            // Reusing the object keeps the SDK registration and its awaitingFirstAvailable state.
            // Only the target changes, so later callbacks reach this videoAdListener even when
            // preloadAd created the listener.
            rewardListener.listener = videoAdListener;
        }
        // Without init, nothing is shown here. The show then comes from
        // onRewardedVideoAvailabilityChanged, which calls runShowAd when the listener is a
        // VideoAdListener and an ad becomes available. A failed init reaches videoAdListener.
        if (!QfqIronSourceManager.getInstance().isInitSuccess()) {
            AdLog.log(TAG, "loadVideoAd:isNotInit");
            QfqIronSourceManager.getInstance().initIronSource(getActivity(), new QfqIronSourceManager.IQfqInitIronSourceListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailed(int code, String msg) {
                    reportError(code, msg, videoAdListener);
                }
            });
        } else {
            AdLog.log(TAG, "loadVideoAd:isInitSuccess");
            // Shown here, so the SDK's reload after this show must not show it again.
            rewardListener.awaitingFirstAvailable = false;
            showAd(videoAdListener);
        }
    }

    /**
     * Generic over its target so that one object can serve both the ActionCallback from preloadAd
     * and the VideoAdListener from loadVideoAd. Each callback checks the target's type before
     * calling it.
     */
    public class RewardListener<T> implements RewardedVideoListener {
        /**
         * Stays true until the first change to available has been handled.
         */
        public boolean awaitingFirstAvailable = true;
        public T listener;
        /**
         * Replaced on every ad open and read on close for the code id; null until the first open.
         */
        public QfqAdEventInfo eventInfo;

        public RewardListener(T listener) {
            this.listener = listener;
        }

        public final QfqAdEventInfo recordImpression(@NonNull ImpressionData impressionData) {
            eventInfo = buildIronSourceEventInfo(impressionData);
            return eventInfo;
        }

        @Override
        public void onRewardedVideoAdOpened() {
            // Platform, code ids and ecpm go into reporter before onAdShow is sent, so that event
            // carries them. When no event info is built, the event is sent without them. Both
            // extValue and eeop receive the ext value.
            pauseTimer();
            recordImpression(QfqIronSourceManager.getInstance().getImpressionData());
            if (eventInfo != null) {
                AdLog.log(TAG, "platform: " + eventInfo.getPlatform()
                        + "-------codeId:" + eventInfo.getPlatformId()
                        + "-------eeopCodeId:" + eventInfo.getEeopCodeId());
                reporter
                        .platform(eventInfo.getPlatform())
                        .codeId(eventInfo.getPlatformId())
                        .extValue(eventInfo.getExtValue())
                        .eeop(eventInfo.getExtValue())
                        .eeopCodeId(eventInfo.getEeopCodeId());
                reporter.biddingEcpm(eventInfo.getEcpm());
            }
            reportEvent("QFQRewardVideoAd", "onAdShow", "");
            if (null != listener && listener instanceof VideoAdListener) {
                ((VideoAdListener) listener).onAdShow();
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            AdLog.log(TAG, "onAdClose");
            pauseTimer();
            reportEvent("QFQRewardVideoAd", "onAdClose", "");
            if (null != listener && listener instanceof VideoAdListener) {
                // A close with no recorded event info passes an empty code id.
                String codeId = "";
                if (eventInfo != null) {
                    codeId = eventInfo.getEeopCodeId();
                }
                ((VideoAdListener) listener).onAdClose(codeId);
            }
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            pauseTimer();
            AdLog.log(TAG, "onAdLoaded:" + available);
            // only the first change to available is forwarded to the listener
            if (!awaitingFirstAvailable || !available) {
                return;
            }
            awaitingFirstAvailable = false;
            // Trace: loadVideoAd before init, and init success does nothing. The SDK then reports
            // available=true while the flag is still true. The flag is cleared, and because the
            // target is a VideoAdListener, runShowAd shows the video. A later false-then-true
            // returns early.
            if (null != listener) {
                if (listener instanceof ActionCallback) {
                    ((ActionCallback) listener).onSuccess();
                } else {
                    runShowAd(IronSourceRewardLoader.this, (VideoAdListener) listener);
                }
            }
        }

        @Override
        public void onRewardedVideoAdStarted() {

        }

        @Override
        public void onRewardedVideoAdEnded() {
            AdLog.log(TAG, "onVideoComplete");
            reportEvent("QFQRewardVideoAd", "onVideoComplete", "");
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            AdLog.log(TAG, "onVideoAdRewarded");
            // The reward goes only to a VideoAdListener, and no event is reported for it.
            if (null != listener && listener instanceof VideoAdListener) {
                ((VideoAdListener) listener).onRewardVerify();
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            // Show failures pass through reportError, so the target gets 13400 with the SDK's code
            // and message in the text.
            reportError(ironSourceError.getErrorCode(), ironSourceError.getErrorMessage(), listener);
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            AdLog.log(TAG, "onAdClicked");
            // Clicks are reported under the onAdVideoBarClick event name.
            reportEvent("QFQRewardVideoAd", "onAdVideoBarClick", "");
            if (null != listener && listener instanceof VideoAdListener) {
                ((VideoAdListener) listener).onAdVideoBarClick();
            }
        }
    }

}
