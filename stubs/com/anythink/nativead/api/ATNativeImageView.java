// Plain stand-in for the AnyThink native SDK (com.anythink.nativead.api.ATNativeImageView): only the
// members this project calls. An ImageView that keeps the URL it is given; it downloads nothing.
// The (Context, AttributeSet) constructor lets a layout inflate it.
package com.anythink.nativead.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ATNativeImageView extends ImageView {
    private String imageUrl;

    public ATNativeImageView(Context context) {
        super(context);
    }

    public ATNativeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(String url) {
        imageUrl = url;
    }
}
