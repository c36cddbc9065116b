// Plain stand-in for SafeDK (com.safedk.android.internal.DexBridge): only the members this project
// calls; the hook before the application's onCreate does nothing here.
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {

    public static void appClassOnCreateBefore(Context context) {
    }
}
