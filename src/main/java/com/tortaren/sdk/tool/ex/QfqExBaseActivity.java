package com.tortaren.sdk.tool.ex;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Base activity of the ex screens, with window helpers for a full-screen look.
 */
public class QfqExBaseActivity extends Activity {

    /**
     * Hides the status bar of this activity's window.
     */
    public void hideStatusBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Lets the activity's window cover the whole screen, navigation bar hidden.
     */
    public void fullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
