// Plain stand-in for Sensors Analytics' SensorsDataDynamicSuperProperties: the one callback this
// project implements; used so the project's code can run here.
package com.sensorsdata.analytics.android.sdk;

import org.json.JSONObject;

public interface SensorsDataDynamicSuperProperties {
    /** Asked for each tracked event; null adds nothing. */
    JSONObject getDynamicSuperProperties();
}
