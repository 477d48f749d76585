/*
 * Shows an editing frame over a content area and turns touch gestures into moves, rotations and
 * scaling of that frame. The frame is kept as four pixel corners that are rebuilt from a
 * normalized center and box size in setBoxData or the first layout, then changed in place by
 * matrix steps on each touch event. One-finger drags inside or outside the frame translate it. A
 * drag from the bottom-right handle, or a two-finger gesture, rotates and scales it about its
 * center. Position and angle snap to the view's midlines and to 45-degree steps, and the results
 * go back to listeners as center fractions, scale and rotation.
 */
package com.cydalin.screen.recorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.content.ContextCompat;

import com.cydalin.screen.recorder.R;

import app.log.Logger;
import app.ui.ResourceUtils;
import app.ui.ScreenUtil;

public class PlayerEditBoxView extends View {
    /**
     * Step between rotation snap targets; snapAngle checks multiples 0 through 8 of it, so 0, 45,
     * 90 and so on up to 360.
     */
    private static final float ANGLE_NUM = 45f;
    /**
     * Pixel tolerance for the midline snap in checkCenterSnap, and the finger travel needed in
     * dragBy to break out of a held midline lock.
     */
    private static final float MARGIN_AUTO = 12f;

    /**
     * Default upper bound on realScale; setScaleRange can replace it.
     */
    private static final float MAX_SIZE = 4;

    /**
     * Default lower bound on realScale; setScaleRange can replace it.
     */
    private static final float MIN_SIZE = 0.1f;

    /**
     * Set when a press lands within 80 px of corner 0. onCopy fires on that press, and
     * handleActionUp then skips the move-end report.
     */
    private static final int MODE_COPY = 6;

    /**
     * handleMove and handleActionUp call onDelete when the touch is in this mode.
     */
    private static final int MODE_DELETE = 8;

    /**
     * Press within 30 px of corner 4, the drag handle. One-finger moves then rotate and scale the
     * frame about its center.
     */
    private static final int MODE_DOWN = 7;

    /* 落脚在边框之间的范围 */
    private static final int MODE_EDIT = 0;

    /**
     * The corner modes fall to the default branch of handleMove, so a drag that starts on one
     * changes no geometry but still reports onMove and redraws.
     */
    private static final int MODE_LEFT = 2;

    private static final int MODE_LEFT_DOWN = 3;

    /**
     * Press outside the frame, found by the edge test in checkTouchArea. It is dragged exactly
     * like MODE_EDIT.
     */
    private static final int MODE_OTHER = 1;

    /**
     * 偏移的角度 容错率,自动吸附
     */
    private static final float MODE_OVERTURE = 6.0f;

    private static final int MODE_RIGHT = 4;

    private static final int MODE_RIGHT_DOWN = 5;

    /**
     * Set by a second finger going down. One-finger moves are ignored in this mode until a finger
     * lifts.
     */
    private static final int MODE_TWO_FINGER = 9;

    private static final String TAG = "PlayerEditBoxView";

    /**
     * Hit radius in pixels around corner 0, where the close icon is drawn.
     */
    private static final float THRESHOLD_CLOSE_COPY = 80f;
    /**
     * Hit radius around the other corners, and also half the side of each icon drawn at corners 0
     * and 4.
     */
    private static final int THRESHOLD_DEFAULT = 30;
    /**
     * Time of the first tap in a possible double tap. onTouchEvent compares it with the double-tap
     * timeout.
     */
    public long lastTapTime;
    public Vibrator vibrator;
    public OnMovingListener movingListener;

    /**
     * Double taps call valueChangeListener only while this is true.
     */
    public boolean needShowEditInput;

    public OnDeleteOrCopyListener deleteOrCopyListener;

    public OnValueChangeListener valueChangeListener;
    public Paint fillPaint;
    public Paint borderPaint;
    public Paint strokePaint;
    public Paint guidePaint;
    /**
     * Stays zero until the first layout. updateCorners and layout treat both being zero as not yet
     * laid out.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * Size of the content the normalized center refers to. The content is taken as centered in the
     * view, so the leftover (viewWidth - originalWidth) / 2 is a fixed margin.
     */
    public int originalWidth;
    public int originalHeight;
    /**
     * Unrotated frame size in pixels. applyScale multiplies it by each accepted scale step.
     */
    public float boxHeight;
    public float boxWidth;
    /**
     * One of the MODE_ values, chosen on ACTION_DOWN or pointer changes. It decides how handleMove
     * treats later moves.
     */
    public int touchMode;
    /**
     * Last handled position of the single finger, or of pointer 0 during a two-finger gesture.
     * Each move step is measured from it.
     */
    public final PointF downPoint = new PointF();
    /**
     * Last handled position of pointer 1 during a two-finger gesture.
     */
    public final PointF movePoint = new PointF();
    /**
     * Shared scratch matrix. Each transform method resets it before use, so no transform carries
     * over between calls.
     */
    public final Matrix matrix = new Matrix();
    /**
     * Translation still to apply for the current event. onDraw and handleActionUp clear it.
     */
    public final PointF offset = new PointF();
    /**
     * Frame center in view pixels. applyTranslation and the snaps recompute it, and the listeners'
     * normalized center is derived from it.
     */
    public final PointF center = new PointF();
    /**
     * Corner pairs (x, y) in order top-left, top-right, bottom-right, bottom-left of the unrotated
     * frame. Edges join consecutive pairs, and pairs 0 and 2 form a diagonal.
     */
    public final float[] corners = new float[8];
    /**
     * 手指放大缩小距离
     */
    public float scaleDelta = 1f;
    /**
     * 手指旋转角度
     */
    public float angle = 0;
    /**
     * 当前缩放倍数
     */
    public float realScale;
    /**
     * Bounds for realScale. applyScale clamps each step so realScale stays inside them.
     */
    public float maxScale = MAX_SIZE;
    /**
     * 最短边长缩小倍数
     */
    public float minScale = MIN_SIZE;
    /**
     * 当前角度
     */
    public float rotation = 0;
    /**
     * 累计的旋转角度
     */
    public float mAngle = 0;

    /**
     * Normalized center as passed to setBoxData. It is assigned nowhere else, so drags do not
     * change what getCenterX and getCenterY return.
     */
    public float centerX, centerY;

    /**
     * Horizontal finger travel held back while the vertical midline lock is on. dragBy releases it
     * once it passes 12 px.
     */
    public float mAccumulateOffsetX = 0;

    /**
     * Vertical counterpart of mAccumulateOffsetX, used while the horizontal midline lock is on.
     */
    public float mAccumulateOffsetY = 0;

    /**
     * 吸附中心线
     */
    public boolean mLockCenterHorizontal = false;
    /**
     * This flag and mLockCenterHorizontal are shared by the position snap and snapAngle. A
     * rotation near 90/270 sets this one and a rotation near 0/180/360 sets the horizontal one,
     * and either then also holds drags.
     */
    public boolean mLockCenterVertical = false;

    /**
     * 吸附对角线
     */
    public boolean mFortyFiveLock = false;
    /**
     * Set by snapAngle near 45/225 or 135/315. Like the midline locks, it makes small rotation
     * steps accumulate in mAngle.
     */
    public boolean mOneHundredThirtyFiveLock = false;

    /**
     * 显示辅助参考线
     */
    public boolean mShowHorizontalLine = false;
    /**
     * Read by drawGuideLines to paint the midline tick marks. handleActionUp clears both.
     */
    public boolean mShowVerticalLine = false;

    /**
     * Set by snapAngle together with the matching diagonal lock, and cleared with it once the
     * angle leaves every window.
     */
    public boolean mFortyFiveLockShowing = false;
    public boolean mOneHundredThirtyFiveLockShowing = false;

    public PlayerEditBoxView(Context context) {
        super(context);
        init(context, null, 0);
    }

    /**
     * When true, touches pass through, the icons are hidden and the paints turn white.
     */
    public boolean templateMode = false;

    public PlayerEditBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public PlayerEditBoxView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Counts presses toward a double tap. ACTION_UP resets it once the double-tap timeout has
     * passed since lastTapTime.
     */
    public int tapCount = 0;

    /**
     * Builds the four paints in the brand color. setTemplateMode later recolors all four and
     * changes only the border width.
     */
    public final void init(Context context, AttributeSet attrs, int defStyle) {
        Logger.d(TAG, "init");

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(1f);
        fillPaint.setColor(ResourceUtils.getColor(R.color.public_color_brand));

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStrokeWidth(5f);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(ResourceUtils.getColor(R.color.public_color_brand));

        // 画笔 - 描边
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5);
        strokePaint.setColor(ResourceUtils.getColor(R.color.public_color_brand));

        // 画笔 - 辅助对齐线
        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setStyle(Paint.Style.FILL);
        guidePaint.setStrokeWidth(5f);
        guidePaint.setAntiAlias(true);
        guidePaint.setColor(ResourceUtils.getColor(R.color.public_color_brand));
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
        // Both sizes are zero only before the first layout, when updateCorners could not place the
        // frame. So corners are built here from any centerX and centerY already stored, and
        // pending scale and rotation are applied. Later layouts only record the new size.
        if (viewWidth == 0 && viewHeight == 0) {
            viewHeight = getHeight();
            viewWidth = getWidth();
            updateCorners(centerX, centerY);
            if (scaleDelta != 1f) {
                applyScale();
            }
            if (angle != 0) {
                applyRotation();
            }
        } else {
            viewHeight = getHeight();
            viewWidth = getWidth();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw order puts the guide lines above the icons and the icons above the border.
        Logger.i(TAG, "onDraw");
        drawBorder(canvas); // 绘制边框
        drawControlIcons(canvas); // 画图标(关闭和拖拽)
        drawGuideLines(canvas); // 画辅助线
        // Clears the per-event offset, angle and scaleDelta after drawing, so each touch event's
        // deltas count once and setBoxData or setAngle values do not carry into the next gesture
        // step.
        resetTransform(); // 清除缓存的变换参数.
    }

    public void setTemplateMode(boolean templateMode) {
        this.templateMode = templateMode;

        // Template mode swaps every paint to white and thins the border from 5 to 2 px.
        fillPaint.setColor(ResourceUtils.getColor(templateMode ? R.color.public_color_white : R.color.public_color_brand));
        borderPaint.setColor(ResourceUtils.getColor(templateMode ? R.color.public_color_white : R.color.public_color_brand));
        strokePaint.setColor(ResourceUtils.getColor(templateMode ? R.color.public_color_white : R.color.public_color_brand));
        guidePaint.setColor(ResourceUtils.getColor(templateMode ? R.color.public_color_white : R.color.public_color_brand));
        borderPaint.setStrokeWidth(templateMode ? 2f : 5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (templateMode) {
            return false;
        }
        int pointerCount = e.getPointerCount();
        // Three or more fingers are consumed without any effect, which keeps the two-finger math
        // on pointers 0 and 1.
        if (pointerCount > 2) {
            return true;
        }

        // Trace: down #1 sets tapCount 1, and up #1 leaves it if quick. Down #2 raises it to 2
        // after this check. The next event within the timeout then lands here and consumes the
        // gesture. Counters reset only when a listener is set.
        if (tapCount == 2 && System.currentTimeMillis() - lastTapTime < ViewConfiguration.getDoubleTapTimeout() && needShowEditInput) {
            if (valueChangeListener != null) {
                valueChangeListener.onValueChanged(null);
                tapCount = 0;
                lastTapTime = 0;
            }
            return true;
        }

        // Refusing ACTION_DOWN within 15 sp of the top means Android sends no further events of
        // that gesture to this view.
        if (e.getAction() == MotionEvent.ACTION_DOWN && e.getY() < ScreenUtil.spToPx(getContext(), 15f)) {
            // 按下的点过于靠近顶部时不处理
            return false;
        }

        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the first press of a sequence stamps lastTapTime, so the double-tap window
                // is measured from it.
                tapCount++;
                if (tapCount == 1) {
                    lastTapTime = System.currentTimeMillis();
                }
                Logger.i(TAG, "ACTION_POINTER_DOWN   " + tapCount);
                // Keeps the parent from taking over the gesture once it starts here.
                getParent().requestDisallowInterceptTouchEvent(true);
                checkTouchArea(e.getX(), e.getY());
                Logger.i(TAG, "ACTION_DOWN, type == " + touchMode);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Logger.i(TAG, "ACTION_POINTER_DOWN");
                handlePointerDown(e);
                break;
            case MotionEvent.ACTION_MOVE:
                // One pointer means a plain move. Two pointers route to the two-finger handler,
                // which acts only in MODE_TWO_FINGER.
                if (pointerCount == 1) {
                    Logger.i(TAG, "ACTION_MOVE");
                    handleMove(e);
                } else {
                    Logger.i(TAG, "ACTION_POINTER_MOVE");
                    handleTwoFingerMove(e);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                Logger.i(TAG, "ACTION_POINTER_UP");
                handlePointerUp(e);
                break;
            case MotionEvent.ACTION_UP:
                // Once the double-tap window from lastTapTime has passed, counting restarts and
                // the window is re-stamped at this release.
                if (Math.abs(lastTapTime - System.currentTimeMillis()) > ViewConfiguration.getDoubleTapTimeout()) {
                    tapCount = 0;
                    lastTapTime = System.currentTimeMillis();
                }
                Logger.i(TAG, "ACTION_UP");
                handleActionUp(e);
                break;
            default:
                break;
        }

        return true;
    }



    /**
     * EditBoxView 绘制图标区域
     * @param canvas Canvas 画布
     */
    public final void drawControlIcons(Canvas canvas) {
        if (templateMode) {
            return;
        }
        // Both drawables are fetched on every draw and centered on corner 0 (close) and corner 4
        // (drag), each 60 px square.
        Drawable drawableClose = ContextCompat.getDrawable(getContext(), R.drawable.ic_icon24_oval_close);

        Drawable drawableDrag = ContextCompat.getDrawable(getContext(), R.drawable.ic_icon24_oval_drag);
        drawableClose.setBounds((int) corners[0] - THRESHOLD_DEFAULT, (int) corners[1] - THRESHOLD_DEFAULT, (int) corners[0] + THRESHOLD_DEFAULT, (int) corners[1] + THRESHOLD_DEFAULT);
        drawableDrag.setBounds((int) (corners[4] - THRESHOLD_DEFAULT), (int) (corners[5] - THRESHOLD_DEFAULT), (int) (corners[4] + THRESHOLD_DEFAULT), (int) (corners[5] + THRESHOLD_DEFAULT));
        drawableClose.draw(canvas);
        drawableDrag.draw(canvas);
    }

    /**
     * EditBoxView 绘制编辑框
     * @param canvas Canvas 画布
     */
    public final void drawBorder(Canvas canvas) {
        // Joins corners 0→1→2→3→0, so the outline follows any rotation already mapped into
        // corners.
        canvas.drawLine(corners[0], corners[1], corners[2], corners[3], borderPaint);
        canvas.drawLine(corners[2], corners[3], corners[4], corners[5], borderPaint);
        canvas.drawLine(corners[4], corners[5], corners[6], corners[7], borderPaint);
        canvas.drawLine(corners[6], corners[7], corners[0], corners[1], borderPaint);
    }

    /**
     * 外部设置的编辑框数据
     */
    public void setBoxData(int width, int height, int originalWidth, int originalHeight, float scale,
                           float rotation, float centerX, float centerY) {
        this.boxWidth = width;
        this.boxHeight = height;
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
        // Java's % keeps the sign, so -30 stays -30 here and is not brought into 0–360.
        this.angle = rotation % 360;
        this.rotation = angle;
        this.realScale = scale;
        // Scale 1 means the given width and height already carry realScale, so no scale step is
        // applied here.
        this.scaleDelta = 1f;
        this.centerX = centerX;
        this.centerY = centerY;
        // Builds the upright frame around the converted center first. applyRotation then turns it
        // by the full stored angle.
        updateCorners(centerX, centerY);
        if (Float.compare(scaleDelta, 1f) != 0) {
            applyScale();
        }
        if (angle != 0) {
            applyRotation();
        }
        invalidate();
    }

    /**
     * 占比转换像素.
     */
    public final void updateCorners(float centerX, float centerY) {
        float width = boxWidth;
        float height = boxHeight;
        // Before layout only a placeholder center is set and corners are left untouched. layout
        // rebuilds them once the sizes are known.
        if (viewWidth == 0 && viewHeight == 0) {
            center.x = getWidth();
            center.y = getHeight();
        } else {
            // The viewWidth factor and divisor cancel, giving centerX * originalWidth + margin +
            // padding. Example: view 1080, content 720, centerX 0.5 gives 360 + 180 = 540 px.
            center.x = (viewWidth * ((centerX * originalWidth + (viewWidth - originalWidth) * 1f / 2f) / viewWidth)) + getPaddingStart();
            center.y = (viewHeight * ((centerY * originalHeight + (viewHeight - originalHeight) * 1f / 2f) / viewHeight)) + getPaddingTop();
            corners[0] = center.x - width / 2;
            corners[1] = center.y - height / 2;
            corners[2] = center.x + width / 2;
            corners[3] = center.y - height / 2;
            corners[4] = center.x + width / 2;
            corners[5] = center.y + height / 2;
            corners[6] = center.x - width / 2;
            corners[7] = center.y + height / 2;
        }
    }

    /**
     * 像素转换占比.
     */
    public final void notifyMove() {
        if (movingListener == null) {
            return;
        }
        // Reverses updateCorners. Example: center.x 540, view 1080, content 720, no padding gives
        // (540 - 180) / 720 = 0.5.
        float x = center.x - getPaddingStart() - (viewWidth - originalWidth) / 2f;
        float y = center.y - getPaddingTop() - (viewHeight - originalHeight) / 2f;
        movingListener.onMove((x / originalWidth), (y / originalHeight), realScale, rotation);
    }

    public final void handleActionUp(MotionEvent event) {
        if (deleteOrCopyListener != null) {
            // MODE_DELETE and MODE_COPY end here without hiding guides or reporting onMoveEnd, but
            // only when a listener is set. Otherwise they fall through.
            if (touchMode == MODE_DELETE) {
                deleteOrCopyListener.onDelete();
                return;
            } else if (touchMode == MODE_COPY) {
                // onCopy already ran on the down.
                return;
            }
        }
        mShowHorizontalLine = false;
        mShowVerticalLine = false;
        setDownPoint(0f, 0f);
        setMovePoint(0f, 0f);
        // The offset is already in the corners, so it is cleared and applyTranslation only
        // refreshes the center; then the final position is reported through onMoveEnd.
        offset.set(0f, 0f);
        // With a zero offset the corners stay put, and only center is recomputed from the diagonal
        // before onMoveEnd.
        applyTranslation();
        notifyMoving();
    }

    public void setAngle(float rotation) {
        this.angle = rotation;
        // Adds the delta and wraps into 0–360 even for negatives. 350 + 20 gives 10, and 0 - 30
        // gives (-30 + 360) % 360 = 330.
        this.rotation = ((this.rotation + rotation) % 360 + 360) % 360;
        applyRotation();
        invalidate();
    }

    /**
     * 旋转
     */
    public final void applyRotation() {
        // Rotates the current corners by the step in angle about center. Since onDraw clears
        // angle, this is a relative turn and not an absolute one.
        matrix.reset();
        matrix.postRotate(angle, center.x, center.y);
        matrix.mapPoints(corners);
    }

    /**
     * 后的一阶段,手指放开后的回调
     */
    public final void notifyMoving() {
        if (movingListener == null) {
            return;
        }
        // Same center-to-fraction conversion as notifyMove, but sent as onMoveEnd, once per lift
        // through handleActionUp.
        float x = center.x - getPaddingStart() - (viewWidth - originalWidth) / 2f;
        float y = center.y - getPaddingTop() - (viewHeight - originalHeight) / 2f;
        movingListener.onMoveEnd((x / originalWidth), (y / originalHeight), realScale, rotation);
    }

    public final void handlePointerDown(MotionEvent event) {
        // Both finger positions become the baseline that handleTwoFingerMove measures spacing and
        // line angle against.
        setDownPoint(event.getX(0), event.getY(0));
        setMovePoint(event.getX(1), event.getY(1));
        touchMode = MODE_TWO_FINGER;
    }

    /**
     * 缩放
     */
    public final void applyScale() {
        // Applies one scale step and the pending rotation step together about center, so callers
        // set scaleDelta and angle first.
        matrix.reset();
        // Clamping rewrites the step so realScale lands exactly on the bound. Example: realScale
        // 3.5 and step 1.2 would give 4.2, so the step becomes 4 / 3.5 ≈ 1.143 and realScale
        // becomes 4.
        if (realScale * scaleDelta > maxScale) {
            scaleDelta = maxScale / realScale;
            realScale = maxScale;
        } else if (realScale * scaleDelta < minScale) {
            scaleDelta = minScale / realScale;
            realScale = minScale;
        } else {
            realScale = realScale * scaleDelta;
        }
        matrix.postScale(scaleDelta, scaleDelta, center.x, center.y);
        matrix.postRotate(angle, center.x, center.y);
        matrix.mapPoints(corners);
        // Width and height are kept unrotated. Only corners carry the rotation.
        boxWidth *= scaleDelta;
        boxHeight *= scaleDelta;
    }

    /**
     * 判断点c是否位于直线ab的左侧
     */
    public final boolean isLeftOfLine(PointF a, PointF b, PointF c) {
        // Cross product of ab and ac. In y-down screen coordinates, with corners listed top-left,
        // top-right, bottom-right, bottom-left, a point inside gives a positive value for every
        // edge. For TL (0,0), TR (10,0) and point (5,5), cross = 10 * 5 - 5 * 0 = 50.
        float cross = (b.x - a.x) * (c.y - a.y) - (c.x - a.x) * (b.y - a.y);
        return cross < 0;
    }

    public final boolean isNormalMove(float x, float y) {
        // A move event with no travel is not a drag.
        if (downPoint.x == x && downPoint.y == y) {
            return false;
        }
        // Blocks the drag only when the center is at or past two edges at once and the finger
        // pushes further out on both axes. A center past the left edge alone still moves. The
        // bounds come from getLeft, getTop, getRight and getBottom.
        if (center.x <= getLeft() && x - downPoint.x <= 0 && center.y <= getTop() && y - downPoint.y <= 0) {
            Logger.i(TAG, "左上角移动");
            return false;
        } else if (center.x <= getLeft() && x - downPoint.x <= 0 && center.y >= getBottom() && y - downPoint.y >= 0) {
            Logger.i(TAG, "左下角移动");
            return false;
        } else if (center.x >= getRight() && x - downPoint.x > 0 && center.y <= getTop() && y - downPoint.y <= 0) {
            Logger.i(TAG, "右上角移动");
            return false;
        } else if (center.x >= getRight() && x - downPoint.x > 0 && center.y >= getBottom() && y - downPoint.y >= 0) {
            Logger.i(TAG, "右下角移动");
            return false;
        } else {
            Logger.i(TAG, "正常移动，绘制");
            return true;
        }
    }

    /**
     * 设置是否需要输入框
     */
    public void setNeedShowEditInput(boolean needShowInput) {
        this.needShowEditInput = needShowInput;
    }

    /**
     * 正常移动之后的点
     */
    public final void dragBy(float x, float y) {
        // The snap is checked before this event's delta is added. A newly engaged lock has just
        // zeroed that axis of offset and moved the corners onto the midline.
        checkCenterSnap();
        // Offset grows by the travel since the last handled point, and downPoint is then moved to
        // the finger.
        offset.x += x - downPoint.x;
        offset.y += y - downPoint.y;
        // While locked, travel on the locked axis is held. Example with offset cleared by each
        // draw: steps of 5 px give 5 and 10, both held, then 15 > 12 releases a 15 px jump.
        if (mLockCenterHorizontal) {
            mAccumulateOffsetY += offset.y;
            if (Math.abs(mAccumulateOffsetY) > MARGIN_AUTO) {
                offset.y = mAccumulateOffsetY;
                mAccumulateOffsetY = 0;
            } else {
                offset.y = 0f;
            }
        }
        if (mLockCenterVertical) {
            mAccumulateOffsetX += offset.x;
            if (Math.abs(mAccumulateOffsetX) > MARGIN_AUTO) {
                offset.x = mAccumulateOffsetX;
                mAccumulateOffsetX = 0;
            } else {
                offset.x = 0f;
            }
        }
        // Must come after the delta is read, or the next event would count this travel again.
        setDownPoint(x, y);
        applyTranslation();
    }

    public final void checkCenterSnap() {
        // 默认情况
        if (!mFortyFiveLockShowing && !mOneHundredThirtyFiveLockShowing && !mShowHorizontalLine && !mShowVerticalLine) {

        }
        // max(a-12,100)==min(a+12,100)  y轴方向重合
        if (Math.max(center.y - MARGIN_AUTO, (float) viewHeight / 2) == Math.min(center.y + MARGIN_AUTO, (float) viewHeight / 2)) {
            if (!mLockCenterHorizontal) {
                vibrate();
                mShowHorizontalLine = true;
                mLockCenterHorizontal = true;
                // The corners are moved by the jump that puts the center on the midline. dragBy
                // then holds the finger delta while the lock is engaged.
                matrix.reset();
                // Moves corners by the jump that puts center exactly on the midline. The midline
                // is viewHeight / 2 with no padding.
                matrix.postTranslate(0f, viewHeight / 2f - center.y);
                matrix.mapPoints(corners);
                offset.y = 0f;
                center.y = (float) viewHeight / 2;
            }
        } else {
            // Leaving the band drops the lock. This also clears a lock that snapAngle set, since
            // the flag is shared.
            mShowHorizontalLine = false;
            mLockCenterHorizontal = false;
        }

        // max(a-12,100)==min(a+12,100) x轴方向重合
        if (Math.max(center.x - MARGIN_AUTO, (float) viewWidth / 2) == Math.min(center.x + MARGIN_AUTO, (float) viewWidth / 2)) {
            if (!mLockCenterVertical) {
                vibrate();
                mLockCenterVertical = true;
                mShowVerticalLine = true;
                matrix.reset();
                matrix.postTranslate(viewWidth / 2f - center.x, 0f);
                matrix.mapPoints(corners);
                offset.x = 0f;
                center.x = (float) viewWidth / 2;
            }
        } else {
            mShowVerticalLine = false;
            mLockCenterVertical = false;
        }
    }

    public final void vibrate() {
        // The system vibrator is looked up on first use and kept for later calls.
        if (vibrator == null) {
            vibrator = ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE));
        }
        // API 26 and later take a one-shot effect of 50 ms at amplitude 50. Earlier versions use
        // the plain duration call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(50L, 50));
        } else {
            vibrator.vibrate(50L);
        }
    }

    /**
     * 平移
     */
    public final void applyTranslation() {
        matrix.reset();
        matrix.postTranslate(offset.x, offset.y);
        matrix.mapPoints(corners);
        // Takes the center as the midpoint of diagonal corners 0 and 2, which holds at any
        // rotation. Corners (100,100) and (300,200) give (200,150).
        center.x = (corners[4] - corners[0]) / 2 + corners[0];
        center.y = (corners[5] - corners[1]) / 2 + corners[1];
    }

    public final void checkTouchArea(float x, float y) {
        // Order sets priority: the 80 px copy zone at corner 0, then the drag handle at corner 4,
        // then the other corner zones, then inside or outside the frame.
        setDownPoint(x, y);
        //检查是否删除按钮范围点
        if (isWithinRange(x, y, corners[0], corners[1], THRESHOLD_CLOSE_COPY)) {
            touchMode = MODE_COPY;
            if (deleteOrCopyListener != null) {
                deleteOrCopyListener.onCopy();
            }
            return;
        }
        //检查是不是右下角缩放范围点
        if (isWithinRange(x, y, corners[4], corners[5], THRESHOLD_DEFAULT)) {
            touchMode = MODE_DOWN;
            return;
        }

        //检测是否四个点范围点
        for (int i = 0; i < 4; i++) {
            if (isWithinRange(x, y, corners[i * 2], corners[i * 2 + 1], THRESHOLD_DEFAULT)) {
                if (i == 0) {
                    touchMode = MODE_LEFT;
                } else if (i == 1) {
                    touchMode = MODE_RIGHT;
                } else if (i == 2) {
                    touchMode = MODE_RIGHT_DOWN;
                } else if (i == 3) {
                    touchMode = MODE_LEFT_DOWN;
                }
                return;
            }
        }
        // 检测触摸点是否位于编辑框边框之间的范围内
        PointF pointX = new PointF(x, y);

        // Edge i runs from corner i to corner i+1 and wraps through % 8. A negative cross product
        // on any edge puts the point outside.
        for (int i = 0; i < 4; i++) {
            boolean isLeft = isLeftOfLine(new PointF(corners[i * 2], corners[i * 2 + 1]), new PointF(corners[(i * 2 + 2) % 8], corners[(i * 2 + 3) % 8]), pointX);
            if (isLeft) {
                touchMode =  MODE_OTHER;
                return;
            }
        }


        // Positive or zero on all four edges means the press is inside the frame, or on its
        // outline.
        touchMode = MODE_EDIT;
    }

    /**
     * 提供简洁的方法来检查点击坐标是否在编辑框边框的某个点附近
     */
    public final boolean isWithinRange(float x, float y, float cornerX, float cornerY, float threshold) {
        // Euclidean distance with an inclusive bound, so a point exactly on the radius counts as a
        // hit.
        double distance = Math.hypot(x - cornerX, y - cornerY);
        return distance <= threshold;
    }

    public final void handleMove(MotionEvent event) {
        float rotateDegree;
        float scallScale;
        // Every branch that does not return ends by moving downPoint, reporting onMove and
        // redrawing, even when nothing changed.
        switch (touchMode) {
            case MODE_TWO_FINGER:
                return;
            case MODE_COPY: {
               setDownPoint(event.getX(), event.getY());
            }
            break;
            case MODE_DELETE:
                if (deleteOrCopyListener != null) {
                    deleteOrCopyListener.onDelete();
                }
                return;
            case MODE_EDIT:
            case MODE_OTHER:
                // 普通的移动的点
                if (!isNormalMove(event.getX(), event.getY())) {
                    setDownPoint(event.getX(), event.getY());
                    return;
                }
                dragBy(event.getX(), event.getY());
                break;
            // 旋转缩放
            case MODE_DOWN:
                // The rotation step is the angle swept by the finger about center since the last
                // event.
                rotateDegree = calcAngle(downPoint.x, downPoint.y, event.getX(), event.getY());
                // The scale step compares the finger's distance from center with the current
                // bottom-right corner's distance, so the handle tends to follow the finger.
                scallScale = calcScale(corners[4], corners[5], event.getX(), event.getY());

                Log.d("------LXD", "curAngle:" + rotateDegree);
                // While any lock is engaged, steps under 6° pile up in mAngle with no visible
                // turn. Only when the pile passes 6° is it applied and rechecked against the snap
                // targets.
                if ((mLockCenterHorizontal || mLockCenterVertical || mFortyFiveLock || mOneHundredThirtyFiveLock)
                        && Math.abs(rotateDegree) < MODE_OVERTURE) {
                    mAngle += rotateDegree;
                    angle = 0;
                    if (Math.abs(mAngle) > MODE_OVERTURE) {
                        rotation += mAngle;
                        if (rotation < 0) {
                            rotation = rotation + 360;
                        } else {
                            rotation = rotation % 360;
                        }
                        // snapAngle may replace rotation with its target and return target -
                        // current. Adding that to the step makes the frame land on the target.
                        // Example: rotation 47 returns -2, so a 3° step becomes 1°.
                        float snapOffset = snapAngle(rotation);
                        if (snapOffset != 0) {
                            angle = mAngle + snapOffset;
                        } else {
                            angle = mAngle;
                        }
                        mAngle = 0;
                    }
                } else {
                    // A large step breaks the hold: it is applied at once and the pending pile is
                    // dropped.
                    mAngle = 0;
                    rotation += rotateDegree;
                    if (rotation < 0) {
                        rotation = rotation + 360;
                    } else {
                        rotation = rotation % 360;
                    }
                    float snapOffset = snapAngle(rotation);
                    if (snapOffset != 0) {
                        angle = rotateDegree + snapOffset;
                    } else {
                        angle = rotateDegree;
                    }
                }
                // Applies both the scale step and the rotation step set just above, since
                // applyScale also rotates by angle.
                changeBoxSize(scallScale);
                break;
            default:
                break;
        }

        // 移动之后更新视图
        setDownPoint(event.getX(), event.getY());
        notifyMove();
        invalidate();
    }

    public final void setDownPoint(float x, float y) {
        downPoint.x = x;
        downPoint.y = y;
    }

    public final void changeBoxSize(float scale) {
        Logger.i(TAG, "changeEditBoxSize scale == " + scale + ", mRealScale == " + realScale + ", end == " + realScale * scale);
        // Stores the step for applyScale, which may still clamp it against the scale bounds.
        scaleDelta = scale;
        applyScale();
    }

    public final float calcScale(float curX, float curY, float newX, float newY) {
        // Distances from center to the current point and to the new point. Corner 100 px away and
        // finger 120 px away give 1.2.
        float lineA = (float) Math.hypot(curX - center.x, curY - center.y);
        float lineB = (float) Math.hypot(newX - center.x, newY - center.y);
        float scaleSize = lineB / lineA;
        // A zero reference distance gives an infinite ratio, which is treated as no scaling.
        if (Float.isInfinite(scaleSize)) {
            return 1;
        }
        return scaleSize;
    }

    /**
     * 计算相对中心点的旋转角度
     */
    public final float calcAngle(float curX, float curY, float newX, float newY) {

        // The sign of the cross product of the old and new vectors about center gives the turn
        // direction. Positive means clockwise on screen, matching Matrix.postRotate.
        float cross = (downPoint.x - center.x) * (newY - center.y) - (downPoint.y - center.y) * (newX - center.x);
        int sign = cross > 0 ? 1 : (cross < 0 ? -1 : 0);
        // Slopes of the two lines through center. A vertical line gives an infinite slope, handled
        // below.
        float K1 = (curY - center.y) / (curX - center.x);
        float K2 = (newY - center.y) / (newX - center.x);
        // Equal absolute slopes, whether the same line or a mirrored one, count as no rotation.
        if (Math.abs(K1) == Math.abs(K2)) {
            return 0;
        }
        // Tangent of the angle between two lines with slopes K1 and K2.
        float tan = (K1 - K2) / (1 + K1 * K2);
        float atan = 0;
        if (!Float.isInfinite(K1) && !Float.isInfinite(K2)) {
            // The radian angle is multiplied by 50, so 0.1 rad yields 5. Either slope being
            // infinite leaves 0.
            atan = (float) Math.atan(Math.abs(tan)) * 50f;
        }
        return atan * sign;
    }

    public final void handlePointerUp(MotionEvent event) {
        // Extracts the index of the lifting pointer from the action bits.
        int actionIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // With two pointers the one left is index 1 - actionIndex. Its position becomes the drag
        // origin, so the frame does not jump when the gesture becomes a one-finger drag.
        setDownPoint(event.getX(Math.abs(actionIndex - 1)), event.getY(Math.abs(actionIndex - 1)));
        // The remaining finger drags like an inside press, whatever the initial mode was.
        touchMode = MODE_EDIT;
    }

    /**
     * 处理两个手指滑动，两个手指控制旋转和放大效果
     */
    public final void handleTwoFingerMove(MotionEvent event) {

        // Only a gesture started by handlePointerDown has a valid movePoint baseline to compare
        // with.
        if (touchMode != MODE_TWO_FINGER) {
            return;
        }
        // Slopes of the line through both fingers, before and after this event.
        float K1 = (movePoint.y - downPoint.y) / (movePoint.x - downPoint.x);
        float K2 = (event.getY(1) - event.getY(0)) / (event.getX(1) - event.getX(0));
        float newAngle;
        int slopeOrder = Math.abs(K1) > Math.abs(K2) ? 1 : (Math.abs(K1) == Math.abs(K2) ? 0 : -1);
        // A vertical finger line on either side skips rotation for this event. Scaling still
        // happens.
        if (Float.isInfinite(K1) || Float.isInfinite(K2)) {
            newAngle = 0;
        } else {
            float tan = (K1 - K2) / (1 + K1 * K2);
            newAngle = (float) Math.atan(Math.abs(tan)) * 50f;
        }

        Log.d(TAG, " K1 == " + K1 + "  K2 == " + K2 + "  mAngle == " + angle + "  First: " + downPoint.toString() + "  Secend: " + movePoint.toString());

        float lastDx = (movePoint.x - downPoint.x);
        float lastDy = (movePoint.y - downPoint.y);
        float newDx = (event.getX(1) - event.getX(0));
        float newDy = (event.getY(1) - event.getY(0));
        // The cross product of the old and new finger vectors sets the direction. Zero counts as
        // positive here, since the angle is then 0 anyway.
        float cross = lastDx * newDy - lastDy * newDx;
        newAngle = newAngle * (cross >= 0 ? 1 : -1);
        // Same hold-and-release rule as the drag handle in handleMove: with any lock on, sub-6°
        // steps accumulate in mAngle until their sum passes 6°.
        if (mFortyFiveLock || mLockCenterHorizontal || mLockCenterVertical || mOneHundredThirtyFiveLock) {
            if (Math.abs(newAngle) < MODE_OVERTURE) { // 累计值继续为正负数 所以不用绝对值
                mAngle += newAngle;
                angle = 0;
                if (Math.abs(mAngle) > MODE_OVERTURE) {
                    rotation += mAngle;
                    if (rotation < 0) {
                        rotation = rotation + 360;
                    } else {
                        rotation = rotation % 360;
                    }
                    float snapOffset = snapAngle(rotation);
                    if (snapOffset != 0) {
                        angle = mAngle + snapOffset;
                    } else {
                        angle = mAngle;
                    }
                    mAngle = 0;
                }
            } else { // 跳出吸附，更新当前位置
                mAngle = 0;
                rotation += newAngle;
                if (rotation < 0) {
                    rotation = rotation + 360;
                } else {
                    rotation = rotation % 360;
                }
                float snapOffset = snapAngle(rotation);
                if (snapOffset != 0) {
                    angle = newAngle + snapOffset;
                } else {
                    angle = newAngle;
                }
            }
        } else {
            // Without locks every step is applied at once and snapAngle may still pull rotation
            // onto a target.
            mAngle = 0;
            rotation += newAngle;
            if (rotation < 0) {
                rotation = rotation + 360;
            } else {
                rotation = rotation % 360;
            }
            float snapOffset = snapAngle(rotation);
            if (snapOffset != 0) {
                angle = newAngle + snapOffset;
            } else {
                angle = newAngle;
            }
        }
        // Finger spacing before and after. Their ratio is this event's scale step, so spreading
        // from 200 px to 220 px gives 1.1.
        float size =
                (float) Math.hypot(movePoint.x - downPoint.x, movePoint.y - downPoint.y);
        float newSize = (float) Math.hypot(event.getX(1) - event.getX(0),
                event.getY(1) - event.getY(0));
        // A zero previous spacing gives an infinite ratio, which applyScale clamps to maxScale.
        scaleDelta = newSize / size;
        changeBoxSize(scaleDelta);

        // The current finger positions become the baseline for the next event.
        setDownPoint(event.getX(0), event.getY(0));
        setMovePoint(event.getX(1), event.getY(1));
        notifyMove();
        invalidate();
    }

    public final void setMovePoint(float x, float y) {
        movePoint.x = x;
        movePoint.y = y;
    }

    /**
     * 根据一个角度，尝试为其添加吸附功能，将接近特定角度的输入角度调整为该特定角度
     *
     * @return 对当前角度的修正差值
     */
    public final float snapAngle(float degree) {
        float lowerBound;
        float upperBound;
        float lowerBound2;
        float upperBound2;
        float lowerBound3;
        float upperBound3;
        float lowerBound4;
        float upperBound4;

        // Each max/min pair is equal only when degree lies in [target - 6, target + 6]. Example:
        // 47 gives max(39,47) = 47 and min(51,47) = 47, so it snaps to 45 and returns -2. The
        // first window is [0,6].
        lowerBound = Math.max(0f, degree);
        upperBound = Math.min(MODE_OVERTURE, degree);
        if (lowerBound == upperBound) {
            // A match also overwrites rotation with the target, vibrates the first time the lock
            // engages and sets the guide flags.
            rotation = 0;
            mShowHorizontalLine = true;
            if (!mLockCenterHorizontal) {
                vibrate();
                mLockCenterHorizontal = true;
            }
            return rotation - degree;
        }

        // Targets at 45 and 225 share the 45-degree flags, 90 and 270 the vertical ones, 135 and
        // 315 the 135-degree ones, and 0, 180 and 360 the horizontal ones.
        lowerBound = Math.max(ANGLE_NUM - MODE_OVERTURE, degree);
        upperBound = Math.min(ANGLE_NUM + MODE_OVERTURE, degree);
        if (lowerBound == upperBound) {
            rotation = ANGLE_NUM;
            mFortyFiveLockShowing = true;
            if (!mFortyFiveLock) {
                vibrate();
                mFortyFiveLock = true;
            }
            return rotation - degree;
        }

        lowerBound2 = Math.max(2 * ANGLE_NUM - MODE_OVERTURE, degree);
        upperBound2 = Math.min(2 * ANGLE_NUM + MODE_OVERTURE, degree);
        if (lowerBound2 == upperBound2) {
            rotation = 2 * ANGLE_NUM;
            mShowVerticalLine = true;
            if (!mLockCenterVertical) {
                vibrate();
                mLockCenterVertical = true;
            }
            return rotation - degree;
        }

        lowerBound3 = Math.max(3 * ANGLE_NUM - MODE_OVERTURE, degree);
        upperBound3 = Math.min(3 * ANGLE_NUM + MODE_OVERTURE, degree);
        if (lowerBound3 == upperBound3) {
            rotation = 3 * ANGLE_NUM;
            mOneHundredThirtyFiveLockShowing = true;
            if (!mOneHundredThirtyFiveLock) {
                vibrate();
                mOneHundredThirtyFiveLock = true;
            }
            return rotation - degree;
        }

        lowerBound = Math.max(4 * ANGLE_NUM - MODE_OVERTURE, degree);
        upperBound = Math.min(4 * ANGLE_NUM + MODE_OVERTURE, degree);
        if (lowerBound == upperBound) {
            rotation = 4 * ANGLE_NUM;
            mShowHorizontalLine = true;
            if (!mLockCenterHorizontal) {
                vibrate();
                mLockCenterHorizontal = true;
            }
            return rotation - degree;
        }

        lowerBound2 = Math.max(5 * ANGLE_NUM - MODE_OVERTURE, degree);
        upperBound2 = Math.min(5 * ANGLE_NUM + MODE_OVERTURE, degree);
        if (lowerBound2 == upperBound2) {
            rotation = 5 * ANGLE_NUM;
            mFortyFiveLockShowing = true;
            if (!mFortyFiveLock) {
                vibrate();
                mFortyFiveLock = true;
            }
            return rotation - degree;
        }

        lowerBound3 = Math.max(6 * ANGLE_NUM - MODE_OVERTURE, degree);
        upperBound3 = Math.min(6 * ANGLE_NUM + MODE_OVERTURE, degree);
        if (lowerBound3 == upperBound3) {
            rotation = 6 * ANGLE_NUM;
            mShowVerticalLine = true;
            if (!mLockCenterVertical) {
                vibrate();
                mLockCenterVertical = true;
            }
            return rotation - degree;
        }

        lowerBound4 = Math.max(7 * ANGLE_NUM - MODE_OVERTURE, degree);
        upperBound4 = Math.min(7 * ANGLE_NUM + MODE_OVERTURE, degree);
        if (lowerBound4 == upperBound4) {
            rotation = 7 * ANGLE_NUM;
            mOneHundredThirtyFiveLockShowing = true;
            if (!mOneHundredThirtyFiveLock) {
                vibrate();
                mOneHundredThirtyFiveLock = true;
            }
            return rotation - degree;
        }

        // The last window is [354,360], closing the circle with the first.
        lowerBound = Math.max(8 * ANGLE_NUM - MODE_OVERTURE, degree);
        upperBound = Math.min(8 * ANGLE_NUM, degree);
        if (lowerBound == upperBound) {
            rotation = 8 * ANGLE_NUM;
            mShowHorizontalLine = true;
            if (!mLockCenterHorizontal) {
                vibrate();
                mLockCenterHorizontal = true;
            }
            return rotation - degree;
        }

        // Outside every window all rotation and midline locks are cleared, including any that
        // checkCenterSnap engaged.
        mLockCenterVertical = false;
        mLockCenterHorizontal = false;
        mOneHundredThirtyFiveLock = false;
        mFortyFiveLock = false;

        mShowVerticalLine = false;
        mShowHorizontalLine = false;
        mOneHundredThirtyFiveLockShowing = false;
        mFortyFiveLockShowing = false;
        return 0f;
    }


    public float getRealScale() {
        return realScale;
    }

    /**
     * The new bounds are stored as given, and apply from the next scale step.
     */
    public void setScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
    }



    public void setScale(float scale) {
        // The step is chosen so that realScale * step equals the target before clamping. Example:
        // realScale 2 and target 3 give a step of 1.5.
        scaleDelta = scale / realScale;
        applyScale();
        invalidate();
    }

    /**
     * 清除临时参数.
     */

    public final void resetTransform() {
        // Only the per-event deltas are cleared. Corners, center, realScale and rotation keep the
        // applied result.
        offset.x = 0;
        offset.y = 0;
        angle = 0;
        scaleDelta = 1;
    }

    public final void drawGuideLines(Canvas canvas) {
        // Draws 36 px ticks at both ends of each active midline, not a full line across the view.
        if (mShowHorizontalLine) {
            canvas.drawLine(0, (viewHeight * 1f / 2), 36, (viewHeight * 1f / 2), guidePaint);
            canvas.drawLine(viewWidth - 36, (viewHeight * 1f / 2), viewWidth, (viewHeight * 1f / 2), guidePaint);
        }
        if (mShowVerticalLine) {
            canvas.drawLine(viewWidth * 1f / 2, 0, viewWidth * 1f / 2, 36, guidePaint);
            canvas.drawLine((viewWidth * 1f / 2), viewHeight - 36, viewWidth * 1f / 2, viewHeight, guidePaint);
        }
    }

    public void setOnMovingListener(OnMovingListener onMovingListener) {
        this.movingListener = onMovingListener;
    }

    public void setOnDelecteOrCopyListener(OnDeleteOrCopyListener onDelecteOrCopyListener) {
        this.deleteOrCopyListener = onDelecteOrCopyListener;
    }

    /**
     * This is the pending rotation step. Each draw sets it back to 0, so it is not the total
     * rotation.
     */
    public float getAngle() {
        return angle;
    }

    /**
     * The normalized center from setBoxData. Moves report the live center only through the moving
     * listener.
     */
    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setValueChangeListener(OnValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    public PointF getRightBottom() {
        // Uses the upright box size around center, so rotation is ignored and the result can
        // differ from corner 2.
        float right = center.x + (boxWidth) / 2;
        float bottom = center.y + (boxHeight) / 2;
        return new PointF(right, bottom);
    }

    /**
     * Receives the center as fractions of the content size, the current realScale and the total
     * rotation. onMove fires on each handled move and onMoveEnd on release.
     */
    public static interface OnMovingListener {
        void onMove(float centerX, float centerY, float scale, float r);

        void onMoveEnd(float centerX, float centerY, float scale, float r);
    }

    /**
     * onCopy fires when a press lands in the corner-0 zone. onDelete fires for touches in
     * MODE_DELETE.
     */
    public static interface OnDeleteOrCopyListener {
        void onDelete();

        void onCopy();
    }

    /**
     * Called with null when a double tap is detected while needShowEditInput is true.
     */
    public static interface OnValueChangeListener {
        void onValueChanged(String value);
    }
}
