/*
 * Keeps an AppLovin MAX native ad loader, the view it fills and the loaded MaxAd together, so code
 * handling a feed ad can reach all three; they are set once in the constructor and only read
 * afterwards.
 */
package com.tortaren.sdk.tool.model;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

public class QfqMaxFeedInfo {
    private MaxNativeAdLoader nativeAdLoader;
    private MaxNativeAdView nativeAdView;
    private MaxAd maxAd;

    public QfqMaxFeedInfo(MaxNativeAdLoader nativeAdLoader, MaxNativeAdView nativeAdView, MaxAd maxAd) {
        this.nativeAdLoader = nativeAdLoader;
        this.nativeAdView = nativeAdView;
        this.maxAd = maxAd;
    }

    public MaxAd getMaxAd() {
        return maxAd;
    }

    public MaxNativeAdLoader getNativeAdLoader() {
        return nativeAdLoader;
    }

    public MaxNativeAdView getNativeAdView() {
        return nativeAdView;
    }
}
