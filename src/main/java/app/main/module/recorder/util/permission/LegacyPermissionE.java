/*
 * Checks and requests the overlay permission on 360 ROMs. Granted means app-op mode 0; the request
 * opens the settings app's overlay screen by class name, or this app's details page if that can't
 * start.
 */
package app.main.module.recorder.util.permission;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on 360 ROMs before Android M.
 */
public class LegacyPermissionE {

    public static boolean hasPermission(Context context) {
        return CompatibilityChecker.checkPermissionState(context) == 0;
    }

    public static void requestPermission(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.Settings$OverlaySettingsActivity");
        CompatibilityChecker.open(context, intent);
    }
}
