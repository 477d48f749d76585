/*
 * Shows one screenshot button as its own overlay window, 40 dp square and anchored to the
 * bottom-right. refreshVisibility checks overlay permission and the screenshot-in-menu setting,
 * hides or shows the button, and attaches the window the first time it is shown. The attached flag
 * guards the addView, removeViewImmediate and updateViewLayout calls. The constructor ends with a
 * refresh, so the button can appear as soon as the view is made.
 */
package com.cydalin.screen.recorder.service;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cydalin.screen.recorder.R;

import app.settings.SettingsStore;
import app.ui.ScreenUtil;
import app.util.OverlayPermission;

/**
 * Screenshot shortcut: a small overlay button on the right edge, shown while the screenshot
 * option of the float menu is on. A tap sends 4 to the service.
 */
public class FloatScreenCaptureView extends BaseFloatView {
    public TextView captureButton;
    public boolean attached = false;

    public FloatScreenCaptureView(Context context) {
        super(context);
        dockRatio = 0.3f;
        int size = ScreenUtil.dpToPx(context, 40);
        layoutParams = getWmParams();
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        layoutParams.width = size;
        layoutParams.height = size;
        // With bottom gravity, y is measured up from the bottom edge: on a 2400 px tall screen,
        // 0.3 gives 720 px.
        layoutParams.y = (int) (screenHeight * dockRatio);

        captureButton = new TextView(context);
        captureButton.setGravity(Gravity.CENTER);
        captureButton.setTextSize(8);
        captureButton.setTextColor(0xFFFFFFFF);
        captureButton.setText(R.string.float_screenshot);
        captureButton.setBackgroundResource(R.drawable.icon32_toolbar_screenshot);
        captureButton.setOnClickListener(v -> {
            if (floatControlCallback != null) {
                floatControlCallback.onValue(4);
            }
        });
        refreshVisibility();
    }

    /**
     * Attaches the window on first need; shown only with overlay permission and the option on.
     */
    public void refreshVisibility() {
        if (!OverlayPermission.hasPermission(getContext()) || !SettingsStore.getInstance().isScreenshotInMenuEnabled()) {
            hideFloatViews();
            return;
        }
        if (!attached) {
            // A failed add leaves attached false, so the next refresh tries again.
            try {
                windowManager.addView(captureButton, layoutParams);
                attached = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        captureButton.setVisibility(View.VISIBLE);
    }

    public void hideFloatViews() {
        // Only hides the button; the window stays attached, and a later refresh shows it again.
        captureButton.setVisibility(View.GONE);
    }

    public void refreshFoldVisibility() {
        refreshVisibility();
    }

    public void removeViews() {
        try {
            if (attached) {
                windowManager.removeViewImmediate(captureButton);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when removal threw, so the next refresh adds the window anew.
        attached = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        layoutParams.y = (int) (screenHeight * dockRatio);
        // updateViewLayout is skipped before the window is attached, because the window manager
        // rejects views it does not hold.
        if (attached) {
            windowManager.updateViewLayout(captureButton, layoutParams);
        }
    }
}
