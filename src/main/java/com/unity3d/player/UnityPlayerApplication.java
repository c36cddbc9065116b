/*
 * Application subclass that prepares the process on start: it installs MultiDex, stores itself and
 * a main-looper Handler in static fields, tells Unity that init has begun, then starts the ad SDK
 * with a config built from app credentials. On success the static isInit flag is set, Unity's
 * SDKGaming object gets "Init|Success" and audit status is refreshed. On failure reloadSdk is
 * called, and its callback retries every second until a success.
 */
package com.unity3d.player;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.tortaren.sdk.tool.QfqAdSdk;
import com.tortaren.sdk.tool.QfqConfig;
import com.tortaren.sdk.tool.QfqInitializeCallback;
import com.unity3d.player.utils.XMilesUnityHelper;

public class UnityPlayerApplication extends Application
{
    private static Application sApplication;
    /**
     * Stays false until a success callback sets it; a failed first init sets it back to false.
     */
    static boolean isInit = false;
    private static Handler sHandler;
    /**
     * Reloading with mCallback means each failed reload schedules the next one, with no cap on
     * attempts.
     */
    final void reloadSdk() {
        Log.i("qfq_application","reloadSdk");
        QfqAdSdk.reloadSdk(mCallback);
    }
    private QfqInitializeCallback mCallback = new QfqInitializeCallback() {
        @Override
        public void onQfqInitFailed(String msg) {
            if(msg==null){
                Log.i("qfq_application","msg为空");
            }else{
                Log.i("qfq_application",msg);
            }
        // A Handler built with no Looper binds to the calling thread's Looper, so this callback
        // must run on a thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadSdk();
            }
        },1000);
    }
    @Override
    public void onQfqInitSucceed() {
        isInit=true;
        UnityPlayer.UnitySendMessage("SDKGaming","OnSdkCallBack","Init|Success");
        XMilesUnityHelper.refreshAuditStatus();
    }
};
    public static Application GetApplication()
    {
        return sApplication;
}

    public static boolean IsSdkInit(){
        return isInit;
    }

    public static void runOnUiThread(Runnable runnable)
    {
        // sHandler is set only in onCreate, so calls made before then fail with a
        // NullPointerException.
        sHandler.post(runnable);
    }

    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Installing here, before onCreate, lets classes in secondary dex files load during
        // start-up.
        MultiDex.install(this);
    }

    public void onCreate()
    {
        // SafeDK hooks run before the application's own start-up
        Logger.d("SafeDK|SafeDK: App> Lcom/unity3d/player/UnityPlayerApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        sApplication = this;
        if (sHandler == null)
            sHandler = new Handler(this.getApplicationContext().getMainLooper());

        UnityPlayer.UnitySendMessage("SDKGaming","OnSdkAuditCallBack","Init");
        QfqConfig.Builder builder = new QfqConfig.Builder();
        builder.appId("YOUR_APP_ID")             //添加 AppId
        .secret("YOUR_SECRET")  //添加 secret 参数
        .adJustKey("YOUR_ADJUST_TOKEN")            //添加 adjust token
        .appName("Three Pigs Slot");             //添加游戏名
        QfqAdSdk.init(this,builder.build(), new QfqInitializeCallback() {
            @Override
            public void onQfqInitSucceed() {
                isInit=true;
                UnityPlayer.UnitySendMessage("SDKGaming","OnSdkCallBack","Init|Success");
                XMilesUnityHelper.refreshAuditStatus();
                Log.i("qfq_application","onQfqInitSucceed");
            }
            @Override
            public void onQfqInitFailed(String msg) {
                isInit=false;
                Log.i("qfq_application","onQfqInitFailed");
                // Only this first retry is made here; any later retries come from mCallback.
                reloadSdk();
            }
        });

    }
}
