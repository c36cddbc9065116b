package com.tortaren.sdk.tool.inner;

import com.tortaren.sdk.tool.QfqAdSdk;

/**
 * Static access to the inner API for the classes of this package.
 */
public final class QfqSdkInnerApi {

    private QfqSdkInnerApi() {}

    /**
     * The same instance as QfqAdSdk.qfqInnerApiManager().
     */
    public static QfqInnerApiManager getApiManager() {
        return QfqAdSdk.qfqInnerApiManager();
    }
}
