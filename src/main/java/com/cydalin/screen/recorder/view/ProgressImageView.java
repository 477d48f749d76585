/*
 * Draws a horizontal progress overlay on top of the image, split into three bands that follow the
 * drawable's on-screen bounds as read from the image matrix. onDraw lets the image draw first. It
 * then works out the drawn image's left, top, width and height from the matrix translation and
 * scale, and paints three bands: a progress band from the left edge to the progress point, a white
 * divider, and a cover band over the rest. The setters store progress, colors and gradient colors
 * and call postInvalidate, so the next onDraw picks them up.
 */
package com.cydalin.screen.recorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.ui.ScreenUtil;

/**
 * AppCompatImageView which can draw a rect at the same time
 */
public class ProgressImageView extends AppCompatImageView {

    /**
     * paint object for drawing progress
     */
    public Paint progressPaint;

    /**
     * paint object for drawing cover
     */
    public Paint coverPaint;

    /**
     * cover color
     */
    public int coverColor;

    /**
     * divider paint
     */
    public Paint backgroundPaint;

    /**
     * Width in pixels of the white band between progress and cover, set from one dp in initPaints;
     * onDraw pulls the progress end left by this amount so the divider ends exactly at the
     * progress point.
     */
    public int dividerWidth;

    /**
     * Set on the canvas in onDraw so the bands are drawn with anti-aliasing and bitmap filtering;
     * the first argument 0 clears no flags.
     */
    public PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ProgressImageView(Context context) {
        super(context);
        initPaints();
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * multi-color progress gradient color
     */
    public int gradientStartColor;
    public int gradientEndColor;

    /**
     * progress
     */
    public float progress;

    /**
     * Matrix.getValues fills the first nine slots, which are read through constants such as
     * Matrix.MSCALE_X and Matrix.MTRANS_X.
     */
    private float[] getImageMatrixValues() {
        Matrix matrix = getImageMatrix();
        float[] values = new float[10];
        matrix.getValues(values);
        return values;
    }

    /**
     * Called from every constructor, so the paints and dividerWidth exist before any draw.
     * Progress starts as half-transparent black until setProgressColor or a gradient changes it,
     * and coverPaint gets a color only through setCoverColor.
     */
    public final void initPaints() {
        progressPaint = new Paint();
        progressPaint.setColor(Color.parseColor("#80000000"));
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(3);
        progressPaint.setStyle(Paint.Style.FILL);

        coverPaint = new Paint();
        coverPaint.setAntiAlias(true);
        coverPaint.setStrokeWidth(3);
        coverPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
        coverPaint.setAntiAlias(true);
        coverPaint.setStyle(Paint.Style.FILL);

        dividerWidth = ScreenUtil.dpToPx(getContext(), 1);
    }

    /**
     * Multiplies the drawable's bound size by the matrix scale factors, so 400 by 300 bounds at
     * scale 0.5 give 200 by 150. Only scale is read, not rotation or skew. With no drawable, both
     * entries stay 0.
     */
    public final float[] computeImageSize(float[] valuesInExp) {
        float[] size = new float[2];
        Drawable drawable = getDrawable();
        if (drawable != null) {
            int width = drawable.getBounds().width();
            int height = drawable.getBounds().height();
            float scaleX = valuesInExp[Matrix.MSCALE_X];
            float scaleY = valuesInExp[Matrix.MSCALE_Y];
            size[0] = width * scaleX;
            size[1] = height * scaleY;
        }
        return size;
    }

    public final void drawBackground(Canvas canvas, float left, float top, float right, float bottom) {
        int state = canvas.save();
        canvas.drawRect(left, top, right, bottom, backgroundPaint);
        canvas.restoreToCount(state);
    }

    public final void drawProgress(Canvas canvas, float left, float top, float right, float bottom) {
        // Zero or negative progress draws no progress band, while the divider and cover still
        // draw.
        if (progress <= 0) return;

        int state = canvas.save();
        // A gradient is used as soon as either color is non-zero. It runs horizontally from canvas
        // x 0 to the progress end, is clamped beyond that, and is rebuilt on every draw. With both
        // colors at zero, the shader is cleared and the flat progressPaint color applies.
        if (gradientStartColor != 0 || gradientEndColor != 0) {
            LinearGradient gradient = new LinearGradient(0, 0, right, 0, gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP);
            progressPaint.setShader(gradient);
        } else {
            progressPaint.setShader(null);
        }
        canvas.drawRect(left, top, right, bottom, progressPaint);
        canvas.restoreToCount(state);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] values = getImageMatrixValues();
        float[] size = computeImageSize(values);
        float startX = values[Matrix.MTRANS_X];
        float startY = values[Matrix.MTRANS_Y];
        float imageWidth = size[0];
        float imageHeight = size[1];
        // progress is a fraction of the drawn width and is not clamped. Example: progress 0.5,
        // image width 200, startX 10 and dividerWidth 3 give progressEnd = 100 + 10 - 3 = 107.
        float progressEnd = progress * imageWidth + startX - dividerWidth;
        float bottom = imageHeight + startY;

        canvas.setDrawFilter(drawFilter);
        drawProgress(canvas, startX, startY, progressEnd, bottom);
        // Continuing the example, the divider covers 107 to 110 and the cover runs from 110 to the
        // image's right edge at 210.
        float dividerEnd = dividerWidth + progressEnd;
        drawBackground(canvas, progressEnd, startY, dividerEnd, bottom);
        drawCover(canvas, dividerEnd, startY, imageWidth + startX, bottom);
    }

    /**
     * Also turns the cover band on, since drawCover skips drawing while coverColor is 0.
     */
    public void setCoverColor(int color) {
        coverColor = color;
        coverPaint.setColor(coverColor);
        postInvalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        postInvalidate();
    }

    /**
     * Passing 0 for both colors returns the progress band to its flat color.
     */
    public void setGradientColors(int gradientStartColor, int gradientEndColor) {
        this.gradientStartColor = gradientStartColor;
        this.gradientEndColor = gradientEndColor;
        postInvalidate();
    }

    public final void drawCover(Canvas canvas, float startX, float startY, float endX, float endY) {
        // A zero coverColor, the initial value, means no cover band.
        if (coverColor == 0) return;
        int state = canvas.save();
        canvas.drawRect(startX, startY, endX, endY, coverPaint);
        canvas.restoreToCount(state);
    }
}
