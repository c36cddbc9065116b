// Plain stand-in for Adjust's AdjustConfig: only the members this project calls; used so the
// project's code can run here. Settings are accepted and not used (offline, nothing to attribute).
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {

    public AdjustConfig(Context context, String appToken, String environment) {
    }

    public void setLogLevel(LogLevel logLevel) {
    }

    public void setNeedsCost(boolean needsCost) {
    }

    /** Offline no attribution arrives, so the listener is never called. */
    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
    }
}
