/*
 * Runs the chain of steps before a screen capture starts. The chain checks storage permission,
 * then microphone permission for starts not coming from the float view, shows a privacy dialog
 * once, asks for the system screen-capture consent, and finally starts ScreenRecorderService with
 * that consent. The static isPreparing flag is set in startPrepare and cleared in endPrepare, and
 * it makes new instances of this activity and ToolbarControlActivity finish at once while a chain
 * is active. startPrepare and endPrepare also hide and show the float view and broadcast the start
 * and end of preparation to the rest of the app.
 */
package com.cydalin.screen.recorder.service;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.screen.recorder.MyApplication;
import com.cydalin.screen.recorder.R;

import app.ui.CustomToast;
import d.h.g.a.dialog.CountdownOverlay;
import d.h.g.a.dialog.PrivacyConfirmDialog;
import app.settings.SettingsStore;
import app.settings.model.AudioSource;
import app.util.AudioRecordProbe;
import app.util.OverlayPermission;
import app.util.ConfigPrefs;
import app.main.module.recorder.util.permission.CompatibilityChecker;

public class StartScreenRecordingActivity extends Activity {

    /**
     * Action strings are namespaced under the service's canonical class name followed by a dot.
     */
    public static final String ACTION_PREFIX = ScreenRecorderService.class.getCanonicalName() + ".";

    public final static String startPrepareAction=ACTION_PREFIX+"ACTION_START_PREPARE";
    public final static String endPrepareAction=ACTION_PREFIX+"ACTION_END_PREPARE";

    /**
     * Static so the one-second throttle on consent requests holds across instances.
     */
    public static long lastRequestTime = 0;

    public static boolean isPreparing=false;

    /**
     * True when the launching intent carries ACTION_START_RECORD as a boolean extra. Such starts
     * skip the microphone step and the prepare broadcasts.
     */
    public boolean isFromFloatView = false;

    /**
     * Set from the EXTRA_IS_SCREENSHOT extra: the chain ends in a screenshot instead of a
     * recording.
     */
    public boolean isScreenshot = false;

    public Handler timeoutHandler = new Handler();
    /**
     * Set while a runtime permission request is outstanding. onStop treats stopping in that state
     * as a denial.
     */
    public boolean isWaitingPermission = false;
    /**
     * Armed after the consent request. If no result arrives within the countdown time, it ends
     * preparation without finishing the activity.
     */
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            endPrepare();
        }
    };

    public final void checkStoragePermission() {
        // First step of the chain. Request code 1001 routes the answer to the storage branch of
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1001);
            isWaitingPermission = true;
        } else {
            if (!isFromFloatView) {
                checkAudioPermission();
            } else {
                showPrivacyDialog();
            }

        }
    }

    public final void requestScreenCapture(){
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // A consent intent cached in MyApplication skips the system dialog. Otherwise a request
        // within 1000 ms of the previous one is refused with a toast, and the timestamp is still
        // updated, so rapid repeated taps keep being refused until a full second passes.
        if (MyApplication.getMediaProjectionIntent() == null) {
            if (System.currentTimeMillis() - lastRequestTime < 1000) {
                lastRequestTime = System.currentTimeMillis();
                CustomToast.showMessage(this, R.string.request_to_fast);
                endPrepare();
                return;
            }
            lastRequestTime = System.currentTimeMillis();
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 1);
            timeoutHandler.removeCallbacks(timeoutRunnable);
            if (SettingsStore.getInstance().getCountdown() > 0) {
                // The countdown is multiplied by 1000 for postDelayed, so a value of 3 gives a
                // 3000 ms timeout. A zero countdown arms no timeout at all.
                timeoutHandler.postDelayed(timeoutRunnable, SettingsStore.getInstance().getCountdown() * 1000);
            }
        } else {
            // The stored activity count is passed as the result code, because onActivityResult
            // saves the consent's resultCode under that name.
            startRecordingService(MyApplication.getActivityCount(), MyApplication.getMediaProjectionIntent(), isFromFloatView);
        }
    }

    public final void startPrepare(){
        // startPrepare sets the flag, hides the float view and broadcasts the start. endPrepare
        // reverses all three for starts that did not come from the float view.
        isPreparing=true;
        FloatViewService.requestHide(this,true);
        Intent intent = new Intent();
        intent.setAction(startPrepareAction);
        sendBroadcast(intent);
    }

    //隐藏系统底部导航栏
    public final void hideSystemUi()  {
        try {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            // Whenever the system clears FULLSCREEN, the listener reapplies the same immersive
            // flags. Any error is only logged.
            decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void endPrepare(){
        // The flag is cleared for every caller. Float-view starts then return before showing the
        // float view or broadcasting, matching onCreate, which never calls startPrepare for them.
        isPreparing=false;
        if (isFromFloatView) {
            return;
        }
        FloatViewService.requestShow(this);
        Intent intent = new Intent();
        intent.setAction(endPrepareAction);
        sendBroadcast(intent);
    }

    public final void showPrivacyDialog() {
        // The preference is set to false right after show, before the user answers, so the dialog
        // appears only once. On dismissal, if the compatibility check requires it and audio cannot
        // actually be recorded, the audio source is forced to mute before capture is requested.
        boolean privacyDialogConfigKey = ConfigPrefs.getConfigBoolean(this,"show_privacy_dialog", true);
        if (privacyDialogConfigKey) {
            PrivacyConfirmDialog privacyConfirmDialog = new PrivacyConfirmDialog(this);
            privacyConfirmDialog.setOnDismissListener(dialog -> {
                if (CompatibilityChecker.requiresAudioCheck() && !AudioRecordProbe.canRecordAudio(this)) {
                    SettingsStore.getInstance().setAudioSource(AudioSource.FROM_MUTE.getValue());
                }
                requestScreenCapture();
            });
            privacyConfirmDialog.show();
            ConfigPrefs.setConfigBoolean(this, "show_privacy_dialog", false);
        } else {
            requestScreenCapture();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The timeout is cancelled first so it cannot end preparation after a result has arrived.
        // Request code 1 is the screen-capture consent.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        if (requestCode == 1) {
            if (resultCode != Activity.RESULT_OK) {
                Toast.makeText(this, getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                endPrepare();
                finish();
            } else {
                // Caching the consent intent and result code lets later starts skip the system
                // dialog in requestScreenCapture.
                MyApplication.setMediaProjectionIntent(data);
                MyApplication.setActivityCount(resultCode);
                startRecordingService(resultCode, data, isFromFloatView);
            }
        } else {
            endPrepare();
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launch during an active chain is dropped.
        if(isPreparing){
            finish();
            return;
        }

        if (getIntent() != null && getIntent().getBooleanExtra(ScreenRecorderService.ACTION_START_RECORD, false)) {
            isFromFloatView = true;
        } else {
            isFromFloatView = false;
        }

        isScreenshot = getIntent() != null && getIntent().getBooleanExtra(ScreenRecorderService.EXTRA_IS_SCREENSHOT, false);

        if(!isFromFloatView){
            startPrepare();
        }

        // Both entry kinds start the chain at the storage check.
        checkStoragePermission();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1000 is the microphone request. A grant selects the microphone only when no audio
        // source is set, and a denial forces mute. Either way the change is posted and the chain
        // continues to the privacy dialog.
        if (requestCode == 1000) {
            isWaitingPermission = false;
            boolean audioPermission = grantResults != null &&
                    grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (audioPermission) {
                if (SettingsStore.getInstance().hasNoAudioSource()) {
                    SettingsStore.getInstance().setAudioSource(AudioSource.FROM_MIC.getValue());
                }
            } else {
                SettingsStore.getInstance().setAudioSource(AudioSource.FROM_MUTE.getValue());
            }
            LiveEventBus.get("event_permission_changed").post(Manifest.permission.RECORD_AUDIO);
            showPrivacyDialog();
        } else if (requestCode == 1001) {
            isWaitingPermission = false;
            boolean storagePermission = grantResults != null &&
                    grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (storagePermission) {
                if (!isFromFloatView) {
                    checkAudioPermission();
                } else {
                    showPrivacyDialog();
                }
            } else {
                // A storage denial aborts the whole chain.
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
                endPrepare();
                finish();
            }
        } else {
            // Unknown request codes end preparation but do not finish the activity.
            endPrepare();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping while a permission request is outstanding aborts the chain with a denial toast.
        if (isWaitingPermission) {
            Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
            endPrepare();
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are reapplied on every focus change, for example after a dialog
        // closes.
        hideSystemUi();
    }

    public final void checkAudioPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1000 routes the answer to the microphone branch of
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    1000);
            isWaitingPermission = true;
        } else {
            showPrivacyDialog();
        }
    }

    /**
     * The countdown overlay is used only with overlay permission, API 23+, a non-float-view start,
     * a recording (not a screenshot) and a positive countdown. Otherwise the service starts at
     * once. In both branches the activity finishes immediately.
     */
    public final void startRecordingService(int resultCode, Intent data, boolean serviceStarted) {
        if (OverlayPermission.hasPermission(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !serviceStarted && !isScreenshot && SettingsStore.getInstance().getCountdown() > 0) {
            CountdownOverlay overlay = new CountdownOverlay(StartScreenRecordingActivity.this);
            overlay.setListener(() -> {
                Intent intent = new Intent(StartScreenRecordingActivity.this, ScreenRecorderService.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // This branch requires serviceStarted to be false, so the action here is always
                // ACTION_START.
                intent.setAction(serviceStarted ? ScreenRecorderService.ACTION_START_RECORD : ScreenRecorderService.ACTION_START);
                intent.putExtra(ScreenRecorderService.EXTRA_RESULT_CODE, resultCode);
                // Copies the consent intent's extras into the service intent.
                intent.putExtras(data);
                try {
                    startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // endPrepare runs inside the listener, that is when the overlay invokes it, not
                // when this method returns.
                endPrepare();
            });
            overlay.start();
        } else {
            Intent intent = new Intent(StartScreenRecordingActivity.this, ScreenRecorderService.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A screenshot takes precedence over both recording actions. For example, isScreenshot
            // false with serviceStarted true gives ACTION_START_RECORD.
            intent.setAction(isScreenshot ? ScreenRecorderService.ACTION_SCREENSHOT
                    : serviceStarted ? ScreenRecorderService.ACTION_START_RECORD : ScreenRecorderService.ACTION_START);
            intent.putExtra(ScreenRecorderService.EXTRA_RESULT_CODE, resultCode);
            intent.putExtras(data);
            try {
                startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            endPrepare();
        }
        finish();
    }
}
