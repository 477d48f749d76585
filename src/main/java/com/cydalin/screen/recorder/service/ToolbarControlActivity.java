/*
 * Turns float-view and notification actions into service calls or navigation, then finishes. It
 * forwards pause, resume, stop and toggle actions to ScreenRecorderService, handles quitting the
 * float view and opens the home screen. Launches with no intent or no action, or while
 * StartScreenRecordingActivity.isPreparing is set, finish without doing anything. Quitting
 * disables the float view in settings, sends quit and stop intents to whichever of the two
 * services is running, and clears the app cache half a second later. Opening home from the video
 * editor or export screen first asks for confirmation, and then finishes when the dialog is
 * dismissed.
 */
package com.cydalin.screen.recorder.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.edit.VideoEditActivity;
import com.cydalin.screen.recorder.module.edit.export.ExportShareActivity;
import com.cydalin.screen.recorder.module.home.MainActivity;

import app.core.AppDelegate;
import d.h.g.a.dialog.ConfirmDialog;
import app.settings.SettingsStore;
import app.util.ServiceUtils;
import app.base.PlaybackHolder;

public class ToolbarControlActivity extends Activity {
    /**
     * Set to true on the quit path and not cleared anywhere in this class.
     */
    public static boolean fromFloatView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ignored while recording is being prepared
        if(StartScreenRecordingActivity.isPreparing){
            finish();
            return;
        }

        if (getIntent() == null) {
            finish();
            return;
        }

        String action = getIntent().getAction();
        if (TextUtils.isEmpty(action)) {
            finish();
            return;
        }

        //浮窗退出
        if (FloatViewService.ACTION_QUIT.equals(action)) {
            fromFloatView = true;

            SettingsStore.getInstance().setFloatViewEnabled(false);

            if (ServiceUtils.isServiceRunning(ToolbarControlActivity.this, FloatViewService.class.getName())) {
                // startServiceCompat uses startForegroundService on API 26 and above, while the
                // recorder stop below uses plain startService.
                Intent windowServiceIntent = new Intent(ToolbarControlActivity.this, FloatViewService.class);
                windowServiceIntent.setAction(FloatViewService.ACTION_QUIT);
                startServiceCompat(windowServiceIntent);
            }
            //录屏
            if (ServiceUtils.isServiceRunning(ToolbarControlActivity.this, ScreenRecorderService.class.getName())) {
                Intent recordIntent = new Intent(ToolbarControlActivity.this, ScreenRecorderService.class);
                recordIntent.setAction(ScreenRecorderService.ACTION_STOP);
                try {
                    startService(recordIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The task is deferred by 500 ms, after the quit and stop intents have been sent. The
            // activity has finished by then, but the Handler still runs the task on this thread's
            // looper.
            new Handler().postDelayed(() -> {
                AppDelegate.getInstance().clearCache();
            }, 500);
        }
        //暂停录屏
        else if (ScreenRecorderService.ACTION_PAUSE.equals(action)) {
            Intent recordIntent = new Intent(ToolbarControlActivity.this, ScreenRecorderService.class);
            recordIntent.setAction(ScreenRecorderService.ACTION_PAUSE);
            try {
                startService(recordIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //继续录屏
        else if (ScreenRecorderService.ACTION_RESUME.equals(action)) {
            Intent recordIntent = new Intent(ToolbarControlActivity.this, ScreenRecorderService.class);
            recordIntent.setAction(ScreenRecorderService.ACTION_RESUME);
            try {
                startService(recordIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //结束录屏, or the notification's pause/resume toggle
        else if (ScreenRecorderService.ACTION_STOP.equals(action) || ScreenRecorderService.ACTION_TOGGLE_PAUSE.equals(action)) {
            // Both actions are forwarded unchanged, so the service decides what each one does.
            Intent recordIntent = new Intent(ToolbarControlActivity.this, ScreenRecorderService.class);
            recordIntent.setAction(action);
            try {
                startService(recordIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //打开主界面
        else if(FloatViewService.ACTION_HOME.equals(action)){
            Activity curActivity= PlaybackHolder.getInstance().getTopActivity();
            // The top activity comes from PlaybackHolder. If it is the editor or the export
            // screen, the confirm dialog keeps this activity open.
            if(curActivity!=null && (curActivity instanceof VideoEditActivity || curActivity instanceof ExportShareActivity)){
                ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.setConfirmListener(v -> {
                    startActivity(new Intent(ToolbarControlActivity.this, MainActivity.class));
                });
                confirmDialog.setOnDismissListener(dialog -> {
                    finish();
                });
                confirmDialog.setMessage(getString(R.string.confirm_exit_video_edit));
                confirmDialog.show();
                // This return skips the finish below, and the dismiss listener finishes the
                // activity instead after either choice.
                return;
            }
            startActivity(new Intent(ToolbarControlActivity.this, MainActivity.class));

        }
        finish();
    }

    /**
     * Always returns null, unlike Context.startService, which returns the started component.
     */
    public ComponentName startServiceCompat(Intent service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(service);
        } else {
            super.startService(service);
        }
        return null;
    }
}
