// Plain stand-in for the AdFly SDK (com.adfly.sdk.core.g_2, obfuscated name kept): only the members
// this project calls; no network. s(..) initializes and calls k_2.a() later on the main looper.
package com.adfly.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class g_2 {
    /** Set by tests only: while true, every InteractiveAdView load started fails (the view hides). */
    public static boolean failNextLoads;

    private static j_2 config;

    public static void s(Context context, j_2 sdkConfig, k_2 callback) {
        config = sdkConfig;
        new Handler(Looper.getMainLooper()).post(callback::a);
    }
}
