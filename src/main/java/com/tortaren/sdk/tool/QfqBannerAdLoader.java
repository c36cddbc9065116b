/*
 * Contract for loading a banner ad into a container the caller supplies. Its listener's callbacks
 * are marked to run on the main thread. onAdDestroy releases the banner and is best called from
 * the host's lifecycle.
 */
package com.tortaren.sdk.tool;

import android.view.ViewGroup;

import androidx.annotation.MainThread;

public interface QfqBannerAdLoader {

    /**
     * banner 广告生命周期监听回调
     */
    interface BannerAdListener{

        @MainThread
        void onAdClicked();

        @MainThread
        void onAdShow();

        @MainThread
        void onError(int errorCode, String errorMsg);

        /**
         * 点击关闭按钮
         */
        @MainThread
        void onDislikeClose();
    }

    /**
     * 加载banner广告
     * @param container 广告容器
     */
    void loadBannerAd(ViewGroup container, BannerAdListener bannerAdListener);

    /**
     * banner广告销毁，建议在生命周期执行
     */
    void onAdDestroy();
}
