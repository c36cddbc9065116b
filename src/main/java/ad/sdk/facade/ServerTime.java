/*
 * Keeps a static offset between the device clock and server time, so currentTimeMillis can report
 * server time without a request. syncTime fetches a timestamp and refreshes the offset. init
 * registers a TimeChangeReceiver, which resyncs when the clock or time zone changes, and then runs
 * the first sync.
 */
package ad.sdk.facade;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;

import app.api.ApiClient;

import org.json.JSONObject;

/**
 * 服务器时间同步工具类
 * 功能：同步服务端时间、计算本地与服务端时间差、监听系统时间/时区变化并自动重新同步
 */
public class ServerTime {

    /**
     * 时间同步回调接口
     * 同步完成后无论成功或失败都会触发
     */
    public interface SyncCallback {
        /**
         * 时间同步完成回调
         */
        void onComplete();
    }

    /** 服务器时间与本地时间的时间差（毫秒），初始为0 */
    public static long offsetMillis = 0;

    /** 系统时间/时区变化广播接收器，用于监听变化后自动重新同步时间 */
    public static TimeChangeReceiver timeChangeReceiver;

    /**
     * 获取当前服务器时间（毫秒）
     *
     * @return 本地系统时间 + 时间差 = 服务器当前时间
     */
    public static long currentTimeMillis() {
        // With an offset of 500, a local clock reading of 1000000 gives 1000500. Before any
        // successful sync the offset is 0, and this returns the local clock.
        return System.currentTimeMillis() + offsetMillis;
    }

    /**
     * 设置服务器时间，并计算本地与服务端的时间差
     *
     * @param serverMillis 服务器返回的时间戳（毫秒）
     */
    public static void setServerTime(long serverMillis) {
        // A server time of 1000500 handled while the local clock reads 1000000 stores an offset of
        // 500. The offset is measured when the response is handled, not when the request was sent.
        offsetMillis = serverMillis - System.currentTimeMillis();
    }

    /**
     * 同步服务器时间（无论成功或失败都会回调通知）
     *
     * @param callback 同步完成回调，可为null
     */
    public static void syncTime(SyncCallback callback) {
        // 调用API请求服务器时间
        ApiClient.getInstance().requestServerTime(response -> {
            if (response != null) {
                // 从响应中获取model节点
                JSONObject model = response.optJSONObject("model");
                if (model != null) {
                    // 从model中解析时间戳字段
                    long ts = model.optLong("ts", 0);
                    // A missing ts defaults to 0 and is skipped, as are negative values, so the
                    // previous offset survives a bad response.
                    if (ts > 0) {
                        setServerTime(ts);
                    }
                }
            }
            // 无论成功失败，统一回调通知上层
            if (callback != null) {
                callback.onComplete();
            }
        }, error -> {
            // 请求失败时仍然回调
            if (callback != null) {
                callback.onComplete();
            }
        });
    }

    /**
     * 时间工具初始化：注册系统时间/时区变化监听，并执行首次时间同步
     *
     * @param context 上下文对象
     * @param callback 同步完成回调，非空保证
     */
    public static void init(Context context, @NonNull SyncCallback callback) {
        // 上下文为空或已初始化则直接返回
        if (context == null || timeChangeReceiver != null) return;

        // 创建时间变化监听器
        timeChangeReceiver = new TimeChangeReceiver();
        // The early return above also skips the callback, so a call with a null context, or after
        // init has already run, never reports completion.
        IntentFilter filter = new IntentFilter();
        // 监听时区变更广播
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // 监听系统时间设置变更广播
        filter.addAction(Intent.ACTION_TIME_CHANGED);

        // 使用ApplicationContext注册
        Context appContext = context.getApplicationContext();
        // Registering on the application context ties the receiver to the process rather than to
        // the component passed in. The receiver field, already set, blocks later init calls.
        appContext.registerReceiver(timeChangeReceiver, filter);

        // 首次初始化同步服务器时间
        syncTime(callback);
    }
}
