// Plain stand-in for AppLovin MAX (com.applovin.mediation.nativeAds.MaxNativeAdView): only the
// members this project uses; an empty FrameLayout made by MaxNativeAdLoader for each loaded ad.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {

    public MaxNativeAdView(Context context) {
        super(context);
    }
}
