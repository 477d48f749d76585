/*
 * Defines a stroke path whose paint is set up as an anti-aliased, round-capped line in a chosen
 * colour, or as an eraser that clears pixels when the stroke is marked filled.
 */
package app.drawing.shape;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class ColorStroke extends ShapeDrawPath {

    public int color = Color.parseColor("#FFFE3F3F");
    public int alpha = 255;

    public ColorStroke(Context context) {
        super(context);
    }

    public ColorStroke(Context context, int shapeType) {
        super(context, shapeType);
    }

    @Override
    public void setContext(Context c) {
        super.setContext(c);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeWidth(dpToPx(c, strokeWidth));
        this.paint.setColor(color);
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setFilled(boolean filled) {
        super.setFilled(filled);
        if (filled) {
            this.paint.setColor(Color.TRANSPARENT);
            this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        }
    }

    public void setColor(int c) {
        this.color = c;
        this.paint.setColor(this.color);
    }

}
