/*
 * Draws a brush-size preview: a background disc as wide as the view, with a smaller filled disc
 * inside whose diameter follows a progress value. The constructor converts the dp limits to pixels
 * and builds both paints. After that, setCurrentProgress or setMaxProgress maps progress linearly
 * onto the range from minSize to maxSize and redraws.
 */
package com.cydalin.screen.recorder.view.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;

public class BrushSizeView extends View {

    /**
     * Pixel sizes set in the constructor from dp values. currentSize is a diameter, since onDraw
     * halves it to get the radius.
     */
    public float maxSize;
    public float minSize;
    public float currentSize;

    public int maxProgress = 100;
    public int internalColor = Color.parseColor("#FFFF5081");
    public int outerColor = Color.parseColor("#B2000000");
    public int currentProgress = 25;

    public Paint outerPaint;
    public Paint innerPaint;

    public float getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(float currentSize) {
        this.currentSize = currentSize;
    }

    public BrushSizeView(Context context) {
        this(context, null);
    }

    public BrushSizeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrushSizeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.maxSize = dpToPx(context, 24);
        this.minSize = dpToPx(context, 2);
        // The starting diameter comes straight from 7.5 dp, not from currentProgress; it is only
        // recomputed from progress when a progress setter runs.
        this.currentSize = dpToPx(context, 7.5f);

        this.outerPaint = new Paint();
        outerPaint.setColor(outerColor);
        outerPaint.setStyle(Paint.Style.FILL);
        outerPaint.setAntiAlias(true);

        this.innerPaint = new Paint();
        innerPaint.setColor(internalColor);
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setAntiAlias(true);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 24 dp at density 2 gives 48 px,
     * and 7.5 dp at density 1.5 gives 11.75, stored as 11.
     */
    public final int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = (int) (dp * (displayMetrics.density) + 0.5f);
        return px;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2.0f;
        // The vertical center reuses half the width, so both discs sit in the top square of the
        // view and the outer one spans its full width.
        float centerY = centerX;
        canvas.drawCircle(centerX, centerY, centerX, outerPaint);
        canvas.drawCircle(centerX, centerY, currentSize / 2, innerPaint);
    }

    public void setMaxProgress(int max) {
        this.maxProgress = max;
        this.currentSize = getBrushSize();
        invalidate();
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(int current) {
        this.currentProgress = current;
        this.currentSize = getBrushSize();
        invalidate();
    }

    /**
     * Maps progress linearly to a diameter: at density 2 the limits are 4 and 48 px, so progress
     * 25 of 100 gives 44 * 25 / 100 + 4 = 15 px. The math is in float, so a maxProgress of 0
     * yields an infinite or NaN size instead of an exception.
     */
    private float getBrushSize() {
        return (this.maxSize - this.minSize) * this.currentProgress * 1.0f / this.maxProgress
            + this.minSize;
    }

    public void setInternalColor(int internalColor) {
        this.internalColor = internalColor;
        this.innerPaint.setColor(internalColor);
    }

}
