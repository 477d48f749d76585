/*
 * Callbacks for clip and track selection, clip and track changes with a commit flag, scroll state,
 * and enabling a track by level.
 */
package editor.playback2;

import com.cydalin.mid.base.Clip;

public interface ClipTrackListener {

    void onClipSelected(Clip clip);

    void onClipChanged(Clip clip, boolean commit);

    void onTrackSelected(int level);

    void onTrackChanged(int level, boolean commit);

    void onScrollChanged(boolean canScroll, int colorId, int duration);

    void onTrackStateChanged(int level, boolean enable);
}
