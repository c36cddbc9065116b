/*
 * Request body for a sensors event. The caller sets an event name and optional extra data, and
 * toJsonObj() stores the upload sensor data built from that extra data along with the event name.
 * Unlike the other request types here, it adds no signature.
 */
package com.tortaren.sdk.tool.model.req;

import com.tortaren.sdk.tool.inner.QfqSensorsUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sensors 事件上传接口
 */
public class QfqReqSensorsReport extends QfqReqBaseConvertJs {

    private String eventName;
    private JSONObject sensorData;

    /**
     * Copies keys from value into dest without overwriting keys dest already has. A null value
     * leaves dest unchanged.
     */
    private JSONObject writeToJson(JSONObject dest, JSONObject value) {
        try {
            if (value != null) {
                Iterator<String> keys = value.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object item = value.opt(key);
                    if (!dest.has(key)) {
                        dest.put(key, item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dest;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setSensorData(JSONObject sensorData) {
        this.sensorData = sensorData;
    }

    @Override
    public JSONObject toJsonObj() {
        try {
            this.jsObj.put("sensorData", QfqSensorsUtil.getUploadSensorData(sensorData));
            // A null eventName removes the key, under org.json's put rules, instead of storing
            // null.
            this.jsObj.put("eventName", eventName);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.jsObj;
    }
}
