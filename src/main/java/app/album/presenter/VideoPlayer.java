/*
 * Plays one video through a MediaPlayer whose output surface follows the TextureView's
 * SurfaceTexture: setTextureView makes this the texture listener, each available texture becomes a
 * Surface handed to the player, and that Surface is released when the texture is destroyed.
 * setDataSource starts asynchronous preparation, and the prepared flag is set only by the prepared
 * callback; it guards start, pause, isPlaying, seekTo and getDuration, so calls made earlier are
 * ignored or return 0. While playing, progressRunnable reposts itself every 200 ms on the main
 * looper; completion cancels it and reports the full duration. release tears down the listener,
 * player and surface together.
 */
package app.album.presenter;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays one video file into a TextureView with a MediaPlayer. The listener hears when the file is
 * prepared, when it ends, and the position in ms about five times a second while it plays.
 */
public class VideoPlayer implements TextureView.SurfaceTextureListener {

    public interface OnVideoSizeListener {
        void onVideoSize(int width, int height);
    }

    public interface PlayerListener {
        void onPrepared();

        void onCompletion();

        void onProgress(int time);
    }

    /**
     * Runs progressRunnable on the main looper, so every progress report from polling arrives on
     * the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public Surface surface;
    public TextureView textureView;
    public OnVideoSizeListener sizeListener;
    public PlayerListener playerListener;
    /**
     * Set only by the prepared callback and cleared by release.
     */
    public boolean prepared = false;

    /**
     * Reschedules itself only while isPlaying is true, so after a pause, the end of playback or
     * release the loop stops on its own; one second of playback gives about five onProgress calls.
     */
    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                if (playerListener != null) {
                    playerListener.onProgress(mediaPlayer.getCurrentPosition());
                }
                handler.postDelayed(this, 200);
            }
        }
    };

    public VideoPlayer() {
        // prepareAsync returns at once, and preparation finishes here later; start and seekTo
        // reach the player only from this point on.
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (playerListener != null) {
                playerListener.onPrepared();
            }
        });
        // Polling is cancelled and getDuration is sent as the last position, so a progress display
        // ends at the full length even when the last 200 ms tick fell short of it.
        mediaPlayer.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progressRunnable);
            if (playerListener != null) {
                playerListener.onProgress(mediaPlayer.getDuration());
                playerListener.onCompletion();
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            // Sizes that are not positive are dropped, so the listener only receives usable
            // dimensions.
            if (sizeListener != null && width > 0 && height > 0) {
                sizeListener.onVideoSize(width, height);
            }
        });
    }

    public void setTextureView(TextureView view) {
        this.textureView = view;
        view.setSurfaceTextureListener(this);
        // A texture that already exists will not fire the available callback for this listener, so
        // the surface is attached directly.
        if (view.isAvailable()) {
            onSurfaceTextureAvailable(view.getSurfaceTexture(), view.getWidth(), view.getHeight());
        }
    }

    public void setOnVideoSizeListener(OnVideoSizeListener listener) {
        this.sizeListener = listener;
    }

    public void setPlayerListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    /**
     * Prepares asynchronously; a file that cannot be opened leaves the player unprepared.
     */
    public void setDataSource(String path) {
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        if (prepared) {
            mediaPlayer.start();
            // Removing before posting keeps a single polling loop when start is called repeatedly.
            handler.removeCallbacks(progressRunnable);
            handler.post(progressRunnable);
        }
    }

    public void pause() {
        if (prepared) {
            mediaPlayer.pause();
        }
        // Polling stops even when the player is unprepared, so no pending tick runs after a pause.
        handler.removeCallbacks(progressRunnable);
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void seekTo(int timeMs) {
        if (prepared) {
            mediaPlayer.seekTo(timeMs);
        }
    }

    public int getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public void release() {
        handler.removeCallbacks(progressRunnable);
        playerListener = null;
        prepared = false;
        // A released MediaPlayer cannot be used again, so this instance is finished after this
        // call.
        mediaPlayer.release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (textureView != null) {
            // Detaching the listener keeps later texture callbacks away from the released player.
            textureView.setSurfaceTextureListener(null);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (surface != null) {
            mediaPlayer.setSurface(null);
            surface.release();
            surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself, since the Surface
        // that wrapped it is already released.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
