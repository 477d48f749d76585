/*
 * Runs a draggable floating recorder control made of four overlay windows: a small ball
 * (foldLayout) docked to a screen edge, a fan of buttons (unfoldLayout) that opens from that edge,
 * a full-screen backdrop behind the fan that closes it when tapped, and a bottom drop zone that
 * removes the control while the recorder is idle. setModel2 switches between the collapsed None
 * mode and the Unfold mode by adding and removing those windows, while dockSide and dockRatio
 * carry the ball's edge and relative position between the two. Button clicks either report a
 * number through floatControlCallback or send start, pause, resume and stop requests to the
 * recording service, and onStatusChange feeds the recording state back so the fan shows the
 * matching buttons. An AutoHideTimer, restarted after most interactions, collapses the control and
 * tucks the ball half off screen after 2.5 seconds without input.
 */
package com.cydalin.screen.recorder.service;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.service.ScreenRecorderService.RecordState;

import app.ui.ClickUtils;
import app.ui.CustomToast;
import app.ui.ScreenUtil;
import d.h.g.a.dialog.CountdownOverlay;
import app.notify.DockEdge;
import app.notify.NotificationHelper;
import app.settings.SettingsStore;
import app.track.events.FloatingBallTrack;
import app.util.OverlayPermission;
import app.util.ServiceUtils;
import app.util.StorageStats;

import java.util.ArrayList;
import java.util.List;

public class FloatControlView extends BaseFloatView {
    public final String TAG = FloatControlView.class.getSimpleName();
    public TextView closeButton;
    public View btnStart;
    public View btnScreenCapture;
    public View btnHome;
    public View btnSetting;
    /**
     * Looked up lazily by vibrate() on the first drop-zone entry and reused afterwards.
     */
    public Vibrator vibrator;

    public View btnPauseResume;
    public View btnStop;
    /**
     * The ball itself; its setModel and translation choose which edge it is tucked against, and it
     * is the only view that receives drag events.
     */
    public FloatTextView statusButton;
    public View closeFloatButton;

    public ConstraintLayout foldLayout;
    public ConstraintLayout unfoldLayout;
    public ConstraintLayout closeFloatLayout;
    public ConstraintLayout unfoldBgLayout;
    /**
     * Window parameters for the drop zone and the backdrop, built once and reused each time those
     * windows are added.
     */
    public WindowManager.LayoutParams closeFloatParams;
    public WindowManager.LayoutParams unfoldBgParams;

    /**
     * Started in initialize and restarted after clicks, drags and position updates; its onFinish
     * collapses the control.
     */
    public AutoHideTimer hideTimer;
    /**
     * Overwritten in initialize: foldSize becomes 129×258 dp and sizes the open fan window,
     * unfoldSize becomes 54×54 dp and sizes the ball window. The zero values only hold until then.
     */
    public Size foldSize = new Size(0, 0);
    public Size unfoldSize = new Size(0, 0);

    /**
     * None means only the ball is shown, Unfold means the fan is open; setModel2 is the only place
     * that changes it, and the touch listener ignores drags unless it is None.
     */
    public FloatMode model = FloatMode.None;

    /**
     * The six buttons whose circle radius and size animateUnfoldViews drives together; it must be
     * filled after initViews has looked them up.
     */
    public List<View> unfoldViews = new ArrayList<>();
    /**
     * Overlay permission as sampled in initialize; showViews compares it with the current
     * permission to detect a grant that arrived later.
     */
    public boolean permissionGranted = false;

    /**
     * Mirrors the recorder's state from onStatusChange; None and Stopped show the idle buttons and
     * allow the drop zone, Recording and Paused show pause and stop.
     */
    public RecordState recordState = RecordState.None;
    /**
     * True from finger down to finger up on the ball.
     */
    public boolean isDragging;

    /**
     * Builds every window and starts the auto-hide countdown at once, so the control appears open
     * as soon as it is created.
     */
    public FloatControlView(Context context) {
        super(context);
        initialize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (model == FloatMode.None) {
            layoutFoldView(false);
        } else {
            setModel2(FloatMode.None, false);
        }
    }

    @SuppressLint("InflateParams")
    public final void initViews() {
        layoutParams = getWmParams();
        layoutParams.windowAnimations = R.style.float_view_anim;
        layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        // With a 1080 px wide screen and a 129 px fan width at density 1 this puts x at 951, flush
        // with the right edge.
        layoutParams.x = screenWidth - foldSize.getWidth();
        // dockRatio is a fraction of the screen height here, so the window's bottom edge sits that
        // far up from the bottom.
        layoutParams.y = (int) (screenHeight * dockRatio);
        dockSide = DockEdge.RIGHT;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        unfoldLayout = (ConstraintLayout) inflater.inflate(R.layout.float_view_unfold_layout, null);
        closeButton = unfoldLayout.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(clickListener);
        btnStart = unfoldLayout.findViewById(R.id.btn_start);
        btnStart.setOnClickListener(clickListener);
        btnScreenCapture = unfoldLayout.findViewById(R.id.btn_screen_capture);
        btnScreenCapture.setOnClickListener(clickListener);
        btnHome = unfoldLayout.findViewById(R.id.btn_home);
        btnHome.setOnClickListener(clickListener);
        btnSetting = unfoldLayout.findViewById(R.id.btn_setting);
        btnSetting.setOnClickListener(clickListener);
        btnPauseResume = unfoldLayout.findViewById(R.id.btn_pause_resume);
        btnPauseResume.setOnClickListener(clickListener);
        btnStop = unfoldLayout.findViewById(R.id.btn_stop);
        btnStop.setOnClickListener(clickListener);

        foldLayout = (ConstraintLayout) inflater.inflate(R.layout.float_view_fold_layout, null);
        statusButton = foldLayout.findViewById(R.id.btn_status);
        statusButton.setOnClickListener(clickListener);
        statusButton.setOnTouchListener(touchListener);
    }

    /**
     * Hides all four windows without removing them, so showViews can make the ball and fan visible
     * again without re-adding them.
     */
    public void hideAllViews() {
        unfoldLayout.setVisibility(View.GONE);
        foldLayout.setVisibility(View.GONE);
        unfoldBgLayout.setVisibility(View.GONE);
        closeFloatLayout.setVisibility(View.GONE);
    }

    /**
     * Sizes, inflates and wires everything, adds the drop-zone window, then opens the fan at the
     * right edge. It runs again from showViews when overlay permission arrives later, which
     * inflates the views anew; permissionGranted is refreshed at its start, so that rebuild
     * happens once.
     */
    public void initialize() {
        permissionGranted = OverlayPermission.hasPermission(getContext());
        // dpToPx converts by device density; at density 2 the fan window is 258×516 px and the
        // ball 108 px square.
        foldSize = new Size(ScreenUtil.dpToPx(getContext(), 129), ScreenUtil.dpToPx(getContext(), 258));
        int widthDp = ScreenUtil.dpToPx(getContext(), 54);
        unfoldSize = new Size(widthDp, widthDp);

        initViews();

        // The animation treats every button alike, so order here does not matter; this must run
        // after initViews, which assigns these fields.
        unfoldViews = new ArrayList<View>() {{
            add(btnStart);
            add(btnScreenCapture);
            add(btnHome);
            add(btnSetting);
            add(btnPauseResume);
            add(btnStop);
        }};
        // The drop zone is added to the window manager here, while the backdrop is only inflated
        // and is added each time the fan opens.
        initCloseLayout();
        initUnfoldBgLayout();

        // model starts as None, so this call is not skipped and the fan is shown open first.
        setModel2(FloatMode.Unfold, false);
        // 2500 ms countdown with a 1000 ms tick; only onFinish does anything.
        hideTimer = new AutoHideTimer(2500, 1000);
        hideTimer.start();
    }

    /**
     * Used to block a second start while a recording is running or paused.
     */
    public final boolean isRecordingOrPaused() {
        return recordState == RecordState.Recording || recordState == RecordState.Paused;
    }


    /**
     * Prepares the fan for a left-edge dock: picks the left background, sizes the window to the
     * tall 129×258 dp shape, pins the close button to the left edge, and spreads the visible
     * buttons on a circle. ConstraintLayout measures circleAngle in degrees clockwise from
     * straight up, so angles from 15 to 165 fan the buttons out to the right, away from the edge.
     */
    public final void layoutLeftDock() {
        unfoldLayout.setBackgroundResource(R.drawable.floating_point_bg_left);
        layoutParams.width = foldSize.getWidth();
        layoutParams.height = foldSize.getHeight();

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.rightToRight = ConstraintLayout.LayoutParams.UNSET;
        closeButton.setLayoutParams(params);

        // The idle state shows start, capture, home and settings; INVISIBLE keeps the hidden
        // buttons taking part in layout.
        if (recordState == RecordState.None || recordState == RecordState.Stopped) {
            btnStart.setVisibility(View.VISIBLE);
            btnScreenCapture.setVisibility(View.VISIBLE);
            btnHome.setVisibility(View.VISIBLE);
            btnSetting.setVisibility(View.VISIBLE);
            btnPauseResume.setVisibility(View.INVISIBLE);
            btnStop.setVisibility(View.INVISIBLE);

            ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) btnStart.getLayoutParams();
            params1.circleAngle = 15;
            btnStart.setLayoutParams(params1);

            params1 = (ConstraintLayout.LayoutParams) btnScreenCapture.getLayoutParams();
            params1.circleAngle = 65;
            // Capture sits on a fixed 74 dp radius; animateUnfoldViews later drives every button's
            // radius from 0 to that same 74 dp.
            params1.circleRadius = ScreenUtil.dpToPx(getContext(), 74);
            btnScreenCapture.setLayoutParams(params1);

            params1 = (ConstraintLayout.LayoutParams) btnHome.getLayoutParams();
            params1.circleAngle = 115;
            btnHome.setLayoutParams(params1);

            params1 = (ConstraintLayout.LayoutParams) btnSetting.getLayoutParams();
            params1.circleAngle = 165;
            btnSetting.setLayoutParams(params1);
        } else {
            btnStart.setVisibility(View.INVISIBLE);
            btnScreenCapture.setVisibility(View.VISIBLE);
            btnHome.setVisibility(View.INVISIBLE);
            btnSetting.setVisibility(View.INVISIBLE);
            btnPauseResume.setVisibility(View.VISIBLE);
            btnStop.setVisibility(View.VISIBLE);

            ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) btnPauseResume.getLayoutParams();
            params1.circleAngle = 15;
            btnPauseResume.setLayoutParams(params1);

            params1 = (ConstraintLayout.LayoutParams) btnStop.getLayoutParams();
            params1.circleAngle = 90;
            btnStop.setLayoutParams(params1);

            params1 = (ConstraintLayout.LayoutParams) btnScreenCapture.getLayoutParams();
            params1.circleAngle = 165;
            params1.circleRadius = ScreenUtil.dpToPx(getContext(), 74);
            btnScreenCapture.setLayoutParams(params1);
        }
    }

    /**
     * Detaches all four windows; each removal has its own try, so a window that was never added or
     * is already removed does not stop the others from being removed.
     */
    public void removeViews() {
        try {
            if (unfoldLayout != null) {
                windowManager.removeViewImmediate(unfoldLayout);
            }
        } catch (Exception e) {
        }

        try {
            if (foldLayout != null) {
                windowManager.removeViewImmediate(foldLayout);
            }
        } catch (Exception e) {
        }

        try {
            if (foldLayout != null) {
                windowManager.removeViewImmediate(closeFloatLayout);
            }
        } catch (Exception e) {
        }

        try {
            if (unfoldBgLayout != null) {
                windowManager.removeViewImmediate(unfoldBgLayout);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Cancel before start so the countdown restarts from the full 2.5 seconds rather than running
     * on.
     */
    public final void restartHideTimer() {
        hideTimer.cancel();
        hideTimer.start();
    }

    /**
     * Mirror of layoutLeftDock for the right edge: each angle is 360 minus its left-dock angle (15
     * becomes 345, 65 becomes 295), so the fan opens to the left, and the close button is pinned
     * to the right edge.
     */
    public final void layoutRightDock() {
        unfoldLayout.setBackgroundResource(R.drawable.floating_point_bg_right);
        layoutParams.width = foldSize.getWidth();
        layoutParams.height = foldSize.getHeight();

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
        closeButton.setLayoutParams(params);

        if (recordState == RecordState.None || recordState == RecordState.Stopped) {
            btnStart.setVisibility(View.VISIBLE);
            btnScreenCapture.setVisibility(View.VISIBLE);
            btnHome.setVisibility(View.VISIBLE);
            btnSetting.setVisibility(View.VISIBLE);
            btnPauseResume.setVisibility(View.INVISIBLE);
            btnStop.setVisibility(View.INVISIBLE);

            ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) btnStart.getLayoutParams();
            params1.circleAngle = 345;
            btnStart.setLayoutParams(params1);

            params1 = (ConstraintLayout.LayoutParams) btnScreenCapture.getLayoutParams();
            params1.circleAngle = 295;
            params1.circleRadius = ScreenUtil.dpToPx(getContext(), 74);
            btnScreenCapture.setLayoutParams(params1);

            params1 = (ConstraintLayout.LayoutParams) btnHome.getLayoutParams();
            params1.circleAngle = 245;
            btnHome.setLayoutParams(params1);

            params1 = (ConstraintLayout.LayoutParams) btnSetting.getLayoutParams();
            params1.circleAngle = 195;
            btnSetting.setLayoutParams(params1);
        } else {
            btnStart.setVisibility(View.INVISIBLE);
            btnScreenCapture.setVisibility(View.VISIBLE);
            btnHome.setVisibility(View.INVISIBLE);
            btnSetting.setVisibility(View.INVISIBLE);
            btnPauseResume.setVisibility(View.VISIBLE);
            btnStop.setVisibility(View.VISIBLE);

            ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) btnPauseResume.getLayoutParams();
            params1.circleAngle = 345;
            btnPauseResume.setLayoutParams(params1);

            params1 = (ConstraintLayout.LayoutParams) btnStop.getLayoutParams();
            params1.circleAngle = 270;
            btnStop.setLayoutParams(params1);

            params1 = (ConstraintLayout.LayoutParams) btnScreenCapture.getLayoutParams();
            params1.circleAngle = 195;
            params1.circleRadius = ScreenUtil.dpToPx(getContext(), 74);
            btnScreenCapture.setLayoutParams(params1);
        }
    }

    /**
     * Two cases: permission was missing at initialize and is present now, so everything is built
     * again; or it was present all along, so the ball and fan windows only need to become visible.
     * Without permission nothing happens.
     */
    public void showViews() {
        if (!permissionGranted && OverlayPermission.hasPermission(getContext())) {
            // 如果刚刚获得权限，先进行初始化
            initialize();
        } else if (OverlayPermission.hasPermission(getContext())) {
            unfoldLayout.setVisibility(View.VISIBLE);
            foldLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collapses to the ball at the saved dock edge: re-reads the display size, places the 54 dp
     * window from dockRatio, adds the ball window and removes the fan and backdrop, then animates
     * the buttons shut. showIcon true also shifts the ball half its width past the edge and tells
     * it which edge it is tucked against; false leaves it fully on screen.
     */
    public final void showFold(boolean showIcon) {
        statusButton.setTranslationY(0);
        statusButton.setTranslationX(0);

        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        switch (dockSide) {
            case LEFT:
                layoutParams.x = 0;
                layoutParams.y = (int) (dockRatio * screenHeight);
                statusButton.setModel(showIcon ? DockEdge.LEFT : DockEdge.NONE);
                // Negative translation pushes the ball out past the left side; with a 54 px ball
                // that is -27 px, so half of it stays visible.
                statusButton.setTranslationX(-(showIcon ? unfoldSize.getWidth() / 2 : 0));
                break;
            case TOP:
                layoutParams.x = (int) (dockRatio * screenWidth);
                // Because y counts up from the bottom, the top dock puts the window's bottom edge
                // one ball height plus the status bar below the top: for 2000 px, a 60 px status
                // bar and a 54 px ball, y is 1886.
                layoutParams.y = screenHeight - statusBarHeight - unfoldSize.getHeight();
                statusButton.setModel(showIcon ? DockEdge.TOP : DockEdge.NONE);
                statusButton.setTranslationY(-(showIcon ? unfoldSize.getWidth() / 2 : 0));
                break;
            case RIGHT:
                layoutParams.x = screenWidth - unfoldSize.getWidth();
                layoutParams.y = (int) (dockRatio * screenHeight);
                statusButton.setModel(showIcon ? DockEdge.RIGHT : DockEdge.NONE);
                statusButton.setTranslationX((showIcon ? unfoldSize.getWidth() / 2 : 0));
                break;
            case BOTTOM:
                layoutParams.x = (int) (dockRatio * screenWidth);
                layoutParams.y = 0;
                statusButton.setModel(showIcon ? DockEdge.BOTTOM : DockEdge.NONE);
                statusButton.setTranslationY((showIcon ? unfoldSize.getWidth() / 2 : 0));
                break;
        }

        layoutParams.width = unfoldSize.getWidth();
        layoutParams.height = unfoldSize.getHeight();

        try {
            // Errors are only printed: these calls throw when the window is already attached or
            // not attached, and this method is reached from either state.
            windowManager.addView(foldLayout, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Log.e(TAG, "removeViewImmediate mUnfoldLayout");
            windowManager.removeViewImmediate(unfoldLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Log.e(TAG, "removeViewImmediate mUnfoldLayout");
            windowManager.removeViewImmediate(unfoldBgLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The fan window is already removed, so this animation only brings the button radii and
        // sizes back to their closed values for the next opening.
        animateUnfoldViews(false, showIcon);
    }

    /**
     * Prepares the fan for the top edge: the window turns to a wide 258×129 dp shape, the close
     * button is pinned to the top centre, and the angles 255, 205, 155 and 105, all around 180
     * (straight down), spread the buttons below it.
     */
    public final void layoutUpDock() {
        unfoldLayout.setBackgroundResource(R.drawable.floating_point_bg_up);
        layoutParams.width = ScreenUtil.dpToPx(getContext(), 258);
        layoutParams.height = ScreenUtil.dpToPx(getContext(), 129);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        closeButton.setLayoutParams(params);

        if (recordState == RecordState.None || recordState == RecordState.Stopped) {
            btnStart.setVisibility(View.VISIBLE);
            btnScreenCapture.setVisibility(View.VISIBLE);
            btnHome.setVisibility(View.VISIBLE);
            btnSetting.setVisibility(View.VISIBLE);
            btnPauseResume.setVisibility(View.INVISIBLE);
            btnStop.setVisibility(View.INVISIBLE);

            ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) btnStart.getLayoutParams();
            params1.circleAngle = 255;
            btnStart.setLayoutParams(params1);

            params1 = (ConstraintLayout.LayoutParams) btnScreenCapture.getLayoutParams();
            params1.circleAngle = 205;
            params1.circleRadius = ScreenUtil.dpToPx(getContext(), 74);
            btnScreenCapture.setLayoutParams(params1);

            params1 = (ConstraintLayout.LayoutParams) btnHome.getLayoutParams();
            params1.circleAngle = 155;
            btnHome.setLayoutParams(params1);

            params1 = (ConstraintLayout.LayoutParams) btnSetting.getLayoutParams();
            params1.circleAngle = 105;
        } else {
            // While recording, pause/resume, stop and capture sit at 255, 180 and 105 degrees:
            // left, centre and right of the downward fan.
            btnStart.setVisibility(View.INVISIBLE);
            btnScreenCapture.setVisibility(View.VISIBLE);
            btnHome.setVisibility(View.INVISIBLE);
            btnSetting.setVisibility(View.INVISIBLE);
            btnPauseResume.setVisibility(View.VISIBLE);
            btnStop.setVisibility(View.VISIBLE);

            ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) btnPauseResume.getLayoutParams();
            params1.circleAngle = 255;
            btnPauseResume.setLayoutParams(params1);

            params1 = (ConstraintLayout.LayoutParams) btnStop.getLayoutParams();
            params1.circleAngle = 180;
            btnStop.setLayoutParams(params1);

            params1 = (ConstraintLayout.LayoutParams) btnScreenCapture.getLayoutParams();
            params1.circleAngle = 105;
            params1.circleRadius = ScreenUtil.dpToPx(getContext(), 74);
            btnScreenCapture.setLayoutParams(params1);
        }
    }

    /**
     * Shows the windows when overlay permission is currently granted and hides all of them when it
     * is not.
     */
    public void refreshOverlay() {
        if (OverlayPermission.hasPermission(getContext())) {
            showViews();
        } else {
            hideAllViews();
        }
    }

    /**
     * The backdrop covers the whole screen (-1 is MATCH_PARENT for both sides) under the open fan;
     * any tap that misses the fan lands on it and collapses the control.
     */
    public final void initUnfoldBgLayout() {
        unfoldBgParams = getWmParams();
        unfoldBgParams.gravity = Gravity.BOTTOM;
        unfoldBgParams.x = 0;
        unfoldBgParams.y = 0;
        unfoldBgParams.width = -1;
        unfoldBgParams.height = -1;

        unfoldBgLayout = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.float_view_unfold_bg_layout, null);
        unfoldBgLayout.setOnClickListener(v -> {
            setModel2(FloatMode.None, false);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    /**
     * Builds the drop zone across the full width and the bottom third of the screen and adds it at
     * once; the drag listener only changes its visibility and slides its button in and out.
     */
    public final void initCloseLayout() {
        closeFloatParams = getWmParams();
        closeFloatParams.gravity = Gravity.BOTTOM;
        closeFloatParams.x = 0;
        closeFloatParams.y = 0;
        closeFloatParams.width = -1;
        // screenHeight comes from the base class at this point; with 2000 px the zone is 666 px
        // tall, matching the screenHeight / 3 used by isInDeleteZone.
        closeFloatParams.height = screenHeight / 3;

        closeFloatLayout = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.float_view_close_fold_layout, null);
        closeFloatButton = closeFloatLayout.findViewById(R.id.btn_close_float_view);
        Log.e(TAG, "addView mCloseFloatLayout");
        try {
            windowManager.addView(closeFloatLayout, closeFloatParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bottom-edge version of layoutUpDock: the close button is pinned to the bottom centre and the
     * angles 285, 335, 25 and 75 wrap through 0 (straight up), so the buttons fan upward; while
     * recording they sit at 285, 0 and 75.
     */
    public final void layoutDownDock() {
        unfoldLayout.setBackgroundResource(R.drawable.floating_point_bg_down);
        layoutParams.width = ScreenUtil.dpToPx(getContext(), 258);
        layoutParams.height = ScreenUtil.dpToPx(getContext(), 129);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
        params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = ConstraintLayout.LayoutParams.UNSET;
        closeButton.setLayoutParams(params);

        if (recordState == RecordState.None || recordState == RecordState.Stopped) {
            btnStart.setVisibility(View.VISIBLE);
            btnScreenCapture.setVisibility(View.VISIBLE);
            btnHome.setVisibility(View.VISIBLE);
            btnSetting.setVisibility(View.VISIBLE);
            btnPauseResume.setVisibility(View.INVISIBLE);
            btnStop.setVisibility(View.INVISIBLE);

            ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) btnStart.getLayoutParams();
            params1.circleAngle = 285;
            btnStart.setLayoutParams(params1);

            params1 = (ConstraintLayout.LayoutParams) btnScreenCapture.getLayoutParams();
            params1.circleAngle = 335;
            params1.circleRadius = ScreenUtil.dpToPx(getContext(), 74);
            btnScreenCapture.setLayoutParams(params1);

            params1 = (ConstraintLayout.LayoutParams) btnHome.getLayoutParams();
            params1.circleAngle = 25;
            btnHome.setLayoutParams(params1);

            params1 = (ConstraintLayout.LayoutParams) btnSetting.getLayoutParams();
            params1.circleAngle = 75;
            btnSetting.setLayoutParams(params1);
        } else {
            btnStart.setVisibility(View.INVISIBLE);
            btnScreenCapture.setVisibility(View.VISIBLE);
            btnHome.setVisibility(View.INVISIBLE);
            btnSetting.setVisibility(View.INVISIBLE);
            btnPauseResume.setVisibility(View.VISIBLE);
            btnStop.setVisibility(View.VISIBLE);

            ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams) btnPauseResume.getLayoutParams();
            params1.circleAngle = 285;
            btnPauseResume.setLayoutParams(params1);

            params1 = (ConstraintLayout.LayoutParams) btnStop.getLayoutParams();
            params1.circleAngle = 0;
            btnStop.setLayoutParams(params1);

            params1 = (ConstraintLayout.LayoutParams) btnScreenCapture.getLayoutParams();
            params1.circleAngle = 75;
            params1.circleRadius = ScreenUtil.dpToPx(getContext(), 74);
            btnScreenCapture.setLayoutParams(params1);
        }
    }

    /**
     * Every path ends with the tracking helper's trackViewOnClick call. hideTimer is cancelled
     * before acting on the button; most cases break out to the shared tail that collapses the fan
     * and restarts the timer, while the ball click returns early so the fan stays open.
     */
    public OnClickListener clickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View clickedView) {
            // With no callback attached nothing is handled, including buttons that do not use the
            // callback.
            if (floatControlCallback == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
                return;
            }
            // A click goes on only when ClickUtils.isClickAllowed returns true for this view id.
            // Otherwise it is logged for tracking and dropped.
            if (!ClickUtils.isClickAllowed(clickedView.getId())) {
                SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
                return;
            }
            hideTimer.cancel();
            switch (clickedView.getId()) {
                case R.id.btn_close:
                    // 关闭
                    FloatingBallTrack.trackFloatingBall("floating_ball");
                    setModel2(FloatMode.None, false);
                    break;
                case R.id.btn_home:
                    // 跳转回主界面
                    FloatingBallTrack.trackFloatingBall("home");
                    // Home, settings and capture are handed to floatControlCallback as 0, 5 and 6;
                    // what each number does is decided by the callback's owner.
                    floatControlCallback.onValue(0);
                    break;
                case R.id.btn_setting:
                    FloatingBallTrack.trackFloatingBall("setting");
                    floatControlCallback.onValue(5);
                    break;
                case R.id.btn_screen_capture:
                    floatControlCallback.onValue(6);
                    break;
                case R.id.btn_start:
                    FloatingBallTrack.trackFloatingBall("record");
                    // A start is ignored while the countdown overlay is still running, or while a
                    // recording is already running or paused.
                    if (!CountdownOverlay.stopped) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
                        return;
                    }
                    if (isRecordingOrPaused()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
                        return;
                    }
                    // Needs more than 100 MiB (104,857,600 bytes) free; at exactly that amount the
                    // toast shows and no recording starts. The timer is restarted here because
                    // this path returns before the shared tail.
                    if (StorageStats.getAvailableStorage() <= 100 * 1024 * 1024) {
                        CustomToast.showToast(getContext(), R.string.disk_space_not_available, Toast.LENGTH_SHORT);
                        hideTimer.start();
                        SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
                        return;
                    }
                    // The activity is launched through a PendingIntent with request code 9999 and
                    // FLAG_IMMUTABLE; if send() throws, the same activity is started directly,
                    // still with FLAG_ACTIVITY_NEW_TASK.
                    Intent intent = new Intent(getContext(), StartScreenRecordingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    int start = Math.round(9999f);
                    PendingIntent appPendingIntent = PendingIntent.getActivity(getContext(), start, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    try {
                        appPendingIntent.send();
                    } catch (Exception e) {
                        e.printStackTrace();
                        intent = new Intent(getContext(), StartScreenRecordingActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getContext().startActivity(intent);
                    }
                    // All windows are hidden while the start screen takes over; the tail below
                    // still sets the model to None and restarts the timer.
                    hideAllViews();
                    break;
                case R.id.btn_pause_resume:
                    FloatingBallTrack.trackFloatingBall("record_start");
                    intent = new Intent(getContext(), ScreenRecorderService.class);
                    // Anything other than Recording, including Paused, sends a resume request.
                    if (recordState == RecordState.Recording) {
                        intent.setAction(ScreenRecorderService.ACTION_PAUSE);
                    } else {
                        intent.setAction(ScreenRecorderService.ACTION_RESUME);
                    }
                    try {
                        getContext().startService(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btn_stop:
                    // Stop is only requested here; recordState changes when onStatusChange reports
                    // the result.
                    FloatingBallTrack.trackFloatingBall("record_end");
                    intent = new Intent(getContext(), ScreenRecorderService.class);
                    intent.setAction(ScreenRecorderService.ACTION_STOP);
                    try {
                        getContext().startService(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btn_status:
                    FloatingBallTrack.trackFloatingBall("floating_ball");
                    // 展开悬浮窗
                    setModel2(FloatMode.Unfold, false);
                    // The early return skips the shared tail, which would collapse the fan that
                    // was just opened.
                    hideTimer.start();
                    SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
                    return;
            }
            setModel2(FloatMode.None, false);
            hideTimer.start();
            SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
        }
    };

    /**
     * Drags the collapsed ball, shows the drop zone while idle, and on release either removes the
     * control or snaps the ball to the nearest edge. It returns false for taps so the click
     * listener still opens the fan, and true after a real drag so the release is not also read as
     * a click.
     */
    public OnTouchListener touchListener = new OnTouchListener() {
        private float lastRawX;
        private float lastRawY;
        private boolean isMoved;

        private boolean inDeleteZone = false;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // While the fan is open the ball is not dragged; returning false leaves the event to
            // normal handling.
            if (model != FloatMode.None) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // On touch the ball leaves its half-tucked look: no edge, no translation, and
                    // both the ball and its window are resized to the full 54 dp.
                    statusButton.setModel(DockEdge.NONE);
                    statusButton.setTranslationX(0);
                    statusButton.setTranslationY(0);

                    isDragging = true;
                    inDeleteZone = false;

                    ViewGroup.LayoutParams params = statusButton.getLayoutParams();
                    params.width = layoutParams.width = unfoldSize.getWidth();
                    params.height = layoutParams.height = unfoldSize.getHeight();

                    statusButton.setLayoutParams(params);
                    hideTimer.cancel();
                    // 获取手指初次按下的坐标
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // 获取手指移动的偏移量
                    float offsetX = event.getRawX() - lastRawX;
                    float offsetY = event.getRawY() - lastRawY;

                    // Moves of 5 px or less on both axes do not count as a drag, so a small wobble
                    // during a tap still reaches the click listener.
                    if (Math.abs(offsetX) > 5 || Math.abs(offsetY) > 5) { // 判定拖动操作
                        isMoved = true;
                        // The drop zone only appears for an idle recorder, matching
                        // isInDeleteZone, which never reports a hit while recording or paused.
                        if (closeFloatLayout.getVisibility() != View.VISIBLE && (recordState == RecordState.None || recordState == RecordState.Stopped)) {
                            closeFloatLayout.setVisibility(View.VISIBLE);

                            // Slides the close button up by the zone's height less its own, e.g.
                            // 666 − 120 = 546 px.
                            closeFloatButton.animate().translationY(-closeFloatLayout.getMeasuredHeight() + closeFloatButton.getMeasuredHeight())
                                    .setDuration(500).start();
                        }
                    }
                    // 更新悬浮窗位置
                    layoutParams.x += (int) offsetX;
                    // Screen y grows downward but the window's y grows upward under BOTTOM
                    // gravity, so the finger offset is subtracted.
                    layoutParams.y -= (int) offsetY;

                    // Vibration fires once on entering the zone; inDeleteZone stays true until the
                    // ball leaves it, so staying inside does not vibrate again.
                    boolean hasIntersectsDelete = isInDeleteZone();
                    if (hasIntersectsDelete) {
                        if (!inDeleteZone) {
                            Log.e(TAG, "hasIntersectsDelete:" + inDeleteZone);
                            vibrate();
                            inDeleteZone = true;
                        }
                    } else {
                        inDeleteZone = false;
                    }
                    updateWindowPosition(false);
                    // Saving the latest position makes each offset relative to the previous move
                    // event, not to the first touch.
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    isDragging = false;

                    inDeleteZone = false;
                    // The close button slides down by the zone height and the zone becomes
                    // invisible when that finishes, whether or not the drop removes the control.
                    closeFloatButton.animate().translationY(closeFloatLayout.getMeasuredHeight())
                            .setDuration(500)
                            .withEndAction(() -> closeFloatLayout.setVisibility(View.INVISIBLE))
                            .start();

                    // Dropping on the zone disables the floating control in the settings store and
                    // hides every window; the windows stay attached, only hidden.
                    if (isInDeleteZone()) {
                        try {
                            FloatingBallTrack.trackFloatingBall("delete");

                            SettingsStore.getInstance().setFloatViewEnabled(false);
                            hideAllViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The drag state is cleared and the UP event is consumed, so the drop
                        // does not also reach the click listener.
                        isMoved = false;
                        return true;
                    }

                    screenHeight = getResources().getDisplayMetrics().heightPixels;
                    screenWidth = getResources().getDisplayMetrics().widthPixels;

                    hideTimer.start();
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();

                    windowManager.getDefaultDisplay().getRotation();
                    // rightWidth and bottomHeight are the finger's distances to the nearest
                    // vertical and horizontal screen edges, and the smaller one wins, with a tie
                    // going to top or bottom. On a 1080×2000 screen a release at (900, 300) gives
                    // 180 against 300, so the ball docks RIGHT at x = 1080 − 54 = 1026.
                    float rightWidth = lastRawX <= screenWidth / 2 ? lastRawX : screenWidth - lastRawX;
                    float bottomHeight = lastRawY <= screenHeight / 2 ? lastRawY : screenHeight - lastRawY;
                    if (rightWidth >= bottomHeight) {
                        if (lastRawY <= screenHeight / 2) {
                            layoutParams.y = screenHeight - unfoldSize.getHeight();
                            layoutParams.y -= statusBarHeight;
                            dockSide = DockEdge.TOP;
                        } else {
                            layoutParams.y = 0;
                            dockSide = DockEdge.BOTTOM;
                        }
                        // dockRatio is stored as a fraction so showFold, showUnfoldedAtDock and
                        // layoutFoldView can rebuild the position after the screen size changes.
                        dockRatio = layoutParams.x * 1f / screenWidth;
                    } else {
                        if (lastRawX <= screenWidth / 2) {
                            layoutParams.x = 0;
                            dockSide = DockEdge.LEFT;
                        } else {
                            layoutParams.x = screenWidth - unfoldSize.getWidth();
                            dockSide = DockEdge.RIGHT;

                        }
                        dockRatio = layoutParams.y * 1f / screenHeight;
                    }
                    updateWindowPosition(false);
                    // Consuming the release after a drag keeps the click listener from also
                    // opening the fan.
                    if (isMoved) {
                        isMoved = false;
                        return true; // 消费事件
                    }
                    isMoved = false;
                    break;
            }
            return false;
        }

        // Both rectangles use the window's bottom-up y plus the status bar height. The target is
        // the close button's measured size, centred horizontally, ending at a third of the screen
        // height plus the status bar; the ball rectangle uses its measured size at layoutParams.
        // With a 1080×2000 screen, a 60 px status bar and a 120 px button the target spans x
        // 480–600 and y 606–726.
        private boolean isInDeleteZone() {
            // While recording or paused the zone is never hit, so a drop there cannot remove the
            // control mid-recording.
            if (recordState == RecordState.Stopped || recordState == RecordState.None) {
                int statusBarHeight = ServiceUtils.getStatusBarHeight(getContext());
                Rect closeRect = new Rect(screenWidth / 2 - closeFloatButton.getMeasuredWidth() / 2,
                        (screenHeight / 3 + statusBarHeight) - closeFloatButton.getMeasuredHeight(),
                        screenWidth / 2 + closeFloatButton.getMeasuredWidth() / 2,
                        screenHeight / 3 + statusBarHeight);
                Rect floatRect = new Rect(layoutParams.x, layoutParams.y + statusBarHeight,
                        layoutParams.x + statusButton.getMeasuredWidth(), layoutParams.y + statusButton.getMeasuredHeight() + statusBarHeight);

                return Rect.intersects(closeRect, floatRect);
            }

            return false;
        }

        // From API 26 a one-shot effect of 200 ms at amplitude 80 out of 255 is used; older
        // releases get the plain 200 ms duration form.
        private void vibrate() {
            if (vibrator == null) {
                vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(200, 80));
            } else {
                vibrator.vibrate(200L, null);
            }
        }
    };

    /**
     * Opens the fan at the saved dock edge: the per-edge layout method shapes the fan, the window
     * is placed so the fan is centred on where the ball was and clamped to the screen, then the
     * backdrop and fan windows are added and the ball window removed before the buttons animate
     * out.
     */
    public final void showUnfoldedAtDock() {
        statusButton.setTranslationY(0);
        statusButton.setTranslationX(0);

        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        switch (dockSide) {
            case LEFT:
                layoutLeftDock();
                layoutParams.x = 0;
                // Subtracting half the size difference centres the tall fan on the ball: with
                // dockRatio 0.5 on a 2000 px screen and sizes of 258 and 54 px, y = 1000 − 102 =
                // 898.
                layoutParams.y = (int) (dockRatio * screenHeight) - (foldSize.getHeight() - unfoldSize.getHeight()) / 2;

                if (layoutParams.y <= 0) {
                    layoutParams.y = 0;
                }

                // The upper limit keeps the whole 258 px fan below the status bar.
                if (layoutParams.y > screenHeight - statusBarHeight - foldSize.getHeight()) {
                    layoutParams.y = screenHeight - statusBarHeight - foldSize.getHeight();
                }
                break;
            case RIGHT:
                layoutRightDock();
                layoutParams.x = screenWidth - foldSize.getWidth();
                layoutParams.y = (int) (dockRatio * screenHeight) - (foldSize.getHeight() - unfoldSize.getHeight()) / 2;

                if (layoutParams.y < 0) {
                    layoutParams.y = 0;
                }
                if (layoutParams.y > screenHeight - statusBarHeight - foldSize.getHeight()) {
                    layoutParams.y = screenHeight - statusBarHeight - foldSize.getHeight();
                }
                break;
            case TOP:
                layoutUpDock();
                // Top and bottom fans are 258 wide and 129 tall, so foldSize's height gives the
                // horizontal extent and its width the vertical one here.
                layoutParams.x = (int) (dockRatio * screenWidth) - (foldSize.getHeight() - unfoldSize.getWidth()) / 2;
                layoutParams.y = screenHeight - statusBarHeight - foldSize.getWidth();

                // Only the right side is clamped in this case; the left side is handled by the
                // shared x check below.
                if (layoutParams.x > screenWidth - foldSize.getHeight()) {
                    layoutParams.x = screenWidth - foldSize.getHeight();
                }
                break;
            case BOTTOM:
                layoutDownDock();
                layoutParams.x = (int) (dockRatio * screenWidth) - (foldSize.getHeight() - unfoldSize.getWidth()) / 2;
                layoutParams.y = 0;

                if (layoutParams.x < 0) {
                    layoutParams.x = 0;
                }
                if (layoutParams.x > screenWidth - foldSize.getHeight()) {
                    layoutParams.x = screenWidth - foldSize.getHeight();
                }
                break;
        }
        try {
            // The backdrop is added before the fan so the fan window lies above it and only taps
            // outside the fan reach the backdrop.
            unfoldBgLayout.setVisibility(View.VISIBLE);
            windowManager.addView(unfoldBgLayout, unfoldBgParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A final lower clamp for every edge, since the TOP and BOTTOM cases do not bound y
            // from below and TOP does not bound x from below.
            if (layoutParams.y < 0) {
                layoutParams.y = 0;
            }
            if (layoutParams.x <= 0) {
                layoutParams.x = 0;
            }
            windowManager.addView(unfoldLayout, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            windowManager.removeViewImmediate(foldLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        animateUnfoldViews(true, false);
    }

    /**
     * Animates every button's circle radius between 0 and 74 dp over 200 ms with deceleration,
     * growing when isExpand is true and shrinking otherwise. Each frame also scales the button
     * linearly from 20 dp at radius 0 to 40 dp at full radius: at 37 dp radius the size is 20 + 20
     * × 0.5 = 30 dp.
     */
    public final void animateUnfoldViews(boolean isExpand, boolean showIcon) {
        int widthDp = ScreenUtil.dpToPx(getContext(), 74.0F);
        ValueAnimator animator = ValueAnimator.ofInt(isExpand ? 0 : widthDp, isExpand ? widthDp : 0);
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int padding = ScreenUtil.dpToPx(getContext(), 40);

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int width = (int) valueAnimator.getAnimatedValue();
                for (View view : unfoldViews) {
                    ConstraintLayout.LayoutParams childParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                    childParams.circleRadius = width;
                    int size = (int) (padding / 2 + (padding / 2) * (width - 0) * 1f / (widthDp - 0));
                    childParams.width = childParams.height = size;
                    view.setLayoutParams(childParams);
                }
            }
        });

        animator.start();
    }

    /**
     * A request for the current mode is ignored, so showFold and showUnfoldedAtDock never run
     * twice in a row. hideIconView is only passed on to showFold, where true tucks the ball half
     * off screen.
     */
    public final void setModel2(FloatMode mode, boolean hideIconView) {
        if (model != null && model == mode) {
            return;
        }
        Log.d(TAG, "setModel: " + mode + " hide:" + hideIconView);
        model = mode;
        switch (model) {
            case None:
                showFold(hideIconView);
                break;
            case Unfold:
                showUnfoldedAtDock();
                break;
        }
    }

    /**
     * Maps the recorder's report onto recordState, checking pausing before recording so a paused
     * recording counts as Paused. Running states mark the ball and close button selected and show
     * the formatted elapsed time on both; the stopped state clears that text and only re-clamps
     * the window. The fan's buttons follow recordState the next time a dock layout method runs,
     * when the fan opens.
     */
    public void onStatusChange(boolean isRecording, boolean isPausing, long currentTime) {
        try {
            Log.d(TAG, "onStatusChange: " + currentTime + " isPausing:" + isPausing + " isRecording:" + isRecording);
            closeButton.setSelected(false);
            if (isPausing) {
                recordState = RecordState.Paused;
                // The pause/resume button shows one drawable while paused and another while
                // recording.
                btnPauseResume.setBackgroundResource(R.drawable.floating_point_play);
            } else if (isRecording) {
                recordState = RecordState.Recording;
                btnPauseResume.setBackgroundResource(R.drawable.floating_point_play_1);
            } else {
                recordState = RecordState.Stopped;
                if (statusButton != null) {
                    statusButton.setSelected(false);
                    statusButton.setText("");
                }
                if (closeButton != null) {
                    closeButton.setText("");
                }
                // Returns early so the stopped state skips the time text below.
                updateWindowPosition(false);
                return;
            }

            if (statusButton != null) {
                statusButton.setSelected(true);
                statusButton.setText(NotificationHelper.formatTime(currentTime));
            }

            if (closeButton != null) {
                closeButton.setSelected(true);
                closeButton.setText(NotificationHelper.formatTime(currentTime));
            }

            // At the first reported times, 0 or 1, the ball is re-laid out and the timer restarted
            // so the control folds away 2.5 s later.
            if (currentTime == 0 || currentTime == 1) {
                layoutFoldView(false);
                restartHideTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-places the ball at its dock edge without adding or removing windows, unlike showFold, and
     * writes the result through updateWindowPosition. showIcon true tucks the ball half past the
     * edge; TOP and BOTTOM shift it by half the height, LEFT and RIGHT by half the width, which
     * are equal for the 54 dp square.
     */
    public final void layoutFoldView(boolean showIcon) {
        statusButton.setTranslationY(0);
        statusButton.setTranslationX(0);

        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        switch (dockSide) {
            case LEFT:
                statusButton.setModel(showIcon ? DockEdge.LEFT : DockEdge.NONE);
                layoutParams.x = 0;
                statusButton.setTranslationX(-(showIcon ? unfoldSize.getWidth() / 2 : 0));
                // When the fan is open the position moves by half the size difference, (258 − 54)
                // / 2 = 102 px at density 1, the opposite direction to the shift
                // showUnfoldedAtDock applies.
                layoutParams.y = (int) (dockRatio * screenHeight) + (model == FloatMode.Unfold ? (foldSize.getHeight() - unfoldSize.getWidth()) / 2 : 0);
                break;
            case RIGHT:
                statusButton.setModel(showIcon ? DockEdge.RIGHT : DockEdge.NONE);
                layoutParams.x = screenWidth - unfoldSize.getWidth();
                statusButton.setTranslationX((showIcon ? unfoldSize.getWidth() / 2 : 0));
                layoutParams.y = (int) (dockRatio * screenHeight) + (model == FloatMode.Unfold ? (foldSize.getHeight() - unfoldSize.getWidth()) / 2 : 0);
                break;
            case TOP:
                statusButton.setModel(showIcon ? DockEdge.TOP : DockEdge.NONE);
                layoutParams.y = screenHeight - statusBarHeight - unfoldSize.getHeight();
                statusButton.setTranslationY(-(showIcon ? unfoldSize.getHeight() / 2 : 0));
                layoutParams.x = (int) (dockRatio * screenWidth) + (model == FloatMode.Unfold ? (foldSize.getHeight() - unfoldSize.getWidth()) / 2 : 0);
                break;
            case BOTTOM:
                statusButton.setModel(showIcon ? DockEdge.BOTTOM : DockEdge.NONE);
                layoutParams.y = 0;
                statusButton.setTranslationY((showIcon ? unfoldSize.getHeight() / 2 : 0));
                layoutParams.x = (int) (dockRatio * screenWidth) + (model == FloatMode.Unfold ? (foldSize.getHeight() - unfoldSize.getWidth()) / 2 : 0);
                break;
        }

        layoutParams.width = unfoldSize.getWidth();
        layoutParams.height = unfoldSize.getHeight();

        updateWindowPosition(showIcon);
    }

    /**
     * Clamps layoutParams to the screen, then applies it to whichever window matches model: the
     * fan when open, the ball otherwise. With showIcon true the far limits allow half a ball past
     * the top and right edges, so a tucked ball is not pulled back in. Any failure, such as the
     * window not being attached, is printed and ignored.
     */
    public final void updateWindowPosition(boolean showIcon) {
        try {
            screenHeight = getResources().getDisplayMetrics().heightPixels;
            screenWidth = getResources().getDisplayMetrics().widthPixels;

            if (layoutParams.y <= 0) {
                layoutParams.y = 0;
            }
            if (layoutParams.x <= 0) {
                layoutParams.x = 0;
            }
            // Example: 2000 px high, a 60 px status bar and a 54 px ball give a top limit of 1886,
            // or 1913 with showIcon.
            if (layoutParams.y > screenHeight - statusBarHeight - (showIcon ? unfoldSize.getHeight() / 2 : unfoldSize.getHeight())) {
                layoutParams.y = screenHeight - statusBarHeight - (showIcon ? unfoldSize.getHeight() / 2 : unfoldSize.getHeight());
            }
            if (layoutParams.x > screenWidth - (showIcon ? unfoldSize.getWidth() / 2 : unfoldSize.getWidth())) {
                layoutParams.x = screenWidth - (showIcon ? unfoldSize.getWidth() / 2 : unfoldSize.getWidth());
            }
            if (model != null && model != FloatMode.None) {
                windowManager.updateViewLayout(unfoldLayout, layoutParams);
            } else {
                windowManager.updateViewLayout(foldLayout, layoutParams);
            }
            // Every untucked update restarts the countdown, so each drag move pushes the auto-hide
            // back by 2.5 s; the tucking call made from the timer's own onFinish does not restart
            // it, or it would start another countdown each time one ended.
            if (!showIcon) {
                hideTimer.cancel();
                hideTimer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * None: only the ball window is shown. Unfold: the fan and its backdrop are shown.
     */
    public enum FloatMode {
        None,
        Unfold
    }

    /**
     * Countdown whose only action is at the end: a collapsed ball is tucked half past its edge,
     * and an open fan is closed straight into the tucked state. As an inner class it reads model
     * and calls the outer view's methods directly.
     */
    public class AutoHideTimer extends CountDownTimer {

        public AutoHideTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (model == FloatMode.None) {
                layoutFoldView(true);
            } else {
                setModel2(FloatMode.None, true);
            }
        }
    }
}
