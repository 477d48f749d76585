/*
 * Callbacks for zooming the timeline in or out.
 */
package app.editor.timeline.listener;

public interface ZoomListener {
    void onZoomIn();

    void onZoomOut();
}
