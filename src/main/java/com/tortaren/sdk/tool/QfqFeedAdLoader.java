/*
 * Contract for loading a feed ad into a container with a required listener whose callbacks run on
 * the main thread. onAdDestroy releases the ad.
 */
package com.tortaren.sdk.tool;

import android.view.ViewGroup;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

public interface QfqFeedAdLoader {

    /**
     * 信息流生命周期回调接口
     */
    interface FeedAdListener{

        @MainThread
        void onAdShow();

        @MainThread
        void onError(int errorCode, String errorMsg);

        @MainThread
        void onAdClicked();
    }

    /**
     * 加载信息流广告
     * @param container 广告容器
     */
    void loadFeedAd(ViewGroup container,  @NonNull FeedAdListener feedAdListener);

    /**
     * 销毁信息流广告
     */
    void onAdDestroy();

}
