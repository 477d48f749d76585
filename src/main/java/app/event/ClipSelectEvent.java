/*
 * Event sent through LiveEventBus carrying a clip id and whether that clip is now selected or
 * deselected.
 */
package app.event;

import com.jeremyliao.liveeventbus.core.LiveEvent;

/**
 * 设置当前选中的Clip
 */
public class ClipSelectEvent implements LiveEvent {

    public int clipId;

    public boolean isSelected;

    public ClipSelectEvent(int clipId, boolean isSelected) {
        this.clipId = clipId;
        this.isSelected = isSelected;
    }
}
