/*
 * Loads and shows AppLovin MAX native feed ads through an AdCache. loadFeedAd and preloadAd first
 * make sure the AppLovin SDK exists and is initialized. They then hand this loader with the
 * listener or callback to feedLoader, which calls back into loadAd, isReady and showAd. showAd
 * puts the native view into the container saved by loadFeedAd, and reportShow then sends platform
 * and revenue data and starts preloading the next ad. The ad on screen is kept in feedInfo, so it
 * can be destroyed when it is replaced or when the loader is destroyed.
 */
package ad.loader;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.tortaren.sdk.tool.QfqAdCacheAbleLoader;
import com.tortaren.sdk.tool.QfqFeedAdLoader;
import com.tortaren.sdk.tool.model.QfqAdEventInfo;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.tortaren.sdk.tool.model.QfqAdSlot;
import com.tortaren.sdk.tool.model.QfqEventReporter;
import com.tortaren.sdk.tool.model.QfqMaxFeedInfo;

import ad.manager.AdLog;
import ad.manager.AdManager;
import ad.manager.DeviceUtil;
import ad.manager.DisplayUtils;
import app.callback.ActionCallback;
import app.init.AdSdkManager;

/**
 * Native feed ads through AppLovin MAX. As the AdCache delegate, loadAd fetches a QfqMaxFeedInfo,
 * isReady judges it and showAd renders it.
 */
public class MaxFeedLoader extends AdLoaderBase implements QfqFeedAdLoader, QfqAdCacheAbleLoader
        , AdCache.AdDelegate<QfqMaxFeedInfo, QfqFeedAdLoader.FeedAdListener> {

    final static String TAG = "QfqAdLoader_feed";

    /**
     * Set only by loadFeedAd. showAd returns early while it is null, so a preload alone never
     * renders anything.
     */
    public ViewGroup container;
    /**
     * The ad currently in the container. It stays owned here until onAdDestroy releases it.
     */
    public QfqMaxFeedInfo feedInfo;

    /**
     * Every delegate request goes through this cache, keyed by the channel and ad id.
     */
    public AdCache<QfqMaxFeedInfo, FeedAdListener> feedLoader;

    public MaxFeedLoader(QfqAdSlot adSlot, QfqAdInfo adInfo, Activity activity) {
        super(adSlot, adInfo, activity, false);
        reporter = QfqEventReporter.create(adSlot, 0, getAdInfo());
        feedLoader = new AdCache<>(getAdInfo().getChannel(), 0, getAdInfo().getAdId() != null ? getAdInfo().getAdId() : "");
    }

    @Override
    public void loadFeedAd(ViewGroup container, @NonNull FeedAdListener adLoadListener) {
        reportEvent("QFQFeedAd", "adRequest", "");
        this.container = container;
        if (DeviceUtil.getAppLovinSdk(getActivity()) == null) {
            String sdkKey = AdSdkManager.getInstance().getAdConfigModel() != null ? AdSdkManager.getInstance().getAdConfigModel().getMaxSdkKey() : "";
            // With a null listener, notifyError only sends the event. The caller gets -1 here, not
            // the 7000 that notifyError would use.
            notifyError(-1, "AppLovinInstanceIsNull:" + sdkKey, null);
            adLoadListener.onError(-1, "AppLovinInstanceIsNull");
            return;
        }
        // When the SDK is not initialized, the request reaches the cache only after initAppLovin
        // reports that it is done.
        if (!DeviceUtil.getAppLovinSdk(getActivity()).isInitialized()) {
            AdSdkManager.getInstance().initAppLovin(new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                    feedLoader.addListener(MaxFeedLoader.this, adLoadListener);
                }
            });
        } else {
            feedLoader.addListener(this, adLoadListener);
        }
    }

    @Override
    public void onAdDestroy() {
        // Releases the shown ad through its own loader before destroying the loader itself. showAd
        // also calls this when a different ad replaces the current one.
        if (feedInfo != null && feedInfo.getNativeAdLoader() != null) {
            if (feedInfo.getMaxAd() != null) {
                feedInfo.getNativeAdLoader().destroy(feedInfo.getMaxAd());
            }
            feedInfo.getNativeAdLoader().destroy();
        }
    }

    @Override
    public void preloadAd(@NonNull ActionCallback callback) {
        AdLog.log(TAG, "preloadAd");
        if (DeviceUtil.getAppLovinSdk(getActivity()) == null) {
            String sdkKey = AdSdkManager.getInstance().getAdConfigModel() != null ? AdSdkManager.getInstance().getAdConfigModel().getMaxSdkKey() : "";
            // Without an SDK instance the error event is sent and the callback gets -1.
            notifyError(-1, "AppLovinInstanceIsNull:" + sdkKey, null);
            callback.onError(-1, "AppLovinInstanceIsNull");
            return;
        }
        if (!DeviceUtil.getAppLovinSdk(getActivity()).isInitialized()) {
            AdSdkManager.getInstance().initAppLovin(new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                    feedLoader.addAdCacheListener(MaxFeedLoader.this, callback);
                }
            });
        } else {
            feedLoader.addAdCacheListener(this, callback);
        }
    }

    @Override
    public void notifyError(int errorCode, String errorMessage, FeedAdListener adLoadListener) {
        String errorMsg = String.format("code:%d,message:%s", errorCode, errorMessage);
        reportEvent("QFQFeedAd", "onError", errorMsg);
        if (adLoadListener != null) {
            adLoadListener.onError(7000, errorMsg);
        }
    }

    /**
     * A null maxAd leaves the placement suffix empty. loadAd always passes null, so load errors
     * carry only MAX's message plus the mediated network code and message.
     */
    public final String formatError(MaxAd maxAd, MaxError maxError) {
        String msg = "";
        if (maxAd != null) {
            msg = String.format("---placementId:%s---placementName:%s", maxAd.getNetworkPlacement(), maxAd.getNetworkName());
        }
        return String.format("maxErrorMsg:%s---MediatedCode:%s---MediatedMsg:%s--%s", maxError.getMessage(),
                maxError.getMediatedNetworkErrorCode(),
                maxError.getMediatedNetworkErrorMessage(), msg);
    }

    /**
     * Without a MaxAd nothing is reported, the listener is not told and no next ad is preloaded.
     * With one, the reporter is filled and recordShow logs the show. The listener then gets
     * onAdShow, and preloadNext refills the cache for the next request.
     */
    public final void reportShow(FeedAdListener adLoadListener, MaxAd maxAd) {
        if (maxAd == null) {
            return;
        }
        final QfqAdEventInfo eventInfo = buildMaxEventInfo(maxAd);
        AdLog.log(TAG, "platform: " + eventInfo.getPlatform()
                + "-------codeId:" + eventInfo.getPlatformId()
                + "-------eeopCodeId:" + eventInfo.getEeopCodeId());
        reporter
                .platform(eventInfo.getPlatform())
                .codeId(eventInfo.getPlatformId())
                .extValue(eventInfo.getExtValue())
                .eeop(eventInfo.getExtValue())
                .eeopCodeId(eventInfo.getEeopCodeId());

        reporter.biddingEcpm(AdManager.toCentString(maxAd.getRevenue()));
        reportEvent("QFQFeedAd", "onAdShow", "");

        AdManager.recordShow(eventInfo.getEeopCodeId(), eventInfo.getPlatform(), eventInfo.getPlatformId());
        adLoadListener.onAdShow();
        preloadNext();
    }

    @Override
    public void showAd(QfqMaxFeedInfo info, FeedAdListener listener) {
        if (container == null) {
            return;
        }
        // The ad shown before this one is destroyed with its loader.
        if (feedInfo != null && feedInfo != info) {
            onAdDestroy();
        }
        this.feedInfo = info;
        // Replaces the listener set in loadAd, so clicks reach this show's listener. Its load
        // callbacks are left empty because the ad is already loaded.
        info.getNativeAdLoader().setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(@Nullable MaxNativeAdView nativeAdView, MaxAd ad) {

            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {

            }

            @Override
            public void onNativeAdClicked(MaxAd ad) {
                reportEvent("QFQFeedAd", "onAdClicked", "");
                listener.onAdClicked();
            }

            @Override
            public void onNativeAdExpired(final MaxAd ad) {

            }
        });

        // Earlier views are cleared before the new native view is added.
        container.removeAllViews();
        if (info.getNativeAdView() != null) {
            int width = slot.getAdWidth();
            int height = slot.getAdHeight();
            // Slot sizes of zero or less fall back to 300 x 250 dp. A slot 320 wide and 0 high
            // keeps 320 px of width and gets 250 dp of height.
            if (width <= 0) {
                width = DisplayUtils.dpToPx(getActivity(), 300);
            }
            if (height <= 0) {
                height = DisplayUtils.dpToPx(getActivity(), 250);
            }
            info.getNativeAdView().setLayoutParams(new FrameLayout.LayoutParams(width, height));
            container.addView(info.getNativeAdView());
        }
        reportShow(listener, info.getMaxAd());
    }

    /**
     * Failures are only logged. A success leaves the ad waiting in feedLoader for the next
     * loadFeedAd.
     */
    public final void preloadNext() {
        preloadAd(new ActionCallback() {
            @Override
            public void onError(int errorCode, String message) {
                AdLog.log(TAG, message);
            }

            @Override
            public void onSuccess() {
                AdLog.log(TAG, "preLoad Next Success");
            }
        });
    }

    @Override
    public void loadAd(AdCache.AdLoadCallback<QfqMaxFeedInfo> callback) {
        // Each call makes a new MaxNativeAdLoader. Success wraps loader, view and ad into one
        // QfqMaxFeedInfo, so that showAd and onAdDestroy can reach the loader later. Failure
        // passes MAX's own code rather than 7000.
        final MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader(getAdInfo().getAdId(), getActivity());
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(@Nullable MaxNativeAdView nativeAdView, final MaxAd ad) {
                if (null != callback) {
                    QfqMaxFeedInfo adInfo = new QfqMaxFeedInfo(nativeAdLoader, nativeAdView, ad);
                    callback.onLoadSuccess(getAdInfo().getAdId(), adInfo);
                }
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                if (callback != null) {
                    callback.onLoadError(error.getCode(), formatError(null, error));
                }
            }

            @Override
            public void onNativeAdClicked(MaxAd ad) {

            }

            @Override
            public void onNativeAdExpired(final MaxAd ad) {

            }
        });
        nativeAdLoader.loadAd();
    }

    public static <TAd> boolean hasAd(TAd ad) {
        return ad != null;
    }

    @Override
    public boolean isReady(QfqMaxFeedInfo qfqMaxFeedInfo) {
        return qfqMaxFeedInfo != null;
    }
}
