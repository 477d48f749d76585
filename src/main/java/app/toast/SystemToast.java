/*
 * Static helpers that show platform toasts through the application context and do nothing when the
 * context is null. Only showReplacing stores its toast in current, so cancelCurrent and a later
 * showReplacing cancel just that toast; toasts from the other show methods are not tracked.
 */
package app.toast;

import android.content.Context;
import android.widget.Toast;

public class SystemToast {
    public static Toast current;

    /**
     * Cancels current showing toast
     */
    public static void cancelCurrent(Context context) {
        if (current != null) {
            current.cancel();
        }
    }

    public static void showShort(Context context, int resId) {
        showResWithDuration(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, int resId) {
        showResWithDuration(context, resId, Toast.LENGTH_LONG);
    }

    public static void showText(Context context, String str) {
        showTextWithDuration(context, str, Toast.LENGTH_SHORT);
    }

    public static void showResWithDuration(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), resId, duration).show();
    }

    public static void showTextWithDuration(Context context, String str, int duration) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), str, duration).show();
    }

    public static void showReplacing(Context context, int resId) {
        if (context == null) {
            return;
        }
        // Cancels the previous replacing toast first, so a rapid series of calls shows only the
        // newest message.
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        current.show();
    }
}
