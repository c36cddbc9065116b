package app.notify;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Brings this app back to the foreground.
 */
public class NotificationHelper {

    public interface Callback {
        void onFinished();
    }

    /**
     * Starts this package's launch intent so its task comes to the front; without one, moves the
     * app's first task to the front. Then calls callback.onFinished().
     */
    public static void goBackToApp(Context context, Callback callback) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        } else {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
            if (!tasks.isEmpty()) {
                tasks.get(0).moveToFront();
            }
        }
        callback.onFinished();
    }
}
