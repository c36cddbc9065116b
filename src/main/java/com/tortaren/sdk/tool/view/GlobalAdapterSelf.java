/*
 * Replaces the progress bar with a TextView that shows the template's loading text, in white on
 * translucent black, with padding given in pixels.
 */
package com.tortaren.sdk.tool.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.init.AdSdkManager;

/**
 * Ad-loading view with the template's own loading text (template adLoadingSelf).
 */
public class GlobalAdapterSelf extends GlobalAdapter {

    @Override
    protected View createLoadingView(Activity activity) {
        TextView text = new TextView(activity);
        // Reads the ad config on each show, so its model and template must both be loaded by then.
        text.setText(AdSdkManager.getInstance().getAdConfigModel().getTemplate().getAdLoadingSelf());
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xCC000000);
        text.setPadding(32, 24, 32, 24);
        return text;
    }
}
