/*
 * Scrolls a view over a canvas that may be larger than the view, with drag, axis-locked scrolling,
 * fling, tap and long-press detection. onTouchEvent feeds events to a scale detector and a
 * velocity tracker, then dispatches by action. A down resets the running totals and arms a 500 ms
 * long press, and moves scroll within the canvas bounds along the first dominant axis. The up
 * either starts a fling through FlingRunnable or reports a tap. FlingRunnable drives a Scroller on
 * the view's message queue and turns its positions into clamped scrollBy calls. onLongPress,
 * onTap, onTouchCancel and onScaleEnd are empty here.
 */
package com.cydalin.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import app.log.Logger;

public class CanvasScrollView extends View implements ScaleGestureDetector.OnScaleGestureListener {
    public final String TAG = CanvasScrollView.class.getSimpleName();

    /**
     * Used only for the long-press timer; fling frames and the end-of-fling callback go through
     * the view's own post methods.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public VelocityTracker velocityTracker;
    public Runnable longPressRunnable;
    public FlingRunnable flingRunnable;

    public int viewWidth;
    public int viewHeight;
    public int minFlingVelocity;
    public int maxFlingVelocity;
    public float lastX;
    public float lastY;

    /**
     * Content size in pixels, compared with viewWidth and viewHeight to decide whether gestures
     * scroll and where the edges lie. Both start at 0 and change only through the setters.
     */
    public float canvasWidth = 0;
    public int canvasHeight = 0;
    /**
     * Reset on each down. onFingerMove adds the raw finger delta and scrollBy adds each applied
     * scroll. The totals decide tap versus drag, and which edge a fling stops at.
     */
    public int totalDx = 0;//画布x轴移动距离
    public int totalDy = 0;//画布y轴移动距离

    public boolean longPressed;
    public boolean moved;

    /**
     * Id of the first pointer of the gesture; moves reported for another pointer id do not scroll.
     */
    public int activePointerId = MotionEvent.INVALID_POINTER_ID;
    public boolean flinging;

    /**
     * Created by the first fling and then reused, so removeCallbacks can cancel a pending one.
     */
    public Runnable flingEndCallback;
    /**
     * Axis lock chosen by the first scrolling move and cleared when the finger lifts.
     */
    public boolean horizontalScroll;
    public boolean verticalScroll;
    /**
     * Set when a second pointer goes down and cleared only by the next first-finger down. While it
     * is set, moves don't scroll, and lifting starts no fling or tap.
     */
    public boolean multiTouch;


    public ScaleGestureDetector scaleDetector;


    public CanvasScrollView(Context context) {
        super(context);
        init(context);
    }

    public CanvasScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CanvasScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CanvasScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void init(Context context) {
        setClickable(true);
        setWillNotDraw(false);
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        flingRunnable = new FlingRunnable(context);

        canvasWidth = getCanvasWidth();
        canvasHeight = getCanvasHeight();
        scaleDetector = new ScaleGestureDetector(context, this);
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public void setCanvasHeight(int canvasHeight) {
        this.canvasHeight = canvasHeight;
    }

    public void setCanvasWidth(int canvasWidth) {
        this.canvasWidth = canvasWidth;
    }


    public int getCanvasWidth() {
        return 0;
    }

    public boolean canFling() {
        return true;
    }

    public void startFling() {
        flinging = true;
    }

    public void endFling() {
        flinging = false;
    }

    /**
     * Drops a pending end-of-fling callback so it cannot run after the view leaves its window.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (flingEndCallback != null) {
            removeCallbacks(flingEndCallback);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event, including ones the scroll logic below skips.
        this.scaleDetector.onTouchEvent(event);
        // Scrolling is skipped only when the canvas is smaller than the view on both axes: a 300
        // by 2000 canvas in a 400 by 800 view is still handled.
        if (canvasWidth < viewWidth && canvasHeight < viewHeight) {
            //判断canvas内容的宽度是否大于控件宽度，是则处理手势
            return super.onTouchEvent(event);
        }
        // The tracker is released in the fling path of onTouchUp and obtained again here when
        // needed.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onFingerDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onFingerMove(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                onPointerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                cancelLongPress();
                onPointerUp(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                cancelLongPress();
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                cancelLongPress();
                onTouchCancel(event);
                break;
            default:
                break;
        }
        // init makes the view clickable, so the base handler consumes the events and the rest of
        // the gesture keeps arriving.
        return super.onTouchEvent(event);
    }

    public void onFingerDown(MotionEvent ev) {
        moved = false;
        multiTouch = false;
        totalDy = 0;
        totalDx = 0;
        activePointerId = ev.getPointerId(0);// 得到第一个点的ID

        lastX = ev.getX();
        lastY = ev.getY();

        stopFling();
        // Reads lastX and lastY when it fires, not when posted, so it reports the latest position
        // after any small moves below the drag threshold.
        longPressRunnable = new Runnable() {

            @Override
            public void run() {
                onLongPress(lastX, lastY);
                longPressed = true;
                invalidate();
            }
        };
        // A move past the threshold, a second pointer, an up or a cancel removes it before the 500
        // ms elapse.
        handler.postDelayed(longPressRunnable, 500L);
    }

    public void onLongPress(float x, float y) {

    }

    public void onTouchCancel(MotionEvent event) {
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     * Runs one fling frame per post: each run reads the Scroller's next position, turns the step
     * into a scroll delta and reposts itself until both axes are done.
     */
    public class FlingRunnable implements Runnable {

        public final Scroller scroller;
        public int lastFlingX;
        public int lastFlingY;
        public int maxFlingY;


        public FlingRunnable(Context context) {
            scroller = new Scroller(context, null, false);

        }

        /**
         * The bounds mirror the scroll range into Scroller coordinates, because run applies the
         * reverse of each Scroller step. With startX 100 and maxX 300 the Scroller gets -100 to
         * 200: reaching -100 scrolls to 100 + 200 = 300, and reaching 200 scrolls back to 0.
         */
        public void startFling(int startX, int velocityX, int minX, int maxX, int startY,
                                  int velocityY, int minY, int maxY) {
            CanvasScrollView.this.startFling();

            lastFlingX = startX;
            lastFlingY = startY;
            maxFlingY = maxY;

            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            // An axis with no room to fling (max 0) is held where it is.
            scroller.fling(startX, startY, velocityX, velocityY,
                    maxX == 0 ? startX : 2 * startX - maxX, maxX == 0 ? startX : 2 * startX,
                    maxFlingY == 0 ? startY : 2 * startY - maxFlingY, maxFlingY == 0 ? startY : 2 * startY);
            if (flingEndCallback == null) {
                flingEndCallback = () -> endFling();
            }
            removeCallbacks(flingEndCallback);
            // run returns without calling endFling once the Scroller has finished, so in that case
            // this delayed callback, timed to the Scroller's duration, is what clears the flinging
            // flag.
            postDelayed(flingEndCallback, scroller.getDuration());
            post(this);
        }

        public void run() {
            if (!scroller.computeScrollOffset()) {
                return;
            }

            boolean xEnd = false;
            boolean yEnd = false;
            int x = this.scroller.getCurrX();
            // Content moves opposite to the Scroller's motion, so the step is the last position
            // minus the current one.
            int diffX = lastFlingX - x;
            if (getCanvasWidth() > viewWidth) {
                // Edges are judged with the sign of totalDx. At the left edge with a non-positive
                // total, the step snaps scrollX to 0 and the axis ends. Near the right edge the
                // step is cut to reach canvasWidth - viewWidth: with 1000 - 400 = 600, scrollX 580
                // and a step of 50, the step becomes 20.
                if (getScrollX() <= 0 && totalDx <= 0) {
                    diffX = -getScrollX();
                    xEnd = true;
                } else if (getScrollX() + diffX >= (canvasWidth - viewWidth) && totalDx >= 0) {
                    diffX = (int) (canvasWidth - viewWidth - getScrollX());
                    xEnd = true;
                }
            } else {
                // A canvas no wider than the view leaves nothing to scroll on this axis, so it
                // counts as finished.
                xEnd = true;
            }

            int y = this.scroller.getCurrY();
            int diffY = this.lastFlingY - y;
            if (getCanvasHeight() > viewHeight) {
                if (getScrollY() <= 0 && totalDy <= 0) {
                    diffY = -getScrollY();
                    yEnd = true;
                } else if (getScrollY() + diffY >= (canvasHeight - viewHeight) && totalDy >= 0) {
                    diffY = canvasHeight - viewHeight - getScrollY();
                    yEnd = true;
                }
            } else {
                yEnd = true;
            }


            if (diffX != 0 || diffY != 0) {
                Logger.debug(TAG, "diffX == " + diffX + ", diffY == " + diffY);
                CanvasScrollView.this.scrollBy(diffX, diffY);
            }
            // Stored even when a step was clamped, so the next step is measured from this Scroller
            // position.
            lastFlingX = x;
            lastFlingY = y;
            if (xEnd && yEnd) {
                CanvasScrollView.this.endFling();
            } else {
                CanvasScrollView.this.post(this);
            }


        }

        /**
         * Stops only the Scroller; the flinging flag stays set until endFling runs.
         */
        public void stopScroll() {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }

        }
    }

    public void stopFling() {
        flingRunnable.stopScroll();
    }

    /**
     * Every scroll, whether from a drag or a fling frame, also adds to totalDx and totalDy.
     */
    @Override
    public void scrollBy(int x, int y) {
        super.scrollBy(x, y);
        totalDx += x;
        totalDy += y;
    }

    public void cancelLongPress() {
        longPressed = false;
        handler.removeCallbacks(longPressRunnable);
    }

    public void onTouchUp(MotionEvent ev) {
        // A gesture that had a second pointer ends without a fling or a tap.
        if (multiTouch) {
            horizontalScroll = false;
            verticalScroll = false;
            return;
        }
        handler.removeCallbacks(longPressRunnable);
        // More than 10 px of total movement, or a fired long press, counts as a drag; anything
        // less is a tap.
        if (Math.abs(totalDy) > 10 || Math.abs(totalDx) > 10 || longPressed) {
            if (canFling()) {
                // Velocity in pixels per second, capped at the system maximum.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                int velocityX = (int) velocityTracker.getXVelocity();
                int scrollX = getScrollX();

                int startX = scrollX;
                int maxX = 0;
                int velocityY = (int) velocityTracker.getYVelocity();
                int scrollY = getScrollY();
                int maxY = 0;


                // An axis gets a nonzero range only when its speed beats the system minimum and
                // the canvas exceeds the view; a range of 0 keeps that axis from flinging.
                if (Math.abs(velocityX) > minFlingVelocity) {
                    maxX = (int) (canvasWidth - viewWidth);
                    if (maxX <= 0) {
                        maxX = 0;
                    }
                }

                if (Math.abs(velocityY) > minFlingVelocity) {
                    maxY = canvasHeight - viewHeight;
                    if (maxY <= 0) {
                        maxY = 0;
                    }
                }
                // The axis lock picks which axes fling; a gesture with no lock, such as a long
                // press without a scroll, may fling on both.
                if (horizontalScroll) {
                    if (maxX != 0) {
                        flingRunnable.startFling(startX, velocityX, startX, maxX, 0,
                                0, 0, 0);
                    }
                } else if (verticalScroll) {
                    if (maxY != 0) {
                        flingRunnable.startFling(0, 0, 0, 0, scrollY, velocityY,
                                scrollY, maxY);
                    }
                } else {
                    if (maxX != 0 || maxY != 0) {
                        flingRunnable.startFling(startX, velocityX, startX, maxX, scrollY, velocityY,
                                scrollY, maxY);
                    }
                }

                if (velocityTracker != null) {
                    velocityTracker.recycle(); // 释放
                    velocityTracker = null;
                }


            }
        } else {
            horizontalScroll = false;
            verticalScroll = false;
            onTap(ev);
            return;
        }

        horizontalScroll = false;
        verticalScroll = false;
    }

    public void onTap(MotionEvent event) {

    }

    /**
     * Re-anchors lastX and lastY on a remaining pointer, so the next move does not jump by the
     * distance between fingers. It uses pointer 1 if pointer 0 lifted, and pointer 0 otherwise.
     */
    public final void onPointerUp(MotionEvent ev) {
        int pointerIndex = ev.getActionIndex();// 得到抬起点是第几个点（索引）
        int otherIndex = pointerIndex == 0 ? 1 : 0;

        lastY = ev.getY(otherIndex);
        lastX = ev.getX(pointerIndex == 0 ? 1 : 0);
    }

    public final void onPointerDown(MotionEvent ev) {
        cancelLongPress();
        multiTouch = true;
        lastX = ev.getX(0);
        lastY = ev.getY(0);
    }


    public void onFingerMove(MotionEvent ev) {
        float x = ev.getX();

        float y = ev.getY();
        // dx is last minus current, so a finger moving left gives a positive dx and a larger
        // scrollX.
        int dx = (int) (lastX - x);
        int dy = (int) (lastY - y);
        totalDx += dx;
        totalDy += dy;

        lastX = x;
        lastY = y;

        // A move action carries no pointer index bits, so this reads the id of pointer 0.
        int pointerId = ev.getPointerId((ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);// 得到滑动点的id标记
        if (pointerId != activePointerId)
            return;
        // 滑动距离小于一定长度
        if (Math.abs(totalDy) < 10 && Math.abs(totalDx) < 10) {
            return;
        }
        // Once past the threshold the press is a drag, so the pending long press is dropped.
        cancelLongPress();
        // Clamps dx so scrollX stays between 0 and canvasWidth - viewWidth: with canvasWidth 1000,
        // viewWidth 400 and scrollX 580, a dx of 50 becomes min(20, 50) = 20.
        if (dx < 0) {// 向右滑动
            if (getScrollX() + dx < 0) {
                dx = -getScrollX();


            }
        } else if (dx > 0) {// 向左滑动
            int right = (int) (canvasWidth - getScrollX() - viewWidth);
            if (right > 0) {
                dx = Math.min(right, dx);
            } else {
                dx = 0;
            }

        }

        if (dy < 0) {// 向下滑动
            if (getScrollY() + dy < 0) {
                dy = -getScrollY();
            }
        } else if (dy > 0) {// 向上滑动
            int bottom = canvasHeight - getScrollY() - viewHeight;
            if (bottom > 0) {
                dy = Math.min(bottom, dy);
            } else {
                dy = 0;
            }

        }
        // Totals and last positions are already updated above, so multi-finger moves count toward
        // the drag threshold without scrolling.
        if (multiTouch) {
            return;
        }
        if (ev.getPointerCount() > 1) {
            return;
        }
        if (horizontalScroll) {
            if (dx != 0) {
                scrollBy(dx, 0);
            }
        } else if (verticalScroll) {
            if (dy != 0) {
                scrollBy(0, dy);
            }
        } else {
            // The first nonzero move locks the axis with the larger step, with ties going
            // horizontal: dx 12 and dy -5 lock horizontal scrolling until the finger lifts.
            if (dx != 0 || dy != 0) {
                if (Math.abs(dx) >= Math.abs(dy)) {
                    scrollBy(dx, 0);
                    horizontalScroll = true;
                } else {
                    scrollBy(0, dy);
                    verticalScroll = true;
                }
                moved = true;
            }

        }
    }
}
