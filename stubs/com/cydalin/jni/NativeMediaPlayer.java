package com.cydalin.jni;

import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import preview.gl.PreviewManager;

/**
 * Stand-in for the player of the native editing engine (libNLE5x). It keeps the timeline it was
 * given and a current frame; while playing it moves one frame per 1/30 s on the main thread and
 * reports the progress. It draws nothing. Status codes: 100 timeline loaded, 103 paused, 104
 * playing, 106 stopped, 107 reached the end.
 */
public class NativeMediaPlayer {
    public static final int STATUS_LOADED = 100;
    public static final int STATUS_PAUSED = 103;
    public static final int STATUS_PLAYING = 104;
    public static final int STATUS_STOPPED = 106;
    public static final int STATUS_END = 107;
    private static final int FPS = 30;

    public interface OnPlayListener {
        void onMotionStatusChanged(int status, double x, double y, double scale, double rotation, int index);

        void onPlayProgress(NativeMediaPlayer player, long current, long total);

        void onPlayStatusChanged(NativeMediaPlayer player, long status);
    }

    public interface OnVolumeCallBack {
        void onVolumeChanged(long volume);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPlayListener playListener;
    private OnVolumeCallBack volumeCallBack;
    private long timeline = -1;
    private long currentFrame;
    private boolean playing;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            if (currentFrame + 1 >= getTotal()) {
                playing = false;
                status(STATUS_END);
                return;
            }
            currentFrame++;
            progress();
            handler.postDelayed(this, 1000 / FPS);
        }
    };

    public NativeMediaPlayer(TextureView view) {
        PreviewManager.getInstance().setSurfaceView(view);
    }

    public void setOnPlayListener(OnPlayListener listener) {
        playListener = listener;
    }

    public void setOnVolumeCallBack(OnVolumeCallBack callBack) {
        volumeCallBack = callBack;
    }

    public long getCurrentTimeLine() {
        return timeline;
    }

    /** Loads a timeline at its first frame. */
    public void setTimeline(long ref) {
        stopTicking();
        timeline = ref;
        currentFrame = 0;
        status(STATUS_LOADED);
    }

    /**
     * Plays from the current frame. The caller pauses when the progress reaches end; at the end
     * of the timeline the player stops by itself (107).
     */
    public void playEnd(long end) {
        if (timeline < 0) {
            return;
        }
        if (!playing) {
            playing = true;
            status(STATUS_PLAYING);
            handler.postDelayed(tick, 1000 / FPS);
        }
    }

    public long getCurrentFrameIndex() {
        return currentFrame;
    }

    /** Shows a frame (kept within the timeline) and reports it as progress. */
    public void seek(int frame, boolean exact) {
        currentFrame = Math.max(0, Math.min(frame, getTotal() - 1));
        progress();
    }

    public void pause() {
        if (playing) {
            stopTicking();
            status(STATUS_PAUSED);
        }
    }

    public void stop() {
        stopTicking();
        currentFrame = 0;
        status(STATUS_STOPPED);
    }

    public void release() {
        stopTicking();
        timeline = -1;
    }

    /** Redraws the current frame after the timeline changed. */
    public void update() {
        if (timeline >= 0 && !playing) {
            currentFrame = Math.max(0, Math.min(currentFrame, getTotal() - 1));
            progress();
        }
    }

    public int getNLEFps() {
        return FPS;
    }

    private long getTotal() {
        return timeline < 0 ? 0 : new NativeClipComposite(timeline).getDuration();
    }

    private void stopTicking() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    private void progress() {
        final long current = currentFrame;
        final long total = getTotal();
        handler.post(() -> {
            if (playListener != null) {
                playListener.onPlayProgress(this, current, total);
            }
        });
    }

    private void status(final long status) {
        handler.post(() -> {
            if (playListener != null) {
                playListener.onPlayStatusChanged(this, status);
            }
        });
    }
}
