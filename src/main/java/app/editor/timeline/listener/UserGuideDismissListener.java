/*
 * Callbacks that move the clip guide or the transition guide with the timeline's scroll offsets,
 * and that report the id of the guide that was dismissed.
 */
package app.editor.timeline.listener;

import app.timeline.draw.ClipView;
import app.timeline.draw.HandleDrawer;

public interface UserGuideDismissListener {
    void onClipGuideUpdate(int scrollX, int scrollY, ClipView clipView);

    void onTransitionGuideUpdate(int scrollX, int scrollY, HandleDrawer handle);

    void onDismiss(int guideId);
}
