/*
 * Draws a time ruler. configure sets pixels per frame and fps, and setOffset and setBounds place
 * the ruler. draw puts a tick on each whole second inside the visible range and labels even
 * seconds as m:ss.
 */
package app.timeline.draw.ruler;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Locale;

/**
 * Draws the time ruler above the tracks: a tick each second and the time (m:ss) every other
 * second over the visible part. Frame 0 sits offset pixels from the left.
 */
public class RulerDrawer {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect bounds = new Rect();
    private int pixelPerFrame = 1;
    private int fps = 30;
    private int offset;

    public RulerDrawer() {
        paint.setColor(Color.GRAY);
        paint.setTextSize(10 * android.content.res.Resources.getSystem().getDisplayMetrics().density);
    }

    public void configure(int frameCount, int viewWidth, int pixelPerFrame, float scale, int fps) {
        this.pixelPerFrame = pixelPerFrame;
        // Clamped to at least 1, so a zero or negative fps can't zero out the width of a second.
        this.fps = Math.max(1, fps);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void draw(Canvas canvas, Rect visible, float scale) {
        float pxPerSecond = pixelPerFrame * scale * fps;
        if (pxPerSecond <= 0) {
            return;
        }
        // Example: 2 px per frame, scale 1.5 and 30 fps give 90 px a second. With offset 20 and
        // visible 200–500 inside bounds, first is floor(180/90)=2 and last is ceil(480/90)=6. That
        // gives ticks for seconds 2 to 6, with labels 0:02, 0:04 and 0:06.
        int first = (int) Math.max(0, Math.floor((visible.left - offset) / pxPerSecond));
        int last = (int) Math.ceil((Math.min(visible.right, bounds.right) - offset) / pxPerSecond);
        for (int s = first; s <= last; s++) {
            float x = offset + s * pxPerSecond;
            canvas.drawLine(x, bounds.bottom - 8, x, bounds.bottom, paint);
            if (s % 2 == 0) {
                String text = String.format(Locale.US, "%d:%02d", s / 60, s % 60);
                // The label is centred on its tick by half its measured width, with its baseline
                // 12 px above the bottom, just over the 8 px tick.
                canvas.drawText(text, x - paint.measureText(text) / 2, bounds.bottom - 12, paint);
            }
        }
    }
}
