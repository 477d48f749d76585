/*
 * Declares three operations: refresh clip state, hide the toolbar, and set playback flags from
 * canPush and pause.
 */
package d.h.g.a.g.c.toolbar;

public interface EditOperations {

    void refreshClipState();
    void hideToolbar();
    void setPlaybackState(boolean canPush, boolean pause);
}
