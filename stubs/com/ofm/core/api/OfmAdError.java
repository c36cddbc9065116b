// Plain stand-in for the Ofm mediation SDK (com.ofm.core.api.OfmAdError): only the members this
// project calls; the error given to load-failed and show-failed callbacks.
package com.ofm.core.api;

public class OfmAdError {
    private final String errorCode;
    private final String errorMsg;
    private final String platformErrorCode;
    private final String platformErrorMsg;

    public OfmAdError(String errorCode, String errorMsg, String platformErrorCode, String platformErrorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.platformErrorCode = platformErrorCode;
        this.platformErrorMsg = platformErrorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getPlatformErrorCode() {
        return platformErrorCode;
    }

    public String getPlatformErrorMsg() {
        return platformErrorMsg;
    }
}
