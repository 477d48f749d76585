/*
 * Receives the recorder engine's callbacks for a screen recording service and acts only when a
 * recording stops. A recording of at least one second goes to the service's result handling. A
 * shorter one is deleted, and a toast posted to the main thread blames either the short length or
 * low free storage.
 */
package com.cydalin.screen.recorder.service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydalin.screen.recorder.R;

import lib.shared.recorder.base.engine.RecorderEngine;
import app.util.StorageStats;

import java.io.File;

public class RecordingListener implements RecorderEngine.Callback {
    final ScreenRecorderService service;

    private static final long VIDEO_MIN_SIZE = 100 * 1024 * 1024; //最小100M

    public RecordingListener(ScreenRecorderService service) {
        this.service = service;
    }


    @Override
    public void onRecordStart(String filePath) {

    }

    @Override
    public void onRecordStop(String filePath) {
        Log.e("ScreenRecorderService", "onStop: ");
        long duration = ScreenRecorderService.getVideoDuration(filePath);
        // Integer division means a duration of 999 gives 0 and is discarded, while 1000 gives 1
        // and is kept.
        if (duration / 1000 >= 1) {
            ScreenRecorderService.handleRecordResult(service, filePath, false);
        } else {
            long availableStorage = StorageStats.getAvailableStorage();
            String message = service.getString(R.string.video_too_short);
            if (availableStorage < VIDEO_MIN_SIZE) {
                message = service.getString(R.string.disk_space_not_available_recorder_error);
            }
            new Handler(Looper.getMainLooper()).post(new ToastRunnable(this, message));
            try {
                new File(filePath).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
