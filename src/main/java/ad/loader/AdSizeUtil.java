package ad.loader;

import android.view.ViewGroup;

/**
 * Layout size of the OkSpin icon view: the view's own size.
 */
public class AdSizeUtil {

    public static int getAdWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public static int getAdHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
