/*
 * Static lookups of an installed app's version and label through the PackageManager; both version
 * reads throw NameNotFoundException when the package is not found.
 */
package app.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** The installed app's version and label, read from the PackageManager. */
public final class AppInfo {
    private AppInfo() {
    }

    /**
     * Any package name is accepted, not only this app's own.
     */
    public static int getVersionCode(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
        return info.versionCode;
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static String getAppLabel(Context context) {
        // loadLabel returns a CharSequence, and String.valueOf turns it into a plain string.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
