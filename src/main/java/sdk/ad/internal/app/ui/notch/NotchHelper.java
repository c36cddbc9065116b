package sdk.ad.internal.app.ui.notch;

import android.content.res.Resources;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

/**
 * Display-cutout (notch) and status-bar sizes of a window, in px. The cutout is known only once
 * the window's views are attached; before that there is none.
 */
public class NotchHelper {

    private static final NotchHelper INSTANCE = new NotchHelper();

    public static NotchHelper getInstance() {
        return INSTANCE;
    }

    private DisplayCutout cutout(Window window) {
        View decor = window.getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    /**
     * Height the cutout takes at the top, 0 without one.
     */
    public int getNotchHeight(Window window) {
        DisplayCutout cutout = cutout(window);
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    public boolean hasNotch(Window window) {
        DisplayCutout cutout = cutout(window);
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    /**
     * The system's status_bar_height dimension, 0 when it is not defined.
     */
    public int getStatusBarHeight(Window window) {
        Resources resources = window.getContext().getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
