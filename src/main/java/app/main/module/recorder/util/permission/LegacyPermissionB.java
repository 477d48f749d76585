/*
 * Checks and requests the overlay permission on Meizu ROMs. Granted means app-op mode 0; the
 * request opens the security app's per-app screen, naming this package in the "packageName" extra,
 * or else this app's details page.
 */
package app.main.module.recorder.util.permission;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on Meizu (Flyme) ROMs, also on M and later.
 */
public class LegacyPermissionB {

    public static boolean hasPermission(Context context) {
        return CompatibilityChecker.checkPermissionState(context) == 0;
    }

    public static void requestPermission(Context context) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setClassName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity");
        intent.putExtra("packageName", context.getPackageName());
        CompatibilityChecker.open(context, intent);
    }
}
