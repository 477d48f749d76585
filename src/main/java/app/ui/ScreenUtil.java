/*
 * Static display helpers. Sizes come either from the resource DisplayMetrics or from the display's
 * real size. dp and sp conversions round to the nearest pixel. The window setters change system UI
 * visibility flags and window flags for the status bar, full screen, the navigation bar and
 * orientation.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtil {
    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        return getScreenSize(context)[1];
    }

    // Real display height, including system decorations
    public static int getRealHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Returns 0 when the window service is unavailable.
        if (wm == null) return 0;
        Display display = wm.getDefaultDisplay();
        Point realSize = new Point();
        // getRealSize includes areas such as the navigation bar that getScreenSize may exclude.
        display.getRealSize(realSize);
        return realSize.y;
    }

    /**
     * 获取屏幕大小
     *
     * @return [0]: width, [1]: height
     */
    public static int[] getScreenSize(Context context) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Resource metrics follow the current orientation, so width and height swap on rotation;
        // isLandscape depends on this.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        return getScreenSize(context)[0];
    }

    public static boolean isLandscape(Context context) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels > dm.heightPixels;
    }

    /**
     * dp转px
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5, which is 28.
        return (int) (dp * density + 0.5f);
    }

    /**
     * float sp转px
     */
    public static int spToPx(Context context, float sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font scale, so the same sp value can give more pixels
        // than dp.
        return (int) (sp * scaledDensity + 0.5f);
    }


    /**
     * dp转px
     */
    public static int dpToPx(Context context, int dp) {
        // Chosen for int arguments, such as the 200 passed by CustomToast.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5);
    }

    /**
     * 顶部dark icon风格
     */
    public static void setLightStatusBar(Activity activity, boolean dark) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // Layout-stable and layout-fullscreen are always added, so content extends under the now
        // transparent status bar.
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int oldVis = decor.getSystemUiVisibility();
        // Other visibility flags already set on the decor view are kept.
        int newVis = oldVis | flag;
        // The light-status-bar flag exists only from API 23; below that only the layout flags
        // change. Passing true for dark gives dark status bar icons.
        if (Build.VERSION.SDK_INT >= 23) {
            if (dark) {
                newVis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                newVis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decor.setSystemUiVisibility(newVis);
    }

    /**
     * 全屏显示。
     */
    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setNavigationBarLight(Window window) {
        setNavigationBarStyle(window, Color.TRANSPARENT, true);
    }

    public static void clearNavigationBarLight(Window window) {
        setNavigationBarStyle(window, Color.TRANSPARENT , false);
    }

    // Lays content out behind the system bars and hides the navigation bar background;
    // light additionally sets SYSTEM_UI_FLAG_FULLSCREEN.
    public static void setNavigationBarStyle(Window window, int color, boolean light) {
        int systemUi;
        if (light) {
            systemUi = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            systemUi = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        // The translucent flags are cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added,
        // because setNavigationBarColor has no effect otherwise.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.getDecorView().setSystemUiVisibility(systemUi);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(color);
        // Posted because the navigation bar background view exists only after the decor view is
        // laid out; making it fully transparent hides it.
        window.getDecorView().post(() -> {
            View navigationBarBackground = window.getDecorView().findViewById(android.R.id.navigationBarBackground);
            if (navigationBarBackground != null) {
                navigationBarBackground.setAlpha(0);
            }
        });
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public static void setLandscape(Activity activity, boolean landscape) {
        if (landscape) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
