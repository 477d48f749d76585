package com.cydalin.screen.recorder.service;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import app.notify.DockEdge;
import app.notify.ValueListener;
import app.util.ServiceUtils;

/**
 * Base of the overlay controllers. It is never attached itself: it holds the window manager, the
 * screen size and the dock position of the windows its subclass adds.
 */
public class BaseFloatView extends View {
    public WindowManager.LayoutParams layoutParams;
    public WindowManager windowManager;
    public int screenWidth;
    public int screenHeight;
    public int statusBarHeight;
    /**
     * Position along the docked edge as a fraction of the screen size.
     */
    public float dockRatio = 0.5f;
    public DockEdge dockSide = DockEdge.RIGHT;
    public ValueListener floatControlCallback;

    public BaseFloatView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        statusBarHeight = ServiceUtils.getStatusBarHeight(context);
    }

    /**
     * New overlay window parameters: wrap content, translucent, never focusable.
     */
    public WindowManager.LayoutParams getWmParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= 26 ? 2038 : 2002;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return params;
    }

    public void setFloatControlCallBack(ValueListener callback) {
        this.floatControlCallback = callback;
    }
}
