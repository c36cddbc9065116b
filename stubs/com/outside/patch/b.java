// Plain stand-in for the com.outside.patch install-referrer lookup (obfuscated name `b`, reached
// only by reflection from QfqGPInstallUtils): only the members this project calls; used so the
// project's code can run here. Offline there is no referrer: the callback gets an empty JSONObject
// later on the main looper.
package com.outside.patch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class b {

    /** Callback with the install-referrer data. */
    public interface a {
        void onConversionData(JSONObject data);
    }

    public static void startConnection(Context context, a listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConversionData(new JSONObject()));
    }
}
