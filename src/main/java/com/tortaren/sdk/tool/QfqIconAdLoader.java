/*
 * Contract for icon ads. Data can be cached ahead for faster display, the ad can be shown in a
 * given container or a default one, and callers can check for a schedule or ask for rewards. Each
 * operation reports back through one of the three listener types declared here.
 */
package com.tortaren.sdk.tool;

import android.view.ViewGroup;

import androidx.annotation.MainThread;

public interface QfqIconAdLoader {

    /**
     * icon 图标广告生命周期回调
     */
    interface IconAdListener{

        @MainThread
        void onAdClicked();

        @MainThread
        void onAdShow();

        @MainThread
        void onError(int errorCode, String errorMsg);

        /**
         * 点击关闭icon广告
         */
        @MainThread
        void onAdClose();
    }

    /**
     * Unlike the display and reward callbacks, these load results carry no main-thread annotation.
     */
    interface IconAdLoadListener {
        void onSuccess();

        void onError(int errorCode, String errorMsg);
    }

    /**
     * On success the reward comes back as a plain int amount. Failures use the same
     * code-and-message pair as the other listeners.
     */
    interface IconRewardListener {
        @MainThread
        void onNotifySuccess(int rewardAmount);

        @MainThread
        void onError(int errorCode, String errorMsg);
    }


    /**
     * 展示icon广告到自定义容器
     * @param container 自定义容器ViewGroup
     * @param iconAdListener icon广告生命周期回调
     */
    void showIconAd(ViewGroup container, IconAdListener iconAdListener);

    /**
     * 展示icon广告到默认容器
     * @param iconAdListener icon广告生命周期回调
     */
    void showIconAd(IconAdListener iconAdListener);

    /**
     * 提前缓存数据，以便快速展示
     */
    void loadIconAd(IconAdLoadListener listener);


    /**
     * 是否有排期
     * @param iconAdListener icon广告生命周期回调
     */
    void showSpace(IconAdListener iconAdListener);

    /**
     * The result arrives only through the listener, since the method returns nothing.
     */
    void queryRewards(IconRewardListener listener);
}
