// Plain stand-in for the AdFly SDK (com.adfly.sdk.interactive.InteractiveAdView): only the members
// this project calls; no network. A plain View for the interactive widget of one placement.
package com.adfly.sdk.interactive;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.adfly.sdk.core.g_2;

public class InteractiveAdView extends View {
    private String placementId;

    public InteractiveAdView(Context context) {
        super(context);
    }

    /**
     * Obfuscated name kept: loads the widget for the placement. The view stays visible on success;
     * while g_2.failNextLoads is set it hides itself later on the main looper.
     */
    public void g(boolean flag, String placementId) {
        this.placementId = placementId;
        if (g_2.failNextLoads) {
            new Handler(Looper.getMainLooper()).post(() -> setVisibility(View.GONE));
        }
    }
}
