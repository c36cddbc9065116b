// Plain stand-in for AppLovin MAX (com.applovin.sdk.AppLovinSdkSettings, returned by
// AppLovinSdk.getSettings()): only the members this project calls; the setting is only kept.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean creativeDebuggerEnabled;

    public void setCreativeDebuggerEnabled(boolean enabled) {
        this.creativeDebuggerEnabled = enabled;
    }
}
