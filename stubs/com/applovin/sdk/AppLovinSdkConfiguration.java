// Plain stand-in for AppLovin MAX (com.applovin.sdk.AppLovinSdkConfiguration): only the members this
// project calls (none; it is only handed to onSdkInitialized); used so the project's code can run here.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
