package editor.playback;

import com.milelia.app.main.module.editor.PlayerController;

import editor.playback2.PlaybackControl;

/**
 * Plays from the host's cursor until endFrame (less the inset that keeps the cursor inside a
 * clip).
 */
public class SeekRunnable implements Runnable {
    public final PlaybackControl host;
    public final float endFrame;
    public final float inset;

    public SeekRunnable(PlaybackControl host, float endFrame, float inset) {
        this.host = host;
        this.endFrame = endFrame;
        this.inset = inset;
    }

    @Override
    public void run() {
        PlayerController.getInstance().pauseAndSeek((int) (host.getCurrentPosition() + 0.5f));
        PlayerController.getInstance().seek((int) (endFrame - inset));
    }
}
