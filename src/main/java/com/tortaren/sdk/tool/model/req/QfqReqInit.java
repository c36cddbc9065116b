/*
 * Request body for initialization: device and screen details plus the stored turn counter, signed
 * with Md5Util.appendSign. It uses different keys from QfqReqInfo (osversion, screenheight, brand)
 * and sends screen sizes as strings.
 */
package com.tortaren.sdk.tool.model.req;

import android.os.Build;

import app.init.AdSdkManager;
import ad.manager.DeviceUtil;
import ad.manager.DisplayUtils;
import ad.manager.Md5Util;
import ad.manager.SpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QfqReqInit extends QfqReqBaseConvertJs {

    private String mac;
    private String osversion;
    private String packagename;
    private String screenheight;
    private String screenwidth;
    private String brand;
    private String model;

    public QfqReqInit() {
    }

    @Override
    public JSONObject toJsonObj() {
        try {
            jsObj.put("mac", DeviceUtil.getMacAddress(AdSdkManager.getInstance().getContext()));
            jsObj.put("osversion", Build.VERSION.SDK_INT + "");
            jsObj.put("packagename", AdSdkManager.getInstance().getContext().getPackageName());
            // The screen size is turned into text, so 1080 becomes "1080", whereas QfqReqInfo
            // sends numbers.
            jsObj.put("screenheight", DisplayUtils.getScreenHeight(AdSdkManager.getInstance().getContext()) + "");
            jsObj.put("screenwidth", DisplayUtils.getScreenWidth(AdSdkManager.getInstance().getContext()) + "");
            jsObj.put("brand", Build.MANUFACTURER);
            jsObj.put("model", Build.MODEL);
            jsObj.put("turn",SpUtil.getInt(AdSdkManager.getInstance().getContext(), "qfq_turn", 0));

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Any exception is caught and printed, and signing still runs in finally, so a partly
            // filled object comes back signed.
            e.printStackTrace();
        } finally {
            Md5Util.appendSign(this.jsObj);
        }
        return this.jsObj;
    }
}
