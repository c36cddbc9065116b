/*
 * Runs IronSource interstitial ads through the loader interfaces: it preloads an ad or loads and
 * shows one, and turns SDK callbacks into listener calls and report events. One IronSourceListener
 * is registered with the IronSource SDK on the first preloadAd or loadFullScreenAd call and is
 * reused after that. Both entry points first make sure the shared QfqIronSourceManager is
 * initialised. They then act at once when an interstitial is ready, or ask the SDK to load one and
 * continue from onInterstitialAdReady. A timer runs from the request and is paused on open, close
 * or error.
 */
package ad.loader;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.callback.ActionCallback;

import ad.manager.AdLog;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.tortaren.sdk.tool.QfqAdCacheAbleLoader;
import com.tortaren.sdk.tool.QfqFullScreenAdLoader;
import com.tortaren.sdk.tool.inner.QfqIronSourceManager;
import com.tortaren.sdk.tool.model.QfqAdEventInfo;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;
import com.tortaren.sdk.tool.model.QfqEventReporter;

public class IronSourceFullScreenAdLoader extends AdLoaderBase implements QfqFullScreenAdLoader, QfqAdCacheAbleLoader {

    /**
     * Created from whichever listener reaches preloadAd or loadFullScreenAd first and kept by
     * later calls, so SDK callbacks go to that first listener while init failures still go to the
     * listener of each call.
     */
    public IronSourceListener interstitialListener;

    public IronSourceFullScreenAdLoader(QfqAdSlot adSlot, QfqAdInfo adInfo, String type, Activity activity) {
        super(adSlot, adInfo, type, activity, true);

        // Assigns the inherited reporter that onInterstitialAdOpened later fills with platform
        // details.
        reporter = QfqEventReporter.create(adSlot, 5, this.getAdInfo());
        new AdCache<>(this.getAdInfo().getChannel(), 5,
                this.getAdInfo().getAdId() == null ? "" : this.getAdInfo().getAdId());
    }

    @Override
    public void loadFullScreenAd(FullScreenAdListener listener) {
        // Delegates with showWhenLoaded and startTimer both true.
        loadFullScreenAd(listener, true);
    }

    @Override
    public void preloadAd(@NonNull ActionCallback actionCallback) {
        AdLog.log("QfqAdLoader_IS_full", "preloadAd");
        // The null check keeps the listener from being replaced once it is registered, so a later
        // preload with a different callback is not wired to the SDK.
        if (interstitialListener == null) {
            interstitialListener = new IronSourceListener(actionCallback);
            IronSource.setInterstitialListener(interstitialListener);
        }
        // Initialises the SDK first if needed. On success it runs the same readiness check as the
        // else branch, and an init failure goes straight to actionCallback with the manager's code
        // and message.
        if (!QfqIronSourceManager.getInstance().isInitSuccess()) {
            QfqIronSourceManager.getInstance().initIronSource(getActivity(), new QfqIronSourceManager.IQfqInitIronSourceListener() {
                @Override
                public void onFailed(int code, String msg) {
                    if (actionCallback != null) {
                        actionCallback.onError(code, msg);
                    }
                }

                @Override
                public void onSuccess() {
                    notifyReadyListener(actionCallback);
                }
            });
        } else {
            notifyReadyListener(actionCallback);
        }
    }

    /**
     * Succeeds at once if an interstitial is already cached. Otherwise it starts a load, and
     * success then arrives through onInterstitialAdReady of the registered listener, which calls
     * onSuccess only if that listener is an ActionCallback.
     */
    public final void notifyReadyListener(@NonNull final ActionCallback actionCallback) {
        if (isInterstitialReady()) {
            actionCallback.onSuccess();
        } else {
            IronSource.loadInterstitial();
        }
    }

    public static boolean isInterstitialReady() {
        return IronSource.isInterstitialReady();
    }

    @Override
    public void loadFullScreenAd(FullScreenAdListener listener, boolean showWhenLoaded) {
        loadFullScreenAd(listener, showWhenLoaded, true);
    }

    @Override
    public void loadFullScreenAd(FullScreenAdListener listener, boolean showWhenLoaded, boolean startTimer) {
        AdLog.log("QfqAdLoader_IS_full", "loadFullScreenAd");
        // The request is reported before init or readiness checks, so it is logged even when init
        // later fails.
        reportEvent("QFQFullScreenVideoAd", "adRequest", "");
        if (startTimer) {
            // Passing startTimer as false skips only the start; the callbacks still call
            // pauseTimer.
            startTimer();
        }
        if (interstitialListener == null) {
            interstitialListener = new IronSourceListener(listener);
            IronSource.setInterstitialListener(interstitialListener);
        }
        if (!QfqIronSourceManager.getInstance().isInitSuccess()) {
            QfqIronSourceManager.getInstance().initIronSource(getActivity(), new QfqIronSourceManager.IQfqInitIronSourceListener() {
                @Override
                public void onFailed(int code, String msg) {
                    if (listener != null) {
                        listener.onError(code, msg);
                    }
                }

                @Override
                public void onSuccess() {
                    showInterstitial();
                }
            });
        } else {
            showInterstitial();
        }
    }

    /**
     * When nothing is ready this only starts a load; the show then happens from
     * onInterstitialAdReady if the registered listener is not an ActionCallback.
     */
    public final void showInterstitial() {
        if (isInterstitialReady()) {
            AdLog.log("QfqAdLoader_IS_full", "showAd: isReady");
            IronSource.showInterstitial();
        } else {
            AdLog.log("QfqAdLoader_IS_full", "showAd: isNotReady");
            IronSource.loadInterstitial();
        }
    }

    /**
     * Bridges SDK callbacks to a listener of type T, which the code treats as either
     * ActionCallback or FullScreenAdListener, and keeps the event info of the last opened ad.
     */
    public class IronSourceListener<T> implements InterstitialListener {

        public T listener;
        /**
         * Set to false by the first ready callback and never reset, so one listener instance
         * drives at most one onSuccess or automatic show from that callback.
         */
        public boolean awaitingFirstReady = true;
        public QfqAdEventInfo eventInfo;

        public IronSourceListener(T listener) {
            this.listener = listener;
        }

        public final QfqAdEventInfo updateEventInfo(@NonNull ImpressionData impressionData) {
            eventInfo = buildIronSourceEventInfo(impressionData);
            return eventInfo;
        }

        @Override
        public void onInterstitialAdReady() {
            AdLog.log("QfqAdLoader_IS_full", "onAdLoaded");

            // Only the first ready callback is handled.
            if (!awaitingFirstReady) {
                return;
            }
            awaitingFirstReady = false;
            if (listener != null) {
                // A preload listener is told the ad is ready; any other listener gets the ad shown
                // at once.
                if (listener instanceof ActionCallback) {
                    ((ActionCallback) listener).onSuccess();
                } else {
                    showInterstitial();
                }
            }
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
            // Load failures and show failures share onLoadError, so both pause the timer and
            // report the same onError event.
            onLoadError(ironSourceError.getErrorCode(), ironSourceError.getErrorMessage(), listener);
        }

        @Override
        public void onInterstitialAdOpened() {
            pauseTimer();
            // Impression data is taken from the manager when the ad opens. Its platform, code ids
            // and ecpm are copied into the reporter before the onAdShow event is reported.
            ImpressionData impressionData = QfqIronSourceManager.getInstance().getImpressionData();
            updateEventInfo(impressionData);
            if (eventInfo != null) {
                AdLog.log("QfqAdLoader_IS_full", "platform: " + eventInfo.getPlatform() + "-------codeId:" + eventInfo.getPlatformId() + "-------eeopCodeId:" + eventInfo.getEeopCodeId());
                reporter.platform(eventInfo.getPlatform()).codeId(eventInfo.getPlatformId()).extValue(eventInfo.getExtValue()).eeop(eventInfo.getExtValue()).eeopCodeId(eventInfo.getEeopCodeId());
                reporter.biddingEcpm(eventInfo.getEcpm());
            }
            reportEvent("QFQFullScreenVideoAd", "onAdShow", "");
            if (listener != null && listener instanceof FullScreenAdListener) {
                ((FullScreenAdListener) listener).onAdShow();
            }
        }

        @Override
        public void onInterstitialAdShowSucceeded() {

        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
            onLoadError(ironSourceError.getErrorCode(), ironSourceError.getErrorMessage(), listener);
        }

        @Override
        public void onInterstitialAdClicked() {
            AdLog.log("QfqAdLoader_IS_full", "onAdClicked");
            reportEvent("QFQFullScreenVideoAd", "onAdVideoBarClick", "");
            if (listener != null && listener instanceof FullScreenAdListener) {
                ((FullScreenAdListener) listener).onAdVideoBarClick();
            }
        }

        @Override
        public void onInterstitialAdClosed() {
            AdLog.log("QfqAdLoader_IS_full", "onAdClose");
            pauseTimer();
            reportEvent("QFQFullScreenVideoAd", "onAdClose", "");
            if (listener != null && listener instanceof FullScreenAdListener) {
                // Falls back to an empty string when the ad closed without onInterstitialAdOpened
                // having set eventInfo.
                String eeopCodeId = eventInfo == null ? "" : eventInfo.getEeopCodeId();
                ((FullScreenAdListener) listener).onAdClose(eeopCodeId);
            }
        }
    }

    /**
     * The listener receives code 13500 in both branches, and the SDK's own code is kept only
     * inside the message text.
     */
    public <T> void onLoadError(int code, String message, T listener) {
        pauseTimer();
        // For example, code 3 with message "timeout" gives "code:3,message:timeout", which is both
        // reported and passed to the listener.
        String extBody = String.format("code:%d,message:%s", code, message);
        reportEvent("QFQFullScreenVideoAd", "onError", extBody);
        AdLog.log("QfqAdLoader_IS_full", "onLoadError:" + extBody);
        if (listener != null) {
            // Any listener that is not an ActionCallback is cast to FullScreenAdListener.
            if (listener instanceof ActionCallback) {
                ((ActionCallback) listener).onError(13500, extBody);
            } else {
                ((FullScreenAdListener) listener).onError(13500, extBody);
            }

        }
    }

}
