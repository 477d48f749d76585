/*
 * Reads the app's version name and code from the PackageManager, and device facts from Build and
 * Process. A package that can't be found gives null package info, which the version getters turn
 * into "" and 0.
 */
package app.track.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

/** Version and device facts for the tracking properties, read from the PackageManager and Build. */
public final class SystemInfoUtils {
    private SystemInfoUtils() {
    }

    /**
     * Flags 0 asks for no extra data; NameNotFoundException becomes null.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean is32Bit() {
        // True when the current process is not running as 64-bit.
        return !Process.is64Bit();
    }
}
