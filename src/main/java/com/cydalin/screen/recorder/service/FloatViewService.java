/*
 * Keeps a foreground service alive that owns two floating overlays, FloatControlView and
 * FloatScreenCaptureView, and acts on their taps through the shared controlCallback. onCreate
 * posts the notification, builds both views, registers ActionReceiver for recorder broadcasts,
 * observes "edit_status_changed" and starts ScreenRecorderService. Recorder updates arrive through
 * onRecordStateChanged and set recordState, which decides whether a screenshot goes to the running
 * recorder or through StartScreenRecordingActivity. onStartCommand handles the hide, show, update
 * and quit intents. confirmResult is shared by the edit-status observer, the home tap and the exit
 * dialog.
 */
package com.cydalin.screen.recorder.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.home.MainActivity;
import com.cydalin.screen.recorder.module.settings.SettingsDialogActivity;
import com.cydalin.screen.recorder.service.ScreenRecorderService.ActionReceiver;
import com.cydalin.screen.recorder.service.ScreenRecorderService.RecordState;
import com.cydalin.screen.recorder.service.ScreenRecorderService.RecordStateListener;

import app.settings.SettingsStore;
import app.drawing.shape.BrushOverlay;
import app.notify.NotificationHelper;
import app.notify.ValueListener;
import app.track.events.FloatingBallTrack;
import app.util.OverlayPermission;
import app.util.SystemUtils;

public class FloatViewService extends Service implements RecordStateListener, Observer<Integer> {
    /**
     * Action names carry the ScreenRecorderService canonical name as their prefix, not this
     * class's name.
     */
    public static final String ACTION_PREFIX = (ScreenRecorderService.class.getCanonicalName() + ".");
    public static final String ACTION_HIDE = (ACTION_PREFIX + "ACTION_HIDE");
    public static final String ACTION_QUIT = (ACTION_PREFIX + "ACTION_QUIT");
    public static final String ACTION_HOME = (ACTION_PREFIX + "ACTION_HOME");
    public static final String ACTION_SHOW = (ACTION_PREFIX + "ACTION_SHOW");
    public static final String ACTION_UPDATE = (ACTION_PREFIX + "ACTION_UPDATE");

    /**
     * Static, so it lasts across start commands. A forced hide sets it, show clears it, and while
     * it is true ACTION_UPDATE is ignored.
     */
    public static boolean forceHidden = false;

    public ActionReceiver actionReceiver;
    public FloatControlView controlView;
    public FloatScreenCaptureView captureView;
    public RecordState recordState = RecordState.None;

    /**
     * Written by the edit-status observer. The exit dialog sets it to 0 on confirm and 1 on
     * cancel, and the home tap sets it to 2 before opening the dialog.
     */
    public int confirmResult;

    /**
     * Non-null while a brush overlay is open, which stops a second one opening. The overlay's
     * dismiss listener clears it.
     */
    public BrushOverlay brushDialog = null;
    public NotificationManager notificationManager;
    public RemoteViews remoteViews;
    public WindowManager windowManager;
    public Notification notification;

    /**
     * Does nothing without overlay permission or when the floating view is disabled in settings.
     * On API 26 and above the service must start the foreground quickly, which onStartCommand does
     * through showNotification before anything else. Start failures are printed and swallowed.
     */
    public static void requestHide(Context context, boolean force) {
        if (context != null) {
            if (!OverlayPermission.hasPermission(context)) {
                return;
            }
            if (SettingsStore.getInstance().isFloatViewEnabled()) {
                Intent intent = new Intent(context, FloatViewService.class);
                intent.setAction(ACTION_HIDE);
                intent.putExtra("force", force);

                try {
                    if (Build.VERSION.SDK_INT >= 26) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same gating and start path as requestHide, but it sends ACTION_SHOW with no force extra.
     */
    public static void requestShow(Context context) {
        if (context != null) {
            if (!OverlayPermission.hasPermission(context)) {
                return;
            }
            if (SettingsStore.getInstance().isFloatViewEnabled()) {
                Intent intent = new Intent(context, FloatViewService.class);
                intent.setAction(ACTION_SHOW);
                try {
                    if (Build.VERSION.SDK_INT >= 26) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 2038 is TYPE_APPLICATION_OVERLAY, required from API 26. Older releases use 2002, TYPE_PHONE.
     */
    public final int getOverlayType() {
        if (Build.VERSION.SDK_INT >= 26) {
            return 2038;
        }
        return 2002;
    }

    /**
     * Type 0 refreshes both overlays, 1 only the control view and 2 only the capture view. Any
     * other value is ignored.
     */
    public final void handleUpdate(int type) {
        switch (type) {
            case 0:
                controlView.refreshOverlay();
                captureView.refreshVisibility();
                break;
            case 1:
                controlView.refreshOverlay();
                break;
            case 2:
                captureView.refreshVisibility();
                break;
        }
    }

    public final void openMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // 268435456 is FLAG_ACTIVITY_NEW_TASK, needed to start an activity from a service context.
        intent.addFlags(268435456);
        startActivity(intent);
    }

    public final void hideAllViews() {
        controlView.hideAllViews();
        captureView.hideFloatViews();
    }

    public final void showAllViews() {
        controlView.showViews();
        // The capture view is not shown outright; its visibility is recomputed from its fold
        // state.
        captureView.refreshFoldVisibility();
    }

    public final void takeScreenshot(boolean fromBrush) {
        String msg;

        // While recording or paused, the running recorder takes the screenshot. Otherwise an
        // activity is launched to obtain capture first, with the screenshot extra set.
        if (recordState == RecordState.Recording || recordState == RecordState.Paused) {

            Intent intent = new Intent(getApplicationContext(), ScreenRecorderService.class);
            intent.setAction(ScreenRecorderService.ACTION_SCREENSHOT);
            try {
                startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            msg = !fromBrush ? "floating_ball_screenshots" : "brush_screenshots";
            FloatingBallTrack.trackScreenshots("recording", msg);

        } else {
            msg = !fromBrush ? "floating_ball_screenshots" : "brush_screenshots";
            FloatingBallTrack.trackScreenshots("non-recorded", msg);


            Intent intent = new Intent(getApplicationContext(), StartScreenRecordingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(ScreenRecorderService.ACTION_SCREENSHOT, true);

            // The request code is 9999. FLAG_UPDATE_CURRENT replaces the extras of an existing
            // pending intent with that code, and FLAG_IMMUTABLE is required on API 31 and above.
            // If send fails, a direct startActivity with the same extra is tried.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), Math.round(9999.0f), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            try {
                pendingIntent.send();
            } catch (Exception e) {
                e.printStackTrace();
                // Fall back using startActivity
                Intent intent2 = new Intent(getApplicationContext(), StartScreenRecordingActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra(ScreenRecorderService.ACTION_SCREENSHOT, true);
                startActivity(intent2);
            }
        }
    }

    public final void startRecorderService() {
        try {
            Intent startVideoIntent = new Intent(this, ScreenRecorderService.class);
            startVideoIntent.setAction(ScreenRecorderService.ACTION_START);
            startService(startVideoIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        controlView.onConfigurationChanged(newConfig);
        captureView.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("FloatViewService", "onCreate");

        // Setup notification.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted before anything else, so startForeground runs soon after
        // startForegroundService.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        showNotification(getText(R.string.app_name));

        // Setup views.
        controlView = new FloatControlView(this);
        // Both overlays report taps through the same callback, so their status codes share one
        // switch.
        controlView.setFloatControlCallBack(controlCallback);

        captureView = new FloatScreenCaptureView(this);
        captureView.setFloatControlCallBack(controlCallback);

        // Setup receiver
        actionReceiver = new ActionReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ScreenRecorderService.ACTION_BROADCAST);
        if (Build.VERSION.SDK_INT >= 33) {
            // API 33 and above require an export flag; the receiver only takes this app's
            // broadcasts.
            registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, intentFilter);
        }

        // observeForever has no lifecycle owner, so onDestroy must remove this observer.
        LiveEventBus.get("edit_status_changed", Integer.class).observeForever(this);

        // Start the recorder service.
        startRecorderService();

        // Views are created even without overlay permission but hidden at once.
        if (!OverlayPermission.hasPermission(this)) {
            controlView.hideAllViews();
            captureView.hideFloatViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("FloatViewService", "onDestroy: ");
        // Overlays, receiver, observer and notification are torn down in the reverse of onCreate's
        // setup, and an open brush overlay is dismissed.
        controlView.removeViews();
        captureView.removeViews();

        unregisterReceiver(actionReceiver);

        LiveEventBus.get("edit_status_changed", Integer.class).removeObserver(this);

        removeNotification();

        BrushOverlay bd = this.brushDialog;
        if (bd != null) {
            bd.dismiss();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification is posted on every command. A sticky restart delivers a null intent,
        // which gives a null action, matches no branch and returns START_STICKY.
        showNotification(FloatViewService.class.getSimpleName());
        String action;
        if (intent != null) {
            action = intent.getAction();
        } else {
            action = null;
        }

        Log.e(FloatViewService.class.getSimpleName(), "onStartCommand:" + (TextUtils.isEmpty(action) ? "null" : action));

        if (ACTION_HIDE.equals(action)) {
            // Only a hide with force true blocks later updates. A plain hide resets the flag to
            // false.
            forceHidden = intent.getBooleanExtra("force", false);
            hideAllViews();
        } else if (ACTION_SHOW.equals(action)) {
            forceHidden = false;
            showAllViews();
        } else if (ACTION_UPDATE.equals(action)) {
            if (forceHidden) {
                return START_STICKY;
            }
            handleUpdate(intent.getIntExtra("UpdateType", 0));
        } else if (ACTION_QUIT.equals(action)) {
            try {
                removeNotification();
                stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // START_NOT_STICKY keeps the system from restarting the service after quit.
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public void onRecordStateChanged(boolean isRecording, boolean isPausing, long seconds) {
        Log.d("FloatViewService", "onRecordStateChanged: " + seconds + " isPausing:" + isPausing + " isRecording:" + isRecording);

        // Pausing takes precedence, so isRecording true with isPausing true counts as Paused.
        if (isPausing) {
            recordState = RecordState.Paused;
        } else if (isRecording) {
            recordState = RecordState.Recording;
        } else {
            recordState = RecordState.Stopped;
        }

        NotificationHelper.updateNotification(this, notificationManager, isRecording, isPausing, seconds);

        controlView.onStatusChange(isRecording, isPausing, seconds);
    }

    @Override
    public void disableRecordButton() {

    }

    @Override
    public void onRecordReady() {

    }

    /**
     * Status 4 takes a screenshot, 0 goes home, 5 opens settings and 6 opens the brush. Other
     * codes are ignored.
     */
    public ValueListener controlCallback = new ValueListener() {
        @Override
        public void onValue(int status) {
            switch (status) {
                case 4:
                    takeScreenshot(false);
                    break;
                case 0: {
                    // The exit confirmation appears only after an earlier cancel (1) and while the
                    // app is in the foreground. Setting 2 first records that the dialog is up.
                    if (confirmResult == 1 && !SystemUtils.isAppInBackground(getApplicationContext())) {
                        confirmResult = 2;
                        showExitDialog();
                    } else {
                        openMainActivity();
                    }
                    break;
                }
                case 5: {
                    Intent intent = new Intent(getApplicationContext(), SettingsDialogActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                }
                case 6: {
                    FloatingBallTrack.trackFloatingBall(recordState == RecordState.Recording || recordState == RecordState.Paused ? "record_brush" : "brush");

                    // A second brush tap while the overlay is open does nothing.
                    if (brushDialog == null) {
                        brushDialog = new BrushOverlay(getApplicationContext());
                        brushDialog.setDismissListener(new BrushOverlay.DismissListener() {
                            @Override
                            public void onScreenshot() {
                                takeScreenshot(true);
                            }

                            @Override
                            public void onDismiss() {
                                brushDialog = null;
                            }
                        });
                        brushDialog.show();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Needs overlay permission. The window wraps its content (-2, -2), uses
     * PixelFormat.TRANSLUCENT (-3), dims what is behind it by half and takes no focus. Confirm
     * removes it, opens the main activity and sets confirmResult to 0. Cancel removes it and sets
     * 1. Failures while adding the window are printed and swallowed.
     */
    public final void showExitDialog() {
        if (!OverlayPermission.hasPermission(this)) {
            return;
        }
        try {
            int params = getOverlayType();
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(-2, -2, params,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, -3);
            layoutParams.dimAmount = 0.5f;

            LayoutInflater inflater = LayoutInflater.from(getApplication());
            final View dialog = inflater.inflate(R.layout.dialog_confirm, null);

            windowManager.addView(dialog, layoutParams);

            ((TextView) dialog.findViewById(R.id.tv_content)).setText(R.string.confirm_exit_video_edit);

            dialog.findViewById(R.id.btn_confirm).setOnClickListener(v -> {
                windowManager.removeViewImmediate(dialog);
                openMainActivity();
                confirmResult = 0;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });

            dialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
                windowManager.removeViewImmediate(dialog);
                confirmResult = 1;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onChanged(Integer integer) {
        // The dialog opens only on a change into 2. For example, 1 followed by 2 shows it, while 2
        // followed by 2 does not.
        if (confirmResult != integer && integer == 2) {
            showExitDialog();
        }
        confirmResult = integer;
    }

    public final void showNotification(CharSequence text) {
        try {
            Log.d("FloatViewService", "showNotification: ");
            // Remote views and notification are rebuilt on every call. If the builder returns
            // null, startForeground is skipped. Any Throwable is printed.
            remoteViews = NotificationHelper.createRemoteViews(this);

            notification = NotificationHelper.buildNotification(this, notificationManager, remoteViews, text);
            if (notification == null) return;

            // R.string.app_name serves as the notification id, the same id removeNotification
            // cancels.
            startForeground(R.string.app_name, notification);
            notificationManager.notify(R.string.app_name, notification);

        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public final void removeNotification() {
        // Ends the foreground state and removes the notification. The explicit cancel clears it
        // even if it was posted only through notify.
        stopForeground(true);
        if (notificationManager != null) {
            notificationManager.cancel(R.string.app_name);
        }
    }
}
