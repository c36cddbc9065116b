/*
 * Debounces clock and time-zone change broadcasts into one server time resync on the main thread.
 */
package ad.sdk.facade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * 时间/时区变化广播接收器
 * 监听系统时间设置变化和时区变化广播，自动触发服务器时间重新同步
 */
public class TimeChangeReceiver extends BroadcastReceiver {

    /** 主线程Handler，用于在UI线程执行任务 */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 接收广播回调方法
     *
     * @param context 上下文
     * @param intent  接收到的广播Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // 清除所有待处理消息，防止重复同步
        handler.removeCallbacksAndMessages(null);
        // 延迟500ms执行同步任务，防抖动，避免频繁调用
        handler.postDelayed(() -> {
            // Each broadcast clears pending posts and restarts the 500 ms wait, so changes at 0
            // and 200 ms trigger a single sync at about 700 ms, with no completion callback.
            ServerTime.syncTime(null);
        }, 500);
    }
}
