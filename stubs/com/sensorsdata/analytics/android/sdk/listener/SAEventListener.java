// Plain stand-in for Sensors Analytics' SAEventListener: exactly the five callbacks this project
// implements; used so the project's code can run here.
package com.sensorsdata.analytics.android.sdk.listener;

import org.json.JSONObject;

public interface SAEventListener {
    void trackEvent(JSONObject eventJson);

    void login();

    void logout();

    void identify();

    void resetAnonymousId();
}
