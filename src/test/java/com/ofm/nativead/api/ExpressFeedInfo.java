package com.ofm.nativead.api;

import android.view.View;

/** An express (template) feed ad: its media view is the whole ad. */
public class ExpressFeedInfo extends OfmFeedInfo {
    private final View template;

    public ExpressFeedInfo(View template) {
        super("topon_feed_unit_02");
        this.template = template;
    }

    @Override
    public View getAdMediaView(Object... args) {
        return template;
    }

    @Override
    public boolean isNativeExpress() {
        return true;
    }
}
