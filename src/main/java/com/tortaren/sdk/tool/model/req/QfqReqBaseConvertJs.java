/*
 * Base for request bodies sent as JSON. The constructor starts jsObj with the device's country and
 * language from the default Locale. Each subclass's toJsonObj() adds its own keys to that same
 * object and returns it.
 */
package com.tortaren.sdk.tool.model.req;

import app.init.AdSdkManager;
import ad.manager.DeviceUtil;
import ad.manager.StringChecker;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class QfqReqBaseConvertJs {

    /**
     * Public and changed in place: calling toJsonObj() again rewrites the same keys on the same
     * object instead of building a new one.
     */
    public JSONObject jsObj;

    public QfqReqBaseConvertJs() {
        jsObj = new JSONObject();
        try {
            jsObj.put("region", Locale.getDefault().getCountry());
            jsObj.put("language", Locale.getDefault().getLanguage());
        } catch (JSONException e) {
        }
    }

    public abstract JSONObject toJsonObj();

    /**
     * 公共参数
     */
    private JSONObject toGenernalJsonObj() {
        // Every value except _sv falls back to "" when empty or null. A JSONException from any put
        // is ignored, and the keys added before it are returned.
        JSONObject commonParams = new JSONObject();
        try {
            commonParams.put("_token", StringChecker.isEmpty(AdSdkManager.getInstance().getToken()) ? "" : AdSdkManager.getInstance().getToken());
            commonParams.put("_appid", StringChecker.isEmpty(AdSdkManager.getInstance().getAppId()) ? "" : AdSdkManager.getInstance().getAppId());
            commonParams.put("_imei", StringChecker.isEmpty(DeviceUtil.getDeviceId(AdSdkManager.getInstance().getContext())) ? "" : DeviceUtil.getDeviceId(AdSdkManager.getInstance().getContext()));
            commonParams.put("_ch", StringChecker.isEmpty(AdSdkManager.getInstance().getChannel()) ? "" : AdSdkManager.getInstance().getChannel());
            commonParams.put("_av", StringChecker.isEmpty(DeviceUtil.getAppVersionName(AdSdkManager.getInstance().getContext())) ? "" : DeviceUtil.getAppVersionName(AdSdkManager.getInstance().getContext()));
            commonParams.put("_sv", AdSdkManager.getInstance().getSdkVersion());
            commonParams.put("_imei2", StringChecker.isEmpty(AdSdkManager.getInstance().getDeviceId()) ? "" : AdSdkManager.getInstance().getDeviceId());
            commonParams.put("region", Locale.getDefault().getCountry());
            commonParams.put("language", Locale.getDefault().getLanguage());
        } catch (JSONException e) {

        }
        return commonParams;
    }
}
