/*
 * Records microphone audio with MediaRecorder, using the MPEG-4 format and AAC encoder, into a
 * timestamped file under the given folder. Start, progress, stop and cancel are reported to one
 * RecordingCallback. While recording, a Runnable reposts itself every 60 ms and messages a
 * Handler, which adds 60 ms to elapsedMillis and reports it. start posts the first tick, and stop
 * and cancel remove it. One shared instance is created lazily.
 */
package editor.audio;

import android.annotation.SuppressLint;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import app.util.TimestampFormatter;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
    public static AudioRecorder instance;
    public boolean recording = false;
    public MediaRecorder recorder;
    public RecordingCallback callback;
    /**
     * Counted in 60 ms ticks rather than read from a clock; e.g. after 5 ticks it reads 300.
     */
    public long elapsedMillis;
    public File outputFile;
    public String outputPath;
    // Ticks every 60 ms while recording and reports the elapsed time.
    @SuppressLint({"HandlerLeak"})
    public Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            long elapsed = AudioRecorder.this.elapsedMillis;
            AudioRecorder.this.elapsedMillis = elapsed + 60L;
            if (AudioRecorder.this.callback != null) {
                AudioRecorder.this.callback.onProgress(AudioRecorder.this.elapsedMillis);
            }

        }
    };
    public Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            AudioRecorder.this.timerHandler.sendEmptyMessage(0);
            // Reposts itself, so the chain runs until removeCallbacks is called with this
            // Runnable.
            AudioRecorder.this.timerHandler.postDelayed(this, 60L);
        }
    };

    public static AudioRecorder getInstance() {
        if (instance == null) {
            // The lock is taken only while no instance exists, and the second check stops a second
            // creation.
            synchronized (AudioRecorder.class) {
                if (instance == null) {
                    instance = new AudioRecorder();
                }
            }
        }

        return instance;
    }

    /**
     * Differs from cancel only in calling onStopped and keeping the callback. If recorder.stop
     * throws, onStopped is skipped, but the recorder is released and recording is cleared.
     */
    public void stop() {
        try {
            // The tick is removed first, so no progress report follows onStopped.
            this.timerHandler.removeCallbacks(this.timerTick);
            if (this.recorder != null) {
                this.recorder.stop();
                this.recorder.release();
                this.recorder = null;
            }

            if (this.callback != null) {
                this.callback.onStopped();
            }

            this.recording = false;
        } catch (Exception e) {
            e.printStackTrace();
            if (this.recorder != null) {
                this.recorder.release();
                this.recorder = null;
            }

            this.recording = false;
        }

    }

    /**
     * Same steps as stop, but it reports onCancelled and then clears the callback, so later events
     * go nowhere until setCallback is called again.
     */
    public void cancel() {
        try {
            this.timerHandler.removeCallbacks(this.timerTick);
            if (this.recorder != null) {
                this.recorder.stop();
                this.recorder.release();
                this.recorder = null;
            }

            if (this.callback != null) {
                this.callback.onCancelled();
            }

            this.recording = false;
            this.setCallback((RecordingCallback) null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setCallback(RecordingCallback callback) {
        this.callback = callback;
    }

    public boolean isRecording() {
        return this.recording;
    }

    public void start(String folderPath) {
        try {
            File dir = new File(folderPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            long time = System.currentTimeMillis();
            // Name is "record_" plus TimestampFormatter's form of the start time; the same
            // millisecond value is passed to onStarted.
            String name = "record_" + TimestampFormatter.formatTime(time) + ".mp3";
            this.outputFile = new File(dir, name);
            if (!this.outputFile.exists()) {
                this.outputFile.createNewFile();
            }

            this.outputPath = this.outputFile.getAbsolutePath();
            this.recorder = new MediaRecorder();
            this.recorder.setOutputFile(this.outputFile.getAbsolutePath());
            this.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            this.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            this.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            this.recorder.prepare();
            this.recorder.start();
            // Set only after prepare and start have returned without an exception.
            this.recording = true;
            if (this.callback != null) {
                this.callback.onStarted(time, this.outputPath);
            }

            this.timerHandler.post(this.timerTick);
            // The elapsed count restarts from zero for each recording.
            this.elapsedMillis = 0L;
        } catch (IllegalStateException e) {
            // Removes the tick, frees the recorder and deletes the created file, so no partial
            // file is left behind.
            this.timerHandler.removeCallbacks(this.timerTick);
            if (this.recorder != null) {
                this.recorder.release();
                this.recorder = null;
            }

            if (this.outputFile.exists()) {
                this.outputFile.delete();
            }

            e.printStackTrace();
        } catch (IOException e) {
            // No tick is removed here, because the tick is posted only after prepare and start
            // have returned.
            if (this.recorder != null) {
                this.recorder.release();
                this.recorder = null;
            }

            if (this.outputFile != null && this.outputFile.exists()) {
                this.outputFile.delete();
            }

            e.printStackTrace();
        }

    }

    /**
     * onStarted receives the start time in epoch milliseconds and the absolute output path, and
     * onProgress receives elapsed milliseconds in 60 ms steps.
     */
    public interface RecordingCallback {
        void onStarted(Long startTime, String path);

        void onCancelled();

        void onStopped();

        void onProgress(long elapsed);
    }
}
