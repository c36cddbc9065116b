/*
 * Holds a parsed update answer. jsonObjToJavaBean fills the fields from org.json opt getters, so
 * missing keys become 0, "" or false instead of throwing; callers then read getStatus and
 * getModel. A second call whose response lacks a model object keeps the model from the earlier
 * call.
 */
package com.tortaren.sdk.tool.inner.entities;

import org.json.JSONObject;

/**
 * Answer of the "appupdate" request, read by hand from its status/model envelope.
 */
public class QfqAppUpdateInfo {

    private int status;
    private AppUpdateModel model;

    /**
     * 更新信息
     */
    public static class AppUpdateModel {
        private String versionName;
        private int versionCode;
        private String url;
        private String content;
        private boolean force;

        public String getVersionName() {
            return versionName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }

        public boolean isForce() {
            return force;
        }
    }

    /**
     * Fills status and model from the response; model stays null when the response has none.
     */
    public void jsonObjToJavaBean(JSONObject jsonObject) {
        // A null response leaves the object unchanged: on a fresh instance, status stays 0 and
        // model stays null.
        if (jsonObject == null) {
            return;
        }
        // optInt yields 0 when the key is missing or not a number.
        status = jsonObject.optInt("status");
        JSONObject modelObj = jsonObject.optJSONObject("model");
        // The model is built only when "model" is a JSON object; any other value is skipped the
        // same way as absence.
        if (modelObj != null) {
            model = new AppUpdateModel();
            // optString returns "" for a missing key, so these strings are never null once a model
            // exists.
            model.versionName = modelObj.optString("versionName");
            model.versionCode = modelObj.optInt("versionCode");
            model.url = modelObj.optString("url");
            model.content = modelObj.optString("content");
            model.force = modelObj.optBoolean("force");
        }
    }

    public int getStatus() {
        return status;
    }

    public AppUpdateModel getModel() {
        return model;
    }
}
