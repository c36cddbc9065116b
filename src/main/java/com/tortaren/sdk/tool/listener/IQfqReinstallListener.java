package com.tortaren.sdk.tool.listener;

/**
 * Result of an APK install request.
 */
public interface IQfqReinstallListener {

    /**
     * @param status 1 when the user installed the app
     */
    void userInstall(int status);
}
