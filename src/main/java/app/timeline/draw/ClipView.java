/*
 * Draws one clip on the timeline canvas and hit-tests its two trim handles, while subclasses draw
 * the clip body. drawWithStyle derives tempRect from the given bounds, opens an offscreen layer
 * and hands off to drawNormal or drawAlternate according to drawStyle. drawClip then reuses that
 * same tempRect to add either the drag border or the selector frame, so it must run after
 * drawWithStyle for the current bounds. The selector's width follows the static progress value,
 * which ClipAnimator moves between 0 and 1 and which all instances share. The touch tests use
 * clipBounds from setBounds, not tempRect.
 */
package app.timeline.draw;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.text.TextPaint;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;

import com.cydalin.mid.base.Clip;
import com.cydalin.ui.R;

public abstract class ClipView {

    /**
     * Shared CLEAR transfer mode that erases pixels inside an offscreen layer; drawSelector and
     * drawWithStyle set the paint's mode back to null after use.
     */
    public static final Xfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    /**
     * Selector state from 0 to 1, static so one value drives every ClipView; written by
     * setProgress and ClipAnimator, read by drawSelector and the animate methods.
     */
    public static float progress = 0f;

    /**
     * Reused by every draw call, so color, stroke and mode left by one call carry into the next;
     * drawDragBorder restores FILL and the clearing steps reset the mode.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Padded drawing rect computed by drawWithStyle and read afterwards by drawClip.
     */
    public final Rect tempRect = new Rect();
    public final Path clipPath = new Path();
    public final Path borderPath = new Path();
    public int drawStyle;
    public Context context;
    /**
     * Pixels taken off each side of the bounds before the padding hooks push edges back out.
     */
    public int inset = 1;
    public Clip clip;
    public int trackLevel;
    public float cornerRadius;
    public final float handleWidth;
    public final float handleHeight;
    public final float signWidth;
    public final float signHeight;
    public int selectorColor;
    public int signColor;
    public final float dragBorderWidth;
    public int dragBorderColor;
    /**
     * Layout bounds used by both handle touch tests, which read it without a null check, so
     * setBounds must be called before them.
     */
    public Rect clipBounds;
    public boolean highlighted;
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public ClipView(Context context) {
        this.context = context;
        clipPath.setFillType(Path.FillType.EVEN_ODD);
        borderPath.setFillType(Path.FillType.EVEN_ODD);
        Resources res = context.getResources();
        cornerRadius = res.getDimension(R.dimen.clip_width_clip_radius);
        handleWidth = res.getDimension(R.dimen.clip_width_selector_horizontal);
        handleHeight = res.getDimension(R.dimen.clip_width_selector_vertical);
        signWidth = res.getDimension(R.dimen.clip_width_selector_sign_width);
        signHeight = res.getDimension(R.dimen.clip_width_selector_sign_height);
        selectorColor = ContextCompat.getColor(context, R.color.clip_selector_background);
        signColor = ContextCompat.getColor(context, R.color.clip_selector_sign);
        dragBorderWidth = res.getDimension(R.dimen.clip_width_drag_border);
        dragBorderColor = ContextCompat.getColor(context, R.color.clip_drag_border);
    }

    /**
     * Each view has its own animator, but every animator writes the shared static progress.
     */
    public final ClipAnimator animator = new ClipAnimator();
    public boolean keyframeMode;
    public boolean showBorder;

    public static float setProgress(float progress) {
        ClipView.progress = progress;
        return progress;
    }

    public static float getProgress() {
        return progress;
    }

    public int getTrackLevel() {
        return trackLevel;
    }

    public boolean isKeyframeMode() {
        return keyframeMode;
    }

    public float getSignHeight() {
        return signHeight;
    }

    public float getSignWidth() {
        return signWidth;
    }

    public Rect getBounds() {
        return clipBounds;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public abstract void layout(int left, int top, int right, int bottom);

    /**
     * Cancels any running animation and sets the shared progress to 0, which collapses the
     * selector on every view.
     */
    public void resetProgress() {
        animator.reset();
    }

    public Clip getClip() {
        return clip;
    }

    /**
     * A clip must be set before drawing in keyframe mode, because drawWithStyle and drawClip then
     * call clip.getType().
     */
    public ClipView setClip(Clip clip, int trackLevel) {
        this.clip = clip;
        this.trackLevel = trackLevel;
        return this;
    }

    public ClipView setContentRect(Rect Rect) {
        return this;
    }

    public ClipView setBounds(Rect bounds) {
        clipBounds = bounds;
        return this;
    }

    public void setDrawStyle(int style) {
        drawStyle = style;
    }

    public void onSelectedChanged(boolean selected) {
    }

    public void drawWithStyle(Canvas canvas, Rect bounds,
                              int position, float progress,
                              boolean selected, boolean trackSelected) {
        // Example: bounds (100, 10, 300, 60) with inset 1 and zero paddings give (101, 11, 299,
        // 59); a left padding of 4 moves the left edge to 97.
        tempRect.set(
                bounds.left + inset - getLeftPadding(), bounds.top + inset - getTopPadding(),
                bounds.right - inset + getRightPadding(), bounds.bottom - inset + getBottomPadding());
        // The layer reaches one handle width and height past tempRect on each side, so subclass
        // drawing, including any CLEAR erasing, composites only inside it and is merged back at
        // restoreToCount.
        int id = canvas.saveLayer(tempRect.left - handleWidth,
                tempRect.top - handleHeight,
                tempRect.right + handleWidth,
                tempRect.bottom + handleHeight,
                paint);
        // Clears settings from the previous draw so the keyframe filter below applies only when
        // its condition holds.
        textPaint.reset();
        // In keyframe mode, clips whose type is not 1 or 7 get their text multiplied by a fixed
        // color; drawClip uses the opposite test to skip their decoration.
        if (keyframeMode
                && clip.getType() != 1
                && clip.getType() != 7) {
            ColorFilter colorFilter = new PorterDuffColorFilter(Color.parseColor("#80ffffff"), PorterDuff.Mode.MULTIPLY);
            textPaint.setColorFilter(colorFilter);
        }
        textPaint.density = context.getResources().getDisplayMetrics().density;
        textPaint.setAntiAlias(true);
        // Style 1 draws the normal look and style 2 the alternate look; any other value draws
        // nothing, though the layer is still saved and restored.
        switch (drawStyle) {
            case 1:
                drawNormal(canvas, clip, tempRect, position, progress, selected, trackSelected, textPaint);
                break;
            case 2:
                drawAlternate(canvas, clip, tempRect, position, progress, selected, trackSelected, textPaint);
                break;
            default:
                break;
        }
        canvas.restoreToCount(id);
        // Removes any CLEAR mode a subclass left on the shared paint before later draws.
        paint.setXfermode(null);
    }

    public abstract void drawAlternate(Canvas canvas, Clip clip, Rect bounds,
                                       int position, float progress,
                                       boolean selected, boolean trackSelected, TextPaint textPaint);

    public abstract void drawNormal(Canvas canvas, Clip clip, Rect bounds,
                                    int position, float progress,
                                    boolean selected, boolean trackSelected, TextPaint textPaint);

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Nothing is drawn in keyframe mode unless the clip type is 1 or 7; otherwise showBorder
     * selects the drag border over the selector.
     */
    public void drawClip(Canvas canvas) {
        if (!keyframeMode || clip.getType() == 1
                || clip.getType() == 7) {
            if (showBorder) {
                drawDragBorder(canvas, tempRect);
            } else {
                // The rect is truncated to int; drawSelector later clears its inner area back to
                // about tempRect, so only the handle frame stays.
                drawSelector(canvas, new Rect((int) (tempRect.left - handleWidth),
                        (int) (tempRect.top - handleHeight),
                        (int) (tempRect.right + handleWidth),
                        (int) (tempRect.bottom + handleHeight)));
            }
        }
    }

    /**
     * Padding hooks: a subclass returns a positive value to push that edge of tempRect outward
     * past bounds; the base value of 0 leaves only the inset.
     */
    public int getLeftPadding() {
        return 0;
    }

    public int getTopPadding() {
        return 0;
    }

    public int getRightPadding() {
        return 0;
    }

    public int getBottomPadding() {
        return 0;
    }

    public final void drawSelector(Canvas canvas, Rect bounds) {
        // Sets how far the side bars reach out. Example with handleWidth 12 and handleHeight 4:
        // progress 0 gives 12, so the bars are full handle width; progress 0.5 gives 8; progress 1
        // gives 4, so the side bars become as thin as the top and bottom bars.
        float dRadius = handleWidth
                - (handleWidth - handleHeight) * progress;
        // The layer matches the outer rounded rect, so the CLEAR step erases only this layer and
        // not the clip below, and anything outside it, such as grip lines once the bars narrow, is
        // clipped.
        int sc = canvas.saveLayer(bounds.left + handleWidth - dRadius, bounds.top,
                bounds.right - handleWidth + dRadius, bounds.bottom, paint);
        clipPath.reset();
        clipPath.addRoundRect(bounds.left + handleWidth - dRadius,
                bounds.top, bounds.right - handleWidth + dRadius, bounds.bottom,
                cornerRadius, cornerRadius, Path.Direction.CW);
        paint.setColor(selectorColor);
        canvas.drawPath(clipPath, paint);

        paint.setColor(signColor);
        // Grip lines sit half a full handle width in from each outer edge, centered vertically,
        // signHeight long and signWidth thick.
        float halfLineSrcLength = handleWidth * 0.5f;
        float left = bounds.left + halfLineSrcLength;
        float right = bounds.right - halfLineSrcLength;
        float middleY = bounds.centerY();
        float halfLineWidth = signHeight * 0.5f;
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(signWidth);
        canvas.drawLine(left, middleY - halfLineWidth, left, middleY + halfLineWidth, paint);
        canvas.drawLine(right, middleY - halfLineWidth, right, middleY + halfLineWidth, paint);

        paint.setColor(Color.BLACK);
        // Erases the inner rounded rect, which is the bounds inset by one handle size per side,
        // and turns the filled shape into a frame.
        paint.setXfermode(clearXfermode);
        canvas.drawRoundRect(bounds.left + handleWidth,
                bounds.top + handleHeight,
                bounds.right - handleWidth,
                bounds.bottom - handleHeight,
                cornerRadius, cornerRadius, paint);

        canvas.restoreToCount(sc);
        paint.setXfermode(null);
    }

    /**
     * Strokes at twice dragBorderWidth, clipped to the same rounded rect, so only the inner half
     * shows. Example: a width of 2 strokes 4 px centered on the edge, and the 2 px outside are cut
     * off.
     */
    public final void drawDragBorder(Canvas canvas, Rect bounds) {
        paint.setColor(dragBorderColor);
        paint.setStrokeWidth(dragBorderWidth * 2);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        clipPath.reset();
        clipPath.addRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom,
                cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom,
                cornerRadius, cornerRadius, paint);
        canvas.restore();
        // Restores FILL because drawSelector fills with this shared paint without setting a style.
        paint.setStyle(Paint.Style.FILL);
    }

    public void setKeyframeMode(boolean keyframeMode) {
        this.keyframeMode = keyframeMode;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    /**
     * Reads the shared progress, so it returns early when any view already left it at 0; the
     * listener is then neither stored nor called.
     */
    public void animateHide(AnimationListener listener) {
        if (progress == 0f) {
            return;
        }
        animator.animateToZero(listener);
    }

    /**
     * Returns early when the shared progress is already 1, with the same listener behavior as
     * animateHide.
     */
    public void animateShow(AnimationListener listener) {
        if (progress == 1f) {
            return;
        }
        animator.animateToOne(listener);
    }

    /**
     * Hit area runs from touch slop plus one handle width left of clipBounds.left to the slop
     * right of it, with slop above and below. Example: left 100, slop 8 and handleWidth 12 accept
     * x from 80 up to 108, not including 108.
     */
    public boolean isTouchOnLeftHandle(float touchX, float touchY) {
        int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float left = clipBounds.left - touchSlop - handleWidth;
        float right = clipBounds.left + touchSlop;
        float top = clipBounds.top - touchSlop;
        float bottom = clipBounds.bottom + touchSlop;
        // Rejects empty areas first, then tests half-open ranges, so a point exactly on the right
        // or bottom edge misses.
        return left < right && top < bottom
                && touchX >= left && touchX < right
                && touchY >= top && touchY < bottom;
    }

    /**
     * Mirrors the left test: from the slop left of clipBounds.right to the slop plus one handle
     * width right of it.
     */
    public boolean isTouchOnRightHandle(float touchX, float touchY) {
        int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float left = clipBounds.right - touchSlop;
        float right = clipBounds.right + touchSlop + handleWidth;
        float top = clipBounds.top - touchSlop;
        float bottom = clipBounds.bottom + touchSlop;
        return left < right && top < bottom
                && touchX >= left && touchX < right
                && touchY >= top && touchY < bottom;
    }

    /**
     * toZero records the direction of the current or last run, so a repeat request in the same
     * direction is ignored and an opposite request reverses from the present value.
     */
    public static class ClipAnimator extends ValueAnimator {

        public boolean toZero = false;
        public AnimationListener listener;

        public ClipAnimator() {
            addUpdateListener(this::onProgressUpdate);
        }

        /**
         * Runs on each animation frame: stores the animated value as the shared progress and calls
         * the listener's onAnimationEnd when a listener is set.
         */
        public final void onProgressUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            setProgress(value);
            if (listener != null) {
                listener.onAnimationEnd();
            }
        }

        /**
         * The listener is replaced even when the call then returns early.
         */
        public void animateToZero(AnimationListener listener) {
            this.listener = listener;
            // A reversal starts from the current progress and lasts as long as the show had
            // played; for example, 120 ms into a 200 ms show it returns to 0 in 120 ms.
            if (isRunning()) {
                if (toZero) {
                    return;
                }
                // 先拿当前动画的时间
                long currentPlayTime = getCurrentPlayTime();
                // 终止动画
                cancel();
                toZero = true;
                // 设置新动画的范围
                setFloatValues(getProgress(), 0.0f);
                // 重复次数
                setRepeatCount(0);
                // 动画播放时间
                setDuration(currentPlayTime);
                start();
            } else {
                // When idle, it runs the full 200 ms from 1 to 0, whatever the current progress.
                toZero = true;
                setFloatValues(1.0f, 0.0f);
                // 重复次数
                setRepeatCount(0);
                // 动画播放时间
                setDuration(200);
                start();
            }
        }

        /**
         * Matches animateToZero with the direction swapped: ignored while showing, reversed over
         * the elapsed time while hiding, otherwise a full 200 ms run from 0 to 1.
         */
        public void animateToOne(AnimationListener listener) {
            this.listener = listener;
            if (isRunning()) {
                if (!toZero) {
                    return;
                }
                long currentPlayTime = getCurrentPlayTime();
                cancel();
                toZero = false;
                setFloatValues(getProgress(), 1.0f);
                setRepeatCount(0);
                setDuration(currentPlayTime);
                start();
            } else {
                toZero = false;
                setFloatValues(0.0f, 1.0f);
                setRepeatCount(0);
                setDuration(200);
                start();
            }
        }

        /**
         * Stops without animating and puts progress at 0; toZero keeps its last value.
         */
        public void reset() {
            cancel();
            setProgress(0f);
        }
    }

    /**
     * Passed to animateHide and animateShow; ClipAnimator calls it from each update.
     */
    public interface AnimationListener {
        void onAnimationEnd();
    }
}
