package com.tortaren.sdk.tool;

import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

/**
 * Splash loader; onError carries an extra string, and onTimeout, unlike the other callbacks, is
 * not annotated for the main thread.
 */
public interface QfqSplashAdLoader {

    /**
     * 开屏广告生命周期回调接口
     * */
    interface SplashAdListener{

        @MainThread
        void onAdClicked();

        @MainThread
        void onAdShow();

        /**
         * 点击开屏广告后的跳过回调
         * */
        @MainThread
        void onSkip();

        /**
         * 展示开屏广告后，调该接口返回广告展示失败原因
         * @param errorCode int
         * @param errorMsg String
         * @param extra String
         */
        @MainThread
        void onError(int errorCode, String errorMsg, String extra);

        /**
         * 加载广告时等待超时会调用该接口
         */
        void onTimeout();
    }

    /**
     * @param adContainer 展示开屏广告的容器
     * @param splashAdListener 监听开屏广告生命周期
     */
    void loadSplashAd(ViewGroup adContainer,
                      @NonNull SplashAdListener splashAdListener);


    /**
     * @param cacheOnly 是否只读取缓存，不进行加载
     */
    void loadSplashAd(ViewGroup adContainer, @NonNull SplashAdListener splashAdListener, boolean cacheOnly);
}
