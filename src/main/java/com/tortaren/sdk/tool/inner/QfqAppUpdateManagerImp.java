/*
 * Requests the "appupdate" path through the SDK API manager with no version or parameters, parses
 * the response into QfqAppUpdateInfo and passes its model to the listener when one was given. An
 * error response is dropped, so the listener is never called on failure.
 */
package com.tortaren.sdk.tool.inner;

import com.tortaren.sdk.tool.inner.entities.QfqAppUpdateInfo;

import org.json.JSONObject;

public class QfqAppUpdateManagerImp implements QfqAppUpdateManager {
    @Override
    public void checkAppUpdateInfo(final IQfqAppUpdateListener updateListener) {
        QfqSdkInnerApi.getApiManager().getQfqDataWithPath(null, "appupdate", null, new QfqInnerApiManager.QfqRespListener() {
            @Override
            public void onResponse(JSONObject response) {
                QfqAppUpdateInfo info = new QfqAppUpdateInfo();
                info.jsonObjToJavaBean(response);
                if (updateListener != null) {
                    updateListener.checkUpdateInfo(info.getModel());
                }
            }

            @Override
            public void onErrorResponse(String error) {

            }
        });
    }
}
