package ad.manager;

import android.util.Log;

import app.init.AdSdkManager;

/**
 * Log wrapper for the ad code. Messages are written only while the SDK runs in debug mode
 * (which is also the case before a config is set).
 */
public class AdLog {

    public static void log(String tag, String msg) {
        if (AdSdkManager.getInstance().isDebug()) {
            Log.i(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (AdSdkManager.getInstance().isDebug()) {
            Log.d(tag, msg);
        }
    }
}
