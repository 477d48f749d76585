/*
 * Callback for a tap on the track settings control.
 */
package app.editor.timeline.listener;

public interface OnTrackListener {
    void onTrackSettingClick();
}
