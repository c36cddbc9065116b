// Plain stand-in for the Ofm mediation SDK (com.ofm.nativead.api.OfmNativeAdRender): only the
// members this project calls. A render builds and fills the ad's view and names its parts.
package com.ofm.nativead.api;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class OfmNativeAdRender {
    int parentViewId;
    int titleViewId;
    int descriptionViewId;
    int callToActionViewId;
    int sourceViewId;
    int mainImageViewId;
    List<View> clickViews = new ArrayList<>();

    public OfmNativeAdRender() {
    }

    public abstract View createView(Context context);

    public abstract void renderAdView(View view, OfmFeedInfo feedInfo);

    protected void setParentViewId(int layoutId) {
        parentViewId = layoutId;
    }

    protected void setTitleViewId(int id) {
        titleViewId = id;
    }

    protected void setDescriptionViewId(int id) {
        descriptionViewId = id;
    }

    protected void setCalltoActionViewId(int id) {
        callToActionViewId = id;
    }

    protected void setSourceViewId(int id) {
        sourceViewId = id;
    }

    protected void setMainImageViewId(int id) {
        mainImageViewId = id;
    }

    /** The views that answer clicks on the ad. */
    protected void setClickViews(List<View> views) {
        clickViews = views;
    }
}
