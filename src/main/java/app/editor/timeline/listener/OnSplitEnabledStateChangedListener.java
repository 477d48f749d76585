/*
 * Callback telling, for the given mid, whether splitting is now enabled.
 */
package app.editor.timeline.listener;

public interface OnSplitEnabledStateChangedListener {
    void onSplitEnabledStateChanged(int mid, boolean enabled);
}
