/*
 * Maps the active network's legacy connection type to a short label. There is no active network,
 * or it is not connected, gives "none" before the type is looked at.
 */
package sdk.ad.internal.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state helpers.
 */
public class NetworkUtil {

    /**
     * Kind of the active network: "wifi", "mobile", "ethernet", "other", or "none" when nothing
     * is connected.
     */
    public static String getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Only the wifi, mobile and ethernet type constants get their own label; every other type
        // constant falls to "other".
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            default:
                return "other";
        }
    }
}
