/*
 * Request body describing the device and install: hardware and OS identifiers, screen size, stored
 * turn counters, the advertising id, attribution data and several 1/0 flags. These are added to
 * the locale keys from the base constructor. It is signed with Md5Util.appendInfoSign, not the
 * appendSign used by the other request types here.
 */
package com.tortaren.sdk.tool.model.req;

import android.os.Build;

import com.tencent.mmkv.MMKV;
import com.tortaren.sdk.tool.inner.QfqAdJustUtil;
import com.tortaren.sdk.tool.inner.QfqSensorsUtil;

import app.init.AdSdkManager;
import ad.manager.DeviceUtil;
import ad.manager.DisplayUtils;
import ad.manager.Md5Util;
import sdk.ad.core.lib.util.PermissionUtil;
import ad.manager.SpUtil;
import lib.sdk.core.base.util.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QfqReqInfo extends QfqReqBaseConvertJs {

    public QfqReqInfo() {
    }

    @Override
    public JSONObject toJsonObj() {
        try {
            jsObj.put("mac", DeviceUtil.getMacAddress(AdSdkManager.getInstance().getContext()));
            jsObj.put("os_version", Build.VERSION.SDK_INT + "");
            jsObj.put("packagename", AdSdkManager.getInstance().getContext().getPackageName());
            jsObj.put("screen_height", DisplayUtils.getScreenHeight(AdSdkManager.getInstance().getContext()));
            jsObj.put("screen_width", DisplayUtils.getScreenWidth(AdSdkManager.getInstance().getContext()));
            jsObj.put("manufacturer", Build.MANUFACTURER);
            jsObj.put("model", Build.MODEL);
            jsObj.put("androidId", DeviceUtil.getAndroidId(AdSdkManager.getInstance().getContext()));
            // Both counters are read through SpUtil, with 0 as the default when nothing is stored.
            jsObj.put("turn", SpUtil.getInt(AdSdkManager.getInstance().getContext(), "qfq_turn", 0));
            jsObj.put("adTurn", SpUtil.getInt(AdSdkManager.getInstance().getContext(), "qfq_ad_turn", 0));
            jsObj.put("gaid", AdSdkManager.getInstance().getGaid());
            // isAdJust is always 1. The attribution JSON is sent as its string form, not as a
            // nested object.
            jsObj.put("isAdJust", 1);
            jsObj.put("adJustData", QfqAdJustUtil.getAttributionJson().toString());

            // The group id defaults to -1 when unset, and only positive ids are sent, so both 0
            // and -1 leave the key out.
            int templateGroupId = MMKV.defaultMMKV().decodeInt("QFQ_TEMPLATE_GROUP_ID", -1);
            if (templateGroupId > 0)
                jsObj.put("templateAppGroupId", templateGroupId);

            jsObj.put("tm", SystemUtil.isTmEnabled() ? 1 : 0);

            jsObj.put("ly", SystemUtil.isLyEnabled(AdSdkManager.getInstance().getContext()) ? 1 : 0);

            jsObj.put("ot", PermissionUtil.isOtEnabled() ? 1 : 0);

            if (AdSdkManager.getInstance().getOrganicAttribution() != null)
                jsObj.put("googleRefer", AdSdkManager.getInstance().getOrganicAttribution().toString());

            jsObj.put("sensorData", QfqSensorsUtil.getUploadSensorData(null));

        } catch (JSONException e) {
            // Only JSONException is caught here. Any other exception still runs the signing in
            // finally and then reaches the caller.
            e.printStackTrace();
        } finally {
            Md5Util.appendInfoSign(this.jsObj);
        }
        return this.jsObj;
    }
}
