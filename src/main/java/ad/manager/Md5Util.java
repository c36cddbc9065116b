package ad.manager;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import ad.sdk.facade.ServerTime;
import app.init.AdSdkManager;

/**
 * MD5 hashing and the common request parameters with their signature.
 */
public class Md5Util {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; null counts as "".
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Adds _ts, _appid, _ch, _av, _sv, _imei, _token and _imei2 (empty values as "") and then
     * _sign to the object in place. Never throws.
     */
    public static void appendSign(JSONObject obj) {
        append(obj, true);
    }

    /**
     * Same as appendSign without the user fields _token and _imei2. Used by the ad-config request,
     * which goes out before any user exists.
     */
    public static void appendInfoSign(JSONObject obj) {
        append(obj, false);
    }

    /**
     * Signature of a text: MD5 of the text followed by the app secret.
     */
    public static String digest(String info) {
        return md5((info == null ? "" : info) + secret());
    }

    /**
     * Adds _sign (computed as in appendSign) to the object and returns its JSON text, so the
     * caller gets the fields together with their signature. Null gives null.
     */
    public static String digest(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            json.put("_sign", sign(json));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static void append(JSONObject obj, boolean withUser) {
        try {
            AdSdkManager sdk = AdSdkManager.getInstance();
            Context context = sdk.getContext();
            obj.put("_ts", String.valueOf(ServerTime.currentTimeMillis()));
            obj.put("_appid", orEmpty(sdk.getAppId()));
            obj.put("_ch", orEmpty(sdk.getChannel()));
            obj.put("_av", context == null ? "" : orEmpty(DeviceUtil.getAppVersionName(context)));
            obj.put("_sv", orEmpty(sdk.getSdkVersion()));
            obj.put("_imei", context == null ? "" : orEmpty(DeviceUtil.getDeviceId(context)));
            if (withUser) {
                obj.put("_token", orEmpty(sdk.getToken()));
                obj.put("_imei2", orEmpty(sdk.getDeviceId()));
            }
            obj.put("_sign", sign(obj));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * MD5 of all key=value pairs except _sign, sorted by key and joined with '&', followed by
     * the app secret. Example: {"b":"2","a":"1"} with secret "s" hashes "a=1&b=2s".
     */
    private static String sign(JSONObject obj) {
        TreeSet<String> keys = new TreeSet<>();
        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            keys.add(it.next());
        }
        keys.remove("_sign");
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(key).append('=').append(obj.opt(key));
        }
        return md5(text + secret());
    }

    private static String secret() {
        return orEmpty(AdSdkManager.getInstance().getAppSecret());
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
