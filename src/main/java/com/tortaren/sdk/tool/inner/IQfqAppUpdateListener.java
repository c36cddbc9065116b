package com.tortaren.sdk.tool.inner;

import com.tortaren.sdk.tool.inner.entities.QfqAppUpdateInfo;

/**
 * Receives the update model of the "appupdate" response.
 */
public interface IQfqAppUpdateListener {

    /**
     * @param model 更新信息, null when the response has no model
     */
    void checkUpdateInfo(QfqAppUpdateInfo.AppUpdateModel model);
}
