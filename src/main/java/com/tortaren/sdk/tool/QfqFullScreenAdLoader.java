package com.tortaren.sdk.tool;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

/**
 * Full-screen loader: each call loads and then shows the ad. useCache false discards the cached
 * ad; startTimer true starts the load timer.
 */
public interface QfqFullScreenAdLoader {

    /**
     * 全屏广告生命周期回调
     */
    interface FullScreenAdListener {

        @MainThread
        void onAdShow();

        @MainThread
        void onAdVideoBarClick();

        /**
         * @param adId 广告单元id
         */
        @MainThread
        void onAdClose(String adId);

        @MainThread
        void onSkippedVideo();

        @MainThread
        void onError(int errorCode, String errorMsg);
    }

    /**
     * 加载全屏广告
     * @param listener 全屏广告监听
     */
    void loadFullScreenAd(@NonNull FullScreenAdListener listener);

    /**
     * 加载全屏广告
     * @param listener 全屏广告监听
     * @param useCache 是否使用缓存
     */
    void loadFullScreenAd(@NonNull FullScreenAdListener listener, boolean useCache);

    /**
     * 加载全屏广告
     * @param listener 全屏广告监听
     * @param useCache 是否使用缓存
     * @param startTimer 是否启动加载计时
     */
    void loadFullScreenAd(@NonNull FullScreenAdListener listener, boolean useCache, boolean startTimer);
}
