package com.tortaren.sdk.tool;

/**
 * Initialisation result: success once the ad config was fetched and applied.
 */
public interface QfqInitializeCallback {

    void onQfqInitSucceed();

    void onQfqInitFailed(String msg);
}
