package app.editor.timeline.listener;

/** The user moved the timeline to a frame. */
public interface OnUserScrollTimeLineFrameChangeListener {
    void onFrameChanged(float frame);
}
