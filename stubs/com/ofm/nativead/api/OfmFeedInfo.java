// Plain stand-in for the Ofm mediation SDK (com.ofm.nativead.api.OfmFeedInfo): only the members
// this project calls; fixed sample content for one native ad (image URLs are only names here).
package com.ofm.nativead.api;

import android.view.View;

public class OfmFeedInfo {
    private final String placementId;

    OfmFeedInfo(String placementId) {
        this.placementId = placementId;
    }

    public String getTitle() {
        return "Sample native ad";
    }

    public String getDescriptionText() {
        return "Native ad for placement " + placementId;
    }

    public String getCallToActionText() {
        return "Install";
    }

    public String getAdFrom() {
        return "Pangle";
    }

    public String getIconImageUrl() {
        return "https://cdn.example.com/ofm/icon.png";
    }

    public String getMainImageUrl() {
        return "https://cdn.example.com/ofm/main.jpg";
    }

    public String getAdChoiceIconUrl() {
        return "https://cdn.example.com/ofm/adchoice.png";
    }

    /** A self-rendered ad: no network icon view. */
    public View getAdIconView() {
        return null;
    }

    /** A self-rendered ad: no media view, so the caller shows the main image. */
    public View getAdMediaView(Object... args) {
        return null;
    }

    public boolean isNativeExpress() {
        return false;
    }
}
