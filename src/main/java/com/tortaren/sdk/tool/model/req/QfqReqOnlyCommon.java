/*
 * Request holding only the common values. toJsonObj() signs the base object, and toParamString()
 * turns the signed values into a URL query string.
 */
package com.tortaren.sdk.tool.model.req;

import ad.manager.Md5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 只有公共参数
 */
public class QfqReqOnlyCommon extends QfqReqBaseConvertJs {

    public QfqReqOnlyCommon() {

    }
    @Override
    public JSONObject toJsonObj() {
        Md5Util.appendSign(this.jsObj);
        return this.jsObj;
    }
    /**
     * Reads each value with optString, so a missing key gives an empty value. Only _token is
     * URL-encoded, and each call signs jsObj again.
     */
    public String toParamString() {
        JSONObject jsonObject = toJsonObj();
        String token = "";
        try {
            token = URLEncoder.encode(jsonObject.optString("_token"), "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return "_ts=" + jsonObject.optString("_ts") + "&_sign=" + jsonObject.optString("_sign")
                + "&_appid=" + jsonObject.optString("_appid") + "&_ch=" + jsonObject.optString("_ch") + "&_av=" + jsonObject.optString("_av")
                + "&_sv=" + jsonObject.optString("_sv") + "&_token=" + token + "&_imei=" + jsonObject.optString("_imei") + "&_imei2=" + jsonObject.optString("_imei2") + "&region=" + jsonObject.optString("region") + "&language=" + jsonObject.optString("language");
    }
}
