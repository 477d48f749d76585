/*
 * LiveEventBus event carrying a tip message and a drawable resource id for the start of the tip.
 */
package app.event;

import com.jeremyliao.liveeventbus.core.LiveEvent;

public class TipEvent implements LiveEvent {

    public int drawableStart;

    public String message;

    public void setDrawableStart(int drawableStart) {
        this.drawableStart = drawableStart;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getDrawableStart() {
        return drawableStart;
    }

    public String getMessage() {
        return message;
    }

    public TipEvent(int drawableStart, String message) {
        this.drawableStart = drawableStart;
        this.message = message;
    }

    /**
     * Leaves drawableStart at 0 and message null until the setters fill them.
     */
    public TipEvent() {
    }
}
