/*
 * Checks runtime permissions against the application context; anyDenied stops at the first denied
 * permission and returns false for an empty list.
 */
package app.util.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionChecker {

    public final Context context;

    public PermissionChecker(Context context) {
        // Keeps the application context rather than the one passed in.
        this.context = context.getApplicationContext();
    }

    public boolean anyDenied(String... permissions) {
        for (String permission : permissions) {
            if (isPermissionDenied(permission)) {
                return true;
            }
        }
        return false;
    }

    public final boolean isPermissionDenied(String permission) {
        // Only PERMISSION_DENIED counts as denied.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }
}
