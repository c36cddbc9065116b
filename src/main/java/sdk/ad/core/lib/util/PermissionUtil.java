package sdk.ad.core.lib.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Permission checks.
 */
public class PermissionUtil {

    /**
     * The "ot" flag of the config request. Nothing in the code says what it checks, and nothing
     * here turns it on, so it is sent as 0.
     */
    public static boolean isOtEnabled() {
        return false;
    }

    /**
     * Whether READ_PHONE_STATE is granted.
     */
    public static boolean hasPhoneStatePermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }
}
