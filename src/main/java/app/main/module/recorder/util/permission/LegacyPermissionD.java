/*
 * Checks and requests the overlay permission on Oppo ROMs. Granted means app-op mode 0; the
 * request opens the safe center's floating-window list, or this app's details page if that can't
 * start.
 */
package app.main.module.recorder.util.permission;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on Oppo ROMs before Android M.
 */
public class LegacyPermissionD {

    public static boolean hasPermission(Context context) {
        return CompatibilityChecker.checkPermissionState(context) == 0;
    }

    public static void requestPermission(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity");
        CompatibilityChecker.open(context, intent);
    }
}
