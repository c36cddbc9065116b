// Plain stand-in for Google Play services' advertising id
// (com.google.android.gms.ads.identifier.AdvertisingIdClient), a device service that can't be had
// here: the device has one id, made on the first ask and kept for every later one. Only the
// members this project calls.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final String DEVICE_ID = UUID.randomUUID().toString();

    /** Blocks in the real service, so callers ask off the main thread. */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        return new Info(DEVICE_ID);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
