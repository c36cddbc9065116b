package sdk.ad.internal.app.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App version helpers.
 */
public class VersionUtil {

    /**
     * The app's versionName, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
