// Plain stand-in for AppLovin MAX (com.applovin.impl.sdk.utils.e_2, an obfuscated internal class):
// only the members this project reaches; the app's meta-data holder. AdSdkManager writes the
// meta-data bundle with the MAX SDK key into field "c" by reflection.
package com.applovin.impl.sdk.utils;

import android.content.Context;
import android.os.Bundle;

public class e_2 {
    private static e_2 instance;

    /** The app meta-data bundle, written by reflection. */
    private Bundle c;

    /** The one shared instance. */
    public static e_2 a(Context context) {
        if (instance == null) {
            instance = new e_2();
        }
        return instance;
    }
}
