package com.tortaren.sdk.tool;

import android.app.Application;

import com.tortaren.sdk.tool.inner.QfqInnerApiManager;
import com.tortaren.sdk.tool.listener.IQfqConfigPatch;

import ad.sdk.facade.SdkInitializer;
import ad.sdk.facade.SdkManagers;

/***
 * @see QfqAdManager
 * @see QfqUserManager
 * 全局入口
 */
public final class QfqAdSdk {

    /**
     * 初始化Sdk
     * @param context 上下文
     * @param qfqConfig 入参
     * @param qfqInitializeCallback 初始化回调
     */
    public static void init(Application context, QfqConfig qfqConfig, QfqInitializeCallback qfqInitializeCallback) {
        // Same as the four-argument init with no config patch.
        init(context, qfqConfig, qfqInitializeCallback, null);
    }


    /**
     * 初始化webcore
     * @param application
     */
    public static void initWebCore(Application application){
        // Forwards to SdkInitializer.onAttach and is separate from init.
        SdkInitializer.onAttach(application);
    }

    /**
     * 初始化Sdk
     * @param context 上下文
     * @param qfqConfig 入参
     * @param qfqInitializeCallback 初始化回调
     * @param configPatch 第三方修复补丁
     */
    public static void init(Application context, QfqConfig qfqConfig, QfqInitializeCallback qfqInitializeCallback, IQfqConfigPatch configPatch) {

        // Null context or config fails fast here, before SdkInitializer is called; the callback
        // and patch are not checked.
        if (context == null)
            throw new IllegalArgumentException("Context is null");

        if (qfqConfig == null)
            throw new IllegalArgumentException("QfqAdConfig is null");

        SdkInitializer.initialize(context, qfqConfig, qfqInitializeCallback, configPatch);
    }

    /**
     * 主动触发重新初始化一次
     * @param qfqInitializeCallback 初始化回调
     */
    public static void reloadSdk(QfqInitializeCallback qfqInitializeCallback) {
        // Only registers the callback with SdkInitializer and takes no new config.
        SdkInitializer.registerInitCallback(qfqInitializeCallback);
    }

    /**
     * sdk功能实现实例
     * @see QfqAdManager
     */
    public static QfqAdManager getAdManager() {
        // All managers come from SdkManagers; this class holds no state.
        return SdkManagers.getAdManager();
    }

    /**
     *  用户模块实例
     * @see QfqUserManager
     */
    public static QfqUserManager getUserManager() {
        return SdkManagers.getUserManager();
    }


    /**
     * 内部接口实现实例
     * @see QfqInnerApiManager
     */
    public static QfqInnerApiManager qfqInnerApiManager() {
        return SdkManagers.getInnerApiManager();
    }

}
