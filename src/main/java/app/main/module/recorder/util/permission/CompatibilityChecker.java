package app.main.module.recorder.util.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.util.Locale;

/**
 * Tells the ROMs apart that need their own overlay-permission screen (A Huawei, B Meizu, C MIUI,
 * D Oppo, E 360) and whether the microphone must be probed because the permission state can't be
 * trusted.
 */
public class CompatibilityChecker {

    public static boolean isVivo() {
        return is("vivo");
    }

    public static boolean isDeviceA() {
        return is("huawei");
    }

    public static boolean isDeviceB() {
        return is("meizu") || Build.DISPLAY.toLowerCase(Locale.ROOT).contains("flyme");
    }

    public static boolean isDeviceC() {
        return is("xiaomi");
    }

    public static boolean isDeviceD() {
        return is("oppo");
    }

    public static boolean isDeviceE() {
        return is("qiku") || is("360");
    }

    /**
     * Before M the grant is fixed at install, and vivo/Oppo ROMs block the mic on their own.
     */
    public static boolean requiresAudioCheck() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isVivo() || isDeviceD();
    }

    /**
     * The app-op mode of the overlay permission: 0 (MODE_ALLOWED) when granted.
     */
    public static int checkPermissionState(Context context) {
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            return ops.checkOpNoThrow("android:system_alert_window", Process.myUid(), context.getPackageName());
        } catch (Throwable e) {
            return AppOpsManager.MODE_ERRORED;
        }
    }

    /**
     * Opens a vendor permission screen; where the ROM lacks it, this app's details page.
     */
    static void open(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private static boolean is(String brand) {
        return Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains(brand);
    }
}
