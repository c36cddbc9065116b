package app.notify;

import android.content.Context;
import android.content.Intent;

import com.tortaren.sdk.tool.ex.QfqExBackActivity;

/**
 * Opens the "back to app" prompts.
 */
public class NotificationLauncher {

    /**
     * Type 1 opens QfqExBackActivity in a new task; other types do nothing.
     */
    public static void showNotification(Context context, int type) {
        if (type == 1) {
            Intent intent = new Intent(context, QfqExBackActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
