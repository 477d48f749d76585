package app.event;

import com.jeremyliao.liveeventbus.core.LiveEvent;

/** Move the timeline cursors to a frame. */
public class ClipPositionEvent implements LiveEvent {
    public final long position;

    public ClipPositionEvent(long position) {
        this.position = position;
    }

    public long getPosition() {
        return position;
    }
}
