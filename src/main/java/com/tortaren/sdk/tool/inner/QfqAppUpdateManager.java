package com.tortaren.sdk.tool.inner;

/**
 * Asks the backend for app update information.
 */
public interface QfqAppUpdateManager {

    /**
     * 检查应用更新
     * @param updateListener 更新信息回调
     */
    void checkAppUpdateInfo(IQfqAppUpdateListener updateListener);
}
