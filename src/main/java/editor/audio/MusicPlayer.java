/*
 * Lazily created shared player for previewing audio files. A call to play with the current path
 * pauses playback or resumes it. A call with a different path resets the MediaPlayer, loads the
 * new file and prepares it asynchronously, and preparedListener starts playback once it is ready.
 * release frees the MediaPlayer and clears the path, so the next play builds a new one.
 */
package editor.audio;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.text.TextUtils;

import app.log.Logger;

import java.io.File;

/**
 * One shared MediaPlayer for previewing files. currentPath is the file last passed to
 * setDataSource and prepareAsync without an exception.
 */
public class MusicPlayer {
    public static final String TAG = "g";
    public static MusicPlayer instance;
    public MediaPlayer player;
    public String currentPath;
    /**
     * Runs when the asynchronous prepare finishes; an IllegalStateException from start is logged
     * and not rethrown.
     */
    public OnPreparedListener preparedListener = player -> {
        try {
            player.start();
        } catch (IllegalStateException e) {
            Logger.log(TAG, "onPrepared  IllegalStateException!!");
        }

    };

    public MusicPlayer() {
        if (this.player == null) {
            this.player = new MediaPlayer();
        } else {
            this.player.reset();
        }

    }

    public static MusicPlayer getInstance() {
        if (instance == null) {
            synchronized (MusicPlayer.class) {
                if (instance == null) {
                    instance = new MusicPlayer();
                }
            }
        }

        return instance;
    }

    // Toggles play/pause for the current file, or prepares and starts a new one.
    public void play(String path, OnCompletionListener onCompletionListener) {
        // An empty path or a missing file does nothing, and no callback is set.
        if (!TextUtils.isEmpty(path) && (new File(path)).exists()) {
            // Recreates the MediaPlayer after release has cleared it.
            if (this.player == null) {
                this.player = new MediaPlayer();
            }

            try {
                if (path.equals(this.currentPath)) {
                    // Pausing keeps the old completion listener; resuming installs the listener
                    // passed in this call.
                    if (this.player.isPlaying()) {
                        this.player.pause();
                    } else {
                        this.player.setOnCompletionListener(onCompletionListener);
                        this.player.start();
                    }
                } else {
                    // Cleared first, so if reset, setDataSource or prepareAsync throws, a later
                    // call with the same path reloads it instead of toggling.
                    this.currentPath = null;
                    this.player.reset();
                    this.player.setDataSource(path);
                    this.player.setOnPreparedListener(preparedListener);
                    this.player.setOnCompletionListener(onCompletionListener);
                    this.player.prepareAsync();
                    this.currentPath = path;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void release() {
        if (this.player != null) {
            // Stop and reset run only while playing; release follows in either case.
            if (this.player.isPlaying()) {
                this.player.stop();
                this.player.reset();
            }

            this.player.release();
            this.player = null;
            this.currentPath = null;
        }

    }
}
