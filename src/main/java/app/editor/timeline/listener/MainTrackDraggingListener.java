/*
 * Callbacks that mark the start and the end of a main-track drag.
 */
package app.editor.timeline.listener;

public interface MainTrackDraggingListener {
    void onDragStart();

    void onDragEnd();
}
