/*
 * Request body for one ad event. QfqEventReporter fills it through the setters. toJsonObj() writes
 * each field onto the inherited jsObj with empty values turned into "", adds the load time when in
 * range and the upload sensor data, and then signs the object. Most JSON keys match the field
 * names; biddingEcpm is sent as "ecpm" and loadSecond as "adLoadingTime".
 */
package com.tortaren.sdk.tool.model.req;

import com.tortaren.sdk.tool.inner.QfqSensorsUtil;

import ad.manager.Md5Util;
import ad.manager.StringChecker;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件回传
 */
public class QfqReqEventReport extends QfqReqBaseConvertJs {

    private String codeId;
    private String actionId;
    private String taskId;
    // 事件回传作用域
    private String className;
    // 事件回传动作
    private String methodName;
    private String paramValue;// UTF-8编码
    private String returnValue;
    private String code;
    private String platform;
    private String extValue;
    // 出价信息
    private String biddingEcpm;
    private String eeop;
    private String eeopCodeId;
    // 加载耗时
    private int loadSecond;
    private String adTrackerId;
    // 广告点击次数
    private int adClickTimes;


    public String getActionId() {
        return actionId;
    }

    public int getAdClickTimes() {
        return adClickTimes;
    }

    public String getAdTrackerId() {
        return adTrackerId;
    }

    public String getBiddingEcpm() {
        return biddingEcpm;
    }

    public String getClassName() {
        return className;
    }

    public String getCode() {
        return code;
    }

    public String getCodeId() {
        return codeId;
    }

    public String getEeop() {
        return eeop;
    }

    public String getEeopCodeId() {
        return eeopCodeId;
    }

    public String getExtValue() {
        return extValue;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getParamValue() {
        return paramValue;
    }

    public String getPlatform() {
        return platform;
    }

    public String getReturnValue() {
        return returnValue;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setAdClickTimes(int adClickTimes) {
        this.adClickTimes = adClickTimes;
    }

    public void setAdTrackerId(String adTrackerId) {
        this.adTrackerId = adTrackerId;
    }

    public void setBiddingEcpm(String biddingEcpm) {
        this.biddingEcpm = biddingEcpm;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public void setEeop(String eeop) {
        this.eeop = eeop;
    }

    public void setEeopCodeId(String eeopCodeId) {
        this.eeopCodeId = eeopCodeId;
    }

    public void setExtValue(String extValue) {
        this.extValue = extValue;
    }

    public void setLoadSecond(int loadSecond) {
        this.loadSecond = loadSecond;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setReturnValue(String returnValue) {
        this.returnValue = returnValue;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * Because jsObj is reused, a second call puts the same keys again and signs the object again.
     */
    @Override
    public JSONObject toJsonObj() {
        try {
            this.jsObj.put("codeId", StringChecker.isEmpty(codeId) ? "" : codeId);
            this.jsObj.put("actionId", StringChecker.isEmpty(actionId) ? "" : actionId);
            this.jsObj.put("taskId", StringChecker.isEmpty(taskId) ? "" : taskId);
            this.jsObj.put("className", StringChecker.isEmpty(className) ? "" : className);
            this.jsObj.put("methodName", StringChecker.isEmpty(methodName) ? "" : methodName);
            // paramValue is URL-encoded as UTF-8 before it is stored, so "a b&c" becomes
            // "a+b%26c". The other strings are sent unchanged.
            this.jsObj.put("paramValue", StringChecker.isEmpty(paramValue) ? "" : URLEncoder.encode(paramValue, "utf-8"));
            this.jsObj.put("returnValue", StringChecker.isEmpty(returnValue) ? "" : returnValue);
            this.jsObj.put("code", StringChecker.isEmpty(code) ? "" : code);
            this.jsObj.put("platform", StringChecker.isEmpty(platform) ? "" : platform);
            this.jsObj.put("extValue", StringChecker.isEmpty(extValue) ? "" : extValue);
            this.jsObj.put("ecpm", StringChecker.isEmpty(biddingEcpm) ? "" : biddingEcpm);
            this.jsObj.put("eeop", StringChecker.isEmpty(eeop) ? "" : eeop);
            this.jsObj.put("eeopCodeId", StringChecker.isEmpty(eeopCodeId) ? "" : eeopCodeId);
            this.jsObj.put("adTrackerId", StringChecker.isEmpty(adTrackerId) ? "" : adTrackerId);
            // Sent even when 0, unlike the load time below.
            this.jsObj.put("adClickTimes", adClickTimes);
            // Only 0 through 999 are sent. A negative value, or 1000 and above, leaves the key out
            // entirely instead of sending a clamped value.
            if (loadSecond >= 0 && loadSecond < 1000) {
                this.jsObj.put("adLoadingTime", loadSecond);
            }
            // Passes null instead of event-specific data, unlike QfqReqSensorsReport, and stores
            // whatever the helper returns under sensorData.
            this.jsObj.put("sensorData", QfqSensorsUtil.getUploadSensorData(null));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Signing runs in finally after all the puts, so the object is signed even when a put
            // failed partway.
            Md5Util.appendSign(this.jsObj);
        }
        return this.jsObj;
    }
}
