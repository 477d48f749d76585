/*
 * Draws a keyframe marker icon, selected or normal as chosen at construction, and carries the
 * timestamp of the keyframe it marks.
 */
package app.timeline.draw;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import app.ui.ResourceUtils;

import com.cydalin.ui.R;

public class KeyframeDrawable extends Drawable {

    public final Drawable icon;
    public long timestamp;

    /**
     * The icon is fixed here, so a change in selection needs a new instance.
     */
    public KeyframeDrawable(boolean selected, long timestamp) {
        this.timestamp = timestamp;
        icon = ResourceUtils.getDrawable(selected
                ? R.drawable.ic_keyframe_selected
                : R.drawable.ic_keyframe_normal);
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void draw(Canvas canvas) {
        if (icon != null) {
            icon.draw(canvas);
        }
    }

    /**
     * Alpha and color filter requests leave the icon unchanged.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    /**
     * Forwards the bounds so the icon fills exactly the rect this drawable is given; draw
     * delegates to the icon.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        if (icon != null) {
            icon.setBounds(left, top, right, bottom);
        }
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
