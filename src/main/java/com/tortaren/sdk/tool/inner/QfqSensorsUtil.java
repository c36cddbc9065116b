/*
 * Wraps the Sensors Analytics SDK for the host app. initSensorSdk starts it only in the main
 * process and on the main thread, sets the distinct id from the app id and device id, then
 * registers static and dynamic super properties and fragment page tracking. The ignore and resume
 * helpers forward straight to SensorsDataAPI.sharedInstance(), so they rely on the instance that
 * initSensorSdk starts. Custom events from track and updateActiveState are wrapped in a
 * QfqReqSensorsReport and sent through ApiClient, not through the Sensors SDK. A timestamp kept in
 * MMKV limits the process-visit event to one per gap of more than six whole hours.
 */
package com.tortaren.sdk.tool.inner;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataDynamicSuperProperties;
import com.sensorsdata.analytics.android.sdk.listener.SAEventListener;
import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.tool.model.req.QfqReqSensorsReport;

import app.init.AdSdkManager;
import app.api.ApiClient;
import ad.manager.DeviceUtil;
import ad.manager.DisplayUtils;
import sdk.ad.core.lib.util.JsonUtil;
import sdk.ad.core.lib.util.PermissionUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 神策数据上传
 */
public class QfqSensorsUtil {

    /**
     * Created lazily by getDf and then shared by every caller. Its zone is fixed to GMT+8 so that
     * event_date agrees with event_hour.
     */
    private static SimpleDateFormat df;
    /**
     * Used when isDebug is false. A non-empty configPatch.sensorsUrl() overrides both this URL and
     * the test URL.
     */
    public static final String SA_SERVER_URL = "https://sensors.collect.example/sa?project=production2";
    public static final String SA_SERVER_URL_TEST = "https://sensors.collect.example/sa?project=default";
    /**
     * MMKV key holding the millisecond timestamp of the last recorded process visit.
     */
    private static final String QFQ_ACTIVE_TIME = "QFQ_ACTIVE_TIME";

    /**
     * 开始追踪Fragment生命周期，该方法需要在主线程中调用。
     */
    public static void trackFragmentAppViewScreen() {
        SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen();
    }

    private static SimpleDateFormat getDf() {
        if (df == null) {
            df = new SimpleDateFormat("yyyy-MM-dd");
            // Pinning the zone makes the date independent of the device's zone, so 23:30 UTC is
            // already formatted as the next day.
            df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        }
        return df;
    }

    private static String getEventDate() {
        try {
            // Returns null only if formatting throws.
            return getDf().format(System.currentTimeMillis());
        } catch (Exception e) {
        }
        return null;
    }

    private static int getEventHour() {
        try {
            // Epoch hours modulo 24 give the UTC hour, so adding 8 gives the UTC+8 hour. At 16:30
            // UTC this is (16 + 8) % 24 = 0.
            return (int) (((System.currentTimeMillis() / (1000L * 60L * 60L)) + 8L) % 24L);
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * 忽略指定 Activity 列表的 SDK 自动追踪
     * @param classes activity
     */
    public static void ignoreAutoTrackActivities(List<Class<?>> classes) {
        SensorsDataAPI.sharedInstance().ignoreAutoTrackActivities(classes);
    }

    /**
     * 忽略指定 Activity 的 SDK 自动追踪
     * @param activity activity
     */
    public static void ignoreAutoTrackActivity(Class<?> activity) {
        SensorsDataAPI.sharedInstance().ignoreAutoTrackActivity(activity);
    }

    /**
     * 忽略指定 Fragment 的 SDK 追踪
     * @param fragment fragment
     */
    public static void ignoreAutoTrackFragment(Class<?> fragment) {
        SensorsDataAPI.sharedInstance().ignoreAutoTrackFragment(fragment);
    }

    /**
     * 忽略指定 Fragment 列表的 SDK 追踪
     * @param fragments fragment
     */
    public static void ignoreAutoTrackFragments(List<Class<?>> fragments) {
        SensorsDataAPI.sharedInstance().ignoreAutoTrackFragments(fragments);
    }

    /**
     * 忽略指定 View 的自动追踪
     * @param view view
     */
    public static void ignoreView(View view) {
        SensorsDataAPI.sharedInstance().ignoreView(view);
    }

    /**
     * 忽略指定类型的View，禁止$AppClick事件的自动追踪
     *
     * @param viewType 需要忽略的View类型
     */
    public static void ignoreViewType(Class viewType) {
        SensorsDataAPI.sharedInstance().ignoreViewType(viewType);
    }

    /**
     * 注册事件属性
     */
    private static void registerSuperProperties() {
        try {
            DeviceUtil.getDeviceId(AdSdkManager.getInstance().getContext());
            // The SDK attaches these static properties to later events: the SDK version and two
            // empty strings. On a JSONException the error is only logged and nothing is
            // registered.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("qfq_sv", QfqInnerEventUtil.getSdkVersion());
            jsonObject.put("qfq_cv", "");
            jsonObject.put("qfq_ev", "");
            SensorsDataAPI.sharedInstance().registerSuperProperties(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * registerDynamicSuperProperties : 动态公共属性，包括注册天数、是否首日和事件的日期与小时。
     */
    public static void registerDynamicSuperProperties() {
        // The SDK calls getDynamicSuperProperties as events are recorded. So the register day,
        // date and hour are read fresh each time, not once at registration.
        SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(new SensorsDataDynamicSuperProperties() {
            @Override
            public JSONObject getDynamicSuperProperties() {
                JSONObject properties = null;
                try {
                    properties = new JSONObject();
                    long registerDay = QfqInnerEventUtil.getUserRegisterDay();
                    boolean isFirstDay = true;
                    // A register day of exactly 0 marks the first day. Any other value, including
                    // a negative one, gives false.
                    if (registerDay == 0) {
                        isFirstDay = true;
                    } else {
                        isFirstDay = false;
                    }
                    properties.put("registe_day", registerDay);
                    properties.put("is_first_day", isFirstDay);
                    properties.put("event_date", getEventDate());
                    properties.put("event_hour", getEventHour());
                    return properties;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure yields null, so that event gets no properties from this
                    // callback.
                    properties = null;
                }
                return properties;
            }
        });
    }

    /**
     * Sends appProcessVisitor at most once per gap of more than six whole hours. The new time is
     * stored first, so a repeat call within the window sees a fresh timestamp and skips the event.
     */
    public static void updateActiveState(){
        if(isExpired()){
            cacheFirstActiveTime();
            track("appProcessVisitor", null);
        }
    }

    private static void cacheFirstActiveTime(){
        // This repeats the check; when called from updateActiveState it is still true, because
        // nothing has been written yet.
        if(isExpired()){
            long now = System.currentTimeMillis();
            MMKV.defaultMMKV().encode(QFQ_ACTIVE_TIME, now);
        }
    }

    private static boolean isExpired(){
        // MMKV returns 0 for a missing key, so the first call on a device sees a very large
        // interval and counts as expired.
        long activeTime = MMKV.defaultMMKV().decodeLong(QFQ_ACTIVE_TIME);
        long interval = System.currentTimeMillis() - activeTime;
        // Taking the absolute value makes a clock moved backward count the same as elapsed time.
        interval = Math.abs(interval/1000);
        // Integer division truncates to whole hours. So 6 h 59 min gives 6 and is not expired,
        // while 7 h gives 7 and is. The effective threshold is 25,200 seconds.
        if(interval/3600 >6){
            return true;
        }else{
            return false;
        }

    }

    /**
     * Uses profileSetOnce, so attributes already set on the user profile are kept, not
     * overwritten. osversion and the screen sizes are sent as strings, while wifi and weixin stay
     * booleans.
     */
    public static void profileSetOnce(boolean isWX) {
        String networkType = DeviceUtil.getNetworkTypeName(AdSdkManager.getInstance().getContext());
        // True only when the network type name is exactly "wifi". An empty name or any other value
        // gives false.
        boolean isWifi = !DeviceUtil.isEmpty(networkType) && networkType.equals("wifi");
        try {
            JSONObject properties = new JSONObject();
            properties.put("brand", Build.MANUFACTURER);//厂商
            properties.put("model", Build.MODEL);//型号
            properties.put("os", "android");
            properties.put("osversion", "" + Build.VERSION.SDK_INT);//系统版本号
            properties.put("screen_height", "" + DisplayUtils.getScreenHeight(AdSdkManager.getInstance().getContext()));//设备的高
            properties.put("screen_width", "" + DisplayUtils.getScreenWidth(AdSdkManager.getInstance().getContext()));//设备的宽
            properties.put("wifi", isWifi);//是否wifi
            String carrier = getCarrier(AdSdkManager.getInstance().getContext());   //运营商名字
            properties.put("carrier", carrier);
            properties.put("network_type", networkType);
            properties.put("weixin", isWX);
            //使用 profileSetOnce 仅设置一次用户属性
            SensorsDataAPI.sharedInstance().profileSetOnce(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the operator name only when phone-state permission is granted. Without it, or if the
     * lookup throws, the result is an empty string, not null.
     */
    private static String getCarrier(Context context) {
        boolean isGranted = PermissionUtil.hasPhoneStatePermission(context);
        if (isGranted) {
            try {
                return DeviceUtil.getOperatorName(context);
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    /**
     * 获取广告配置中对应名称的属性值
     * @param propsName propName
     * @return string
     */
    private static String getPropsWithName(String propsName) {
        // 如果配置数据没获取到,返回null
        if(AdSdkManager.getInstance().getAdConfigModel()==null){
            return null;
        }

        // Only aid, ab_test_groups and platform_str are recognised, and any other name gives null.
        // propsName must be non-null, because equals is called on it.
        if (propsName.equals("aid")) {
            return AdSdkManager.getInstance().getAdConfigModel().getAid();
        } else if (propsName.equals("ab_test_groups")) {
            return AdSdkManager.getInstance().getAdConfigModel().getAb_test_groups();
        } else if (propsName.equals("platform_str")) {
            return AdSdkManager.getInstance().getAdConfigModel().getPlatform_str();
        }
        return null;
    }

    public static void track(String eventName, JSONObject properties) {
        // The event name and properties go into a report request passed to ApiClient with null
        // callbacks, so no result or failure is handled here.
        QfqReqSensorsReport qfqReqSensorsReport = new QfqReqSensorsReport();
        qfqReqSensorsReport.setEventName(eventName);
        qfqReqSensorsReport.setSensorData(properties);
        ApiClient.getInstance().sendReport(qfqReqSensorsReport, null, null);
    }

    public static void trackAppInstall() {
        try {
            JSONObject properties = new JSONObject();
            properties.put("DownloadChannel", QfqInnerEventUtil.getChannelId());
            // Attaches the channel id as DownloadChannel to the SDK's install event; any exception
            // is only logged.
            SensorsDataAPI.sharedInstance().trackAppInstall(properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on the main thread each time the Sensors SDK reports an identify to the event
     * listener added in initSensorSdk.
     */
    public interface SensorsLoginCallback {

        void identify();
    }

    /**
     * Does nothing outside the main process. The body runs on the main thread, inline if the
     * caller is already there. startWithConfigOptions must come before sharedInstance is used. The
     * listener is added before identify so the callback can see the identify made below.
     */
    public static void initSensorSdk(final Application application, final boolean isDebug, final String appId, final SensorsLoginCallback callback) {

        if (!isMainProcess(application)) {
            return;
        }
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String url = isDebug ? SA_SERVER_URL_TEST : SA_SERVER_URL;
                // A non-empty URL from configPatch replaces the debug or production URL chosen
                // above.
                if (AdSdkManager.getInstance().configPatch != null && !TextUtils.isEmpty(AdSdkManager.getInstance().configPatch.sensorsUrl())){
                    url = AdSdkManager.getInstance().configPatch.sensorsUrl();
                }
                final SAConfigOptions saConfigOptions = new SAConfigOptions(url);
                // 开启日志
                saConfigOptions.enableLog(isDebug);
                //开启 H5 打通
                saConfigOptions.enableJavaScriptBridge(true);
                // Crash tracking is enabled in both debug and production.
                saConfigOptions.enableTrackAppCrash();
                SensorsDataAPI.startWithConfigOptions(application, saConfigOptions);
                SensorsDataAPI sensorsApi = SensorsDataAPI.sharedInstance();
                String deviceId = AdSdkManager.getInstance().getDeviceId();

                // Only identify is passed on, through notifyIdentify to the caller's callback. The
                // other callbacks ignore their events.
                sensorsApi.addEventListener(new SAEventListener() {
                    @Override
                    public void trackEvent(JSONObject eventJson) {

                    }

                    @Override
                    public void login() {

                    }

                    @Override
                    public void logout() {

                    }

                    @Override
                    public void identify() {
                        notifyIdentify(callback);
                    }

                    @Override
                    public void resetAnonymousId() {

                    }
                });
                // The distinct id is appId and deviceId joined by "_". For example, "100" and
                // "abc" give "100_abc". Without a device id the SDK keeps its anonymous id.
                if (!TextUtils.isEmpty(deviceId)) {
                    sensorsApi.identify(appId + "_" + deviceId);
                }
                // Static properties are registered first, then dynamic ones, then fragment
                // tracking. Fragment tracking must run on the main thread, which this runnable
                // guarantees.
                registerSuperProperties();
                //注册动态事件属性，优先级高于公共事件属性
                registerDynamicSuperProperties();
                //初始化autotrack Fragment监听
                trackFragmentAppViewScreen();
            }
        });
    }

    /**
     * A null callback is ignored, so initSensorSdk accepts null.
     */
    private static void notifyIdentify(final SensorsLoginCallback callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.identify();
                }
            }
        });
    }

    /**
     * Compares this process's name with the package name, which is the default name of the main
     * process. If its own pid is not in the running list, it returns false and initialization is
     * skipped.
     */
    private static boolean isMainProcess(Application application) {

        ActivityManager am = ((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = application.getApplicationInfo().packageName;
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid) {
                return mainProcessName.equals(info.processName);
            }
        }
        return false;

    }

    public static void enableAutoTrackFragment(Class<?> clz) {
        SensorsDataAPI.sharedInstance().enableAutoTrackFragment(clz);
    }

    public static void resumeIgnoredAutoTrackFragment(Class<?> clz) {
        SensorsDataAPI.sharedInstance().resumeIgnoredAutoTrackFragment(clz);
    }

    public static void resumeIgnoredAutoTrackFragments(List<Class<?>> list) {
        SensorsDataAPI.sharedInstance().resumeIgnoredAutoTrackFragments(list);
    }

    /**
     * Bound to the main looper when the class loads, so posted runnables run on the main thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    private static void runOnMainThread(Runnable runnable){
        if (runnable == null) {
            return;
        }
        // Runs synchronously when already on the main thread; otherwise it posts, so a caller on
        // another thread returns before the work is done.
        if(Looper.getMainLooper() == Looper.myLooper()){
            runnable.run();
        }else{
            sHandler.post(runnable);
        }
    }

    /**
     * 用户设备信息上传
     *  afid --传入的afid
     *  distinctId --神策的distinctId
     *  mac --mac地址
     *  androidId --AndroidId
     *  osVersion --osversion
     */
    public static void collectDistinctId(String afid) {
        try {
            JSONObject dataJson = new JSONObject();
            // Sends the current distinct id, device identifiers and the given afid in a
            // SaveSensorsProperties request. A JSONException skips the upload without logging.
            dataJson.put("distinctId", SensorsDataAPI.sharedInstance().getDistinctId());
            dataJson.put("mac", DeviceUtil.getMacAddress(AdSdkManager.getInstance().getContext()));
            dataJson.put("androidId",DeviceUtil.getAndroidId(AdSdkManager.getInstance().getContext()));
            dataJson.put("osVersion", "" + Build.VERSION.SDK_INT);
            dataJson.put("afid",afid);
            ApiClient.getInstance().request(null, "SaveSensorsProperties", dataJson,null,null);
        } catch (JSONException e) {
        }
    }

    public static String getUploadSensorData(JSONObject properties){

        // Merges in this order: preset properties, qfq_sv, the caller's properties, then
        // configPatch properties. On a JSONException the error is logged and whatever was built so
        // far is still returned.
        JSONObject jsonObject = SensorsDataAPI.sharedInstance().getPresetProperties(); //获取默认属性
        try {
            jsonObject.put("qfq_sv",AdSdkManager.getInstance().getSdkVersion());
            JsonUtil.merge(jsonObject, properties);
            //追加广告配置中的属性
            if (AdSdkManager.getInstance().configPatch != null && AdSdkManager.getInstance().configPatch.sensorsProperties() != null){
                JsonUtil.merge(jsonObject, AdSdkManager.getInstance().configPatch.sensorsProperties());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
