/*
 * Callback telling, for the given mid, whether the selected clip is below the cursor.
 */
package app.editor.timeline.listener;

public interface OnSelectedClipBelowCursorListener {
    void onSelectedClipBelowCursor(int mid, boolean isBelow);
}
