package app.ui;

import android.os.SystemClock;

/** Drops repeated clicks: a click within 500 ms of the last one (on the same view, where an id is given) is fast. */
public final class ClickUtils {
    private static final long INTERVAL_MS = 500;
    private static long lastClickTime;
    private static int lastClickId;

    private ClickUtils() {
    }

    public static boolean isFastClick() {
        return isFastClick(0);
    }

    public static synchronized boolean isFastClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = viewId == lastClickId && lastClickTime != 0 && now - lastClickTime < INTERVAL_MS;
        lastClickTime = now;
        lastClickId = viewId;
        return fast;
    }

    public static boolean isValidClick(int viewId) {
        return !isFastClick(viewId);
    }

    public static boolean isClickAllowed(int viewId) {
        return !isFastClick(viewId);
    }
}
