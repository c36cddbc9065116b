package ad.sdk.facade;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.tortaren.sdk.tool.QfqConfig;
import com.tortaren.sdk.tool.QfqInitializeCallback;
import com.tortaren.sdk.tool.listener.IQfqConfigPatch;

import app.init.AdSdkManager;

/**
 * SDK 初始化工具类
 * 提供主进程初始化、进程校验、初始化回调注册等能力
 */
public class SdkInitializer {
    /**
     * 主进程初始化入口
     *
     * @param application  全局 Application 实例
     * @param config       SDK 初始化配置
     * @param callback     SDK 初始化结果回调
     * @param configPatch  配置补丁接口
     */
    public static void initialize(
            Application application,
            QfqConfig config,
            QfqInitializeCallback callback,
            IQfqConfigPatch configPatch
    ) {
        // Application.onCreate runs once in every process of the app. This check limits SDK
        // initialization to the main process and skips starts of other processes.
        if (isMainProcess(application)) {
            // 初始化广告SDK
            AdSdkManager.getInstance().initSdk(application, config, callback, configPatch);
        }
    }



    /**
     * Attach 阶段的初始化入口，当前为空实现
     *
     * @param application Application 实例
     */
    public static void onAttach(Application application) {
    }

    /**
     * 注册初始化回调，接收初始化结果
     *
     * @param callback SDK 初始化回调接口
     */
    public static void registerInitCallback(QfqInitializeCallback callback) {
        AdSdkManager.getInstance().initWithCallback(callback);
    }

    /**
     * 判断当前是否为应用主进程
     *
     * @param application Application 实例
     * @return true 当前为主进程；false 当前为子进程
     */
    public static boolean isMainProcess(Application application) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                // An app's default process is named after its package, while processes declared
                // with android:process carry another name such as "pkg:remote". If the current pid
                // is not listed at all, the result is false.
                String packageName = application.getApplicationInfo().packageName;
                return packageName.equals(info.processName);
            }
        }
        return false;
    }

}
