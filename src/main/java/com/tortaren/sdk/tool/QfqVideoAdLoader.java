package com.tortaren.sdk.tool;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

/**
 * Three load overloads: preload only loads without opening the reward page, and cacheOnly reads
 * only cached ads.
 */
public interface QfqVideoAdLoader {

    interface VideoAdListener {

        /**
         * onError also reports the platform and an extra string.
         */
        @MainThread
        void onError(int errorCode, String errorMsg,String platform, String extra);

        @MainThread
        void onAdClose(String extra);

        void onRewardVerify();

        void onAdShow();

        void onAdVideoBarClick();

        void onSkippedVideo();

        void onDownloadFinished();

        void onDownloadFailed(int errorCode, String error);

        void onInstalled();

    }

    /**
     * 加载视频广告
     @param videoAdListener 视频广告监听
     */
    void loadVideoAd(@NonNull VideoAdListener videoAdListener);


    /**
     * 加载视频广告
     @param videoAdListener 视频广告监听
     @param preload 是否只加载，不弹出激励视频页面
     */
    void loadVideoAd(@NonNull VideoAdListener videoAdListener, boolean preload);

    /**
     * 加载视频广告
     @param videoAdListener 视频广告监听
     @param preload 是否只加载，不弹出激励视频页面
     @param cacheOnly 是否只加载缓存
     */
    void loadVideoAd(@NonNull VideoAdListener videoAdListener, boolean preload, boolean cacheOnly);

}
