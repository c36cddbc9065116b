// Plain stand-in for Google Mobile Ads (com.google.android.gms.internal.ads.zzbvd, an obfuscated
// internal class): only the members this project calls; a shared instance that keeps the AdMob key
// registered by AdSdkManager.initAdMob.
package com.google.android.gms.internal.ads;

import android.content.Context;

public class zzbvd {
    private static zzbvd instance;

    private String appKey;

    /** The one shared instance. */
    public static zzbvd zza() {
        if (instance == null) {
            instance = new zzbvd();
        }
        return instance;
    }

    /** Registers the AdMob key; the stand-in only keeps it. */
    public void zzb(Context context, String appKey) {
        this.appKey = appKey;
    }
}
