/*
 * Three Android helpers that share only a Context argument: a scan of the running-service list for
 * a class name, a start call that picks the method the API level needs, and a lookup of the system
 * status bar height.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;

/** Service helpers: is one running, start one safely, and the status bar height. */
public final class ServiceUtils {
    private ServiceUtils() {
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android O, getRunningServices reports only this app's own services, so only those
        // can match. MAX_VALUE lifts the cap on the number of results.
        List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // Compares against the fully qualified class name, so a simple name never matches.
                if (info.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** startForegroundService on O and later; a refused start is logged, not thrown. */
    public static void startServiceSafely(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A service started this way must call startForeground soon after starting, or the
                // system stops it with an error.
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's own dimen by name. An id of 0 means it was not found, and the
        // method then returns 0 pixels.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
