/*
 * Static facade that gives host code one entry point into the SDK: most methods forward straight
 * to the AdSdkManager singleton, UserDataManager, DeviceUtil, NotchHelper or AdManager.
 * Config-driven getters read AdSdkManager's current ad config model and return a fallback (a
 * SharedPreferences value, an MMKV cache, 0, "" or null) when that model or field is absent, so
 * callers made before config has loaded still get a value. A few methods build their own results:
 * query-string assembly, device-field signing, registration-day arithmetic and an install wrapper
 * that reports successful installs before passing the status on.
 */
package com.tortaren.sdk.tool.inner;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinSdk;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.tool.QfqInitializeCallback;
import com.tortaren.sdk.tool.inner.entities.QfqReinstallInfo;
import com.tortaren.sdk.tool.listener.IQfqReinstallListener;
import com.tortaren.sdk.tool.model.QfqAdConfig;
import com.tortaren.sdk.tool.model.QfqEventReporter;
import com.tortaren.sdk.tool.model.QfqUser;
import com.tortaren.sdk.tool.network.INetConnectedListener;

import app.init.AdSdkManager;
import sdk.ad.internal.app.network.NetConnectivityMonitor;
import app.notify.NotificationLauncher;
import ad.sdk.facade.ServerTime;
import sdk.ad.internal.app.ui.notch.NotchHelper;
import ad.manager.AdManager;
import ad.manager.DeviceUtil;
import ad.manager.DisplayUtils;
import sdk.ad.internal.app.util.UserDataManager;
import ad.manager.Md5Util;
import sdk.ad.internal.app.util.NetworkUtil;
import sdk.ad.internal.app.util.VersionUtil;
import ad.manager.SpUtil;
import ad.manager.StringChecker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class QfqInnerEventUtil {
    /**
     * Callback type handed through to DeviceUtil.requestGoogleEvaluate, which decides when
     * onComplete fires.
     */
    public interface OnGoogleEvaluateListener {
        void onComplete();
    }

    /**
     * 获取广告后台配置的广告顺序turn，如果没有值，读取本地存储的值
     */
    public static int getTurn() {
        int turn = 0;
        if (AdSdkManager.getInstance().getAdConfigModel() != null) {
            turn = AdSdkManager.getInstance().getAdConfigModel().getTurn();
        }
        // Zero doubles as "unset": a missing model or a model turn of 0 both fall through to the
        // value saved under "qfq_turn", which itself defaults to 0. Example: a model turn of 3
        // returns 3; a model turn of 0 with 2 stored returns 2.
        if (turn == 0) {
            turn = SpUtil.getInt(AdSdkManager.getInstance().getContext(), "qfq_turn", 0);
        }
        return turn;
    }

    /**
     * 获取广告拉取顺序
     */
    public static int getAdTurn() {
        int adTurn = 0;
        if (AdSdkManager.getInstance().getAdConfigModel() != null) {
            adTurn = AdSdkManager.getInstance().getAdConfigModel().getAdTurn();
        }
        // Same zero-means-unset fallback as getTurn, but read from the "qfq_ad_turn" preference
        // key.
        if (adTurn == 0) {
            adTurn = SpUtil.getInt(AdSdkManager.getInstance().getContext(), "qfq_ad_turn", 0);
        }
        return adTurn;
    }

    /**
     * Starts with "?", so it is meant for a URL without its own query. Values are appended as
     * returned, the attribution JSON URL-encoded.
     */
    public static String getAppParam(Context context) {
        StringBuilder params = new StringBuilder();
        params.append("?r=");
        // The current device time in milliseconds makes each generated query string differ even
        // when every other value repeats.
        params.append(System.currentTimeMillis());
        params.append("&_av=");
        params.append(VersionUtil.getVersionName(context));
        params.append("&_ch=");
        params.append(getChannelId());
        params.append("&_appid=");
        params.append(getAppId());
        params.append("&imei2=");
        params.append(AdSdkManager.getInstance().getDeviceId());
        params.append("&adjust=");
        params.append(Uri.encode(QfqAdJustUtil.getAttributionJson().toString()));
        params.append("&_turn=");
        // The _turn value comes from getTurn, so it carries the stored fallback when config has
        // not loaded yet.
        params.append(getTurn());
        return params.toString();
    }

    public static void updateStatusBarState(Activity context, boolean isFullScreen, String color, boolean isDarkFront) {
        DeviceUtil.setStatusBarStyle(context, isFullScreen, color, isDarkFront);
    }

    public static String sign(String info) {
        return Md5Util.digest(info);
    }

    /**
     * Adds device and user fields to the caller's JSON and returns the MD5 digest of the combined
     * object. A null or empty ext starts from an empty object, and any keys in ext with the same
     * names as the added ones, such as "_brand", are overwritten. JSONObject.put with a null value
     * removes the key, so _oaid is left out when nothing is stored under "qfq_oaid".
     */
    public static String signExt(String ext) {
        JSONObject json = null;
        try {
            if (!DeviceUtil.isEmpty(ext)) {
                json = new JSONObject(ext);
            } else {
                json = new JSONObject();
            }
            json.put("_oaid", SpUtil.getString(AdSdkManager.getInstance().getContext().getApplicationContext(), "qfq_oaid", null));
            json.put("_netstate", NetworkUtil.getNetworkState(AdSdkManager.getInstance().getContext().getApplicationContext()));
            json.put("_mac", DeviceUtil.getMacAddress(AdSdkManager.getInstance().getContext()));
            json.put("_androidId", DeviceUtil.getAndroidId(AdSdkManager.getInstance().getContext().getApplicationContext()));
            json.put("_brand", Build.MANUFACTURER);
            json.put("_model", Build.MODEL);
            json.put("_system", Build.VERSION.RELEASE);
            // A null member id becomes "" so the _memberId key is still written rather than
            // dropped by put.
            String memberId = UserDataManager.getMemberId() == null ? "" : UserDataManager.getMemberId();
            json.put("_memberId", memberId);
            json.put("_resolution", DisplayUtils.getResolution(AdSdkManager.getInstance().getContext().getApplicationContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Md5Util.digest(json);
    }

    public static void writeData(Activity activity, String key, String value) {
        UserDataManager.writeData(activity, key, value);
    }

    public static String readData(Activity activity, String key) {
        return UserDataManager.readData(activity, key);
    }

    public static void removeData(Activity activity, String key) {
        UserDataManager.removeData(activity, key);
    }

    /**
     * Time comes from ServerTime here, not from the device clock that getAppParam uses for its r
     * parameter.
     */
    public static long getCurrentTimestamp() {
        return ServerTime.currentTimeMillis();
    }

    public static boolean isAdPopConfirm() {
        return UserDataManager.isAdPopConfirm();
    }

    public static String getAppId() {
        return AdSdkManager.getInstance().getAppId();
    }

    public static String getChannelId() {
        return AdSdkManager.getInstance().getChannel();
    }

    public static int getNotchHeight(Activity activity) {
        return NotchHelper.getInstance().getNotchHeight(activity.getWindow());
    }

    public static boolean isNotch(Activity activity) {
        return NotchHelper.getInstance().hasNotch(activity.getWindow());
    }

    public static int getStatusHeight(Activity activity) {
        return NotchHelper.getInstance().getStatusBarHeight(activity.getWindow());
    }

    public static void launchGoogleEvaluate(Activity activity, OnGoogleEvaluateListener listener) {
        DeviceUtil.requestGoogleEvaluate(activity, listener);
    }

    /**
     * True only when the package manager returns info for pkg; a missing package throws, is
     * logged, and leaves packageInfo null.
     */
    public static boolean hasInstall(Activity activity, String pkg, String schema) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(pkg, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return packageInfo != null;
    }

    public static boolean gotoGooglePlay() {


        // Gives DeviceUtil both the Play Store package name and a web details URL built from this
        // app's own package name; the boolean returned is DeviceUtil's result.
        return DeviceUtil.openAppStore(AdSdkManager.getInstance().getContext(), "com.android.vending", "https://play.google.com/store/apps/details?id=" + AdSdkManager.getInstance().getContext().getPackageName());
    }

    public static AppLovinSdk getApplovinInstance(Context context) {
        return DeviceUtil.getAppLovinSdk(context);
    }

    public static String getAppAdConfigString() {
        try {
            String json = AdSdkManager.getInstance().getConfigJson();
            // If the live config JSON is null or empty, the copy cached in MMKV under
            // "QFQ_AD_INFO_367" is returned instead, and that copy may itself be null. Any
            // exception along the way yields null.
            if (TextUtils.isEmpty(json)) {
                json = MMKV.defaultMMKV().decodeString("QFQ_AD_INFO_367");
            }
            return json;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 通用web打开接口
     */
    public static void openWebModuleWithType(int type, String title, String url, Activity activity) {
        // Defaults isNewTask to false.
        openWebModuleWithType(type, title, url, activity, false);
    }

    public static void openWebModuleWithType(int type, String title, String url, Activity activity, boolean isNewTask) {
        UserDataManager.openWebModule(type, title, url, activity, isNewTask);
    }

    /**
     * Only registers the listener with AdSdkManager; this method neither starts a refresh nor
     * calls the listener itself.
     */
    public static void refreshAttribution(RefreshAttributionListener listener) {
        AdSdkManager.getInstance().addAttributionListener(listener);
    }

    public interface RefreshAttributionListener {
        void onSuccess();

        void onError(String error);
    }

    public static void openWechatMicrApp(String username, String path) {
        UserDataManager.openWechatMiniProgram(username, path);
    }

    private static boolean isIntervalExpired() {
        long timeout = MMKV.defaultMMKV().decodeLong("NORMAL_INTERVAL_TIMEOUT");
        return System.currentTimeMillis() > timeout;
    }

    public static void eventStatistics(String eventName, String info) {

    }

    public static String getToken() {
        return UserDataManager.getToken();
    }

    /**
     * 获取互动配置的JSON
     */
    public static String getInteractiveConfig() {
        try {
            if (AdSdkManager.getInstance().getAdConfigModel() != null && AdSdkManager.getInstance().getAdConfigModel().getInteractiveConfig() != null) {
                // Serialises the config object with Gson. Null comes back when the model or its
                // interactive config is absent, or when serialisation throws.
                return new Gson().toJson(AdSdkManager.getInstance().getAdConfigModel().getInteractiveConfig());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getExtData() {
        // Returns "" rather than null when the model or its template is missing, unlike
        // getInteractiveConfig.
        if (AdSdkManager.getInstance().getAdConfigModel() != null && AdSdkManager.getInstance().getAdConfigModel().getTemplate() != null) {
            return AdSdkManager.getInstance().getAdConfigModel().getTemplate().getExtdata();
        }
        return "";
    }

    public static String getExtSystime() {
        // Timestamp string from AdSdkManager's getResExt object, or "" when that object is null.
        if (AdSdkManager.getInstance().getResExt() != null) {
            return AdSdkManager.getInstance().getResExt().getTs();
        }
        return "";
    }

    public static String getCsjId() {
        return AdManager.getAppId("csj");
    }


    public static void reloadAdConfig(QfqInitializeCallback callback) {
        AdSdkManager.getInstance().requestAdConfigWithCallback(callback);
    }

    public static String getAppMetaData(Context context, String meta) {
        return DeviceUtil.getMetaDataValue(context, meta);
    }

    /**
     * 获取用户信息，标识
     */
    public static QfqUser getUserInfo() {
        return AdSdkManager.getInstance().getUser();
    }

    public static void receiveNetConnectivity(Context context, INetConnectedListener connectedListener) {
        NetConnectivityMonitor.getInstance().registerListener(context, connectedListener);
    }

    public static void unReceiveNetConnectivity(Context context) {
        NetConnectivityMonitor.getInstance().unregisterListener(context);
    }

    public static String getUniqueId() {
        return AdSdkManager.getInstance().getDeviceId();
    }

    public static int getVideoCountWithType(int type) {
        return AdManager.getVideoCount(type);
    }

    /**
     * 获取用户注册天数
     *
     * @param time 注册时间戳
     */
    private static long getRegisterDay(long time) {
        Date date = new Date(time);
        // Formatting to yyyy-MM-dd and parsing back truncates the time to local midnight of that
        // day, so the count below runs from that midnight to now.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = simpleDateFormat.format(date);
        long timeStamp = 0L;
        try {
            timeStamp = simpleDateFormat.parse(dateStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Whole days by integer division. Example: a midnight 200,000,000 ms before now gives
        // 200,000 s / 86,400 = 2. A time of 0 or earlier truncates to a midnight at or before 0,
        // which fails the > 0 check and gives 0; Math.abs turns a future midnight into a positive
        // count.
        return timeStamp > 0L ? Math.abs((System.currentTimeMillis() - timeStamp) / 1000L) / 86400L : 0L;
    }

    public static int getExAdTurn() {
        if (AdSdkManager.getInstance().getAdConfigModel() != null) {
            return AdSdkManager.getInstance().getAdConfigModel().getExAdTurn();
        }
        return 0;
    }

    public static String getSdkVersion() {
        return AdSdkManager.getInstance().getSdkVersion();
    }

    public static void reinstallApk(Context context, QfqReinstallInfo info, IQfqReinstallListener listener) {
        // Invalid info returns without calling the listener at all, so callers get no status for a
        // null info or a missing app name, path or package name.
        if (info == null || StringChecker.isEmpty(info.appName) || StringChecker.isEmpty(info.path) || StringChecker.isEmpty(info.pkName)) {
            return;
        }
        DeviceUtil.installApk(context, info.path, new IQfqReinstallListener() {
            @Override
            public void userInstall(int status) {
                // Status 1 additionally reports an onInstalled event with path, package name and
                // app name joined by commas. Every status, including 1, is then passed on to the
                // caller's listener if one was given.
                if (status == 1) {
                    QfqEventReporter.create().clone().className("QFQRewardVideoAd").methodName("onInstalled").platform("csj").paramValue(String.format("%s,%s,%s", info.path, info.pkName, info.appName)).report();
                }
                if (listener != null) {
                    listener.userInstall(status);
                }
            }
        });
    }

    public static void showBackDialog(Context context) {
        NotificationLauncher.showNotification(context, 1);
    }

    /**
     * 获取用户注册天数
     */
    public static int getUserRegisterDay() {
        long registerDays = 0;
        QfqAdConfig.AdConfigModel model = AdSdkManager.getInstance().getAdConfigModel();
        if (model != null) {
            registerDays = getRegisterDay(AdSdkManager.getInstance().getAdConfigModel().getRegister_time());
            // A result of 0 covers registration today, a register time of 0 and a parse failure;
            // all of these fall back to the model's own day count. With no model the method
            // returns 0, and the long is narrowed to int at return.
            if (registerDays <= 0) {
                registerDays = AdSdkManager.getInstance().getAdConfigModel().getDay();
            }
        }
        return (int) registerDays;
    }

    /**
     * 获取用户注册时间
     *
     * @param format yyyyMMdd
     */
    public static String getRegisterDay(String format) {
        if (AdSdkManager.getInstance().getAdConfigModel() != null) {
            long registerTime = AdSdkManager.getInstance().getAdConfigModel().getRegister_time();
            Date date = new Date(registerTime);
            // The format is a SimpleDateFormat pattern applied in the device's default time zone,
            // and an invalid pattern throws IllegalArgumentException. Null is returned when no
            // config model is loaded.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            return simpleDateFormat.format(date);
        }
        return null;
    }

    public static String getMemberId() {
        return UserDataManager.getMemberId();
    }
}
