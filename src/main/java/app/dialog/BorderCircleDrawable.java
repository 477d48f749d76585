/*
 * Draws a ring whose stroke is centred on a circle of radius size plus half the stroke width, so
 * the ring fills a square of side 2 × (size + strokeWidth). It uses one flat color or a repeating
 * diagonal gradient over several colors. Each setter stores its value and calls invalidateSelf so
 * the next draw uses it. Nothing is drawn until colors has been set.
 */
package app.dialog;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class BorderCircleDrawable extends Drawable {


    public int size;

    public int strokeWidth;

    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public int[] colors;

    public BorderCircleDrawable() {
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setSize(int size) {
        this.size = size;
        invalidateSelf();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {

        if (colors == null) {
            return;
        }
        // The shader is cleared for a single color because a shader set on the paint would
        // override setColor.
        if (colors.length == 1) {
            paint.setShader(null);
            paint.setColor(colors[0]);
        } else {
            // The gradient runs diagonally across the ring's box. With size 10 and stroke 4 it
            // goes from (2,2) to (24,24) and then repeats.
            paint.setShader(new LinearGradient(strokeWidth / 2f, strokeWidth / 2f,
                    size * 2 + strokeWidth, size * 2 + strokeWidth, colors, null,
                    Shader.TileMode.REPEAT));
        }

        // Centre (size+stroke, size+stroke) and radius size+stroke/2 put the outer stroke edge
        // exactly on the top and left bounds. With size 10 and stroke 4, the centre is (14,14) and
        // the radius is 12, so the ring spans 10 to 14 from the centre.
        canvas.drawCircle(size + strokeWidth, size + strokeWidth, size + strokeWidth / 2f, paint);

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidateSelf();
    }
}
