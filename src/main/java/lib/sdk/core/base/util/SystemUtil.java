package lib.sdk.core.base.util;

import android.content.Context;

import com.unity3d.player.utils.XMilesUnityHelper;

/**
 * Environment flags sent with the config request ("tm", "ly").
 */
public class SystemUtil {

    /**
     * True while a VPN tunnel (tun0/ppp0) is up.
     */
    public static boolean isTmEnabled() {
        return XMilesUnityHelper.isVpnConnected();
    }

    /**
     * True while an HTTP proxy is set.
     */
    public static boolean isLyEnabled(Context context) {
        return XMilesUnityHelper.isWifiProxy(context);
    }
}
