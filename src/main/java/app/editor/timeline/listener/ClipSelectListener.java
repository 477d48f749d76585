package app.editor.timeline.listener;

import com.cydalin.mid.base.Clip;

/** Selection on the timeline: a clip (null clears), a transition handle, a track row. */
public interface ClipSelectListener {
    void onClipSelected(Clip clip, boolean isSelect, boolean isOutOfVisibleArea, int x, int y);

    void onTransitionSelectChanged(boolean isSelect, int x, int y);

    void onTrackSelected(int trackType);
}
