/*
 * Checks and requests the draw-over-other-apps permission, choosing a route by device maker and
 * Android version. Vivo devices are handled first on every version and sent to the vivo permission
 * manager. Below Android M, device checks pick one of the Legacy helpers; otherwise the standard
 * overlay settings screen and Settings.canDrawOverlays are used, both reached by reflection.
 * requestPermission and hasPermission test devices in the same order, so a request and its check
 * go through the same helper.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import app.main.module.recorder.util.permission.CompatibilityChecker;
import app.main.module.recorder.util.permission.LegacyPermissionA;
import app.main.module.recorder.util.permission.LegacyPermissionB;
import app.main.module.recorder.util.permission.LegacyPermissionC;
import app.main.module.recorder.util.permission.LegacyPermissionD;
import app.main.module.recorder.util.permission.LegacyPermissionE;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class OverlayPermission {

    /**
     * Log tag used by hasOverlayPermission.
     */
    public static final String TAG = "k";

    /**
     * 需要设置覆盖
     */
    public static void requestOverlayPermission(Context context) {
        // Delegates to the E helper; requestPermission takes this route for isDeviceE below M.
        LegacyPermissionE.requestPermission(context);
    }

    /**
     * 请求悬浮窗权限
     */
    public static void requestPermission(Context context) {
        if (CompatibilityChecker.isVivo()) {
            openVivoPermissionManager(context);
            return;
        }
        // Below M the first matching device check wins, and if none matches no request is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (CompatibilityChecker.isDeviceC()) {
                requestLegacyPermissionC(context);
            } else if (CompatibilityChecker.isDeviceB()) {
                requestLegacyPermissionB(context);
            } else if (CompatibilityChecker.isDeviceA()) {
                requestLegacyPermissionA(context);
            } else if (CompatibilityChecker.isDeviceE()) {
                requestOverlayPermission(context);
            } else if (CompatibilityChecker.isDeviceD()) {
                requestLegacyPermissionD(context);
            }
        } else {
            // On M and later the device checks above are skipped, but
            // requestOverlayPermissionCompat still sends isDeviceB to its own helper.
            requestOverlayPermissionCompat(context);
        }
    }

    /**
     * 是否已有悬浮窗权限
     */
    public static boolean hasPermission(Context context) {
        if (CompatibilityChecker.isVivo()) {
            // Reports granted only when the vivo state value is 0.
            return CompatibilityChecker.checkPermissionState(context) == 0;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (CompatibilityChecker.isDeviceC()) {
                return hasLegacyPermissionC(context);
            }
            if (CompatibilityChecker.isDeviceB()) {
                return hasLegacyPermissionB(context);
            }
            if (CompatibilityChecker.isDeviceA()) {
                return hasLegacyPermissionA(context);
            }
            if (CompatibilityChecker.isDeviceE()) {
                return hasLegacyPermissionE(context);
            }
            if (CompatibilityChecker.isDeviceD()) {
                return hasLegacyPermissionD(context);
            }
        }
        // Reached on M and later, and also below M when no device check matched.
        return hasOverlayPermission(context);
    }

    public static void requestOverlayPermissionCompat(Context context) {
        // The B check comes before the version check; on any other device below M nothing happens.
        if (CompatibilityChecker.isDeviceB()) {
            requestLegacyPermissionB(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                openOverlaySettings(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void openOverlaySettings(Context context) throws IllegalAccessException, NoSuchFieldException {
        // The action constant is looked up by reflection, so if the field is missing,
        // NoSuchFieldException goes to the caller.
        Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
        Intent intent = new Intent(field.get(null).toString());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package URI opens the settings page for this app in particular.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    public static boolean hasOverlayPermission(Context context) {
        if (CompatibilityChecker.isDeviceB()) {
            return hasLegacyPermissionB(context);
        } else {
            // Defaults to true, so below M, or when the reflective call fails, the permission is
            // reported as granted.
            Boolean result = Boolean.valueOf(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Class[] types = new Class[]{Context.class};
                    Method method = Settings.class.getDeclaredMethod("canDrawOverlays", types);
                    result = (Boolean) method.invoke(null, context);
                } catch (Exception exception) {
                    Log.e(TAG, Log.getStackTraceString(exception));
                }
            }
            return result.booleanValue();
        }
    }

    public static boolean hasLegacyPermissionA(Context context) {
        return LegacyPermissionA.hasPermission(context);
    }

    public static void requestLegacyPermissionA(Context context) {
        LegacyPermissionA.requestPermission(context);
    }

    public static boolean hasLegacyPermissionB(Context context) {
        return LegacyPermissionB.hasPermission(context);
    }

    public static void requestLegacyPermissionB(Context context) {
        LegacyPermissionB.requestPermission(context);
    }


    public static boolean hasLegacyPermissionC(Context context) {
        return LegacyPermissionC.hasPermission(context);
    }

    public static void requestLegacyPermissionC(Context context) {
        LegacyPermissionC.requestPermission(context);
    }

    public static void requestLegacyPermissionD(Context context) {
        LegacyPermissionD.requestPermission(context);
    }

    public static boolean hasLegacyPermissionD(Context context) {
        return LegacyPermissionD.hasPermission(context);
    }

    public static boolean hasLegacyPermissionE(Context context) {
        return LegacyPermissionE.hasPermission(context);
    }

    public static void openVivoPermissionManager(Context context) {
        try {
            // Y85 models other than Y85A, and the vivo Y53L, get the tab activity with tabId "1";
            // all other models get the soft permission detail screen.
            if ((Build.MODEL.contains("Y85") && !Build.MODEL.contains("Y85A")) || Build.MODEL.contains("vivo Y53L")) {
                Intent intent = new Intent();
                intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity");
                intent.putExtra("packagename", context.getPackageName());
                intent.putExtra("tabId", "1");
                context.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                intent.setAction("secure.intent.action.softPermissionDetail");
                intent.putExtra("packagename", context.getPackageName());
                context.startActivity(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    openOverlaySettings(context);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }


}
