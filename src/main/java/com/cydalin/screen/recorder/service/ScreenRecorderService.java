package com.cydalin.screen.recorder.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.MediaMetadataRetriever;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.WindowManager;

import com.cydalin.screen.recorder.MyApplication;
import com.cydalin.screen.recorder.R;

import app.core.ActionDispatcher;
import app.notify.ServiceCallback;
import app.settings.SettingsStore;
import app.util.TimestampFormatter;
import app.util.VideoSize;
import lib.shared.recorder.base.engine.RecorderEngine;

import java.io.File;

/**
 * Foreground service (type mediaProjection) that records the screen with the settings in
 * SettingsStore and takes screenshots. While a recording runs it broadcasts its state and the
 * elapsed seconds about once a second.
 */
public class ScreenRecorderService extends Service {
    public static final String TAG = "ScreenRecorderService";
    public static final String ACTION_PREFIX = ScreenRecorderService.class.getCanonicalName() + ".";
    public static final String ACTION_START = ACTION_PREFIX + "ACTION_START";
    public static final String ACTION_START_RECORD = ACTION_PREFIX + "ACTION_START_RECORD";
    public static final String ACTION_PAUSE = ACTION_PREFIX + "ACTION_PAUSE";
    public static final String ACTION_RESUME = ACTION_PREFIX + "ACTION_RESUME";
    public static final String ACTION_TOGGLE_PAUSE = ACTION_PREFIX + "ACTION_TOGGLE_PAUSE";
    public static final String ACTION_STOP = ACTION_PREFIX + "ACTION_STOP";
    public static final String ACTION_SCREENSHOT = ACTION_PREFIX + "ACTION_SCREENSHOT";
    /**
     * The state broadcast. FloatViewService filters it as ACTION_BROADCAST, MainActivity as
     * ACTION_RECORD_STATE: one action.
     */
    public static final String ACTION_BROADCAST = ACTION_PREFIX + "ACTION_BROADCAST";
    public static final String ACTION_RECORD_STATE = ACTION_BROADCAST;
    public static final String EXTRA_RESULT_CODE = ACTION_PREFIX + "EXTRA_RESULT_CODE";
    /**
     * FloatViewService puts the screenshot request under ACTION_SCREENSHOT, NotificationHelper
     * under this name: one key.
     */
    public static final String EXTRA_IS_SCREENSHOT = ACTION_SCREENSHOT;
    public static final int NOTIFICATION_ID = 1002;

    public enum RecordState {None, Recording, Paused, Stopped}

    /**
     * Implemented by MainActivity and FloatViewService; fed by ActionReceiver.
     */
    public interface RecordStateListener {
        void onRecordStateChanged(boolean isRecording, boolean isPausing, long seconds);

        /**
         * StartScreenRecordingActivity began its permission chain.
         */
        void disableRecordButton();

        /**
         * The chain ended (recording started, refused or cancelled).
         */
        void onRecordReady();
    }

    public static class ActionReceiver extends BroadcastReceiver {
        public final RecordStateListener listener;

        public ActionReceiver(RecordStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_BROADCAST.equals(action)) {
                listener.onRecordStateChanged(intent.getBooleanExtra("isRecording", false),
                        intent.getBooleanExtra("isPausing", false), intent.getLongExtra("seconds", 0));
            } else if (StartScreenRecordingActivity.startPrepareAction.equals(action)) {
                listener.disableRecordButton();
            } else if (StartScreenRecordingActivity.endPrepareAction.equals(action)) {
                listener.onRecordReady();
                // The service answers a plain start with its state, so a refused or cancelled
                // start puts the record button, the ball and the notification back to idle.
                try {
                    context.startService(new Intent(context, ScreenRecorderService.class).setAction(ACTION_START));
                } catch (Exception e) {
                    Log.e(TAG, "state request", e);
                }
            }
        }
    }

    public RecordState recordState = RecordState.None;
    public MediaProjection mediaProjection;
    public RecorderEngine engine;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each requested action goes through it: the float view is asked to show, then handleAction.
     */
    public final ActionDispatcher.ActionListener actionListener = new ServiceCallback(this);

    public final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            broadcastState();
            handler.postDelayed(this, 1000);
        }
    };

    public final MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            // The user or the system ended the capture.
            handleAction(ScreenRecorderService.this, ACTION_STOP, true);
        }
    };

    /**
     * Duration in ms from the file's metadata, 0 when it can't be read.
     */
    public static long getVideoDuration(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        } finally {
            VideoSize.releaseRetriever(retriever);
        }
    }

    /**
     * Hands a finished recording or screenshot to ResultService (history row, list refresh and,
     * unless silent, the result screen).
     */
    public static void handleRecordResult(ScreenRecorderService service, String filePath, boolean silent) {
        Intent intent = new Intent(service, ResultService.class);
        intent.putExtra("filePath", filePath);
        intent.putExtra("show_dialog", !silent);
        service.startService(intent);
    }

    public static void handleAction(ScreenRecorderService service, String action, boolean broadcast) {
        Log.d(TAG, "handleAction: " + action);
        if (ACTION_START.equals(action) || ACTION_START_RECORD.equals(action)) {
            service.startRecording();
        } else if (ACTION_PAUSE.equals(action)) {
            service.pauseRecording();
        } else if (ACTION_RESUME.equals(action)) {
            service.resumeRecording();
        } else if (ACTION_TOGGLE_PAUSE.equals(action)) {
            if (service.recordState == RecordState.Paused) {
                service.resumeRecording();
            } else {
                service.pauseRecording();
            }
        } else if (ACTION_STOP.equals(action)) {
            service.stopRecording();
        } else if (ACTION_SCREENSHOT.equals(action)) {
            service.takeScreenshot();
        }
        if (broadcast) {
            service.broadcastState();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        // The consent's result code and extras arrive with a start or a screenshot request. A plain
        // ACTION_START only brings the service up and reports the state.
        boolean consent = intent.hasExtra(EXTRA_RESULT_CODE);
        if (consent && mediaProjection == null && !startProjection(intent)) {
            return START_NOT_STICKY;
        }
        if (consent || !ACTION_START.equals(intent.getAction())) {
            actionListener.onAction(intent.getAction());
        } else {
            broadcastState();
        }
        return START_NOT_STICKY;
    }

    /**
     * Android 10+ must be in the foreground as mediaProjection before the projection is made.
     */
    public final boolean startProjection(Intent intent) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(TAG);
        }
        Notification notification = builder.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(getText(R.string.app_name)).build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        try {
            mediaProjection = projectionManager.getMediaProjection(intent.getIntExtra(EXTRA_RESULT_CODE, 0), intent);
        } catch (Exception e) {
            Log.e(TAG, "projection refused", e);
        }
        if (mediaProjection == null) {
            // A refused consent (Android 14 takes each one once) is dropped: the next start asks
            // again.
            MyApplication.setMediaProjectionIntent(null);
            stopForeground(true);
            return false;
        }
        mediaProjection.registerCallback(projectionCallback, handler);
        engine = new RecorderEngine(this, mediaProjection, new RecordingListener(this));
        return true;
    }

    public final void releaseProjection() {
        if (mediaProjection != null) {
            mediaProjection.unregisterCallback(projectionCallback);
            engine.release();
            mediaProjection.stop();
            mediaProjection = null;
            engine = null;
        }
        stopForeground(true);
    }

    public final File getSaveDirectory() {
        File dir = new File(SettingsStore.getInstance().getSaveDirectory());
        dir.mkdirs();
        return dir;
    }

    /**
     * Without a projection (a plain ACTION_START) this only reports the state.
     */
    public final void startRecording() {
        if (engine == null || recordState == RecordState.Recording || recordState == RecordState.Paused) {
            return;
        }
        SettingsStore settings = SettingsStore.getInstance();
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        Size size = settings.getVideoSize(Math.max(dm.widthPixels, dm.heightPixels));
        // Orientation 1 is landscape, 2 portrait, anything else follows the screen.
        int orientation = settings.getOrientation();
        boolean portrait = orientation == 2 || (orientation != 1 && dm.heightPixels > dm.widthPixels);
        int width = portrait ? size.getHeight() : size.getWidth();
        int height = portrait ? size.getWidth() : size.getHeight();
        // Fps 0 and bitrate 0 (Mbps) mean Auto.
        int fps = settings.getFps() > 0 ? settings.getFps() : 30;
        int bitrate = settings.getBitrate() > 0 ? settings.getBitrate() * 1000000 : width * height * 4;
        String path = new File(getSaveDirectory(), TimestampFormatter.formatNow() + ".mp4").getPath();
        try {
            engine.startRecording(path, width, height, fps, bitrate, settings.getAudioSource(),
                    settings.isWatermarkEnabled() ? getString(R.string.app_name) : null);
        } catch (Exception e) {
            Log.e(TAG, "start failed", e);
            releaseProjection();
            return;
        }
        recordState = RecordState.Recording;
        handler.removeCallbacks(ticker);
        handler.postDelayed(ticker, 1000);
    }

    public final void pauseRecording() {
        if (recordState == RecordState.Recording) {
            engine.pause();
            recordState = RecordState.Paused;
        }
    }

    public final void resumeRecording() {
        if (recordState == RecordState.Paused) {
            engine.resume();
            recordState = RecordState.Recording;
        }
    }

    /**
     * The engine finishes the file in the background and reports it to RecordingListener.
     */
    public final void stopRecording() {
        handler.removeCallbacks(ticker);
        if (recordState == RecordState.Recording || recordState == RecordState.Paused) {
            engine.stop();
            recordState = RecordState.Stopped;
            releaseProjection();
        }
    }

    /**
     * Idle screenshots come with their own consent; the projection ends once the PNG is written.
     */
    public final void takeScreenshot() {
        if (engine == null) {
            return;
        }
        String path = new File(getSaveDirectory(), TimestampFormatter.formatNow() + ".png").getPath();
        engine.takeScreenshot(path, () -> handler.post(() -> {
            handleRecordResult(this, path, false);
            if (recordState != RecordState.Recording && recordState != RecordState.Paused) {
                releaseProjection();
            }
        }));
    }

    public final void broadcastState() {
        boolean recording = recordState == RecordState.Recording || recordState == RecordState.Paused;
        Intent intent = new Intent(ACTION_BROADCAST);
        intent.setPackage(getPackageName());
        intent.putExtra("isRecording", recording);
        intent.putExtra("isPausing", recordState == RecordState.Paused);
        // Rounded: the ticks fall on whole seconds of recording, give or take the handler's delay.
        intent.putExtra("seconds", recording ? (engine.getElapsedUs() + 500000) / 1000000 : 0);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        stopRecording();
        releaseProjection();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
