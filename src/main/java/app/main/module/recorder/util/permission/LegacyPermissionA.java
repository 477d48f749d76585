/*
 * Checks and requests the overlay permission on Huawei ROMs. Granted means the app-op mode is 0;
 * the request opens the system manager's add-view screen, or this app's details page if that can't
 * start.
 */
package app.main.module.recorder.util.permission;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on Huawei ROMs before Android M.
 */
public class LegacyPermissionA {

    public static boolean hasPermission(Context context) {
        return CompatibilityChecker.checkPermissionState(context) == 0;
    }

    public static void requestPermission(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
        CompatibilityChecker.open(context, intent);
    }
}
