/*
 * Loads, caches and shows AppLovin MAX interstitial ads for one ad unit, and reports each stage
 * through an event reporter. Callers enter through loadFullScreenAd or preloadAd. Both check that
 * the AppLovin SDK exists and is initialized, then hand the request to the AdCache helper, which
 * calls back into loadAd to fetch an instance and into showAd to display it. loadAdWithCallback
 * retries failed loads after growing delays. The show listener from createAdListener reports
 * shows, clicks and closes, preloads the next ad after a close and reloads after a display
 * failure. retryCount and showFailCount are per-loader state that these listeners read and change.
 */
package ad.loader;

import android.app.Activity;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.tortaren.sdk.tool.QfqAdCacheAbleLoader;
import com.tortaren.sdk.tool.QfqFullScreenAdLoader;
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
 * Loads and shows AppLovin MAX interstitials for one ad unit, caching and preloading through an
 * AdCache. The same type value 5 goes to the reporter, the helper and
 * AdManager.incrementVideoCount.
 */
public class AppLovinFullScreenLoader extends AdLoaderBase
        implements QfqFullScreenAdLoader, QfqAdCacheAbleLoader, AdCache.AdDelegate<MaxInterstitialAd, QfqFullScreenAdLoader.FullScreenAdListener> {

    /**
     * Load retries made in the current loadAdWithCallback run; it is reset to 0 on each call and
     * checked against 4 in onAdLoadFailed.
     */
    public int retryCount;
    /**
     * Number of times a -5205 display failure has been retried; onAdDisplayFailed allows another
     * retry only while this is below 5.
     */
    public int showFailCount = 0;

    private final static String TAG = "QfqAdLoader_fullscreen";
    /**
     * Cache for this ad unit that queues load and preload requests; after a close, its entry's
     * loading flag decides whether a new preload starts.
     */
    public AdCache helper;

    public AppLovinFullScreenLoader(QfqAdSlot sdkSlot, QfqAdInfo adInfo, String path, Activity activity) {
        super(sdkSlot, adInfo, path, activity, true);
        reporter = QfqEventReporter.create(sdkSlot, 5, getAdInfo());
        // A null ad id becomes "" for the helper only. loadAd still creates the ad with
        // getAdId().
        helper = new AdCache<>(getAdInfo().getChannel(), 5, getAdInfo().getAdId() == null ? "" : getAdInfo().getAdId());
    }

    @Override
    public void showAd(MaxInterstitialAd interstitialAd, FullScreenAdListener adListener) {
        // A ready instance is shown at once. Otherwise the request is handed to the helper to
        // load and show.
        if (interstitialAd.isReady()) {
            AdLog.log(TAG, "showAd: isReady");
            // Stops the timer started by loadFullScreenAd before the ad goes on screen.
            pauseTimer();
            // A new show listener is set on every show, replacing the load-only listener from
            // loadAdWithCallback so that show, click and close events reach adListener.
            interstitialAd.setListener(createAdListener(interstitialAd, adListener));
            interstitialAd.showAd();
        } else {
            AdLog.log(TAG, "showAd: isNotReady");
            // The helper receives this loader as its AdDelegate together with adListener.
            helper.addListener(this, adListener);
        }
    }

    @Override
    public void loadFullScreenAd(final FullScreenAdListener adListener) {
        // Same as useCache true with the timer started, so cached state is kept.
        loadFullScreenAd(adListener, true);
    }

    /**
     * Unlike loadVideoAd, preloading fills the cache through addAdCacheListener and reports the
     * outcome to an ActionCallback, not to a show listener.
     */
    @Override
    public void preloadAd(@NonNull ActionCallback callback) {
        AdLog.log(TAG, "preloadAd");
        // With no SDK instance, an error event is reported and callback gets -1.
        if (DeviceUtil.getAppLovinSdk(getActivity()) == null) {
            notifyError(-1, "AppLovinInstanceIsNull:" + (AdSdkManager.getInstance().getAdConfigModel() != null ? AdSdkManager.getInstance().getAdConfigModel().getMaxSdkKey() : ""), null);
            callback.onError(-1, "AppLovinInstanceIsNull");
            return;
        }

        // SDK is not initialized
        if (!DeviceUtil.getAppLovinSdk(getActivity()).isInitialized()) {
            // The cache request is made only in the initialization callback, and this method
            // returns without waiting for it.
            AdSdkManager.getInstance().initAppLovin(new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                    // SDK is initialized - load the ad now.
                    helper.addAdCacheListener(AppLovinFullScreenLoader.this, callback);
                }
            });
            return;
        }
        helper.addAdCacheListener(this, callback);
    }

    /**
     * Builds the listener used while an ad is on screen. It closes over interstitialAd and
     * adListener, so a failed display can reload that same instance and retry for the same caller.
     */
    public final MaxAdListener createAdListener(@NonNull MaxInterstitialAd interstitialAd, final FullScreenAdListener adListener) {
        return new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                pauseTimer();
                // Network, placement and extra values are read from the MAX ad and written into
                // the reporter before the show event is sent, so that event carries them.
                QfqAdEventInfo info = buildMaxEventInfo(ad);
                AdLog.log(TAG, "platform: " + info.getPlatform() + "-------codeId:" + info.getPlatformId() + "-------eeopCodeId:" + info.getEeopCodeId());
                reporter.platform(info.getPlatform())
                        .codeId(info.getPlatformId())
                        .extValue(info.getExtValue())
                        .eeop(info.getExtValue())
                        .eeopCodeId(info.getEeopCodeId());

                // The ad's revenue goes both to the reporter as its bidding value and to
                // AdRevenueReporter.
                reporter.biddingEcpm(AdManager.toCentString(ad.getRevenue()));

                reportEvent("QFQFullScreenVideoAd", "onAdShow", "");
                AdRevenueReporter.report(ad.getRevenue());

                AdManager.recordShow(info.getEeopCodeId(), info.getPlatform(), info.getPlatformId());
                AdManager.incrementVideoCount(5);
                if (adListener != null) {
                    adListener.onAdShow();
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                AdLog.log(TAG, "onAdClose");
                pauseTimer();
                reportEvent("QFQFullScreenVideoAd", "onAdClose", "");
                if (adListener != null) {
                    adListener.onAdClose(ad.getAdUnitId());
                }

                // After a close, the next ad is preloaded unless the helper is already loading,
                // so loads do not overlap.
                if (!helper.getEntry(helper.key).loading) {
                    preloadAd(new ActionCallback() {
                        @Override
                        public void onError(int code, String message) {
                            AdLog.log(TAG, "preloadAd onError: " + code);
                        }

                        @Override
                        public void onSuccess() {
                            AdLog.log(TAG, "preloadAd onSuccess: ");
                        }
                    });
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                AdLog.log(TAG, "onAdClicked");
                reportEvent("QFQFullScreenVideoAd", "onAdVideoBarClick", "");
                QfqAdEventInfo info = buildMaxEventInfo(ad);
                // recordClick returns whether a click limit was reached, and countShow receives
                // that flag with the same code id and platform.
                boolean clickLimitReached = AdManager.recordClick(info.getEeopCodeId(), info.getPlatform(), info.getPlatformId());
                countShow(clickLimitReached, info.getEeopCodeId(), info.getPlatform());
                if (adListener != null) {
                    adListener.onAdVideoBarClick();
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                // A failed load has no MaxAd, so the message has no placement part.
                String maxErrorMsg = buildErrorMessage(null, maxError);
                notifyError(maxError.getCode(), maxErrorMsg, adListener);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                //加载失败再次尝试
                AdLog.log(TAG, "onAdDisplayFailed:" + maxError.getMessage());
                // The same instance is reloaded with a null callback, so loadAdWithCallback only
                // logs and retries and reports its result to nobody.
                loadAdFor(AppLovinFullScreenLoader.this, interstitialAd, null);
                // Error -5205 is retried up to 5 times before it is reported
                if (maxError.getCode() == -5205) {
                    // The count is 0 to 4 on the five allowed retries. Each retry raises it and
                    // calls loadVideoAd with isRetry true, so no new adRequest event is sent. Once
                    // the count is 5, the error goes to notifyError.
                    if (getShowFailCount(AppLovinFullScreenLoader.this) < 5) {
                        incrementShowFailCount(AppLovinFullScreenLoader.this);
                        loadVideoAdFor(AppLovinFullScreenLoader.this, adListener, true);
                    } else {
                        String maxErrorMsg = buildErrorMessage(ad, maxError);
                        notifyError(maxError.getCode(), maxErrorMsg, adListener);
                    }
                } else {
                    String maxErrorMsg = buildErrorMessage(ad, maxError);
                    notifyError(maxError.getCode(), maxErrorMsg, adListener);
                }

            }
        };
    }

    /**
     * Builds the error text from the MAX message and the mediated network's code and message, and
     * adds the placement part only when ad is non-null. Example: a null ad with message "timeout",
     * code 0 and message "x" gives "maxErrorMsg:timeout---MediatedCode:0---MediatedMsg:x--".
     */
    public final String buildErrorMessage(MaxAd ad, MaxError maxError) {
        String maxErrorMsg;
        if (ad != null) {
            maxErrorMsg = String.format("---placementId:%s---placementName:%s", ad.getNetworkPlacement(), ad.getNetworkName());
        } else maxErrorMsg = "";
        maxErrorMsg = String.format("maxErrorMsg:%s---MediatedCode:%s---MediatedMsg:%s--%s",
                maxError.getMessage(), maxError.getMediatedNetworkErrorCode(), maxError.getMediatedNetworkErrorMessage(), maxErrorMsg);
        return maxErrorMsg;
    }

    /**
     * Puts the code into the message, reports an onError event and passes the text to adListener
     * under the fixed code 7500, whatever errorCode was. Example: code -1 with message "m" becomes
     * "code:-1,message:m".
     */
    @Override
    public void notifyError(int errorCode, String errorMsg, final FullScreenAdListener adListener) {
        // Error code -23 is not reported
        if (errorCode != -23) {
            errorMsg = String.format("code:%d,message:%s", errorCode, errorMsg);
            reportEvent("QFQFullScreenVideoAd", "onError", errorMsg);
            if (adListener != null) {
                adListener.onError(7500, errorMsg);
            }
        }
    }

    /**
     * Sets a load-only listener on interstitialAd and starts the load. Success goes to callback
     * with the ad id, and failures are retried before callback.onLoadError is called. The display
     * callbacks here stay empty because showAd replaces this listener.
     */
    public final void loadAdWithCallback(final MaxInterstitialAd interstitialAd, final AdCache.AdLoadCallback<MaxInterstitialAd> callback) {
        AdLog.log(TAG, "loadAdAsync: isLoad");
        retryCount = 0; //reset retryCount
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                AdLog.log(TAG, "onAdLoaded");
                if (callback != null) {
                    callback.onLoadSuccess(getAdInfo().getAdId(), interstitialAd);
                }

            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                AdLog.log(TAG, "onAdLoadFailed:" + error.getMessage());

                // Retries stop after 4. The fifth failure pauses the timer and reports the error
                // with no placement part.
                if (retryCount >= 4) {
                    pauseTimer();
                    if (callback != null) {
                        String maxErrorMsg = buildErrorMessage(null, error);
                        callback.onLoadError(error.getCode(), maxErrorMsg);
                    }
                    return;
                }
                retryCount++;

                // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));

                // new Handler() binds to the looper of the thread running this callback, and the
                // delayed reload reuses the same instance and this listener.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.loadAd();
                    }
                }, delayMillis);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                if (callback != null) {
                    String maxErrorMsg = buildErrorMessage(ad, maxError);
                    callback.onLoadError(maxError.getCode(), maxErrorMsg);
                }
            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Static forwarders used by the listener from createAdListener; each one calls the instance
     * method on the given loader.
     */
    public static <TAd> void loadAdFor(AppLovinFullScreenLoader loader, MaxInterstitialAd interstitialAd, AdCache.AdLoadCallback<MaxInterstitialAd> callback) {
        loader.loadAdWithCallback(interstitialAd, callback);
    }

    public static <TAd> void loadVideoAdFor(AppLovinFullScreenLoader loader, FullScreenAdListener adListener, boolean isRetry) {
        loader.loadVideoAd(adListener, isRetry);
    }

    /**
     * The cast means any argument that is not a MaxInterstitialAd throws ClassCastException.
     */
    public static <TAd> boolean isAdReady(TAd ad) {
        return ((MaxInterstitialAd) ad).isReady();
    }

    /**
     * Main load path for a show request: it checks the SDK, then hands adListener to the helper.
     * isRetry suppresses the adRequest event, so a display retry is not counted as a new request.
     */
    public final void loadVideoAd(final FullScreenAdListener adListener, boolean isRetry) {
        AdLog.log(TAG, "loadVideoAd");

        if (!isRetry) {
            reportEvent("QFQFullScreenVideoAd", "adRequest", "");
        }

        // This path passes the listener to notifyError, so the caller receives its onError.
        if (DeviceUtil.getAppLovinSdk(getActivity()) == null) {
            notifyError(-1, "AppLovinInstanceIsNull:" + (AdSdkManager.getInstance().getAdConfigModel() != null ?
                    AdSdkManager.getInstance().getAdConfigModel().getMaxSdkKey() : ""), adListener);
            return;
        }

        // SDK is not initialized
        if (!DeviceUtil.getAppLovinSdk(getActivity()).isInitialized()) {
            AdSdkManager.getInstance().initAppLovin(new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                    // SDK is initialized - load the ad now.
                    helper.addListener(AppLovinFullScreenLoader.this, adListener);
                }
            });
            return;
        }

        helper.addListener(this, adListener);
    }

    @Override
    public boolean isReady(MaxInterstitialAd interstitialAd) {
        return isAdReady(interstitialAd);
    }

    @Override
    public void loadFullScreenAd(FullScreenAdListener adListener, boolean useCache) {
        loadFullScreenAd(adListener, useCache, true);
    }

    @Override
    public void loadFullScreenAd(FullScreenAdListener adListener, boolean useCache, boolean isStartTimer) {
        // The timer is paused again on show, on close or after the last load retry.
        if (isStartTimer) {
            startTimer();
        }
        // With useCache false, helper.reset() runs before the load; with true, the helper's state
        // is left as it is.
        if (!useCache) {
            helper.reset();
        }
        loadVideoAd(adListener, false);
    }

    /**
     * Called through the AdDelegate; it creates a new MaxInterstitialAd for the ad id on each
     * call. If the SDK already reports that instance ready, success is reported at once with no
     * load; otherwise loadAdWithCallback fetches it.
     */
    @Override
    public void loadAd(AdCache.AdLoadCallback<MaxInterstitialAd> callback) {
        AdLog.log(TAG, "loadAdAsync");

        final MaxInterstitialAd interstitialAd = new MaxInterstitialAd(getAdInfo().getAdId(), getActivity());
        if (interstitialAd.isReady()) {
            AdLog.log(TAG, "loadAdAsync: isReady");
            callback.onLoadSuccess(getAdInfo().getAdId(), interstitialAd);
        } else {
            loadAdWithCallback(interstitialAd, callback);
        }
    }

    public static int getShowFailCount(AppLovinFullScreenLoader loader) {
        return loader.showFailCount;
    }

    /**
     * Returns the count from before the increase, as post-increment does.
     */
    public static int incrementShowFailCount(AppLovinFullScreenLoader loader) {
        return loader.showFailCount++;
    }
}
