/*
 * Loads and shows OfmRewardVideo rewarded ads for one ad slot, with loadStrategy (an AdCache)
 * deciding when requests go out. loadVideoAd and preloadAd hand this loader and the caller's
 * listener or callback to loadStrategy. loadAd, isReady and showAd are the AdCache.AdDelegate
 * methods it is given. loadAd creates a video and, unless it is already ready, loads it through
 * loadVideoWithRetry. showAd swaps in the listener from createRewardListener, which reports show,
 * click, close and error events and forwards them to the VideoAdListener. The timeout timer from
 * AdLoaderBase is started on load and paused once playback begins, on close, on error or on final
 * load failure.
 */
package ad.loader;

import android.app.Activity;

import androidx.annotation.NonNull;

import app.callback.ActionCallback;
import ad.manager.AdLog;
import ad.manager.AdManager;
import ad.manager.AdRevenueReporter;
import com.ofm.core.api.OfmAdError;
import com.ofm.core.api.adinfo.IAdInfo;
import com.ofm.core.api.adinfo.IFilledAdInfo;
import com.ofm.rewardvideo.api.OfmRewardVideo;
import com.ofm.rewardvideo.api.OfmRewardVideoListener;
import com.tortaren.sdk.tool.QfqAdCacheAbleLoader;
import com.tortaren.sdk.tool.QfqVideoAdLoader;
import com.tortaren.sdk.tool.model.QfqAdEventInfo;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;
import com.tortaren.sdk.tool.model.QfqEventReporter;

import java.util.concurrent.TimeUnit;

/**
 * Acts as the delegate handed to the cache strategy. loadAd, isReady and showAd implement that
 * delegate, and loadStrategy decides when requests go out.
 */
public class TopOnRewardVideoAdLoader extends AdLoaderBase implements QfqVideoAdLoader, QfqAdCacheAbleLoader, AdCache.AdDelegate<OfmRewardVideo, QfqVideoAdLoader.VideoAdListener> {
    private static final String TAG = "QfqAdLoader_TOPON_reward";
    /**
     * Counts retries for the current loadVideoWithRetry call. It is reset to 0 on each call and
     * compared with 4 before each retry.
     */
    public int retryCount; // 重试计数
    /**
     * Built in the constructor from the channel, the value 4 and the ad id. Every load request
     * goes through it, and its stopped flag is read when an ad closes.
     */
    public AdCache loadStrategy;

    /**
     * The value 4 given to QfqEventReporter.create is also passed to the AdCache and to
     * AdManager.incrementVideoCount.
     */
    public TopOnRewardVideoAdLoader(QfqAdSlot adSlot, QfqAdInfo adInfo, String tag, Activity activity) {
        super(adSlot, adInfo, tag, activity, true);
        reporter = QfqEventReporter.create(adSlot, 4, getAdInfo());

        // A null ad id becomes "", so the cache always gets a non-null id.
        loadStrategy = new AdCache<>(getAdInfo().getChannel(), 4, getAdInfo().getAdId() == null ? "" : getAdInfo().getAdId());
    }

    public static <TAd> boolean isVideoReady(TAd ad) {
        // The cast throws ClassCastException for any object that is not an OfmRewardVideo.
        return ((OfmRewardVideo) ad).isAdReady();
    }

    @Override
    public void loadVideoAd(@NonNull VideoAdListener listener) {
        // Treated as a preload, and the three-argument overload then starts the timer.
        loadVideoAd(listener,true);
    }

    @Override
    public void preloadAd(@NonNull ActionCallback actionCallback) {
        // 调用预加载
        AdLog.log(TAG, "preloadAd");
        // Unlike loadVideoAd, this starts no timer, resets nothing and reports no adRequest event.
        loadStrategy.addAdCacheListener(this, actionCallback);
    }

    /**
     * 创建展示阶段使用的激励视频回调
     */
    public final OfmRewardVideoListener createRewardListener(OfmRewardVideo rewardVideo, VideoAdListener adListener) {
        // The load callbacks are left empty because loading is handled by the listener from
        // loadVideoWithRetry. showAd replaces that listener with this one just before show.
        return new OfmRewardVideoListener() {

            @Override
            public void onRewardedVideoAdLoaded(IFilledAdInfo iFilledAdInfo) {

            }

            @Override
            public void onRewardedVideoAdFailed(OfmAdError adError) {

            }

            @Override
            public void onRewardedVideoAdPlayStart(IAdInfo iAdInfo) {
                QfqAdEventInfo eventInfo = buildTopOnEventInfo(iAdInfo);

                // The reporter is filled with the platform fields first, so the onAdShow event
                // below carries them.
                reporter.platform(eventInfo.getPlatform()).codeId(eventInfo.getPlatformId())
                        .extValue(eventInfo.getExtValue()).eeop(eventInfo.getExtValue()).eeopCodeId(eventInfo.getEeopCodeId());

                // The SDK revenue is reported as a bidding eCPM in cents through
                // AdManager.toCentString.
                reporter.biddingEcpm(AdManager.toCentString(iAdInfo.getRevenue()));
                AdLog.log(TAG,String.format("platform: %s-------codeId:%s-------eeopCodeId:%s", eventInfo.getPlatform(), eventInfo.getPlatformId(), eventInfo.getEeopCodeId()));
                reportEvent("QFQRewardVideoAd", "onAdShow", "");
                // 数据上报
                AdRevenueReporter.report(iAdInfo.getRevenue());
                AdManager.recordShow(eventInfo.getEeopCodeId(), eventInfo.getPlatform(), eventInfo.getPlatformId());
                // 次数累计
                AdManager.incrementVideoCount(4);
                if (adListener != null) {
                    adListener.onAdShow();
                }

                // Stops the timeout started in loadVideoAd now that playback has begun.
                pauseTimer();     // 暂停广告超时
            }
            
            @Override
            public void onReward (IAdInfo iAdInfo) {
                if (adListener != null) {
                    adListener.onRewardVerify();
                }
            }
            
            @Override
            public void onRewardedVideoAdPlayEnd(IAdInfo iAdInfo) {
                AdLog.log(TAG,"onRewardedVideoAdPlayEnd");
            }
            
            @Override
            public void onRewardedVideoAdPlayFailed(OfmAdError adError) {
                // Play failures go through notifyError with the SDK's four error fields packed
                // into the message.
                notifyError(12400, String.format("errCode:%s,errMsg:%s,errPlatformCode:%s,errPlatformMsg:%s", adError.getErrorCode(), adError.getErrorMsg(), adError.getPlatformErrorCode(), adError.getPlatformErrorMsg()), adListener);
            }
            
            @Override
            public void onRewardedVideoAdClosed(IAdInfo iAdInfo) {
                pauseTimer();
                AdLog.log(TAG, "onAdClose");
                reportEvent("QFQRewardVideoAd", "onAdClose", "");
                if (adListener != null) {
                    adListener.onAdClose(iAdInfo.getNetworkPlacementId());
                }

                // When the cache is stopped it does not reload after a show, so the next ad is preloaded here after every close. The
                // preload result is only logged.
                if (loadStrategy.stopped) {
                    preloadAd(new ActionCallback() {
                        @Override
                        public void onSuccess() {
                            AdLog.log(TAG, "preloadAd onSuccess: ");
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            AdLog.log(TAG, "preloadAd onError: " + errorCode);
                        }
                    });

                }
            }

            @Override
            public void onRewardedVideoAdPlayClicked(IAdInfo iAdInfo) {
                AdLog.log(TAG, "onAdClicked");
                reportEvent("QFQRewardVideoAd", "onAdVideoBarClick", "");
                // 数据上报
                QfqAdEventInfo eventInfo = buildTopOnEventInfo(iAdInfo);
                boolean clickLimitReached = AdManager.recordClick(eventInfo.getEeopCodeId(), eventInfo.getPlatform(), eventInfo.getPlatformId());
                // The result of recordClick is passed to countShow for this click.
                countShow(clickLimitReached, eventInfo.getEeopCodeId(), eventInfo.getPlatform());
                if (adListener != null) {
                    adListener.onAdVideoBarClick();
                }
            }

        };
    }

    /**
     * The listener always receives code 12400, and the caller's code survives only inside the
     * message. For example, notifyError(500, "x", l) reports and forwards "code:500,message:x".
     * With a null listener the error is only reported.
     */
    @Override
    public void notifyError(int errorCode, String errorMessage, VideoAdListener videoListener) {
        pauseTimer();

        String error = String.format("code:%d,message:%s", errorCode, errorMessage);
        reportEvent("QFQRewardVideoAd", "onError", error);

        if (videoListener != null) {
            videoListener.onError(12400, error, getAdInfo().getChannel(), getTag());
        }
    }

    /**
     * Sets a load-only listener on the video and then starts the first load. Each failure
     * schedules another load until four retries have run. The delay is 2 to the power of
     * retryCount seconds, so the retries wait 2, 4, 8 and 16 seconds. The fifth failure sees
     * retryCount 4 and calls onLoadError, which makes five load attempts in all.
     */
    public final void loadVideoWithRetry(final OfmRewardVideo video, AdCache.AdLoadCallback<OfmRewardVideo> callback) {
        AdLog.log(TAG, "loadAdAsync: isLoad");
        // Resets the count so each new video gets the full four retries.
        retryCount = 0;
        video.setAdListener(new OfmRewardVideoListener() {

            @Override
            public void onRewardedVideoAdLoaded(IFilledAdInfo iFilledAdInfo) {
                AdLog.log(TAG, "onAdLoaded");
                if (callback != null) {
                    // Hands the ad id and the loaded video back to the cache callback.
                    callback.onLoadSuccess(getAdInfo().getAdId(),video );
                }
            }

            @Override
            public void onRewardedVideoAdFailed(OfmAdError adError) {
                AdLog.log(TAG, "onAdLoadFailed:" + adError.getErrorMsg());
                // 重试次数达到4次后，回调加载失败
                if (retryCount >= 4) {

                    // The timer is paused before the final failure is reported.
                    pauseTimer();

                    if (callback != null) {
                        callback.onLoadError(12400, String.format("errCode:%s,errMsg:%s,errPlatformCode:%s,errPlatformMsg:%s", adError.getErrorCode(), adError.getErrorMsg(), adError.getPlatformErrorCode(), adError.getPlatformErrorMsg()));
                    }
                    return;
                }

                retryCount++;
                // 延迟时间随重试次数增加而翻倍，最多延迟 64 秒
                long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6,retryCount)));

                // The no-argument Handler uses the Looper of the thread running this callback, so
                // the retry runs on that thread.
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 执行重试操作
                        video.load(null);
                    }
                }, delay);
            }

            // These playback callbacks are empty because show-phase events are handled by the
            // listener from createRewardListener.
            @Override
            public void onRewardedVideoAdPlayStart(IAdInfo iAdInfo) {

            }

            @Override
            public void onRewardedVideoAdPlayEnd(IAdInfo iAdInfo) {

            }

            @Override
            public void onRewardedVideoAdPlayFailed(OfmAdError adError) {

            }

            @Override
            public void onRewardedVideoAdClosed(IAdInfo iAdInfo) {

            }

            @Override
            public void onRewardedVideoAdPlayClicked(IAdInfo iAdInfo) {

            }

            @Override
            public void onReward(IAdInfo iAdInfo) {

            }
        });
        video.load(null);

    }

    /**
     * An adRequest event is reported only when preload is false. Either way the listener is then
     * queued with loadStrategy.
     */
    public final void requestVideoLoad(@NonNull VideoAdListener listener, boolean preload) {
        AdLog.log(TAG, "loadVideoAd");
        if (!preload) {
            reportEvent("QFQRewardVideoAd", "adRequest", "");
        }
        // 交给缓存策略处理请求
        loadStrategy.addListener(this, listener);
    }

    @Override
    public void loadVideoAd(@NonNull VideoAdListener listener, boolean preload) {
        loadVideoAd(listener, preload, true);
    }

    /**
     * The timer starts only when isTimerStart is true. requestVideoLoad is given false here, so an
     * adRequest event is reported on every call.
     */
    @Override
    public void loadVideoAd(@NonNull VideoAdListener listener, boolean preload, boolean isTimerStart) {
        if (isTimerStart) {
            startTimer();       // 启动广告超时检查
        }
        if (!preload) {
            // Non-preload requests reset the cache before queuing the listener.
            loadStrategy.reset();
        }

        requestVideoLoad(listener, false);
    }

    @Override
    public void loadAd(AdCache.AdLoadCallback<OfmRewardVideo> callback) {
        AdLog.log(TAG, "loadAdAsync");

        // A new OfmRewardVideo is created on each call. If it already reports ready, success is
        // returned at once, with no listener set and no load started.
        OfmRewardVideo rewardVideo = new OfmRewardVideo(getActivity(), getAdInfo().getAdId());
        if (rewardVideo.isAdReady()) {
            AdLog.log(TAG, "loadAdAsync: isReady");
            callback.onLoadSuccess(getAdInfo().getAdId(), rewardVideo);
            return;
        }

        loadVideoWithRetry(rewardVideo, callback);
    }

    @Override
    public boolean isReady(OfmRewardVideo ad) {
        return ad.isAdReady();
    }

    @Override
    public void showAd(final OfmRewardVideo video, final VideoAdListener listener) {
        // A null or not-ready video is not shown. Instead the listener goes back to loadStrategy,
        // as in requestVideoLoad but without the adRequest event.
        if (video == null || !video.isAdReady()) {
            AdLog.log(TAG, "showAd: isNotReady");
            loadStrategy.addListener(this,listener);
            return;
        }

        AdLog.log(TAG, "showAd: isReady");

        pauseTimer();      // 暂停广告超时检查

        // The listener must be set before show so that show, reward and close callbacks reach it.
        // It also replaces the listener used for loading.
        video.setAdListener(createRewardListener(video, listener));
        video.show(getActivity());
    }

}
