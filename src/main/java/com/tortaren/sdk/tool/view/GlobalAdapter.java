/*
 * show adds a new loading view to the activity's android.R.id.content and tags it, and hide finds
 * the view by that tag and removes it, so no reference needs to be kept between the two calls.
 * Subclasses change only the view itself by overriding createLoadingView.
 */
package com.tortaren.sdk.tool.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import ui.AdViewRegistry;

/**
 * Ad-loading view: an indeterminate ProgressBar centred over the activity's content.
 */
public class GlobalAdapter implements AdViewRegistry.Adapter {

    private static final String TAG = "qfq_ad_loading";

    @Override
    public void show(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View view = createLoadingView(activity);
        view.setTag(TAG);
        // Layout params with Gravity.CENTER centre the wrap-content view inside the content frame.
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void hide(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // findViewWithTag returns one match, so two show calls add two views and one hide removes
        // only one of them.
        View view = content.findViewWithTag(TAG);
        // Calling hide when nothing is shown does nothing.
        if (view != null) {
            content.removeView(view);
        }
    }

    protected View createLoadingView(Activity activity) {
        ProgressBar bar = new ProgressBar(activity);
        bar.setIndeterminate(true);
        return bar;
    }
}
