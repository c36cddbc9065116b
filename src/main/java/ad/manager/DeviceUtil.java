package ad.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.tortaren.sdk.tool.inner.QfqInnerEventUtil;
import com.tortaren.sdk.tool.listener.IQfqReinstallListener;
import com.tortaren.sdk.tool.model.QfqAdInfo;
import com.unity3d.player.utils.XMilesUnityHelper;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;

import app.init.AdSdkManager;
import sdk.ad.internal.app.util.NetworkUtil;
import sdk.ad.internal.app.util.VersionUtil;

/**
 * Device, app and system helpers used across the SDK.
 */
public class DeviceUtil {

    /** Receives the advertising id. */
    public interface GaidCallback {
        void onGaid(String gaid);
    }

    public static boolean isEmpty(String text) {
        return StringChecker.isEmpty(text);
    }

    /**
     * True when the info exists and carries an ad id.
     */
    public static boolean hasAdId(QfqAdInfo info) {
        return info != null && !isEmpty(info.getAdId());
    }

    public static AppLovinSdk getAppLovinSdk(Context context) {
        return AdSdkManager.getInstance().getAppLovinSdk(context);
    }

    /**
     * Network name for a TopOn network firm id (the public TopOn numbering), "" when unknown.
     */
    public static String getAdPlatformName(int networkFirmId) {
        switch (networkFirmId) {
            case 1:
                return "Facebook";
            case 2:
                return "Admob";
            case 3:
                return "Inmobi";
            case 5:
                return "AppLovin";
            case 6:
                return "Mintegral";
            case 8:
                return "Tencent";
            case 9:
                return "Chartboost";
            case 10:
                return "Tapjoy";
            case 11:
                return "IronSource";
            case 12:
                return "UnityAds";
            case 13:
                return "Vungle";
            case 14:
                return "AdColony";
            case 15:
                return "Pangle";
            default:
                return "";
        }
    }

    /**
     * Settings.Secure ANDROID_ID; may be null.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Hardware address of wlan0 as "aa:bb:cc:dd:ee:ff", or "" when it cannot be read.
     */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder text = new StringBuilder();
                for (byte b : mac) {
                    if (text.length() > 0) {
                        text.append(':');
                    }
                    text.append(String.format("%02x", b & 0xff));
                }
                return text.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Stable device id: the id XMilesUnityHelper.getAndroidId keeps in the "Config" preferences
     * (the SSAID, or a random id when there is none).
     */
    public static String getDeviceId(Context context) {
        return XMilesUnityHelper.getAndroidId(context);
    }

    /**
     * Answers on a background thread with Google Play services' advertising id, or "" when the
     * service can't give one.
     */
    public static void getGaidAsync(Context context, GaidCallback callback) {
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String gaid = "";
                try {
                    gaid = AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onGaid(gaid);
            }
        }, "qfq-gaid").start();
    }

    /**
     * Host setting named key, read from the manifest meta-data (for BASE_URL_KEY the API root
     * ending in "/").
     */
    public static String getConfigValue(Context context, String key) {
        return getMetaDataValue(context, key);
    }

    /**
     * Manifest application meta-data value as text, or null when absent.
     */
    public static String getMetaDataValue(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get(name);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Full screen draws the page under the status bar; otherwise color (e.g. "#FFFFFF") fills it.
     * isDarkFront asks for dark status-bar icons.
     */
    public static void setStatusBarStyle(Activity activity, boolean isFullScreen, String color, boolean isDarkFront) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (isFullScreen) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (!isEmpty(color)) {
            window.setStatusBarColor(Color.parseColor(color));
        }
        if (isDarkFront) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * There is no in-app review service here, so this opens the app's Play Store page and then
     * reports completion.
     */
    public static void requestGoogleEvaluate(Activity activity, QfqInnerEventUtil.OnGoogleEvaluateListener listener) {
        openAppStore(activity, "com.android.vending", "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Opens url in the store app marketPkg. False when no such app can open it.
     */
    public static boolean openAppStore(Context context, String marketPkg, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(marketPkg);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Hands the APK at path to the system installer. Status 1: the installer was opened for the
     * user; 0: the file is missing or the installer could not be started.
     */
    public static void installApk(Context context, String path, IQfqReinstallListener listener) {
        int status = 0;
        File file = new File(path);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
                status = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        listener.userInstall(status);
    }

    /**
     * "wifi", "mobile", "ethernet", "other" or "none".
     */
    public static String getNetworkTypeName(Context context) {
        return NetworkUtil.getNetworkState(context);
    }

    /**
     * Carrier name; needs READ_PHONE_STATE on some devices.
     */
    public static String getOperatorName(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    public static String getAppVersionName(Context context) {
        return VersionUtil.getVersionName(context);
    }
}
