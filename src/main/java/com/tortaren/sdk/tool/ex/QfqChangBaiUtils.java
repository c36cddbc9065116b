/*
 * Static facade that hands host-app calls to SDK internals: Adjust event reports and attribution,
 * values read from the AdSdkManager singleton's config model, web module launches and
 * QfqSensorsUtil tracking. Getters that depend on the config model return null or 0 until that
 * model is loaded, and the two interactive getters serialize model objects to JSON with Gson. The
 * web probe builds its URL from the API client's base URL, the app parameter string and optional
 * extra query pairs.
 */
package com.tortaren.sdk.tool.ex;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.google.gson.GsonBuilder;
import com.tortaren.sdk.tool.inner.QfqAdJustUtil;
import com.tortaren.sdk.tool.inner.QfqInnerEventUtil;
import com.tortaren.sdk.tool.inner.QfqSensorsUtil;

import app.api.ApiClient;
import app.init.AdSdkManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QfqChangBaiUtils {

    /**
     * Builds a two-field JSON body and hands it to the API client; a JSONException is only
     * printed, and the object is sent with whatever fields were set.
     */
    public static void adJustTrack(int type, int value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("adjusteventtype", type);
            jsonObject.put("number", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().reportAdjustEvent(jsonObject);
    }

    /**
     * 获取Adjust归因参数
     */
    public static JSONObject getAttributionJson() {
        return QfqAdJustUtil.getAttributionJson();
    }

    @Nullable
    public static String getExtData() {
        return QfqInnerEventUtil.getExtData();
    }

    @Nullable
    public static String getGaid() {
        return AdSdkManager.getInstance().getGaid();
    }

    /**
     * 获取IMEI
     */
    @Nullable
    public static String getImei2() {
        return AdSdkManager.getInstance().getDeviceId();
    }
    /**
     * 获取新互动配置
     */
    @Nullable
    public static String getNewInteractiveConfig() {
        try {
            if (AdSdkManager.getInstance().getAdConfigModel() != null && AdSdkManager.getInstance()
                    .getAdConfigModel().getNewInteractiveConfig() != null) {
                return new GsonBuilder().disableHtmlEscaping().create()
                        .toJson(AdSdkManager.getInstance().getAdConfigModel()
                                .getNewInteractiveConfig());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 获取新互动入口
     */
    @Nullable
    public static String getNewInteractiveEntrance() {
        try {
            if (AdSdkManager.getInstance().getAdConfigModel() != null && AdSdkManager.getInstance()
                    .getAdConfigModel().getNewInteractiveEntrance() != null) {
                return new GsonBuilder().disableHtmlEscaping().create()
                        .toJson(AdSdkManager.getInstance().getAdConfigModel().getNewInteractiveEntrance());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取注册时间, 0 before the config has loaded.
     */
    public static long getRegisterTime() {
        return AdSdkManager.getInstance().getAdConfigModel() == null ? 0 : AdSdkManager.getInstance().getAdConfigModel().getRegister_time();
    }


    public static int getTurn() {
        return QfqInnerEventUtil.getTurn();
    }

    /**
     * Opens the probe page with only the app parameter string and no extra query pairs.
     */
    public static void openWebProbe(Activity context) {
        openWebProbe(context, null);
    }

    /**
     * 打开web
     */
    public static void openWebView(Activity context, @Nullable String url) {
        QfqInnerEventUtil.openWebModuleWithType(1, url, "", context);
    }

    /**
     * 刷新Attribution
     */
    public static void refreshAttribution(QfqInnerEventUtil.RefreshAttributionListener callback) {
        QfqInnerEventUtil.refreshAttribution(callback);
    }

    /**
     * 神策埋点
     */
    public static void sensorsTrack(String event, JSONObject properties) {
        QfqSensorsUtil.track(event, properties);
    }

    /**
     * A null context returns without opening anything.
     */
    public static void openWebProbe(Activity context, Map<String, String> appParamMap) {
        if (context == null) {
            return;
        }
        // The extra pairs follow the app parameter string in keySet order, each added as
        // &key=value with the value inserted as given and not URL-encoded. For example, {a=1}
        // appends "&a=1".
        StringBuilder param = new StringBuilder(QfqInnerEventUtil.getAppParam(context));
        if (appParamMap != null) {
            for (String key : appParamMap.keySet()) {
                param.append(String.format("&%s=%s", key, appParamMap.get(key)));
            }
        }
        String url = ApiClient.getInstance().getBaseUrl() + "home/BorWtestProbe" + param.toString();
        QfqInnerEventUtil.openWebModuleWithType(0, url, null, context, true);
    }
}
