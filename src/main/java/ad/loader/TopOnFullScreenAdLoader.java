/*
 * Loads, caches and shows TopOn-mediated interstitial ads as full-screen ads for one ad slot, with
 * AdCache driving the work through the AdDelegate methods. A request goes from loadFullScreenAd
 * into requestVideoAd, which registers the caller's listener with the cache; the cache in turn
 * calls loadAd and isReady, and later showAd with a loaded OfmInterstitial. loadWithRetry attaches
 * a load-only listener and retries failed loads with growing delays. showAd swaps in the listener
 * from createInterstitialListener so that show, click, error and close events reach the caller and
 * the reporters. Closing a shown ad starts a preload of the next one unless the cache has been
 * stopped.
 */
package ad.loader;

import android.app.Activity;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.ofm.core.api.OfmAdError;
import com.ofm.core.api.adinfo.IAdInfo;
import com.ofm.core.api.adinfo.IFilledAdInfo;
import com.ofm.interstitial.api.OfmInterstitial;
import com.ofm.interstitial.api.OfmInterstitialListener;
import com.tortaren.sdk.tool.QfqAdCacheAbleLoader;
import com.tortaren.sdk.tool.QfqFullScreenAdLoader;
import com.tortaren.sdk.tool.model.QfqAdEventInfo;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;
import com.tortaren.sdk.tool.model.QfqEventReporter;

import java.util.concurrent.TimeUnit;

import app.callback.ActionCallback;
import ad.manager.AdLog;
import ad.manager.AdManager;
import ad.manager.AdRevenueReporter;

/**
 * Full-screen TopOn loader. Ads are loaded and kept through AdCache, and this class supplies
 * the load, readiness and show steps that the cache calls back into.
 */
public class TopOnFullScreenAdLoader
        extends AdLoaderBase
        implements QfqFullScreenAdLoader,
        QfqAdCacheAbleLoader,
        AdCache.AdDelegate<OfmInterstitial, QfqFullScreenAdLoader.FullScreenAdListener> {


    // 缓存加载实现
    public AdCache cacheHelper;
    // 重试计数器
    public int retryCount = 0;

    /**
     * Builds the event reporter and the AdCache for this slot; a null ad id is passed to AdCache
     * as an empty string rather than null.
     */
    public TopOnFullScreenAdLoader(QfqAdSlot adSlot,
                                   QfqAdInfo adInfo,
                                   String scene,
                                   Activity activity) {
        super(adSlot, adInfo, scene, activity, true);
        reporter = QfqEventReporter.create(adSlot, 5, getAdInfo());
        // 创建AdCache实例
        cacheHelper = new AdCache<>(
                getAdInfo().getChannel(),
                5,
                getAdInfo().getAdId() == null ? "" : getAdInfo().getAdId());
    }

    @Override
    public void preloadAd(@NonNull ActionCallback callback) {
        // Registers this loader with the cache together with an ActionCallback instead of a
        // FullScreenAdListener; it is also called after each ad close to fetch the next ad.
        AdLog.log("QfqAdLoader_TOPON_fullscreen", "preloadAd");
        cacheHelper.addAdCacheListener(this, callback);
    }

    @Override
    public boolean isReady(OfmInterstitial ad) {
        // Readiness check the cache uses on a stored ad; it relies only on the SDK's own flag.
        return ad.isAdReady();
    }

    @Override
    public void loadAd(AdCache.AdLoadCallback<OfmInterstitial> callback) {
        AdLog.log("QfqAdLoader_TOPON_fullscreen", "loadAdAsync");
        // Each call creates a fresh OfmInterstitial for the configured ad id; if that instance
        // already reports ready, success is returned at once and no listener or load request is
        // set up.
        OfmInterstitial interstitial = new OfmInterstitial(getActivity(), getAdInfo().getAdId());
        if (interstitial.isAdReady()){
            AdLog.log("QfqAdLoader_TOPON_fullscreen", "loadAdAsync: isReady");
            callback.onLoadSuccess(getAdInfo().getAdId(), interstitial);
            return;
        }
        loadWithRetry(interstitial, callback);
    }


    /**
     * Failures are counted in the shared retryCount field, which is reset to 0 on each call. The
     * listener is set before load so the first result is not missed; only the two load callbacks
     * do work here, since showAd replaces this listener before showing.
     */
    public final void loadWithRetry(OfmInterstitial interstitial,
                                    AdCache.AdLoadCallback<OfmInterstitial> callback) {
        AdLog.log("QfqAdLoader_TOPON_fullscreen", "loadAdAsync: isLoad");
        retryCount = 0;
        interstitial.setAdListener(new OfmInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded(IFilledAdInfo iFilledAdInfo) {
                AdLog.log("QfqAdLoader_TOPON_fullscreen", "onAdLoaded");
                if (callback != null) {
                    callback.onLoadSuccess(getAdInfo().getAdId(), interstitial);
                }
            }

            @Override
            public void onInterstitialAdLoadFail(OfmAdError errorModel) {
                AdLog.log("QfqAdLoader_TOPON_fullscreen", "onAdLoadFailed:" + errorModel.getErrorMsg());
                // 判断是否超过最大重试次数
                if (retryCount >= 4) {
                    pauseTimer();
                    if (callback != null) {
                        String errMsg = String.format("errCode:%s,errMsg:%s,errPlatformCode:%s,errPlatformMsg:%s",
                                errorModel.getErrorCode(), errorModel.getErrorMsg(),
                                errorModel.getPlatformErrorCode(), errorModel.getPlatformErrorMsg());
                        callback.onLoadError(12500, errMsg);
                    }
                    return;
                }
                // 增加重试计数器
                retryCount++;
                // 根据重试次数计算延迟时间，最大延迟时间为重试次数等于4
                int backoffTimeSeconds = (int) Math.pow(2, Math.min(6, retryCount)); // 限制最大延迟时间
                // The delay doubles per retry: retryCount 1, 2, 3, 4 gives 2, 4, 8, 16 seconds,
                // that is 2000 to 16000 ms. The min(6, …) cap of 64 seconds is not reached because
                // retries stop after the fourth. The no-argument Handler posts to the Looper of
                // the thread running this callback.
                long backoffTimeMilliseconds = TimeUnit.SECONDS.toMillis(backoffTimeSeconds); // 将秒转换为毫秒
                // 使用Handler进行延迟重试
                new Handler().postDelayed(new Runnable() {
                    // Reloads the same interstitial, so this listener receives the result and
                    // retryCount carries on from its current value.
                    @Override
                    public void run() {
                        // 重试请求
                        interstitial.load(null);
                    }
                }, backoffTimeMilliseconds);
            }

            @Override
            public void onInterstitialAdClicked(IAdInfo iAdInfo) {

            }

            @Override
            public void onInterstitialAdShow(IAdInfo iAdInfo) {

            }

            @Override
            public void onInterstitialAdVideoStart(IAdInfo iAdInfo) {

            }

            @Override
            public void onInterstitialAdVideoEnd(IAdInfo iAdInfo) {

            }

            @Override
            public void onInterstitialAdVideoError(OfmAdError errorModel) {

            }

            @Override
            public void onInterstitialAdClose(IAdInfo iAdInfo) {

            }
        });
        // First attempt; each later attempt comes from the delayed Runnable.
        interstitial.load(null);
    }

    @Override
    public void showAd(OfmInterstitial interstitial, FullScreenAdListener listener) {
        // The timer is paused whether or not the ad is ready. A ready ad gets the show-phase
        // listener, which replaces the load listener from loadWithRetry; otherwise the caller's
        // listener goes back to the cache with this loader as delegate, as in requestVideoAd.
        pauseTimer();
        if (interstitial != null && interstitial.isAdReady()) {
            AdLog.log("QfqAdLoader_TOPON_fullscreen", "showAd: isReady");
            interstitial.setAdListener(createInterstitialListener(listener));
            interstitial.show(getActivity());
        } else {
            AdLog.log("QfqAdLoader_TOPON_fullscreen", "showAd: isNotReady");
            // 缓存已失效，按需重新加载或处理
            cacheHelper.addListener(this, listener);
        }
    }

    @Override
    public void loadFullScreenAd(FullScreenAdListener listener) {
        // Defaults are useCache true and startTimer true.
        this.loadFullScreenAd(listener, true);
    }

    @Override
    public void loadFullScreenAd(FullScreenAdListener listener, boolean useCache) {
        this.loadFullScreenAd(listener, useCache, true);
    }

    @Override
    public void loadFullScreenAd(FullScreenAdListener listener, boolean useCache, boolean startTimer) {
        // 开始计时
        if (startTimer) {
            startTimer();
        }
        // 检查并处理缓存广告
        if (!useCache) {
            // With useCache false, cacheHelper.reset() runs before the request; with true the
            // cache is left as it is.
            cacheHelper.reset();
        }
        requestVideoAd(listener, false);
    }

    public final void requestVideoAd(FullScreenAdListener listener,
                                     boolean isCache) {
        AdLog.log("QfqAdLoader_TOPON_fullscreen", "loadVideoAd");
        // loadFullScreenAd always passes false, so each of its calls reports an adRequest event;
        // true skips the report and only registers the listener.
        if (!isCache) {
            reportEvent("QFQFullScreenVideoAd", "adRequest", "");
        }
        cacheHelper.addListener(this, listener);
    }


    /**
     * Builds the show-phase listener bound to one caller listener. The load callbacks are empty
     * because loading is finished by the time it is installed, and every caller call is
     * null-checked, so listener may be null.
     */
    public final OfmInterstitialListener createInterstitialListener(FullScreenAdListener listener) {
        return new OfmInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded(IFilledAdInfo iFilledAdInfo) {

            }

            @Override
            public void onInterstitialAdLoadFail(OfmAdError adError) {

            }

            @Override
            public void onInterstitialAdClicked(IAdInfo iAdInfo) {
                reportEvent("QFQFullScreenVideoAd", "onAdClicked", "");
                AdLog.log("QfqAdLoader_TOPON_fullscreen", "onAdClicked");
                QfqAdEventInfo infoModel = buildTopOnEventInfo(iAdInfo);
                // The boolean from recordClick is passed to countShow along with the same eeop
                // code id and platform.
                boolean clickLimitReached = AdManager.recordClick(infoModel.getEeopCodeId(),
                        infoModel.getPlatform(),
                        infoModel.getPlatformId());
                countShow(clickLimitReached, infoModel.getEeopCodeId(), infoModel.getPlatform());
                if (listener != null) {
                    listener.onAdVideoBarClick();
                }
            }

            @Override
            public void onInterstitialAdShow(IAdInfo iAdInfo) {
                QfqAdEventInfo infoModel = buildTopOnEventInfo(iAdInfo);
                // The reporter is filled with the platform data of the ad actually shown before
                // onAdShow is reported, so that event carries them; revenue is converted to a cent
                // string for the bidding ecpm.
                reporter.platform(infoModel.getPlatform())
                        .codeId(infoModel.getPlatformId())
                        .extValue(infoModel.getExtValue())
                        .eeop(infoModel.getExtValue())
                        .eeopCodeId(infoModel.getEeopCodeId());
                reporter.biddingEcpm(AdManager.toCentString(iAdInfo.getRevenue()));
                AdLog.log("QfqAdLoader_TOPON_fullscreen", "platform: " + infoModel.getPlatform()
                        + "-------codeId:" + infoModel.getPlatformId()
                        + "-------eeopCodeId:" + infoModel.getEeopCodeId());
                reportEvent("QFQFullScreenVideoAd", "onAdShow", "");
                // Revenue goes to AdRevenueReporter and the show is recorded in AdManager before
                // the caller receives onAdShow.
                AdRevenueReporter.report(iAdInfo.getRevenue());
                AdManager.recordShow(infoModel.getEeopCodeId(),
                        infoModel.getPlatform(),
                        infoModel.getPlatformId());
                AdManager.incrementVideoCount(5);
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onInterstitialAdVideoStart(IAdInfo iAdInfo) {

            }

            @Override
            public void onInterstitialAdVideoEnd(IAdInfo iAdInfo) {

            }

            @Override
            public void onInterstitialAdVideoError(OfmAdError errorModel) {
                // A playback error ends the show through notifyError, which pauses the timer and
                // reports with code 12500.
                String msg = String.format("errCode:%s,errMsg:%s,errPlatformCode:%s,errPlatformMsg:%s",
                        errorModel.getErrorCode(), errorModel.getErrorMsg(),
                        errorModel.getPlatformErrorCode(), errorModel.getPlatformErrorMsg());
                AdLog.log("QfqAdLoader_TOPON_fullscreen", "msg:" + msg);
                notifyError(12500, msg, listener);
            }

            @Override
            public void onInterstitialAdClose(IAdInfo iAdInfo) {
                pauseTimer();
                AdLog.log("QfqAdLoader_TOPON_fullscreen", "onAdClose");
                reportEvent("QFQFullScreenVideoAd", "onAdClose", "");
                if (listener != null) {
                    listener.onAdClose(getAdInfo().getAdId());
                }
                // 开始预加载下一个广告
                if (!cacheHelper.stopped) {
                    // After a close, the next ad is preloaded unless cacheHelper.stopped is set;
                    // the preload result is only logged.
                    preloadAd(new ActionCallback() {
                        @Override
                        public void onSuccess() {
                            AdLog.log("QfqAdLoader_TOPON_fullscreen", "preloadAd onSuccess: ");
                        }

                        @Override
                        public void onError(int code, String msg) {
                            AdLog.log("QfqAdLoader_TOPON_fullscreen", "preloadAd onError: " + code);
                        }
                    });
                }
            }
        };
    }

    @Override
    public void notifyError(int code, String msg, FullScreenAdListener listener) {
        pauseTimer();
        // Whatever code is passed, the caller receives 12500, and the given code is kept inside
        // the message: notifyError(12500, "x") yields "code:12500,message:x".
        String error = String.format("code:%d,message:%s", code, msg);
        reportEvent("QFQFullScreenVideoAd", "onError", error);
        if (listener != null) {
            listener.onError(12500, error);
        }
    }
}
