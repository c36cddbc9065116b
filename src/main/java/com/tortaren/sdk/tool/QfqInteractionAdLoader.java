/*
 * Contract for loading an interstitial ad into a container with a required listener. The listener
 * is told of clicks, shows, errors and dismissal on the main thread.
 */
package com.tortaren.sdk.tool;

import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

public interface QfqInteractionAdLoader {

    /**
     * 插屏广告生命周期回调接口
     */
    interface InteractionAdListener{

        @MainThread
        void onAdClicked();

        @MainThread
        void onAdShow();

        @MainThread
        void onError(int errorCode, String errorMsg);

        /**
         * 插屏广告关闭回调
         */
        @MainThread
        void onDismiss();
    }

    /**
     * 加载插屏广告
     * @param interactionAdListener 广告生命周期监听
     */
    void loadInteractionAd(ViewGroup container, @NonNull InteractionAdListener interactionAdListener);

    /**
     * Releases the interstitial ad, in the same way as the banner and feed loaders.
     */
    void onAdDestroy();

}
