/*
 * Requests for a rewarded video come in through loadVideoAd or preloadAd. These first make sure
 * the MAX SDK exists and is initialized, then register a listener with helper, which calls back
 * into loadAd, isReady and showAd. loadAd fetches the MAX ad for the ad id and loads it through
 * loadAdWithListener, which retries failed loads after growing delays. showAd installs the
 * listener from createRewardListener, whose callbacks report show, click, close, completion and
 * errors, preload the next ad after a close, and retry some display failures. Errors pass through
 * notifyError, which reports them and forwards them to the video listener.
 */
package ad.loader;

import android.app.Activity;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.tortaren.sdk.tool.QfqAdCacheAbleLoader;
import com.tortaren.sdk.tool.QfqVideoAdLoader;
import com.tortaren.sdk.tool.model.QfqAdEventInfo;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;
import com.tortaren.sdk.tool.model.QfqEventReporter;

import java.util.concurrent.TimeUnit;

import ad.manager.AdLog;
import ad.manager.AdManager;
import ad.manager.AdRevenueReporter;
import ad.manager.DeviceUtil;
import app.callback.ActionCallback;
import app.init.AdSdkManager;

/**
 * Loader for a MAX rewarded video. Loading and caching go through helper (an AdCache), and
 * this class supplies the delegate calls loadAd, isReady and showAd. retryCount counts load
 * retries within one loadAdWithListener call. displayRetryCount counts show retries after display
 * failure code -5205 since the last shown ad.
 */
public class RewardVideoAdLoader extends AdLoaderBase implements QfqVideoAdLoader, QfqAdCacheAbleLoader, AdCache.AdDelegate<MaxRewardedAd, QfqVideoAdLoader.VideoAdListener> {

    /**
     * Built in the constructor from the channel, the number 4 and the ad id. onAdHidden uses
     * helper.key to look up its cache entry.
     */
    public AdCache helper;
    public int retryCount;
    public int displayRetryCount = 0;

    public RewardVideoAdLoader(QfqAdSlot slot, QfqAdInfo info, String adViewId, Activity activity) {
        super(slot, info, adViewId, activity, true);
        reporter = QfqEventReporter.create(slot, 4, getAdInfo());

        String channel = getAdInfo().getChannel();
        // A missing ad id reaches AdCache as an empty string, not null.
        String adId = getAdInfo().getAdId() == null ? "" : getAdInfo().getAdId();
        helper = new AdCache(channel, 4, adId);
    }

    @Override
    public void loadVideoAd(@NonNull final VideoAdListener listener) {
        // Defaults useCache to true, and through the next overload isStartTimer to true as well.
        this.loadVideoAd(listener, true);
    }

    @Override
    public void preloadAd(@NonNull ActionCallback callback) {
        AdLog.log("QfqAdLoader_reward", "preloadAd");
        // There are three cases. If there is no SDK instance, the call fails at once. If the SDK
        // is not initialized, it is initialized first and the callback is registered once that
        // finishes. If the SDK is ready, the callback is registered straight away.
        if (null == DeviceUtil.getAppLovinSdk(getActivity())) {
            // notifyError gets a null listener here and only reports the error; callback gets
            // -1. The message carries the MAX SDK key, or nothing when no config model exists.
            notifyError(-1,
                    "AppLovinInstanceIsNull:"
                            + (AdSdkManager.getInstance().getAdConfigModel() != null ?
                            AdSdkManager.getInstance().getAdConfigModel().getMaxSdkKey() : ""), null);
            callback.onError(-1, "AppLovinInstanceIsNull");
        } else if (!DeviceUtil.getAppLovinSdk(getActivity()).isInitialized()) {
            AdSdkManager.getInstance().initAppLovin(new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    // RewardVideoAdLoader.this is needed here, because plain this would refer to
                    // the anonymous initialization listener.
                    helper.addAdCacheListener(RewardVideoAdLoader.this, callback);
                }
            });
        } else {
            helper.addAdCacheListener(this, callback);
        }
    }

    @Override
    public boolean isReady(MaxRewardedAd ad) {
        // The delegate check that helper uses; readiness is whatever the MAX ad reports.
        return ad.isReady();
    }

    @Override
    public void loadVideoAd(@NonNull final VideoAdListener listener, final boolean useCache) {

        // isStartTimer defaults to true.
        this.loadVideoAd(listener, useCache, true);
    }

    @Override
    public void loadVideoAd(@NonNull final VideoAdListener listener, final boolean useCache, boolean isStartTimer) {
        // The timer starts before any loading. It is paused again in showAd, on display, on close,
        // and after the last failed load retry.
        if (isStartTimer)
            startTimer();
        // useCache only decides whether helper is reset. loadVideoAdInternal always gets false
        // from here, so every call through this method reports "adRequest".
        if (!useCache) {
            helper.reset();
        }
        this.loadVideoAdInternal(listener, false);
    }

    /**
     * A new listener is built for each show. It captures rewardedAd so the ad can be reloaded
     * after a display failure, and videoListener, which may be null, so events can be forwarded.
     */
    public final MaxRewardedAdListener createRewardListener(@NonNull final MaxRewardedAd rewardedAd, final VideoAdListener videoListener) {
        return new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // Zeroing displayRetryCount here means the -5205 retry limit starts over after
                // each ad that actually shows.
                pauseTimer();
                displayRetryCount = 0;
                final QfqAdEventInfo adEventInfo = buildMaxEventInfo(ad);
                AdLog.log("QfqAdLoader_reward", "platform: " + adEventInfo.getPlatform() + "-------codeId:" + adEventInfo.getPlatformId() + "-------eeopCodeId:" + adEventInfo.getEeopCodeId());
                reporter.platform(adEventInfo.getPlatform())
                        .codeId(adEventInfo.getPlatformId())
                        .extValue(adEventInfo.getExtValue())
                        .eeop(adEventInfo.getExtValue())
                        .eeopCodeId(adEventInfo.getEeopCodeId());
                // Revenue goes to the reporter in cents and, separately, as the raw value to
                // AdRevenueReporter. incrementVideoCount gets the same 4 that was given to the
                // reporter and helper.
                reporter.biddingEcpm(AdManager.toCentString(ad.getRevenue()));
                reportEvent("QFQRewardVideoAd", "onAdShow", "");

                AdRevenueReporter.report(ad.getRevenue());
                AdManager.recordShow(adEventInfo.getEeopCodeId(), adEventInfo.getPlatform(), adEventInfo.getPlatformId());

                AdManager.incrementVideoCount(4);

                if (videoListener != null)
                    videoListener.onAdShow();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                AdLog.log("QfqAdLoader_reward", "onAdClose");
                pauseTimer();
                // The close is reported and forwarded with the ad unit id before the next preload
                // is considered.
                reportEvent("QFQRewardVideoAd", "onAdClose", "");
                if (videoListener != null)
                    videoListener.onAdClose(ad.getAdUnitId());

                // This is skipped while the cache entry is loading, so closing an ad does not start a
                // second load on top of one in progress.
                if (!helper.getEntry(helper.key).loading) {
                    //激励视频关闭后，进行预缓存
                    preloadAd(new ActionCallback() {
                        @Override
                        public void onSuccess() {
                            AdLog.log("QfqAdLoader_reward", "preloadAd onSuccess: ");
                        }

                        @Override
                        public void onError(int code, String msg) {
                            AdLog.log("QfqAdLoader_reward", "preloadAd onError: " + code);
                        }
                    });

                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                AdLog.log("QfqAdLoader_reward", "onAdClicked");
                reportEvent("QFQRewardVideoAd", "onAdVideoBarClick", "");
                final QfqAdEventInfo adEventInfo = buildMaxEventInfo(ad);
                // The result of recordClick is passed to countShow together with the eeop code id
                // and platform.
                boolean clickLimitReached = AdManager.recordClick(adEventInfo.getEeopCodeId(), adEventInfo.getPlatform(), adEventInfo.getPlatformId());
                countShow(clickLimitReached, adEventInfo.getEeopCodeId(), adEventInfo.getPlatform());
                if (null != videoListener) {
                    videoListener.onAdVideoBarClick();
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // A null ad leaves the placement part of the message empty.
                final String maxErrorMsg = buildErrorMessage(null, error);
                notifyError(error.getCode(), maxErrorMsg, videoListener);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                AdLog.log("QfqAdLoader_reward", "onAdDisplayFailed:" + error.getMessage());
                // Reloading first replaces the show listener that showAd set on rewardedAd with
                // the load-only listener from loadAdWithListener. That listener has a null
                // callback, and the call also resets retryCount to zero.
                loadAdWithListener(rewardedAd, null);
                // Only code -5205 is retried, up to five times between shown ads through
                // loadVideoAdInternal, and then reported like any other display failure. Passing
                // isRetry true keeps these retries from reporting "adRequest" again.
                if (error.getCode() == -5205) {
                    // After five retries in a row, displayRetryCount is 5. A sixth -5205 failure
                    // before any successful display is therefore reported to the listener.
                    if (displayRetryCount >= 5) {
                        //处理播放失败回调
                        final String maxErrorMsg = buildErrorMessage(ad, error);
                        notifyError(error.getCode(), maxErrorMsg, videoListener);
                    } else {
                        displayRetryCount++;
                        loadVideoAdInternal(videoListener, true);
                    }
                } else {
                    //处理播放失败回调
                    final String maxErrorMsg = buildErrorMessage(ad, error);
                    notifyError(error.getCode(), maxErrorMsg, videoListener);
                }
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {

            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                // Reward verification is signalled when the video completes. onUserRewarded does
                // nothing.
                reportEvent("QFQRewardVideoAd", "onVideoComplete", "");
                videoListener.onRewardVerify();
            }
        };
    }

    /**
     * 拼接错误信息
     *
     * @param ad    MaxAd--平台类（广告平台配置信息）
     * @param error MaxError（错误类）
     * @return String
     */
    public final String buildErrorMessage(MaxAd ad, MaxError error) {
        // With a null ad, error message "timeout", mediated code 0 and mediated message "none",
        // the result is "maxErrorMsg:timeout---MediatedCode:0---MediatedMsg:none--". A non-null ad
        // adds the placement id and network name after the final two dashes.
        String platform = "";
        if (null != ad) {
            platform = String.format("---placementId:%s---placementName:%s", ad.getNetworkPlacement(), ad.getNetworkName());
        }
        return String.format("maxErrorMsg:%s---MediatedCode:%s---MediatedMsg:%s--%s",
                error.getMessage(), error.getMediatedNetworkErrorCode(),
                error.getMediatedNetworkErrorMessage(), platform);
    }

    @Override
    public void showAd(final MaxRewardedAd rewardedAd, VideoAdListener listener) {
        // A ready ad gets a fresh show listener and is shown at once, with the timer paused. If
        // the ad is not ready, the listener goes back to helper, the same registration that
        // loadVideoAdInternal makes.
        if (rewardedAd.isReady()) {
            AdLog.log("QfqAdLoader_reward", "showAd: isReady");
            pauseTimer();
            rewardedAd.setListener(createRewardListener(rewardedAd, listener));
            rewardedAd.showAd();
        } else {
            AdLog.log("QfqAdLoader_reward", "showAd: isNotReady");
            helper.addListener(this, listener);
        }
    }

    @Override
    public void loadAd(final AdCache.AdLoadCallback<MaxRewardedAd> callback) {
        AdLog.log("QfqAdLoader_reward", "loadAdAsync");
        // MaxRewardedAd.getInstance returns the MAX ad object for this ad id. An ad that is
        // already ready goes straight to callback without a new load.
        MaxRewardedAd maxRewardedAd = MaxRewardedAd.getInstance(getAdInfo().getAdId(), getActivity());
        if (!maxRewardedAd.isReady()) {
            this.loadAdWithListener(maxRewardedAd, callback);
        } else {
            AdLog.log("QfqAdLoader_reward", "loadAdAsync: isReady");
            callback.onLoadSuccess(getAdInfo().getAdId(), maxRewardedAd);
        }

    }

    public final void loadAdWithListener(final MaxRewardedAd rewardedAd, final AdCache.AdLoadCallback<MaxRewardedAd> callback) {
        // retryCount is zeroed on every call, so each load, including a reload after a display
        // failure, starts its own count of retries.
        retryCount = 0;
        AdLog.log("QfqAdLoader_reward", "loadAdAsync: isLoad");
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                AdLog.log("QfqAdLoader_reward", "onAdLoaded");
                if (callback != null) {
                    callback.onLoadSuccess(getAdInfo().getAdId(), rewardedAd);
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                AdLog.log("QfqAdLoader_reward", "onAdLoadFailed:" + error.getMessage());
                // Retry with an exponentially growing delay until the retry limit is reached
                if (retryCount >= 4) {
                    pauseTimer();
                    if (callback != null) {
                        final String maxErrorMsg = buildErrorMessage(null, error);
                        callback.onLoadError(error.getCode(), maxErrorMsg);
                    }
                } else {
                    retryCount++;
                    // The delay is 2 to the power of retryCount seconds. The first four failures
                    // wait 2, 4, 8 and 16 seconds before loading again, and the fifth pauses the
                    // timer and reports onLoadError. One call therefore makes at most five load
                    // attempts.
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2.0, Math.min(6, retryCount)));

                    // new Handler() binds to the Looper of the thread running this callback, so
                    // the reload runs on that same thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rewardedAd.loadAd();
                        }
                    }, delayMillis);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // A display failure seen by this load listener is reported to callback as a load
                // error.
                if (callback != null) {
                    final String maxErrorMsg = buildErrorMessage(ad, error);
                    callback.onLoadError(error.getCode(), maxErrorMsg);
                }
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {

            }
        });
        rewardedAd.loadAd();

    }

    @Override
    public void notifyError(int errorCode, String errMsg, VideoAdListener callback) {
        // Error code -23 is dropped completely: nothing is reported and callback is not called.
        // Any other code becomes text such as "code:-1,message:AppLovinInstanceIsNull:". That text
        // reaches a non-null callback with the fixed code 7400, the channel and the tag.
        if (errorCode != -23) {
            String error = String.format("code:%d,message:%s", errorCode, errMsg);
            reportEvent("QFQRewardVideoAd", "onError", error);
            if (null != callback) {
                callback.onError(7400, error, getAdInfo().getChannel(), getTag());
            }
        }
    }

    public final void loadVideoAdInternal(@NonNull final VideoAdListener videoListener, final boolean isRetry) {
        AdLog.log("QfqAdLoader_reward", "loadVideoAd");
        // isRetry true marks an internal retry, which must not count as a new "adRequest".
        if (!isRetry) {
            reportEvent("QFQRewardVideoAd", "adRequest", "");
        }

        // These are the same SDK checks as in preloadAd, with two differences. Here the error goes
        // to videoListener, and registration uses helper.addListener.
        if (null == DeviceUtil.getAppLovinSdk(getActivity())) {
            notifyError(-1, "AppLovinInstanceIsNull:"
                    + (AdSdkManager.getInstance().getAdConfigModel() != null ?
                    AdSdkManager.getInstance().getAdConfigModel().getMaxSdkKey() : ""), videoListener);
        } else if (!DeviceUtil.getAppLovinSdk(getActivity()).isInitialized()) {
            AdSdkManager.getInstance().initAppLovin(new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    helper.addListener(RewardVideoAdLoader.this, videoListener);
                }
            });
        } else {
            helper.addListener(this, videoListener);
        }
    }
}
