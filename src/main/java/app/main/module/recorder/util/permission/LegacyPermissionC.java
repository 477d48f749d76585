/*
 * Checks and requests the overlay permission on MIUI. Granted means app-op mode 0; the request
 * fires the permission editor action with this package in "extra_pkgname", or else opens this
 * app's details page.
 */
package app.main.module.recorder.util.permission;

import android.content.Context;
import android.content.Intent;

/**
 * Overlay permission on MIUI ROMs before Android M.
 */
public class LegacyPermissionC {

    public static boolean hasPermission(Context context) {
        return CompatibilityChecker.checkPermissionState(context) == 0;
    }

    public static void requestPermission(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        CompatibilityChecker.open(context, intent);
    }
}
