/*
 * Draws a round color swatch: a filled disc of fixed radius at the view's center, ringed by a thin
 * stroke or, when the view is selected, by a wider stroke in a separate color. The constructor
 * reads the colors, radius and stroke widths from styled attributes by index. The two color
 * setters change them afterwards and request a redraw.
 */
package com.cydalin.screen.recorder.view.brush;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cydalin.screen.recorder.R;

public class CircleColorView extends View {

    public int fillColor;

    public int strokeColor;
    public int selectedStrokeColor;

    public int radius;
    public int unselectedStrokeWidth;
    public int selectedStrokeWidth;

    public Paint strokePaint;
    public Paint fillPaint;

    public int getFillColor() {
        return fillColor;
    }

    public CircleColorView(Context context) {
        this(context, null);
    }

    public CircleColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs,
            R.styleable.CircleColorView, defStyle, 0);

        // Each attribute is fetched by its position in the styleable array with a raw default. The
        // radius uses getDimensionPixelSize, while the stroke widths use getDimensionPixelOffset,
        // which truncates.
        fillColor = a.getColor(1, -65536);

        radius = a.getDimensionPixelSize(0, 20);

        unselectedStrokeWidth = a.getDimensionPixelOffset(5, 1);

        strokeColor = a.getColor(4, -1);

        selectedStrokeWidth = a.getDimensionPixelOffset(3, 3);
        selectedStrokeColor = a.getColor(2, -1);

        //强制回收a
        a.recycle();

        //初始化画笔
        strokePaint = new Paint();
        // Only the style and anti-aliasing are fixed here; onDraw sets this paint's width and
        // color on every pass from the selection state.
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;

        canvas.drawCircle(cx, cy, radius, fillPaint);
        // A stroke is centered on its circle, so shifting the radius by half the width puts the
        // ring just outside the fill when selected and just inside it otherwise. With radius 20, a
        // width of 3 covers 20 to 23 and a width of 1 covers 19 to 20.
        if (this.isSelected()) {
            strokePaint.setStrokeWidth(selectedStrokeWidth);
            strokePaint.setColor(selectedStrokeColor);
            canvas.drawCircle(cx, cy, radius + selectedStrokeWidth / 2.0f, strokePaint);
        } else {
            strokePaint.setStrokeWidth(unselectedStrokeWidth);
            strokePaint.setColor(strokeColor);
            canvas.drawCircle(cx, cy, radius - unselectedStrokeWidth / 2.0f, strokePaint);
        }
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        fillPaint.setColor(this.fillColor);
        invalidate();
    }

    /**
     * onDraw overwrites the paint color from strokeColor or selectedStrokeColor each pass, so the
     * field is what takes effect.
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        strokePaint.setColor(this.strokeColor);
        invalidate();
    }
}
