/*
 * Hosts a freehand drawing surface: a PathHolder supplied from outside draws its content on each
 * pass, and a TouchHandler receives touch events while canDraw is true. The view renders in a
 * software layer and hands its new size to the holder when a holder is set.
 */
package com.cydalin.screen.recorder.view.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.drawing.shape.PathHolder;
import app.drawing.shape.TouchHandler;

public class DoodleView extends View {

    public boolean canDraw = true;
    public PathHolder pathHolder;
    public TouchHandler gestureHandler = new TouchHandler();

    public PathHolder getPathHolder() {
        return pathHolder;
    }

    public void setPathHolder(PathHolder pathHolder) {
        this.pathHolder = pathHolder;
    }

    public DoodleView(Context context) {
        this(context, null);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoodleView(Context context,  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        if (pathHolder != null) {
            pathHolder.drawAll(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The holder gets its dimensions only here, so a holder set after layout has no size from
        // this view until the view is next resized.
        if (pathHolder != null) {
            pathHolder.setWidth(w);
            pathHolder.setHeight(h);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false, especially on the down event, means this view receives none of the rest
        // of that gesture.
        if (!canDraw) {
            return false;
        }
        if (gestureHandler.handleTouch(event, this)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }
}
