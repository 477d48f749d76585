/*
 * Callback with the main track's new top position after it moved vertically.
 */
package app.editor.timeline.listener;

public interface OnMainTrackVerticalChangedListener {
    void onMainTrackVerticalChanged(int top);
}
