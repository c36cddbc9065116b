// Plain stand-in for AppLovin MAX (com.applovin.sdk.AppLovinSdkUtils): only the members this project
// calls; small working helpers over the context's display metrics and configuration.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {

    /** dp to pixels with the context's display density, rounded. */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** True when the smallest screen width is at least 600 dp. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
