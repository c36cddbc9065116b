// Plain stand-in for the Ofm mediation SDK (com.ofm.nativead.api.OfmNative): only the members this
// project calls; no network. A load answers later on the main looper with onNativeLoaded (or
// onNativeFailed while OfmSDK.failNextLoads is set). A listener that is also an
// OfmNativeEventListener gets the ad's events.
package com.ofm.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ofm.core.api.OfmAdError;
import com.ofm.core.api.OfmSDK;
import com.ofm.core.api.adinfo.AdInfo;

import java.util.Map;

public class OfmNative {
    private final String placementId;
    private OfmNativeLoadListener listener;

    public OfmNative(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Marks the entry into an ad scenario; nothing to record here. */
    public static void entryAdScenario(String placementId) {
    }

    public void setAdListener(OfmNativeLoadListener listener) {
        this.listener = listener;
    }

    /** Size keys "key_width"/"key_height"; the rendered view takes the caller's layout params. */
    public void setConfigMap(Map<String, Object> configMap) {
    }

    /** The argument is not used here; the project passes null. */
    public void load(Object extra) {
        boolean fail = OfmSDK.failNextLoads;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                listener.onNativeFailed(new OfmAdError("4001", "no fill", "", "stand-in load failure"));
                return;
            }
            AdInfo info = new AdInfo(placementId);
            OfmNativeEventListener events = listener instanceof OfmNativeEventListener
                    ? (OfmNativeEventListener) listener : null;
            listener.onNativeLoaded(new OfmNativeAd(info, events), info);
        });
    }
}
