/*
 * Filters a permission list down to those the context does not hold now, keeping their input
 * order.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /** The permissions among these that are not granted. */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // Anything other than PERMISSION_GRANTED counts as missing.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // An empty array, not null, comes back when every permission is granted or the input is
        // empty.
        return denied.toArray(new String[0]);
    }
}
