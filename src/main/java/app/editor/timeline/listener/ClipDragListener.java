package app.editor.timeline.listener;

import app.timeline.draw.ClipView;

/** A dragged clip was dropped: targetLevel -2 means below all tracks (a new track), offset in frames. */
public interface ClipDragListener {
    void onDragRelease(ClipView clipView, int index, int targetLevel, int offset, int x, int y);
}
