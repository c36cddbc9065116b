// Plain stand-in for the Ofm mediation SDK (com.ofm.core.api.OfmSDKInitListener): only the members
// this project calls.
package com.ofm.core.api;

public interface OfmSDKInitListener {
    void onInitSuccess();

    void onInitFail(String errorMsg);
}
