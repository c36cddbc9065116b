// Plain stand-in for SafeDK (com.safedk.android.utils.Logger): only the members this project calls;
// writes the message to the Android log under the tag "SafeDK".
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
