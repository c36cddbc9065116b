/*
 * Stores ints and reads ints and strings in one app-private preferences file, which is looked up
 * again on every call.
 */
package ad.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept across restarts in the SharedPreferences file "qfq_sp".
 */
public class SpUtil {

    public static final String FILE_NAME = "qfq_sp";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putInt(Context context, String key, int value) {
        // apply writes to disk in the background, but a getInt in the same process already sees
        // the new value.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }
}
