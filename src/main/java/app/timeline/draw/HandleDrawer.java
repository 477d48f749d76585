/*
 * Draws a transition handle as one of four cached bitmaps, chosen by whether it is added and
 * whether it is pressed.
 */
package app.timeline.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class HandleDrawer {

    public Rect bounds;
    public Paint paint;
    public boolean pressed;
    public boolean enabled;

    /**
     * The bitmap is drawn unscaled with its top-left at the bounds argument, not the bounds field;
     * pressed comes from setPressed.
     */
    public void drawHandle(final Canvas canvas, final Rect bounds, boolean added) {
        canvas.drawBitmap(added ?
                        (pressed ? IconCache.getAddedPressedBitmap()
                                : IconCache.getAddedNormalBitmap())
                        : (pressed ? IconCache.getEmptyPressedBitmap()
                        : IconCache.getEmptyNormalBitmap()),
                bounds.left, bounds.top, paint);
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int iconWidth;
    public int iconHeight;
}
