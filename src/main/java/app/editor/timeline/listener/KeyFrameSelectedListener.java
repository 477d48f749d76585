/*
 * Callback that reports the key frame the user selected.
 */
package app.editor.timeline.listener;

public interface KeyFrameSelectedListener {
    void onKeyFrameSelected(int keyFrame);
}
