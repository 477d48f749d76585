/*
 * LiveEventBus event that reports whether a drag is in progress; the constructor sets the flag,
 * and setDragging can change it later.
 */
package app.event;

import com.jeremyliao.liveeventbus.core.LiveEvent;

public class DragEvent implements LiveEvent {

    public DragEvent(boolean isDragging) {
        this.isDragging = isDragging;
    }

    public boolean isDragging;

    public boolean isDragging() {
        return isDragging;
    }

    public void setDragging(boolean dragging) {
        isDragging = dragging;
    }
}
