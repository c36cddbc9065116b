// Plain stand-in for the Ofm mediation SDK (com.ofm.core.api.OfmSDK): only the members this project
// calls; no network. It also holds the two test settings shared by every Ofm ad format.
package com.ofm.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OfmSDK {
    /** Set by tests only: while true, every Ofm load (banner, native, interstitial, rewarded, splash) started fails. */
    public static boolean failNextLoads;
    /** Set by tests only: while true, every interstitial or rewarded show started fails with its show error. */
    public static boolean failNextShows;

    private static String appId;

    public static void setLogDebug(boolean debug) {
    }

    public static void setPersonalizedAdState(int state) {
    }

    /** Keeps the app id and answers onInitSuccess later on the main looper. */
    public static void initSDK(Context context, String appId, String appKey, String channel,
                               OfmSDKInitListener listener) {
        OfmSDK.appId = appId;
        new Handler(Looper.getMainLooper()).post(listener::onInitSuccess);
    }

    /** A short JSON description of the stand-in mediation set-up, for logs. */
    public static String getCurrentMediationConfig() {
        return "{\"appId\":\"" + appId + "\",\"mediation\":\"stand-in\"}";
    }
}
