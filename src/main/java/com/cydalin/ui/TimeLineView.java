/*
 * Draws a horizontally and vertically scrollable multi-track editing timeline on a canvas: a ruler
 * strip at the top, a cursor bar fixed at the horizontal centre of the view, and clip rectangles
 * whose x is half of viewWidth plus frame times pixelPerFrame times frameScale. A TimelineModel
 * supplies tracks and clips, and its observer posts a relayout to the main thread. layoutTracks
 * rebuilds trackRows, the transition handles and selectedClipView on every pass, and onDraw reads
 * them. Touch callbacks drive three modes: edge trimming of the selected clip (set in
 * onFingerDown), long-press dragging (with a separate reorder mode for the main track), and plain
 * scrolling or pinch zoom around an anchor frame. Trims and drags snap to nearby clip edges and to
 * the cursor, and results reach the trim and drag listeners only on touch up or cancel. Relayout
 * is skipped while a trim is in progress so that the bounds edited by the gesture are not
 * overwritten.
 */
package com.cydalin.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.ClipEditHelper;
import com.cydalin.mid.base.KeyFrameInfo;
import com.cydalin.mid.base.Rational;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.utils.CollectionUtils;

import app.core.AppDelegate;
import app.log.Logger;
import app.ui.ResourceUtils;
import app.ui.ScreenUtil;
import app.timeline.draw.ClipView;
import app.timeline.draw.DragDirectionUtils;
import app.timeline.draw.HandleDrawer;
import app.timeline.draw.IconCache;
import app.timeline.draw.KeyframeDrawable;
import app.timeline.draw.TimelineModel;
import app.timeline.draw.TrackIcon;
import app.editor.timeline.listener.ClipClickListener;
import app.editor.timeline.listener.ClipDragListener;
import app.editor.timeline.listener.ClipSelectListener;
import app.editor.timeline.listener.ClipTrimListener;
import app.editor.timeline.listener.KeyFrameSelectedListener;
import app.editor.timeline.listener.MainTrackDraggingListener;
import app.editor.timeline.listener.OnMainTrackVerticalChangedListener;
import app.editor.timeline.listener.OnSelectedClipBelowCursorListener;
import app.editor.timeline.listener.OnSplitEnabledStateChangedListener;
import app.editor.timeline.listener.OnTrackListener;
import app.editor.timeline.listener.OnUserScrollTimeLineFrameChangeListener;
import app.editor.timeline.listener.UserGuideDismissListener;
import app.editor.timeline.listener.ZoomListener;
import app.timeline.draw.ruler.RulerDrawer;
import app.editor.timeline.transition.TransitionValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TimeLineView extends CanvasScrollView {

    /**
     * Receives clip selections, transition selection changes and track-type taps from onTap,
     * handleTransitionTap, dispatchClipSelection and notifyTrackSelected.
     */
    public ClipSelectListener selectClipListener;
    /**
     * Latest touch x in view coordinates. It is set on finger down and again on every move, and
     * moveDragView compares it with the screen edges to decide whether to auto-scroll.
     */
    public float touchDownX;
    public ClipTrimListener clipTrimListener;
    public ClipDragListener clipDragListener;
    /**
     * True while the left handle of the selected clip is held; onFingerDown sets it and
     * onFingerMove then routes each delta to trimClipLeft.
     */
    public boolean isClipDragging;
    /**
     * True while the right handle of the selected clip is held; moves then go to trimClipRight,
     * and finishTrim reports side 1.
     */
    public boolean isClipTrimming;
    public ClipClickListener clipClickListener;
    public OnSplitEnabledStateChangedListener splitEnabledListener;
    /**
     * Set by onLongPress when the press lands on a clip; it makes onFingerMove move dragClipView,
     * and resetDragState clears it.
     */
    public boolean isDragStarted;
    public OnTrackListener trackListener;
    /**
     * Set when a long press lands on a main-track clip. refreshLayout then arranges clips with
     * layoutClipsAroundAnchor, and onDraw draws with refreshView instead of drawTracks.
     */
    public boolean isMainTrackDragging;
    public MainTrackDraggingListener mainTrackDraggingListener;
    public OnSelectedClipBelowCursorListener selectedClipBelowCursorListener;
    public UserGuideDismissListener userGuideDismissListener;
    public OnMainTrackVerticalChangedListener verticalChangedListener;
    public ZoomListener zoomListener;
    public Vibrator vibrator;
    public KeyFrameSelectedListener keyFrameSelectedListener;
    /**
     * Keyframe markers drawn in the last drawTracks pass, cleared at the start of each pass; onTap
     * hit-tests them to jump to a keyframe.
     */
    public List<KeyframeDrawable> keyFrameMarkers;
    /**
     * Original frame of the keyframe marker found under the cursor in the last drawTracks pass, or
     * -1. The value before and after a pass is compared to fire keyFrameSelectedListener only on
     * change.
     */
    public int keyFrameClipMid;
    /**
     * True while a tap on a type 5 or 12 clip waits for a second tap within the double-tap
     * timeout; the delayed runnable or cancelPendingClickAction clears it.
     */
    public boolean pendingClipAction;
    public RulerDrawer rulerDrawer;
    public ValueAnimator scrollAnimator;
    /**
     * Mid of the main-track neighbour whose make-way animation is running. refreshView skips
     * starting a second animation for the same clip, and the animator's end or cancel callback
     * sets it to -1.
     */
    public int animatedClipId;
    public TimelineModel adapter;
    /**
     * Clip view picked up by the last long press; it stays null outside a drag, and resetDragState
     * clears it.
     */
    public ClipView dragClipView;
    /**
     * View whose clip mid equals the adapter's selected index, found again on each layout pass and
     * also set directly by onTap.
     */
    public ClipView selectedClipView;
    /**
     * Extra empty row placed right below the main track when showFlag is 2715 and the next track
     * is not of type 1; tapping it reports track type 1.
     */
    public ClipView trailingClipView;
    public Paint paint;
    /**
     * Main-looper handler created lazily by the adapter observer; it runs posted relayouts and the
     * double-tap timeout runnables.
     */
    public Handler handler2;
    public Runnable pendingRunnable;
    /**
     * Stops layoutTrack from scrolling to the selected clip more than once; a new tap selection
     * and setShowFlag reset it.
     */
    public boolean hasScrolledToSelected;
    /**
     * Total timeline length in frames from adapter.computeTotalLength. It caps getCurrentPosition
     * and setCurrentFrame and sets the ruler range and the track end.
     */
    public int sourceFrameCount;
    /**
     * View width captured by the first onLayout with a positive width and never changed
     * afterwards; initScale derives the starting zoom from it.
     */
    public int viewWidth2;
    /**
     * Right edge in canvas pixels of the rightmost clip found by the last layout pass.
     * trimClipRight extends it while the owning clip is trimmed, and drawTracks ends the
     * main-track shadow there.
     */
    public int maxClipRight;
    /**
     * Previous value of maxClipRight before the last increase; trimClipRight never lets
     * maxClipRight shrink below it.
     */
    public int prevClipRight;
    /**
     * Mid of the clip that owns maxClipRight; only a right trim of this clip moves maxClipRight.
     */
    public int maxClipMid;
    /**
     * Top y of the main track relative to the scroll, as last laid out; verticalChangedListener is
     * told only when it changes.
     */
    public int mainTrackTop;
    /**
     * Zoom factor: one frame spans pixelPerFrame times frameScale pixels. It stays 0 until
     * initScale runs, drawing is skipped while it is 0 or less, and zooming caps it at 1.0.
     */
    public float frameScale;
    /**
     * Zoom factor at the end of the previous pinch; onScaleEnd compares it with the new one to
     * report zoom in or zoom out.
     */
    public float lastFrameScale;
    /**
     * Frame under the left edge of the scroll, taken at pinch start; onScale and onScaleEnd
     * recompute scrollX from it so the zoom stays anchored.
     */
    public float zoomAnchorFrame;
    /**
     * Previous touch x, used to get per-move deltas and as the finger position for snapping and
     * auto-scroll.
     */
    public float lastX2;
    public float lastY2;
    /**
     * Finger-down position, compared with the touch slop to decide when a move counts as a scroll.
     */
    public float downX;
    public float downY;
    public OnUserScrollTimeLineFrameChangeListener timeLineFrameListener;
    /**
     * Rows laid out in the last pass, keyed by track level. Several tracks of one type share the
     * first row created for that type, and the row under key 50 is the one read as the main track.
     */
    public final SparseArray<TrackIcon> trackRows = new SparseArray<>();
    /**
     * Transition handles at the joins between adjacent main-track clips, rebuilt on each layout
     * pass.
     */
    public final List<HandleDrawer> transitionViews = new ArrayList<>();
    /**
     * Set once initScale has computed the starting zoom; setAdapter clears it so a new model gets
     * a fresh zoom.
     */
    public boolean rulerReady = false;
    public final int screenWidth = ScreenUtil.getScreenWidth(getContext());
    /**
     * Colour given to the main track icon in drawTracks; the cursor bar uses cursorColorAttr
     * instead.
     */
    public final int cursorColor;
    /**
     * Time of the last frame-change callback sent during user scrolling, used to send at most one
     * every 100 ms.
     */
    public long lastScrollNotifyTime;
    // 是否能切割
    public boolean splitEnabled;
    // 是否滚动中
    public boolean isScrolling;
    /**
     * Display mode passed to DragDirectionUtils.resolveDirection for every row. Bit 8 enables
     * transition handles, 2715 enables the trailing row and limits long press to the main row, and
     * 1 turns on clip borders.
     */
    public int showFlag;
    /**
     * Finger x at the most recent snap, or -1 when no snap is held. While the finger stays within
     * 40 px of it, further snapping is held back so the edge stays put.
     */
    public float dragStartX;
    public final TimelineAdapterObserver adapterObserver;
    public final int cursorColorAttr;
    public final int cursorWidth;
    /**
     * Base pixels per frame before zoom, read from attributes and then replaced with
     * mainTrackHeight by initScale.
     */
    public int pixelPerFrame;
    // 轨道之间的间隔
    public final int decorationHeight;
    public final int rulerViewHeight;
    public final int trackHeight;
    // 主轨道高度
    public final int mainTrackHeight;
    public final int trackSettingWidth;
    public final int trackBarHeight;
    /**
     * Height of a row for track type -1 in direction 2: bar plus gap plus track height, 4 + 2 +
     * 200 = 206 px with the attribute defaults.
     */
    public final int defaultTrackSlotHeight;

    /**
     * Compared as a plain pixel distance in isWithinDragThreshold: a held snap is released once
     * the finger moves more than 40 px from dragStartX.
     */
    private static final int TIMELINE_SCROLL_BOUNDARY_DP = 40;

    public TimeLineView(Context context) {
        this(context, null);
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TimeLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        ScreenUtil.dpToPx(getContext(), 10);
        this.cursorColor = ResourceUtils.getColor(R.color.public_color_main);
        ScreenUtil.dpToPx(AppDelegate.getInstance().getContext(), 34);
        ScreenUtil.dpToPx(AppDelegate.getInstance().getContext(), 28);

        // Starts the 100 ms throttle window so the first scroll callback can fire only after this
        // point.
        this.lastScrollNotifyTime = System.currentTimeMillis();

        this.splitEnabled = false;
        this.isScrolling = false;
        // 2715 is the default mode; it turns on the trailing row and the long-press restriction in
        // the code below.
        this.showFlag = 2715;
        // -1 means no snap is held, which autoScrollRect needs before it will auto-scroll.
        this.dragStartX = -1.0F;

        this.adapterObserver = new TimelineAdapterObserver();

        // Each dimension falls back to its default when the attribute is absent; every read must
        // come before recycle.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TimeLineView);
        this.cursorColorAttr = typedArray.getColor(R.styleable.TimeLineView_CursorColor, Color.RED);
        this.cursorWidth = typedArray.getDimensionPixelSize(R.styleable.TimeLineView_CursorWidth, 4);

        this.pixelPerFrame = typedArray.getInt(R.styleable.TimeLineView_PixelPerFrame, 1);
        this.decorationHeight = typedArray.getDimensionPixelSize(R.styleable.TimeLineView_DecorationHeight, 2);
        this.rulerViewHeight = typedArray.getDimensionPixelSize(R.styleable.TimeLineView_RulerViewHeight, 200);

        this.trackHeight = typedArray.getDimensionPixelSize(R.styleable.TimeLineView_TrackHeight, 200);
        this.mainTrackHeight = typedArray.getDimensionPixelSize(R.styleable.TimeLineView_MainTrackHeight, 200);

        this.trackSettingWidth = typedArray.getDimensionPixelSize(R.styleable.TimeLineView_TrackSettingWidth, 100);

        this.trackBarHeight = typedArray.getDimensionPixelSize(R.styleable.TimeLineView_TrackBarHeight, 4);
        // Derived once here because layoutTracks reuses it for each type -1 row in direction 2.
        this.defaultTrackSlotHeight = this.trackBarHeight + this.decorationHeight + this.trackHeight;

        typedArray.recycle();

        // Called last because init builds the paint, and nothing before this point may draw.
        init(context);
    }

    @Override
    public void init(Context attrs) {
        // The superclass init runs first, then the paint used for the cursor, the main track icon
        // and the shadow is set up.
        super.init(attrs);
        paint = new Paint();
        paint.setStrokeWidth(1.0F);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(30.0F);
    }

    /**
     * end() jumps the animator to its final value and calls onAnimationEnd, so a neighbour that
     * was moving lands at its target and animatedClipId goes back to -1.
     */
    public final void cancelScrollAnimator() {
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.end();
        }
    }

    public void setAdapter(TimelineModel adapter) {
        // Detaches the observer from the old model and clears rulerReady so initScale recomputes
        // the zoom for the new one.
        if (this.adapter != null) {
            rulerReady = false;
            this.adapter.removeObserver(adapterObserver);
        }

        this.adapter = adapter;

        if (adapter != null) {
            adapter.addObserver(adapterObserver);
        }

        // Layout and redraw run right away, so a null adapter leaves an empty timeline with only
        // the scale and ruler prepared.
        refreshLayout();

        this.invalidate();
    }

    public final void vibrate() {
        // The system vibrator is fetched once and reused; every snap in trimming or dragging calls
        // this.
        if (vibrator == null) {
            vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A 50 ms pulse at amplitude 50 on API 26 and later, and the older duration-only call
            // below that.
            vibrator.vibrate(VibrationEffect.createOneShot(50L, 50));
        } else {
            vibrator.vibrate(50L, null);
        }
    }

    public float getCurrentPosition() {
        // Returns 0 before initScale has set a zoom, which also avoids dividing by zero.
        if (getFrame2PxScale() == 0.0F) {
            return 0.0F;
        }
        // The scroll offset in pixels divided by pixels per frame gives the frame under the
        // cursor; for example, scrollX 480 at 4.8 px per frame is frame 100, and the result is
        // capped at sourceFrameCount.
        float position = getScrollX() * 1.0f / getFrame2PxScale();

        return Math.min(sourceFrameCount, position);
    }

    public int getMainTrackHeight() {
        return mainTrackHeight;
    }

    public HandleDrawer getSelectedTransitionView() {
        // Returns the first handle whose pressed flag is set, or null; drawTransitionViews sets
        // the flag from the adapter's selected transition.
        for (HandleDrawer mView : transitionViews) {
            if (mView.pressed) {
                return mView;
            }
        }
        return null;
    }

    public int getSourceFrameCount() {
        return sourceFrameCount;
    }

    @Override
    public int getCanvasWidth() {
        // Track end plus half the width, so the last frame can be scrolled under the centre
        // cursor; for 300 frames at 4.8 px, with viewWidth 1080 and the same view width, this is
        // 1440 + 540 + 540 = 2520.
        return getMaxTrackLen() + (getWidth() / 2);
    }

    @Override
    public boolean canFling() {
        // Fling is off during any trim or drag so that gesture owns the scroll position.
        return !isMainTrackDragging && !isClipDragging && !isClipTrimming;
    }

    public final void drawCursor(Canvas canvas) {
        paint.setColor(cursorColorAttr);
        int round = ScreenUtil.dpToPx(this.getContext(), 1);
        // Canvas coordinates, so the scroll is added; the bar is cursorWidth wide, centred on the
        // view, and runs from under the ruler to the bottom padding.
        float x = getScrollX() + (getWidth() >> 1) - (cursorWidth >> 1);
        float y = getScrollY() + rulerViewHeight;
        float x2 = getScrollX() + (getWidth() >> 1) + (cursorWidth >> 1);
        float y2 = getScrollY() + getHeight() - getPaddingBottom();
        canvas.drawRoundRect(x, y, x2, y2, round, round, paint);
    }

    public Clip findClipAtCursor(int clipType) {

        // Looks only at row 50; returns null when there are no rows, no such row, or no clips in
        // it.
        if (CollectionUtils.isEmpty(trackRows)) {
            return null;
        }

        TrackIcon mainTrackIcon = trackRows.get(50);

        if (mainTrackIcon == null) {
            return null;
        }

        List<ClipView> mainClips = mainTrackIcon.getClipViews();

        if (CollectionUtils.isEmpty(mainClips)) {
            return null;
        }

        // Cursor x in canvas coordinates; the first clip of the requested level whose bounds
        // contain it wins.
        int centerX = getScrollX() + (getWidth() >> 1);
        for (ClipView view : mainClips) {

            if (view.getBounds() == null) {
                continue;
            }

            Clip clip = view.getClip();

            if (clip.getLevel() != clipType) {
                continue;
            }

            if (view.getBounds().left <= centerX && centerX <= view.getBounds().right) {
                return clip;
            }
        }

        // Pixels per frame. With the cursor inside the first frame's width of the start the first
        // clip is returned, and within that width of the track end the last clip is returned, even
        // if its level differs from clipType.
        float mPixelPerSecond = pixelPerFrame * frameScale;

        if (getScrollX() <= mPixelPerSecond) {
            return mainClips.get(0).getClip();
        } else if (centerX >= getMaxTrackLen() - mPixelPerSecond) {
            return mainClips.get(mainClips.size() - 1).getClip();
        }

        return null;
    }

    public final void setSourceFrameCount(Canvas canvas) {
        // Draws the dragged clip once more on top of the tracks, cut to the visible area;
        // drawTrack skips it while a drag is in progress.
        if (dragClipView != null) {

            Rect longView = new Rect(getVisibleArea());

            if (longView.intersect(dragClipView.getBounds())) {
                Logger.v(TAG, "draw longView == " + longView.toString());
                dragClipView.drawWithStyle(canvas, longView, pixelPerFrame, frameScale, true, true);
            }
        }
    }

    private Rect getVisibleArea() {
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        // Visible region in canvas coordinates widened by 50 px on each side; callers intersect
        // clip bounds with it to cull and clip drawing.
        return new Rect(scrollX - 50, scrollY - 50, scrollX + viewWidth + 50, scrollY + viewHeight + 50);
    }

    /**
     * 主轨道拖拽时的绘制：被拖动的片段越过相邻片段中线时，相邻片段以动画让位
     *
     * @param canvas canvas
     */
    public final void refreshView(Canvas canvas) {
        // Runs only while the main track is being reordered, and dragClipView is expected to be
        // set.
        if (adapter != null) {
            List<ClipView> clipViews = trackRows.get(50).getClipViews();
            if (CollectionUtils.isEmpty(clipViews)) {
                drawCursor(canvas);
                return;
            }
            for (ClipView clipView4 : clipViews) {
                // The dragged clip is skipped here and drawn last so it stays on top.
                if (clipView4.getClip().getMid() == dragClipView.getClip().getMid()) {
                    continue;
                }
                int moveDisX2 = 0;

                // A neighbour makes way by its own width: if the dragged left edge is inside the
                // neighbour's left half, the neighbour moves right; if the dragged right edge is
                // inside its right half, it moves left. For a neighbour at 400 to 600 and a
                // dragged left edge at 450, it shifts +200.
                if (dragClipView.getBounds().left < clipView4.getBounds().exactCenterX() && dragClipView.getBounds().left > clipView4.getBounds().left) {
                    moveDisX2 = clipView4.getBounds().width();
                } else if (dragClipView.getBounds().right > clipView4.getBounds().exactCenterX() && dragClipView.getBounds().right < clipView4.getBounds().right) {
                    moveDisX2 = -clipView4.getBounds().width();
                }

                // The animatedClipId check keeps each draw from restarting the same neighbour's
                // animation; any other animation in flight is ended first, so it lands at its
                // target.
                if (moveDisX2 != 0 && animatedClipId != clipView4.clip.getMid()) {
                    // 动画
                    cancelScrollAnimator();
                    animatedClipId = clipView4.clip.getMid();

                    scrollAnimator = ValueAnimator.ofInt(clipView4.getBounds().left, clipView4.getBounds().left + moveDisX2);
                    scrollAnimator.setDuration(50L);

                    // The animator moves the neighbour's bounds in place; the new position shows
                    // on the next draw.
                    scrollAnimator.addUpdateListener(animation -> {
                        int value = (Integer) animation.getAnimatedValue();
                        clipView4.getBounds().offsetTo(value, clipView4.getBounds().top);
                    });
                    scrollAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            animatedClipId = -1;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            animatedClipId = -1;
                        }
                    });
                    scrollAnimator.start();
                }

                // The bounds height is passed where drawTracks passes mainTrackHeight.
                clipView4.drawWithStyle(canvas, clipView4.getBounds(), clipView4.getBounds().height(), frameScale, false, true);
            }
            if (dragClipView != null) {
                dragClipView.drawWithStyle(canvas, dragClipView.getBounds(), dragClipView.getBounds().height(), frameScale, false, true);
            }
        }
        drawCursor(canvas);
    }


    /**
     * Bridges model change callbacks to this view; layout and selection work is posted to the main
     * looper so the model may notify from any thread.
     */
    public class TimelineAdapterObserver extends TimelineModel.TimelineObserver {
        public TimelineAdapterObserver() {
        }

        @Override
        public void onChanged() {
            Logger.v(TAG, "notifyTimeLineViewChanged: ");
            // The frame count is updated at once on the calling thread, and the layout that uses
            // it runs later on the main thread.
            sourceFrameCount = adapter == null ? 0 : adapter.computeTotalLength();
            if (handler2 == null) {
                handler2 = new Handler(Looper.getMainLooper());
            }
            handler2.post(() -> {
                // A selected index of 0 or less clears the selected view before the relayout finds
                // a selection again.
                if (adapter == null || adapter.getSelectedIndex() <= 0) {
                    selectedClipView = null;
                }
                refreshLayout();
                invalidate();
            });
        }

        @Override
        public void onInvalidated() {
            postInvalidate();
        }

        @Override
        public void onRangeChanged() {
            if (handler2 == null) {
                handler2 = new Handler(Looper.getMainLooper());
            }
            // Range changes only re-send the current selection to the listener, with no touch
            // coordinates.
            handler2.post(() -> dispatchClipSelection(null));
        }
    }

    private int getMaxTrackLen() {
        // Canvas x of the timeline end: frames times pixels per frame plus half of viewWidth. For
        // 300 frames at 4.8 px and viewWidth 1080 this is 1440 + 540 = 1980.
        return (int) (1.0F * this.getSourceFrameCount() * this.getFrame2PxScale() + (float) (this.viewWidth / 2));
    }

    private float getFrame2PxScale() {
        // Pixels per frame at the current zoom; for example, 200 × 0.024 = 4.8.
        return (float) this.pixelPerFrame * this.frameScale;
    }

    /**
     * Dispatches each move: plain scrolling once the slop is passed with no trim or drag,
     * otherwise a drag move or an edge trim driven by rounded per-event deltas.
     */
    @Override
    public void onFingerMove(MotionEvent event) {

        touchDownX = event.getX();

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        int mScrollThreshold = configuration.getScaledTouchSlop();

        // Past the touch slop with no trim or drag active, the move goes to the superclass scroll;
        // canStartDrag also tells its listener whether the cursor lies in the selected clip.
        if (Math.abs(touchDownX - downX) > mScrollThreshold || Math.abs(event.getY() - downY) > mScrollThreshold) {
            isScrolling = true;
            if (canStartDrag(selectedClipView)) {
                super.onFingerMove(event);
                return;
            }
        }

        boolean canDrag = false;

        // A finger within 50 px of either side edge keeps trims running even with no movement, so
        // autoScrollRect can keep scrolling while the finger is held still.
        boolean isTouchValid = event.getX() > 50.0f && event.getX() < viewWidth - 50;

        if (!isTouchValid && (isClipDragging || isClipTrimming)) {
            canDrag = true;
        }

        // Rounds each delta by adding 0.5 before truncating, so a move of 2.6 px becomes 3.
        int currentDx = (int) (event.getX() - lastX2 + 0.5);
        int currentDy = (int) (event.getY() - lastY2 + 0.5);

        if (currentDx == 0 && currentDy == 0 && !canDrag) {
            return;
        }

        // Running totals since touch down; they gate the 10 px start threshold, moveDragView's
        // upward block, and the frame offset of a main-track drop.
        totalDx += currentDx;
        totalDy += currentDy;

        lastX2 = event.getX();
        lastY2 = event.getY();

        // Work starts only after 10 px in total on either axis, unless a main-track reorder or an
        // edge trim is already active.
        if (isMainTrackDragging || Math.abs(totalDx) >= 10 || Math.abs(totalDy) >= 10 || canDrag) {
            if (isDragStarted && dragClipView != null) {
                moveDragView(currentDx, currentDy);
            } else if (selectedClipView != null) {

                boolean changed = false;

                if (isClipDragging) {
                    // isClipDragging holds the left handle, so it maps to the left-edge trim and
                    // isClipTrimming to the right-edge trim.
                    changed = trimClipLeft(selectedClipView, currentDx);
                } else if (isClipTrimming) {
                    changed = trimClipRight(selectedClipView, currentDx);
                }
                if (changed && (isClipDragging || isClipTrimming)) {
                    invalidate();
                }
            }
        }
    }

    /**
     * Moves the dragged clip by one move event's delta. For non-main drags it applies snapping,
     * vertical limits and scrolling; for main-track reorder it only offsets the bounds. It then
     * auto-scrolls when the finger nears a side edge.
     */
    public final void moveDragView(int dx, int dy) {
        Logger.v("jontest moveDragView", dx + ", " + dy);
        if (dragClipView == null || dragClipView.getClip() == null) {
            return;
        }
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        if (!isMainTrackDragging) {
            TrackIcon mainTrackIcon = trackRows.get(50);
            if (mainTrackIcon == null) {
                return;
            }
            int bottom = mainTrackIcon.getBounds().bottom;
            // Once the finger has moved more than 10 px up in total, a clip whose top has reached
            // the main track's bottom cannot move higher.
            if (totalDy < -10 && dragClipView.getBounds().top <= bottom) {
                Logger.v("jontest moveDragView", "1往上拖，但是已经超过视频轨底部，打回");
                return;
            }
            // Outside the 40 px hold zone of the last snap, the clip may snap to a neighbour edge
            // or to the cursor, and a snap consumes the delta. Inside the zone the delta is
            // dropped, so the clip stays on the snapped edge.
            if (!isWithinDragThreshold(lastX2)) {
                if (autoScrollOnEdge(dx, dragClipView.getBounds())) {
                    dragStartX = lastX2;
                    dx = 0;
                }
            } else {
                dx = 0;
            }
            // Clips of type 3 and 13 move only sideways.
            if (dragClipView.getClip().getType() != 3 && dragClipView.getClip().getType() != 13) {
                dragClipView.getBounds().top += dy;
                dragClipView.getBounds().bottom += dy;
            }
            // The left edge cannot pass half the view width, the canvas x of frame 0; at that
            // limit the width is kept and the clip is pinned there.
            if (dragClipView.getBounds().left + dx < getWidth() >> 1) {
                int width = dragClipView.getBounds().width();
                dragClipView.getBounds().left = getWidth() >> 1;
                dragClipView.getBounds().right = dragClipView.getBounds().left + width;
            } else {
                dragClipView.getBounds().left += dx;
                dragClipView.getBounds().right += dx;
            }
            // Dragging past the ruler or the bottom edge scrolls vertically by the delta plus 1
            // px, so the clip stays reachable.
            if (dragClipView.getBounds().top <= rulerViewHeight + scrollY && dy < 0) {
                Logger.v("jontest moveDragView", "10scroll " + scrollX);
                scrollTo(scrollX, scrollY + dy - 1);
            } else if (dragClipView.getBounds().bottom > getHeight() + scrollY && dy > 0) {
                Logger.v("jontest moveDragView", "11scroll " + scrollX);
                scrollTo(scrollX, scrollY + dy + 1);
            }
        } else {
            dragClipView.getBounds().left += dx;
            dragClipView.getBounds().right += dx;
            dragClipView.getBounds().top += dy;
            dragClipView.getBounds().bottom += dy;
        }
        Logger.v("jontest moveDragView", "7scroll currentScrollX:" + scrollX + ", dx:" + dx);
        float touchX = touchDownX;
        // 手指靠近左右边缘时自动滚动
        if (touchX < mainTrackHeight >> 1) {
            Logger.v("jontest moveDragView", "12scroll currenX->" + dragClipView.getBounds().centerX());
            if (getScrollX() <= 40) {
                invalidate();
                return;
            }
            dragClipView.getBounds().left -= 40;
            dragClipView.getBounds().right -= 40;
            cancelScrollAnimator();
            scrollBy(-40, 0);
        } else if (touchX > screenWidth - (mainTrackHeight >> 1)) {
            Logger.v("jontest moveDragView", "13scroll currentX->" + dragClipView.getBounds().centerX());
            if (getScrollX() + getWidth() + 40 >= getCanvasWidth()) {
                invalidate();
                return;
            }
            dragClipView.getBounds().left += 40;
            dragClipView.getBounds().right += 40;
            cancelScrollAnimator();
            scrollBy(40, 0);
        } else {
            invalidate();
        }
    }

    /**
     * Moves the left edge by distanceX within limits, then applies auto-scroll or snapping and
     * shifts neighbours. It returns true when the move was considered and false when the edge is
     * already at a limit and moving further into it.
     */
    public final boolean trimClipLeft(ClipView clipView, int distanceX) {
        int clipLevel = clipView.getClip().getLevel();
        int trackType = clipView.getTrackLevel();
        TrackIcon trackView = trackRows.get(clipLevel);
        if (trackView == null) {
            return false;
        }
        Track track = trackView.getTrack();

        clipView.setHighlighted(true);
        if (track == null) {
            return false;
        }

        Clip clip = clipView.getClip();
        int mClipPos = clipView.getBounds().left;
        int mClipRight = clipView.getBounds().right;

        // The clip cannot get narrower than three frames; at 4.8 px per frame that is 14 px.
        int minWidth = (int) (pixelPerFrame * frameScale * 3.0F);
        // maxClip is the leftmost allowed edge, found by subtracting (end + 1) frames from the
        // right edge; for example, right 1000, end 99 and 4.8 px give 520. Infinite-length clips
        // have no limit.
        int maxClip = (int) (mClipRight - (clip.getEnd() + 1L) * getFrame2PxScale() + 0.5F);
        if (clip.isInfiniteLength()) {
            maxClip = Integer.MIN_VALUE;
        }

        // Clips outside the main track also cannot start before frame 0 at viewWidth/2.
        if (!track.getMainTrack() && maxClip < viewWidth / 2) {
            maxClip = viewWidth / 2;
        }
        if (mClipPos > maxClip || distanceX > 0) {
            int maxLeft = mClipRight - minWidth;
            if (mClipPos < maxLeft || distanceX <= 0) {
                // The edge is clamped to between maxClip and maxLeft, and distanceX is rewritten
                // to the change actually applied. With left 600, maxClip 520 and distanceX -100,
                // the edge stops at 520 and distanceX becomes -80.
                int clean = mClipPos + distanceX;
                if (clean < maxClip) {
                    distanceX = maxClip - mClipPos;
                    clean = maxClip;
                }
                if (clean > maxLeft) {
                    clean = maxLeft;
                    distanceX = maxLeft - mClipPos;
                }
                if (clean >= maxClip && clean <= mClipRight && mClipRight - clean >= minWidth) {

                    int oldX2 = clipView.getBounds().left;

                    // Auto-scroll wins: when it scrolls, the edge moves by the scroll step only,
                    // and no snapping or neighbour shift happens in this event.
                    if (!autoScrollRect(true, distanceX, lastX2, clipView.getBounds())) {

                        // When widening, the snap limit is maxClip; when narrowing, it is maxLeft.
                        // The returned distance is what was applied and is what neighbours follow.
                        distanceX = adjustClipEdge(true, clipView, distanceX, clean, distanceX < 0 ? (float) maxClip : maxLeft);
                        if (distanceX != 0 && trackType != 0) {
                            shiftClipsLeft(oldX2 + distanceX, distanceX, trackType, clipLevel, track);
                        }
                    }
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Moves the right edge of the clip on the adapter's selected track with the same pattern as
     * trimClipLeft, and also keeps maxClipRight in step when this clip is the rightmost. It
     * returns false only when the edge is already at a limit.
     */
    public final boolean trimClipRight(ClipView clipView, int distanceX) {
        int clipIndex = clipView.getTrackLevel();
        clipView.setHighlighted(false);
        Clip clip = clipView.getClip();
        Track track = adapter.getSelectedTrack();
        if (track == null) {
            return false;
        }
        int level = track.getLevel();
        int minWidth = (int) (pixelPerFrame * 3 * frameScale);
        int mClipPos = clipView.getBounds().left;
        int mClipRight = clipView.getBounds().right;
        // The rightmost allowed edge is length minus start frames from the left edge; infinite
        // clips have no cap. For left 500, length 100, start 0 and 4.8 px it is 980.
        int maxRight = (int) (mClipPos + (clip.getLength() - clip.getStart()) * getFrame2PxScale());
        if (clip.isInfiniteLength()) {
            maxRight = Integer.MAX_VALUE;
        }
        int newRight = mClipPos + minWidth;
        // Stops when narrowing at minimum width or widening at the cap.
        if (mClipRight <= newRight && distanceX < 0 || mClipRight >= maxRight && distanceX >= 0) {
            return false;
        }
        if (clip.getMid() == maxClipMid) {
            // The rightmost clip's edge also defines the shadow and scroll end, so it is kept
            // between prevClipRight and this clip's cap.
            maxClipRight += distanceX;
            maxClipRight = Math.max(prevClipRight, Math.min(maxClipRight, maxRight));
        }
        // Clamps to the cap: for right 700 and distanceX 400 the move is cut to 280, ending at
        // 980.
        int movedRight = mClipRight + distanceX;
        if (movedRight < newRight) {
            distanceX = newRight - mClipRight;
        } else {
            newRight = movedRight;
        }
        if (newRight > maxRight) {
            distanceX = maxRight - mClipRight;
            newRight = maxRight;
        }
        if (newRight >= mClipPos && newRight - mClipPos >= minWidth && newRight <= maxRight) {
            int oldRight = clipView.getBounds().right;
            if (!autoScrollRect(false, distanceX, lastX2, clipView.getBounds())) {
                // Narrowing uses mClipPos + minWidth as the boundary; widening uses maxRight.
                int adjusted = adjustClipEdge(false, clipView, distanceX, newRight, distanceX > 0 ? (float) maxRight : mClipPos + minWidth);
                if (adjusted != 0) {
                    // Neighbours follow the new edge, starting from the old edge plus the distance
                    // actually applied.
                    shiftClipsRight(oldRight + adjusted, adjusted, clipIndex, level, track);
                }
            }
        }
        return true;
    }

    /**
     * 是否仍处于上次吸附位置附近
     *
     * @param baseX 当前触摸x
     */
    public final boolean isWithinDragThreshold(float baseX) {

        // True only while a snap is held and the finger is within 40 px of where it happened;
        // otherwise the snap is released. With dragStartX 300, a finger at 330 keeps it and a
        // finger at 350 resets dragStartX to -1.
        boolean canDawChangeScroll = dragStartX >= 0.0f && Math.abs(dragStartX - baseX) <= (float) (TIMELINE_SCROLL_BOUNDARY_DP);

        dragStartX = canDawChangeScroll ? dragStartX : -1.0f;

        return canDawChangeScroll;
    }

    public final boolean autoScrollOnEdge(float distance, Rect bounds) {
        // Snaps the dragged rect toward a neighbour edge or the cursor on the side it is moving
        // to, vibrating on success; it returns false with no movement or no edge in reach.
        if (distance < 0.0f && clampRectToNeighbors(true, getScrollX(), bounds)) {
            vibrate();
            return true;
        }
        if (distance > 0.0f && clampRectToNeighbors(false, getScrollX(), bounds)) {
            vibrate();
            return true;
        }
        return false;
    }

    /**
     * Moves rect so its leading edge meets the nearest clip edge within 20 px in the direction of
     * motion, or the cursor. Clips of every row are used except dragClipView's own, which must be
     * set, and the rect's width is kept.
     */
    public final boolean clampRectToNeighbors(boolean toLeft, int scrollX, Rect rect) {
        int cursorX = viewWidth / 2 + scrollX;
        float width = rect.width();
        Rect targetRect = null;
        for (int trackCount = 0; trackCount < trackRows.size(); trackCount++) {
            TrackIcon trackIcon = trackRows.valueAt(trackCount);
            boolean isFullRect = DragDirectionUtils.resolveDirection(trackIcon.getTrackType(), showFlag) == 1;
            // Rows whose direction resolves to 1 keep every clip rect; other rows merge
            // overlapping rects into spans first.
            List<Rect> rects = collectRects(trackIcon.getClipViews(), isFullRect, dragClipView.getClip().getMid());
            if (!CollectionUtils.isEmpty(rects)) {
                if (toLeft) {
                    for (int n = 0; n < rects.size(); n++) {
                        targetRect = nearestRightEdge(rect.left, rects.get(n), targetRect);
                    }
                } else {
                    for (int n = rects.size() - 1; n >= 0; n--) {
                        targetRect = nearestLeftEdge(rect.right, rects.get(n), targetRect);
                    }
                }
            }
        }
        // The cursor counts only on the approach side: moving left, the left edge must be 1 to 20
        // px right of the cursor; moving right, the right edge must be 1 to 20 px left of it.
        boolean nearCursor = toLeft && rect.left - cursorX <= 20 && rect.left - cursorX > 0;
        if (!toLeft && cursorX - rect.right <= 20 && cursorX - rect.right > 0) {
            nearCursor = true;
        }
        if (targetRect != null) {
            if (toLeft) {
                // A target edge behind the moving edge is met with a 1 px gap, and the cursor wins
                // when it is further right. For a target right edge at 480 and rect.left 495, the
                // new left is 481.
                if (targetRect.right < rect.left) {
                    int edge = targetRect.right + 1;
                    rect.left = nearCursor ? Math.max(cursorX, edge) : edge;
                } else {
                    rect.left = nearCursor ? Math.max(cursorX, targetRect.left) : targetRect.left;
                }
                rect.right = (int) (rect.left + width);
            } else {
                if (targetRect.left > rect.right) {
                    int edge = targetRect.left - 1;
                    rect.right = nearCursor ? Math.min(cursorX, edge) : edge;
                } else {
                    rect.right = nearCursor ? Math.min(cursorX, targetRect.right) : targetRect.right;
                }
                rect.left = (int) (rect.right - width);
            }
            return true;
        }
        // With no clip edge in reach, a cursor in reach still snaps the edge onto the cursor.
        if (nearCursor) {
            if (toLeft) {
                rect.left = cursorX;
                rect.right = (int) (rect.left + width);
            } else {
                rect.right = cursorX;
                rect.left = (int) (rect.right - width);
            }
            return true;
        }
        return false;
    }

    /**
     * Auto-scrolls 10 px per move while a trim edge is pushed against the screen side, and moves
     * that edge with the scroll. It returns true when it scrolled, and does nothing while a snap
     * is held.
     */
    public final boolean autoScrollRect(boolean isLeftEdge, float distance, float touchX, Rect rect) {
        if (dragStartX != -1.0F) {
            return false;
        }
        int scrollX = getScrollX();
        int targetScrollX;
        if (isLeftEdge) {
            // Left edge: the finger is within 50 px of the left side, or the edge is already at or
            // past the screen's left with the finger right of the clip's on-screen right; either
            // way the edge must not be moving right.
            if (touchX < 50.0F && distance <= 0.0F || rect.left - scrollX <= 0 && distance <= 0.0F && touchX > rect.right - scrollX) {
                targetScrollX = scrollX - 10;
                distance = -10.0F;
            } else {
                targetScrollX = scrollX;
            }
        } else if (touchX > viewWidth - 50 && distance >= 0.0F || rect.right - scrollX >= viewWidth && distance >= 0.0F && touchX < rect.left - scrollX) {
            targetScrollX = scrollX + 10;
            distance = 10.0F;
        } else {
            targetScrollX = scrollX;
        }
        if (targetScrollX != scrollX) {
            if (isLeftEdge) {
                rect.left = (int) (rect.left + distance);
            } else {
                rect.right = (int) (rect.right + distance);
            }
            scrollTo(targetScrollX, getScrollY());
            return true;
        }
        return false;
    }

    /**
     * Sets a trim edge to targetX, or snaps it to a nearby clip edge or the cursor, and returns
     * the distance actually applied. It returns 0 when distance is 0 or when a held snap keeps the
     * edge in place.
     */
    public final int adjustClipEdge(boolean isLeftEdge, ClipView clipView, int distance, int targetX, float boundary) {
        if (distance == 0) {
            return 0;
        }

        // withinThreshold is true when no snap is held, or the finger has left the 40 px zone;
        // while still inside, the edge stays put and 0 is returned.
        boolean withinThreshold = !isWithinDragThreshold(lastX2);
        dragStartX = withinThreshold ? -1.0f : dragStartX;

        if (!withinThreshold) {
            return 0;
        }

        int adjustedDistance = distance;

        Rect targetRect = null;

        long centerX = (long) (getScrollX() + (viewWidth / 2));

        if (isLeftEdge) {
            // Left edges of main-track clips never snap; they move straight to targetX.
            if (clipView.getClip().getLevel() == adapter.getMainTrack().getLevel()) {
                clipView.getBounds().left = targetX;
                return distance;
            }
            int trackCount = 0;
            // Collects the nearest edge within 20 px of the moving edge across all rows, looking
            // left when shrinking leftward and right otherwise; the clip itself is excluded.
            while (trackCount < trackRows.size()) {

                TrackIcon mVClipTrackIconView = trackRows.valueAt(trackCount);

                int trackDirection = DragDirectionUtils.resolveDirection(mVClipTrackIconView.getTrackType(), showFlag);

                List<Rect> boundsList = collectRects(mVClipTrackIconView.getClipViews(), trackDirection == 1, clipView.getClip().getMid());

                if (!CollectionUtils.isEmpty(boundsList)) {

                    for (Rect mRect : boundsList) {
                        if (distance < 0) { // 往左滑
                            targetRect = nearestRightEdge(clipView.getBounds().left, mRect, targetRect);
                        } else {
                            targetRect = nearestLeftEdge(clipView.getBounds().left, mRect, targetRect);
                        }
                    }
                }

                trackCount++;
            }
        } else {

            int trackCount3 = 0;
            while (trackCount3 < trackRows.size()) {

                TrackIcon mVClipTrackIconView = trackRows.valueAt(trackCount3);

                // For a main-track clip's right edge, rows of track type 0 are left out of the
                // search.
                if (clipView.getClip().getLevel() != adapter.getMainTrack().getLevel() || mVClipTrackIconView.getTrackType() != 0) {

                    int trackDirection = DragDirectionUtils.resolveDirection(mVClipTrackIconView.getTrackType(), showFlag);

                    List<Rect> bounds = collectRects(mVClipTrackIconView.getClipViews(), trackDirection == 1, clipView.getClip().getMid());

                    if (!CollectionUtils.isEmpty(bounds)) {

                        for (Rect mRect : bounds) {

                            if (distance < 0) { // 往左滑
                                targetRect = nearestRightEdge(clipView.getBounds().right, mRect, targetRect);
                            } else {
                                targetRect = nearestLeftEdge(clipView.getBounds().right, mRect, targetRect);
                            }
                        }
                    }
                }
                trackCount3++;
            }
        }

        // The edge snaps to the cursor when it is within 20 px of it, approaching from the side of
        // motion, with the cursor still inside the boundary. For left 530, cursor 520, distance -5
        // and boundary 300, all hold.
        boolean shouldClamp = isLeftEdge && (long) Math.abs(clipView.getBounds().left - centerX) <= 20 && (distance < 0 && clipView.getBounds().left - centerX > 0 && centerX >= boundary || distance > 0 && clipView.getBounds().left - centerX < 0 && centerX <= boundary);

        if (!isLeftEdge && (long) Math.abs(centerX - clipView.getBounds().right) <= 20 && (distance > 0 && centerX - clipView.getBounds().right > 0 && centerX <= boundary || distance < 0 && centerX - clipView.getBounds().right < 0 && centerX >= boundary)) {
            shouldClamp = true;
        }

        // 找到了最合适的位置，就去赋值
        if (targetRect != null) {

            // A snap outside the boundary is ignored and falls through to the cursor check or the
            // plain move.
            boolean hasMoved = false;

            float cursorPos;

            if (isLeftEdge) {
                cursorPos = clipView.getBounds().left;
                if (distance < 0) {
                    // Takes the target's edge that lies behind the moving edge; with a cursor snap
                    // too, the closer one wins via max or min.
                    float target = targetRect.right < clipView.getBounds().left ? targetRect.right : targetRect.left;
                    if (shouldClamp) {
                        target = Math.max(centerX, target);
                    }
                    if (target >= boundary) {
                        clipView.getBounds().left = (int) target;
                        hasMoved = true;
                    }
                } else {
                    float target = targetRect.left > clipView.getBounds().left ? targetRect.left : targetRect.right;
                    if (shouldClamp) {
                        target = Math.min(centerX, target);
                    }
                    if (target <= boundary) {
                        clipView.getBounds().left = (int) target;
                        hasMoved = true;
                    }
                }
                if (hasMoved) {
                    adjustedDistance = (int) (clipView.getBounds().left - cursorPos);
                }
            } else {

                cursorPos = clipView.getBounds().right;
                if (distance < 0) {
                    float target = targetRect.right < clipView.getBounds().right ? targetRect.right : targetRect.left;
                    if (shouldClamp) {
                        target = Math.max(centerX, target);
                    }
                    if (target >= boundary) {
                        clipView.getBounds().right = (int) target;
                        hasMoved = true;
                    }
                } else {
                    float target = targetRect.left > clipView.getBounds().right ? targetRect.left : targetRect.right;
                    if (shouldClamp) {
                        target = Math.min(centerX, target);
                    }
                    if (target <= boundary) {
                        clipView.getBounds().right = (int) target;
                        hasMoved = true;
                    }
                }
                if (hasMoved) {
                    adjustedDistance = (int) (clipView.getBounds().right - cursorPos);
                }
            }
            // A snap records the finger position so the hold zone starts here, and vibrates once.
            if (hasMoved) {
                dragStartX = lastX2;
                vibrate();
                return adjustedDistance;
            }
        }

        // With no clip edge usable, the cursor snap moves the edge onto the cursor and reports
        // that distance.
        if (shouldClamp) {
            if (isLeftEdge) {
                adjustedDistance = (int) (centerX - clipView.getBounds().left);
                clipView.getBounds().left = (int) centerX;
            } else {
                adjustedDistance = (int) (centerX - clipView.getBounds().right);
                clipView.getBounds().right = (int) centerX;
            }
            dragStartX = lastX2;
            vibrate();
            return adjustedDistance;
        }

        // No snap applies, so the edge simply moves to the clamped target.
        if (isLeftEdge) {
            clipView.getBounds().left = targetX;
        } else {
            clipView.getBounds().right = targetX;
        }

        return distance;
    }

    public final Rect nearestLeftEdge(float baseX, Rect mRect, Rect targetRect) {
        // Accepts an edge 1 to 20 px ahead of baseX to the right (a left edge needs more than 1
        // px), replacing the current target when one of its edges lies beyond. With baseX 500, a
        // rect starting at 510 qualifies and 530 does not.
        if (mRect.left - baseX <= 20.0F && mRect.left - baseX - 1.0F > 0.0F) {
            if (targetRect == null || targetRect.left > mRect.left || targetRect.right > mRect.left) {
                targetRect = mRect;
            }
        }
        if (mRect.right - baseX <= 20.0F && mRect.right - baseX > 0.0F) {
            if (targetRect == null || targetRect.left > mRect.right || targetRect.right > mRect.right) {
                targetRect = mRect;
            }
        }
        return targetRect;
    }

    public final Rect nearestRightEdge(float baseX, Rect mRect, Rect targetRect) {
        // Mirror of nearestLeftEdge for edges up to 20 px behind baseX on the left; a right edge
        // needs more than 1 px of gap.
        if (baseX - mRect.left <= 20.0F && baseX - mRect.left > 0.0F) {
            if (targetRect == null || targetRect.right < mRect.left || targetRect.left < mRect.left) {
                targetRect = mRect;
            }
        }
        if (baseX - mRect.right <= 20.0F && baseX - mRect.right - 1.0F > 0.0F) {
            if (targetRect == null || targetRect.right < mRect.right || targetRect.left < mRect.right) {
                targetRect = mRect;
            }
        }
        return targetRect;
    }

    /**
     * 收集除指定片段外的所有片段区域；不要求整块时，把重叠的区域合并
     */
    public final List<Rect> collectRects(List<ClipView> clipViews, boolean isFullRect, int mid) {
        // Returns null for no clips, which callers test with isEmpty.
        if (CollectionUtils.isEmpty(clipViews)) {
            return null;
        }
        List<Rect> rects = new ArrayList<>(clipViews.size());
        for (ClipView clipView : clipViews) {
            if (clipView.getClip() != null && clipView.getClip().getMid() == mid) {
                continue;
            }
            // Copies are taken so that merging changes the list and not the clips' own bounds.
            rects.add(new Rect(clipView.getBounds()));
        }
        if (isFullRect) {
            return rects;
        }
        // Working from the end, each rect that overlaps an earlier one is folded into it and
        // removed; [0,100] and [80,200] become [0,200].
        for (int n = rects.size() - 1; n >= 0; n--) {
            Rect rect = rects.get(n);
            for (int m = n - 1; m >= 0; m--) {
                Rect other = rects.get(m);
                if (rect.left <= other.right && rect.right >= other.left) {
                    other.left = Math.min(rect.left, other.left);
                    other.right = Math.max(rect.right, other.right);
                    rects.remove(n);
                    break;
                }
            }
        }
        return rects;
    }

    /**
     * After a left-edge trim, adjusts the clips before the trimmed one on its row. The trimmed
     * clip is found as the first whose track-level value equals trackType; nothing happens when it
     * is first or not found.
     */
    public final void shiftClipsLeft(int desiredLeft, int distanceX, int trackType, int trackLevel, Track track) {

        List<ClipView> clips = trackRows.get(trackLevel).getClipViews();
        if (CollectionUtils.isEmpty(clips)) {
            return;
        }
        ClipView leftClip = null;
        int index;
        for (index = 0; index < clips.size(); index++) {
            ClipView clipView5 = clips.get(index);
            if (clipView5.getTrackLevel() > trackType) {
                break;
            }
            if (clipView5.getTrackLevel() == trackType && index != 0) {
                leftClip = clips.get(index - 1);
                break;
            }
        }

        if (leftClip != null) {

            // Off the main track, only the previous clip's right edge is set to the new left edge,
            // and growth is capped at its own model end. A clip shrunk to no width is collapsed,
            // and the one before it is tried next.
            if (!track.getMainTrack()) {
                for (int n = index - 1; n >= 0; n--) {
                    ClipView next = clips.get(n);
                    int cF3 = (int) ((next.getClip().getPosition() + next.getClip().getTrimLength()) * getFrame2PxScale() + viewWidth / 2);
                    // The walk stops when widening leftward and the previous clip already ends at
                    // or before the new left edge, since nothing overlaps.
                    if (cF3 <= desiredLeft && distanceX < 0) {
                        return;
                    }
                    next.getBounds().right = desiredLeft;
                    if (distanceX > 0 && next.getBounds().right > cF3) {
                        next.getBounds().right = cF3;
                    }
                    if (next.getBounds().width() > 0) {
                        return;
                    }
                    next.getBounds().right = next.getBounds().left;
                }
                return;
            }

            // On the main track all earlier clips move by the same delta, keeping the strip joined
            // at the trimmed edge.
            for (int n = index - 1; n >= 0; n--) {
                clips.get(n).getBounds().left = clips.get(n).getBounds().left + distanceX;
                clips.get(n).getBounds().right = clips.get(n).getBounds().right + distanceX;
            }

            // Transition handles left of the selected clip's right edge move with the clips.
            boolean lastSelectClip = selectedClipView != null && selectedClipView.getBounds() != null && !CollectionUtils.isEmpty(transitionViews);

            if (lastSelectClip) {
                for (HandleDrawer mView : transitionViews) {
                    if (mView.getBounds().right < selectedClipView.getBounds().right) {
                        mView.getBounds().left = mView.getBounds().left + distanceX;
                        mView.getBounds().right = mView.getBounds().right + distanceX;
                    }
                }
            }
        }
    }

    /**
     * After a right-edge trim, adjusts the clips after the trimmed one on the row keyed
     * trackLevel; it returns early when the rows, that row or its clips are missing, or when the
     * trimmed clip is the row's last.
     */
    public final void shiftClipsRight(int desiredLeft, int distanceX, int clipIndex, int trackLevel, Track track) {
        if (CollectionUtils.isEmpty(trackRows) || trackRows.get(trackLevel) == null) {
            return;
        }
        List<ClipView> clips = trackRows.get(trackLevel).getClipViews();
        if (CollectionUtils.isEmpty(clips)) {
            return;
        }
        if (clipIndex == clips.get(clips.size() - 1).getTrackLevel()) {
            return;
        }
        ClipView rightClip = null;
        int index;
        for (index = 0; index < clips.size(); index++) {
            if (clips.get(index).getTrackLevel() == clipIndex && index + 1 < clips.size()) {
                rightClip = clips.get(index + 1);
                break;
            }
        }
        if (rightClip == null) {
            return;
        }
        // On the main track every later clip and every handle right of the selected clip's left
        // edge moves by the delta, so the strip stays joined.
        if (track.getMainTrack()) {
            for (int n = index + 1; n < clips.size(); n++) {
                clips.get(n).getBounds().left += distanceX;
                clips.get(n).getBounds().right += distanceX;
            }
            boolean lastSelectClip = selectedClipView != null && selectedClipView.getBounds() != null && !CollectionUtils.isEmpty(transitionViews);
            if (lastSelectClip) {
                for (HandleDrawer mView : transitionViews) {
                    if (mView.getBounds().left > selectedClipView.getBounds().left) {
                        mView.getBounds().left += distanceX;
                        mView.getBounds().right += distanceX;
                    }
                }
            }
            return;
        }
        // Off the main track the next clip's left edge is pushed to the new right edge but never
        // left of its model start; a clip squeezed to no width is collapsed and the one after it
        // is tried.
        for (int n = index + 1; n < clips.size(); n++) {
            ClipView next = clips.get(n);
            int clipLeft = (int) (next.getClip().getPosition() * getFrame2PxScale() + viewWidth / 2);
            if (clipLeft >= desiredLeft && distanceX > 0) {
                return;
            }
            next.setHighlighted(true);
            next.getBounds().left = desiredLeft;
            if (distanceX < 0 && next.getBounds().left < clipLeft) {
                next.getBounds().left = clipLeft;
            }
            if (next.getBounds().width() > 0) {
                return;
            }
            next.getBounds().left = next.getBounds().right;
        }
    }

    /**
     * Reports the frame under the cursor while the user scrolls (at most every 100 ms) and on
     * every fling step, then relayouts, because layoutTrack builds only the clips near the visible
     * area.
     */
    @Override
    public void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);

        if (!isMainTrackDragging && isScrolling && timeLineFrameListener != null
                && lastScrollNotifyTime + 100L < System.currentTimeMillis()) {
            lastScrollNotifyTime = System.currentTimeMillis();
            timeLineFrameListener.onFrameChanged(getCurrentPosition());
        }
        // Called for its listener side effect; the return value is not needed here.
        canStartDrag(selectedClipView);
        if (!isMainTrackDragging && flinging && timeLineFrameListener != null) {
            timeLineFrameListener.onFrameChanged(getCurrentPosition());
        }
        // During a long-press drag the layout is kept, so the dragged bounds are not rebuilt.
        if (!isDragStarted) {
            if (selectedClipView != null) {
                selectedClipView.setHighlighted(false);
            }
            layoutTracks();
            invalidate();
        }
    }

    public final void refreshLayout() {
        // Main-track reorder has its own arrangement and bypasses zoom, ruler and normal layout.
        if (isMainTrackDragging) {
            layoutClipsAroundAnchor();
            return;
        }

        initScale();

        // Zoom and canvas size still update during trims, but the layout is kept so the edited
        // edges survive.
        if (isClipDragging || isClipTrimming) {
            return;
        }

        prepareRuler();

        if (adapter == null) {
            return;
        }
        layoutTracks();
        // Scroll is clamped after layout, since the track end may have changed.
        clampScrollToBounds();
    }

    /**
     * 首次布局且有片段时，根据控件宽度计算初始缩放比例
     */
    public final void initScale() {
        if (this.viewWidth2 > 0 && !rulerReady && adapter != null && adapter.hasClips()) {
            // Waits until there is content with a length, so zoom is not computed from an empty
            // model.
            int frameCount = getSourceFrameCount();
            if (frameCount <= 0) {
                return;
            }
            rulerReady = true;
            this.pixelPerFrame = mainTrackHeight;
            // pixelPerFrame becomes mainTrackHeight and frameScale is set from width; width 1080
            // and height 200 give 1080 / 200 / 7.5 × 0.033333335 = 0.024, so one frame spans 4.8
            // px.
            frameScale = this.viewWidth2 * 1.0F / this.pixelPerFrame / 7.5F * 0.033333335F;
            lastFrameScale = frameScale;
            rulerDrawer.configure(frameCount, this.viewWidth2, this.pixelPerFrame, frameScale, AppDelegate.getInstance().getFrameRate());
        }
        // Canvas size is refreshed on every call, even when the zoom is already set.
        canvasHeight = getCanvasHeight();
        canvasWidth = getCanvasWidth();
    }

    public final void prepareRuler() {

        if (isClipDragging || isClipTrimming) {
            return;
        }
        // The ruler drawer is made once, by the adapter when one exists.
        if (rulerDrawer == null) {
            if (adapter == null) {
                rulerDrawer = new RulerDrawer();
            } else {
                rulerDrawer = adapter.createTrackHeader(getContext());
            }
        }
        int left = getScrollX();
        int top = getScrollY();
        RulerDrawer drawer2 = rulerDrawer;

        // The ruler's origin is offset by half the width so its zero lines up with frame 0 under
        // the cursor.
        drawer2.setOffset(getWidth() / 2);

        drawer2.setBounds(new Rect(left, top, getWidth() + left, rulerViewHeight + top));
    }

    /**
     * Rebuilds rows, clip views, transition handles and the selection from the model top to
     * bottom, and sets the canvas height to the stack's total height.
     */
    public final void layoutTracks() {
        if (isClipDragging || isClipTrimming) {
            return;
        }

        // 初始位置的处理
        maxClipRight = 0;
        prevClipRight = 0;
        trackRows.clear();
        transitionViews.clear();
        selectedClipView = null;
        trailingClipView = null;

        // The first row starts one trackHeight below the ruler.
        int clipAreaY = rulerViewHeight + trackHeight;

        List<Track> list = adapter.getTracks();

        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        List<Integer> delayedTracks = new ArrayList<>();
        int trackCount = 0;
        while (trackCount < list.size()) {
            Track track = list.get(trackCount);

            int direction = DragDirectionUtils.resolveDirection(track.getTrackType(), this.showFlag);
            // Tracks at levels -9999, -9998 and 9999 are not laid out.
            if (track.getLevel() == -9999 || track.getLevel() == -9998 || track.getLevel() == 9999) {
                trackCount++;
            } else {
                if (track.getMainTrack()) {
                    int offset3 = clipAreaY;
                    // The main track is placed relative to the current vertical scroll, so it
                    // stays at the same screen height while other rows scroll.
                    layoutTrack(track, getScrollY() + offset3, mainTrackHeight, 1);
                    if (this.mainTrackTop != offset3) {
                        this.mainTrackTop = offset3;
                        OnMainTrackVerticalChangedListener listener = this.verticalChangedListener;
                        if (listener != null) {
                            listener.onMainTrackVerticalChanged(this.mainTrackTop);
                        }
                    }

                    clipAreaY = clipAreaY + mainTrackHeight + decorationHeight;

                    // The empty trailing row only appears when showFlag is 2715 and the next track
                    // is not of type 1.
                    if (trackCount + 1 < list.size() && list.get(trackCount + 1).getTrackType() != 1 && this.showFlag == 2715) {

                        this.trailingClipView = this.adapter.createClipView(getContext(), 1);
                        this.trailingClipView.setDrawStyle(2);
                        this.trailingClipView.setBounds(new Rect(this.viewWidth / 2, clipAreaY, getMaxTrackLen(), trackHeight + clipAreaY));
                        clipAreaY = clipAreaY + trackHeight + decorationHeight;
                    }
                } else {
                    // 超出可见区域就不再布局
                    if (getScrollY() + viewHeight + 50 <= clipAreaY) {
                        // Rows are stacked in order, so once one starts below the visible area the
                        // rest are skipped.
                        break;
                    }
                    if (direction == 1) {
                        // Direction 1 rows are laid out after all others, stacked below them.
                        delayedTracks.add(trackCount);
                    } else {

                        int rulerViewHeightOffset;
                        if (direction == 2) {
                            if (track.getTrackType() == -1) {
                                rulerViewHeightOffset = this.defaultTrackSlotHeight;
                            } else {
                                rulerViewHeightOffset = trackHeight;
                            }
                        } else {
                            rulerViewHeightOffset = trackBarHeight;
                        }

                        int oldY = getScrollY();
                        int extraOffset = 50;
                        // Rows scrolled more than 50 px above the top are not built, but they
                        // still take their height so lower rows keep their positions.
                        if (oldY - extraOffset >= clipAreaY + rulerViewHeightOffset) {

                            clipAreaY += rulerViewHeightOffset;

                            clipAreaY = clipAreaY + this.decorationHeight;

                        } else {
                            // layoutTrack returns false when it reused a row of the same track
                            // type, so only a new row moves y down.
                            boolean offsetChanged = layoutTrack(track, clipAreaY, rulerViewHeightOffset, direction);

                            if (offsetChanged) {
                                clipAreaY = clipAreaY + rulerViewHeightOffset + this.decorationHeight;
                            }
                        }
                    }
                }
                trackCount++;
            }
        }

        if (!CollectionUtils.isEmpty(delayedTracks)) {
            for (Integer integer : delayedTracks) {
                layoutTrack(list.get(integer), clipAreaY, trackHeight, 1);
                clipAreaY += (trackHeight + decorationHeight);
            }
        }

        // 到底部了
        canvasHeight = clipAreaY;
        // When the content is shorter than the view, the vertical scroll goes back to 0.
        if (canvasHeight < getHeight() && getScrollY() != 0) {
            scrollBy(0, -getScrollY());
        }
        this.onLayoutChanged();
    }

    /**
     * Places one track's clips into a row of the given top and height, and returns whether a new
     * row was created. A style of 1 always makes its own row; other non-main tracks share the
     * first row of their track type.
     */
    public final boolean layoutTrack(Track track, int i, int trackHeight, int topOffset3) {

        int mainTrackTopOffset = i;

        // Type -1 rows that are not style 1 are offset by the vertical scroll, so they keep their
        // screen position.
        if (track.getTrackType() == -1 && topOffset3 != 1) {
            mainTrackTopOffset = i + getScrollY();
        }

        Rect rect = getVisibleArea();
        TrackIcon rowView = null;
        boolean trackIconCreate;
        boolean isMainTrack = track.getMainTrack();

        if (!isMainTrack && topOffset3 != 1 && !CollectionUtils.isEmpty(this.trackRows)) {
            for (int trackCount = 0; trackCount < this.trackRows.size(); trackCount++) {
                TrackIcon rowView2 = this.trackRows.get(this.trackRows.keyAt(trackCount));

                if (rowView2.getTrackType() == track.getTrackType()) {
                    rowView = rowView2;
                    break;
                }
            }
        }

        if (rowView == null) {
            rowView = adapter.createTrackIcon(getContext());
            rowView.setTrack(track);
            // The row extends trackSettingWidth px left of canvas 0, the area onTap treats as the
            // settings button.
            rowView.setBounds(new Rect(-this.trackSettingWidth, mainTrackTopOffset, getWidth(), mainTrackTopOffset + trackHeight));

            // Only newly created rows are stored, under this track's level; shared rows keep the
            // key of the first track.
            this.trackRows.put(track.getLevel(), rowView);
            trackIconCreate = true;
        } else {
            trackIconCreate = false;
        }

        int clipLefPos = viewWidth / 2;

        // Locks the clip list while it is read.
        synchronized (track.getClip()) {
            if (CollectionUtils.isEmpty(track.getClip())) {
                return trackIconCreate;
            }

            for (int clipCount = 0; clipCount < track.getClipCount(); clipCount++) {

                Clip clip = track.get(clipCount);
                if (clip == null || clip.getTrimRange() == null) {
                    continue;
                }

                boolean mainTrack = track.getMainTrack();
                int clipRight;
                if (mainTrack) {
                    // Main-track clips sit end to end from viewWidth/2, ignoring their positions.
                    // Other clips start at their own position, so 100 frames at 4.8 px and
                    // viewWidth 1080 start at 1020.
                    clipRight = clipLefPos;
                } else {
                    clipRight = (int) (viewWidth / 2 + clip.getPosition() * getFrame2PxScale());
                }

                int clipRight2 = (int) (clipRight + clip.getTrimLength() * getFrame2PxScale());

                if (mainTrack) {
                    clipLefPos = clipLefPos + clipRight2 - clipRight;
                } else if (getScrollX() - 50 >= clipRight2) {
                    continue;
                }

                // Keeps the rightmost edge seen, and on a tie a track of non-zero type takes over.
                if (clipRight2 > maxClipRight || (clipRight2 == maxClipRight && track.getTrackType() != 0)) {
                    prevClipRight = maxClipRight;
                    maxClipRight = clipRight2;
                    maxClipMid = clip.getMid();
                }

                // The loop stops at the first clip that starts beyond the visible area plus 50 px,
                // so clips after it in the list are not laid out.
                if (!mainTrack && getScrollX() + 50 + viewWidth <= clipRight) {
                    break;
                }

                ClipView clipView = adapter.createClipViewFor(getContext(), clip);

                if (clipView != null) {
                    clipView.setClip(clip, clipCount).setBounds(new Rect(clipRight, rowView.getBounds().top, clipRight2, rowView.getBounds().bottom)).setContentRect(rect);

                    clipView.layout(getSourceFrameCount(), viewWidth, pixelPerFrame, AppDelegate.getInstance().getFrameRate());

                    clipView.setDrawStyle(topOffset3);
                    clipView.onSelectedChanged(track.getMute());
                    rowView.addClipView(clipView);
                    // Each main-track join gets a handle centred on the left edge of the later
                    // clip.
                    if (mainTrack && clipCount > 0) {
                        addTransitionHandle(track.get(clipCount - 1), clip, clipRight, rowView.getBounds());
                    }

                    // The adapter's selected index is compared with clip mids, so it holds a mid.
                    if (clip.getMid() == this.adapter.getSelectedIndex()) {
                        selectedClipView = clipView;
                        // Scrolls down once so that a selected clip below the screen ends at its
                        // bottom edge.
                        if (!this.hasScrolledToSelected && getHeight() > 0
                                && clipView.getBounds().bottom > getHeight() + getScrollY()) {
                            this.hasScrolledToSelected = true;
                            scrollTo(getScrollX(), clipView.getBounds().bottom - getHeight());
                        }
                    }
                }
            }
        }
        // A reused type -1 row has clips from several tracks, so they are sorted by left edge.
        if (!trackIconCreate && track.getTrackType() == -1 && !CollectionUtils.isEmpty(rowView.getClipViews())) {
            Collections.sort(rowView.getClipViews(), (r1, r2) -> r1.getBounds().left - r2.getBounds().left);
        }
        return trackIconCreate;
    }

    /**
     * A transition handle centred on the join of two main-track clips; iconWidth and iconHeight
     * hold the left and right clip mids.
     */
    public final void addTransitionHandle(Clip left, Clip right, int x, Rect row) {
        Bitmap icon = IconCache.getEmptyNormalBitmap();
        HandleDrawer handle = new HandleDrawer();
        handle.bounds = new Rect(x - icon.getWidth() / 2, row.centerY() - icon.getHeight() / 2,
                x + icon.getWidth() / 2, row.centerY() + icon.getHeight() / 2);
        // Disabled handles are neither drawn nor tappable.
        handle.enabled = TransitionValidator.canTransition(left, right);
        handle.iconWidth = left.getMid();
        handle.iconHeight = right.getMid();
        transitionViews.add(handle);
    }

    /**
     * Width is captured once for the starting zoom; a relayout follows, except during main-track
     * reorder, which keeps its own arrangement.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (this.viewWidth2 <= 0) {
            this.viewWidth2 = r - l;
        }
        if (!this.isMainTrackDragging) {
            refreshLayout();
            this.invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawing and selection state are read under the view's lock.
        Logger.d(TAG, "onDraw: begin " + System.currentTimeMillis());

        synchronized (this) {
            // Main-track reorder replaces the normal draw with the animated strip and the cursor
            // only.
            if (this.isMainTrackDragging) {
                refreshView(canvas);
            } else {
                // Order sets the z-order: tracks, the dragged clip, then ruler, transition handles
                // and the cursor on top.
                drawTracks(canvas, this.adapter == null ? -1 : this.adapter.getSelectedIndex());
                setSourceFrameCount(canvas);

                drawRuler(canvas);
                boolean hasEnable = drawTransitionViews(canvas);
                drawCursor(canvas);
                // The split state is checked every frame, since both scroll and trims change it.
                updateSplitEnabledState();
                if (userGuideDismissListener != null) {
                    userGuideDismissListener.onClipGuideUpdate(getScrollX(), getScrollY(), selectedClipView);
                }

                if (userGuideDismissListener != null) {
                    if (hasEnable) {
                        // When any handle is enabled, the first handle in the list is passed to
                        // the guide.
                        userGuideDismissListener.onTransitionGuideUpdate(getScrollX(), getScrollY(), transitionViews.get(0));
                    } else {
                        userGuideDismissListener.onTransitionGuideUpdate(getScrollX(), getScrollY(), null);
                    }
                }

                Logger.d(TAG, "onDraw: end time " + System.currentTimeMillis());
            }
        }
    }

    public final void drawRuler(Canvas canvas) {
        Rect rect2 = new Rect(getVisibleArea());

        // The ruler spans from the left of the scroll to the track end, and draws only where it
        // overlaps the widened visible area.
        rulerDrawer.setBounds(new Rect(getScrollX(), getScrollY(), getMaxTrackLen(), getScrollY() + rulerViewHeight));
        if (rect2.intersect(rulerDrawer.getBounds())) {
            rulerDrawer.draw(canvas, rect2, frameScale);
        }
    }

    public final void updateSplitEnabledState() {
        boolean result = this.isCursorInSelectedClip();
        // The listener fires only on a change, with the selected clip mid.
        if (this.splitEnabled != result) {
            this.splitEnabled = result;
            OnSplitEnabledStateChangedListener listener2 = this.splitEnabledListener;
            if (listener2 != null) {
                listener2.onSplitEnabledStateChanged(this.adapter.getSelectedIndex(), this.splitEnabled);
            }
        }
    }

    public boolean isCursorInSelectedClip() {
        boolean result = false;
        if (selectedClipView == null) {
            return false;
        }
        int cursorPos = getScrollX() + (viewWidth / 2);
        if (selectedClipView.getBounds().left < cursorPos && selectedClipView.getBounds().right > cursorPos) {
            // Splitting needs the cursor strictly inside and at least three frames from both
            // edges, 14.4 px at 4.8 px per frame.
            if (Math.min(cursorPos - selectedClipView.getBounds().left, selectedClipView.getBounds().right - cursorPos) >= ((this.pixelPerFrame * 3) * this.frameScale)) {
                result = true;
            }
        }
        return result;
    }

    public final boolean drawTransitionViews(Canvas canvas) {
        // Handles are drawn only when showFlag has bit 8 and a zoom exists. It returns whether any
        // handle was enabled.
        if ((this.showFlag & 8) != 8) return false;
        if (this.frameScale <= 0.0f || CollectionUtils.isEmpty(this.trackRows)) {
            return false;
        }
        boolean hasEnable = false;

        for (int i = 0; i < this.transitionViews.size(); ++i) {
            HandleDrawer transitionView = this.transitionViews.get(i);
            // The adapter's scroll offset holds the selected transition's left clip mid, as set by
            // handleTransitionTap.
            transitionView.setPressed(this.adapter.getScrollOffset() == transitionView.iconWidth);
            if (transitionView.isEnabled()) {
                transitionView.drawHandle(canvas, transitionView.getBounds(), this.adapter.updateTrack(transitionView.iconWidth, true));
                hasEnable = true;
            }
        }
        return hasEnable;
    }

    public final void drawTracks(Canvas canvas, final int selectedClipId) {

        if (this.frameScale <= 0.0f || CollectionUtils.isEmpty(this.trackRows)) {
            return;
        }
        // Saves last pass's keyframe value and clears the markers, so this pass finds the keyframe
        // under the cursor again.
        long previousKeyFrame = keyFrameClipMid;
        keyFrameClipMid = -1;
        List<KeyframeDrawable> list = this.keyFrameMarkers;
        if (list != null) {
            list.clear();
        }

        TrackIcon mainTrackIcon = null;

        for (int trackCount = 0; trackCount < this.trackRows.size(); ++trackCount) {
            TrackIcon mVClipTrackIconView2 = this.trackRows.valueAt(trackCount);
            if (mVClipTrackIconView2.getTrackType() == 0) {
                // 主轨道就先记录下来
                mainTrackIcon = mVClipTrackIconView2;
            } else if (mVClipTrackIconView2.getTrackType() == -1 || mVClipTrackIconView2.getBounds().bottom - getScrollY() >= this.mainTrackTop + mainTrackHeight) {
                drawTrack(canvas, mVClipTrackIconView2, selectedClipId);
            }
        }

        // A selected clip off level 50 is drawn again on top of the other rows.
        if (selectedClipView != null && selectedClipView.getClip() != null && selectedClipView.getClip().getLevel() != 50) {
            selectedClipView.drawClip(canvas);
        }
        // 主轨道最后绘制，可以浮在上面
        if (mainTrackIcon != null) {
            paint.setColor(cursorColor);
            mainTrackIcon.drawIcon(canvas, mainTrackIcon.getBounds(), paint);
            drawTrack(canvas, mainTrackIcon, selectedClipId);
        }

        if (selectedClipView != null && selectedClipView.getClip() != null) {
            selectedClipView.getClip().getLevel();
        }
        int currentKeyFrame = this.keyFrameClipMid;
        // The listener hears only changes in which keyframe lies under the cursor.
        if (previousKeyFrame != currentKeyFrame) {
            KeyFrameSelectedListener mKeyFrameSelectedListener = this.keyFrameSelectedListener;
            if (mKeyFrameSelectedListener != null) {
                mKeyFrameSelectedListener.onKeyFrameSelected(currentKeyFrame);
            }
        }
    }

    /**
     * Draws one row's visible clips, culled against the widened visible area, plus keyframe
     * markers on the selected clip; for the main track it then shades the area after its clips.
     */
    public final void drawTrack(Canvas canvas, TrackIcon track, int i) {
        if (track == null) {
            return;
        }
        if (CollectionUtils.isEmpty(track.getClipViews())) {
            return;
        }
        boolean mainTrack = track.getTrack().getMainTrack();

        List<Rect> rects = new ArrayList<>();
        int maxRight = 0;
        for (final ClipView clipView : track.getClipViews()) {
            if (clipView == null || clipView.getClip() == null) {
                continue;
            }
            Clip selectClip = clipView.getClip();
            // A clip being dragged is skipped here and drawn on top by setSourceFrameCount.
            boolean jump = isDragStarted && dragClipView != null && dragClipView.getClip() != null && dragClipView.getClip().getMid() == selectClip.getMid();

            if (jump) {
                continue;
            }

            boolean selected = clipView.getClip().getMid() == i;
            Rect longView = new Rect(getVisibleArea());

            if (!longView.intersect(clipView.getBounds())) {
                continue;
            }
            if (mainTrack) { // 主轨道
                maxRight = Math.max(maxRight, longView.right);
            }
            // On rows whose clips are merged, a clip touching a region already drawn is widened to
            // cover it, so overlapping clips read as one span.
            if (!mainTrack && DragDirectionUtils.resolveDirection(track.getTrackType(), showFlag) != 1 && track.getTrackType() != -1) {
                // 与已绘制区域重叠时扩展到其边界
                for (Rect drawn : rects) {
                    if (longView.left >= drawn.left && longView.left <= drawn.right) {
                        longView.left = drawn.left;
                        continue;
                    }
                    if (longView.right >= drawn.left && longView.right <= drawn.right) {
                        longView.right = drawn.right;
                    }
                }
            }

            rects.add(longView);
            clipView.setShowBorder(showFlag == 1);
            // Borders are shown only when showFlag is 1.
            clipView.drawWithStyle(canvas, longView, mainTrackHeight, frameScale, selected, true);

            if (selected && selectClip.isKeyFrameAddable()) {
                float speedRatio = 1.0f;

                if (selectClip instanceof MediaClip) {
                    Rational rational = ((MediaClip) selectClip).getSpeed();
                    if (rational != null) {
                        // Speed is num over den; a missing speed counts as 1.
                        speedRatio = rational.num * 1.0F / rational.den;
                    }
                }

                // 20 px expressed in frames: about 4.17 frames at 4.8 px per frame, the tolerance
                // for a marker to count as under the cursor.
                float keyFrameDelta = 20.0F / getFrame2PxScale();

                List<KeyFrameInfo> keyFrameInfoList = selectClip.getKeyFrameInfoList();

                float frame = getCurrentPosition();
                if (!CollectionUtils.isEmpty(keyFrameInfoList)) {
                    if (keyFrameMarkers == null) {
                        keyFrameMarkers = new ArrayList<>();
                    }

                    boolean flag = false;
                    for (KeyFrameInfo keyFrameInfo : keyFrameInfoList) {
                        if (keyFrameInfo.isHide()) {
                            continue;
                        }
                        int originalFrame = keyFrameInfo.getOriginalFrame();
                        // Maps a source frame to a timeline offset: (150 - 30 × 2) / 2 = 45 frames
                        // for frame 150, start 30 and speed 2, so it sits 216 px from the clip
                        // start at 4.8 px.
                        int displayOffset = (int) ((originalFrame - selectClip.getStart() * speedRatio) / speedRatio + 0.5F);
                        float clipStartX = selectClip.getPosition() * getFrame2PxScale() + getWidth() / 2;
                        float offsetFrame = displayOffset;
                        int offset4 = (int) (clipStartX + (int) (getFrame2PxScale() * offsetFrame) - 20.0F);
                        int keyFrameCenterX = offset4 + 20;
                        int keyFrameEndX = keyFrameCenterX + 20;
                        // Markers outside the clip's visible part are not drawn, and the loop
                        // stops at the first one past its right edge.
                        if (keyFrameCenterX >= longView.left) {
                            if (keyFrameCenterX > longView.right) {
                                break;
                            }
                            boolean selectedKeyframe = false;

                            // Only the first marker within tolerance of the cursor, while the
                            // cursor is inside the clip, is marked as selected.
                            if (!flag && selectClip.getPosition() <= frame
                                    && selectClip.getPosition() + selectClip.getTrimLength() > frame
                                    && frame - selectClip.getPosition() > offsetFrame - keyFrameDelta
                                    && frame - selectClip.getPosition() < offsetFrame + keyFrameDelta) {
                                selectedKeyframe = true;
                            }
                            KeyframeDrawable keyframeDrawable = new KeyframeDrawable(selectedKeyframe, originalFrame);
                            float radius1 = 20;

                            keyframeDrawable.setBounds(
                                    offset4,
                                    (int) (longView.exactCenterY() - radius1),
                                    keyFrameEndX,
                                    (int) (longView.exactCenterY() + radius1)
                            );

                            if (selectedKeyframe) {
                                keyFrameClipMid = originalFrame;
                                flag = true;
                            }
                            keyframeDrawable.draw(canvas);
                            keyFrameMarkers.add(keyframeDrawable);
                        }
                    }
                }
            }
        }
        if (mainTrack) {
            // Main-track shadow: a black rounded rect from the end of the drawn clips to
            // maxClipRight, trimmed to the screen plus the corner radius.
            final RectF withShadow = new RectF(track.getBounds());
            float radius = ResourceUtils.getDimension(R.dimen.clip_width_clip_radius);
            withShadow.left = Math.max(getScrollX() - radius, maxRight);
            withShadow.right = Math.min(maxClipRight, getWidth() + getScrollX() + radius);

            final boolean adjusted = maxClipRight < withShadow.left;
            // When maxClipRight lies left of where the shade would start, the view scrolls to
            // maxClipRight at y 0 and skips the shade; this is skipped during a right trim.
            if (adjusted && !isClipTrimming) {
                scrollTo(maxClipRight, 0);
                return;
            }

            if (withShadow.width() <= 0) {
                return;
            }
            paint.setColor(Color.BLACK);
            canvas.drawRoundRect(withShadow, radius, radius, paint);
        }
    }

    @Override
    public void onFingerDown(MotionEvent event) {
        // Records the touch start for slop, deltas and edge checks, then hit-tests the selected
        // clip's handles in canvas coordinates.
        super.onFingerDown(event);
        this.touchDownX = event.getX();
        this.downX = event.getX();
        this.downY = event.getY();
        this.lastX2 = event.getX();

        this.lastY2 = event.getY();

        ClipView clipView = this.selectedClipView;
        if (clipView != null) {

            float dx4 = this.getScrollX() + this.lastX2;
            float dy4 = this.getScrollY() + this.lastY2;
            if (clipView.isTouchOnLeftHandle(dx4, dy4)) {
                this.isClipDragging = true;
            }
            if (clipView.isTouchOnRightHandle(dx4, dy4)) {
                this.isClipTrimming = true;
            }
            // Handles are shown with an animation that redraws the view while it runs.
            if (this.isClipDragging || this.isClipTrimming) {
                clipView.animateShow(this::invalidate);
            }
        }
    }

    public final boolean canStartDrag(ClipView targetView) {

        // A drag may start only with no trim and no drag in progress; the listener also hears
        // whether the cursor lies in the target clip.
        boolean canStart = !this.isClipDragging && !this.isClipTrimming && !this.isDragStarted;

        if (canStart && targetView != null) {
            OnSelectedClipBelowCursorListener listener = this.selectedClipBelowCursorListener;

            if (listener != null) {
                listener.onSelectedClipBelowCursor(this.adapter.getSelectedIndex(), this.isCursorInClip(targetView));
            }
        }

        return canStart;
    }

    /**
     * Tap order: ruler taps are ignored, then the settings area, transition handles, the trailing
     * row, track-type rows and clips, and anything left resets the selection.
     */
    @Override
    public void onTap(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (y <= rulerViewHeight) {
            return;
        }

        // Screen x of frame 0; the settings area is the trackSettingWidth px just left of it
        // inside the main row.
        int checkerX = (getWidth() >> 1) - getScrollX();

        TrackIcon mainIcon = trackRows.get(50);

        if (mainIcon != null) {
            // 是否点击到打开设置的区域
            boolean isSettingArea = mainIcon.getBounds().contains(x, y) && x
                    < checkerX && x
                    > checkerX - this.trackSettingWidth;
            if (isSettingArea && this.trackListener != null) {
                this.trackListener.onTrackSettingClick();
                cancelPendingClickAction();
                return;
            }
        }

        // A handle tap toggles the transition selection and stops here.
        if (this.handleTransitionTap(event)) {
            if (this.selectClipListener != null) {
                this.selectClipListener.onTransitionSelectChanged(this.adapter.getScrollOffset() > 0, (int) event.getX(), (int) event.getY());
            }

            this.onLayoutChanged();
            this.invalidate();
            cancelPendingClickAction();
            return;
        }
        // ClipView 的坐标是画布坐标，需要加上滚动偏移
        if (this.trailingClipView != null
                && this.trailingClipView.getBounds().contains(this.getScrollX() + x, this.getScrollY() + y)) {
            this.notifyTrackSelected(1);
        } else {
            // 遍历每条轨道
            trackLoop:
            for (int trackCount = 0; trackCount < this.trackRows.size(); trackCount++) {

                TrackIcon mTrackIcon = this.trackRows.valueAt(trackCount);

                // The main row, bar-only rows and rows not under the tap are skipped.
                if (mTrackIcon == null || mTrackIcon.getTrack().getMainTrack()
                        || mTrackIcon.getBounds().height() == this.trackBarHeight
                        || mTrackIcon.getBounds().top > getScrollY() + y
                        || mTrackIcon.getBounds().bottom < getScrollY() + y) {
                    continue;
                }

                // In direction 2 rows a tapped clip selects its track type. An empty row ends the
                // search, and except for type -1 a row without a hit ends it too.
                if (DragDirectionUtils.resolveDirection(mTrackIcon.getTrackType(), this.showFlag) == 2) {

                    if (CollectionUtils.isEmpty(mTrackIcon.getClipViews())) {
                        break;
                    }

                    for (ClipView mClipView : mTrackIcon.getClipViews()) {
                        if (mClipView.getBounds().contains(getScrollX() + x, getScrollY() + y)) {
                            this.notifyTrackSelected(mTrackIcon.getTrackType());
                            if (mTrackIcon.getTrackType() != -1) {
                                break trackLoop;
                            }
                        }
                    }
                    if (mTrackIcon.getTrackType() != -1) {
                        break;
                    }
                }

                List<ClipView> clipViews = mTrackIcon.getClipViews();

                if (CollectionUtils.isEmpty(clipViews)) {
                    continue;
                }

                // 从上层往下找被点中的clip
                for (int clipCount = clipViews.size() - 1; clipCount >= 0; clipCount--) {
                    ClipView clipViewTmp = clipViews.get(clipCount);
                    if (!clipViewTmp.getBounds().contains(getScrollX() + x, getScrollY() + y)) {
                        continue;
                    }

                    Clip selectClip = clipViewTmp.getClip();
                    if (selectClip == null) {
                        continue;
                    }

                    boolean selected = this.selectedClipView != null && this.selectedClipView.getClip().getMid() == selectClip.getMid();

                    // A new clip is selected. For types 5 and 12 a double-tap wait starts, and if
                    // the cursor is outside the clip it scrolls to the nearer edge, 10 px inside.
                    if (!selected) {

                        scheduleClipAction(selectClip, false);

                        int cursorX = getScrollX() + (this.viewWidth / 2);

                        if (cursorX < clipViewTmp.getBounds().left || cursorX > clipViewTmp.getBounds().right) {
                            // For a clip at 1000 to 1500 with the cursor at 700, the left edge is
                            // nearer, so scrollX becomes 1000 - viewWidth/2 + 10.
                            boolean left = Math.abs(cursorX - clipViewTmp.getBounds().left)
                                    < Math.abs(cursorX - clipViewTmp.getBounds().right);

                            if (left) {
                                this.scrollTo(clipViewTmp.getBounds().left - (viewWidth / 2) + 10,
                                        getScrollY());
                            } else {
                                this.scrollTo(clipViewTmp.getBounds().right - (viewWidth / 2) - 10,
                                        getScrollY());
                            }

                            if (!this.isMainTrackDragging && this.timeLineFrameListener != null) {
                                this.timeLineFrameListener.onFrameChanged(this.getCurrentPosition());
                            }
                        }

                        if (this.clipClickListener != null) {
                            this.clipClickListener.onClipClick(selectClip);
                        }

                        this.selectedClipView = clipViewTmp;
                        this.hasScrolledToSelected = false;
                        // When the adapter has no first clip, or its type matches the tapped
                        // clip's type, the event's action is set to 3 (MotionEvent.ACTION_CANCEL)
                        // before dispatch.
                        boolean isFirstSelected = this.adapter != null
                                && (this.adapter.getFirstClip() == null
                                || this.adapter.getFirstClip().getType() == selectClip.getType());
                        if (isFirstSelected) {
                            event.setAction(3);
                        }

                        // The new selection is stored, any transition selection cleared, and the
                        // listener told, in that order.
                        this.setSelectedClipId(selectClip.getMid());
                        clearSelection();
                        this.dispatchClipSelection(event);
                        this.onLayoutChanged();
                        this.invalidate();
                        return;
                    }

                    // 是否点中了关键帧
                    if (selectClip.isKeyFrameAddable() && !CollectionUtils.isEmpty(keyFrameMarkers)) {
                        for (KeyframeDrawable keyFrameMarker4 : keyFrameMarkers) {
                            if (keyFrameMarker4 == null) {
                                continue;
                            }
                            if (!keyFrameMarker4.getBounds().contains(this.getScrollX() + x, this.getScrollY() + y)) {
                                continue;
                            }

                            float distance = keyFrameMarker4.getTimestamp() - selectClip.getStart();
                            if (selectClip instanceof MediaClip) {
                                Rational speed = ((MediaClip) selectClip).getSpeed();
                                if (speed != null) {
                                    distance = speed.den * distance / speed.num;
                                }
                            }

                            this.setCurrentFrame(selectClip.getPosition() + distance);
                            return;
                        }
                    }

                    // A second tap on a selected type 5 or 12 clip within the timeout is a double
                    // click; otherwise a wait starts that clears the selection when it times out.
                    if (this.selectedClipView.getClip().getType() == 5 || this.selectedClipView.getClip().getType() == 12) {
                        if (pendingClipAction) {
                            this.selectedClipView = clipViewTmp;

                            if (this.clipClickListener != null) {
                                this.clipClickListener.onClipDoubleClick(selectClip);
                            }
                            this.cancelPendingClickAction();

                        } else {
                            this.scheduleClipAction(selectClip, true);
                        }
                        return;
                    }
                }
            }
        }

        // Taps that hit nothing selectable clear all selection.
        this.resetSelection();
    }

    /**
     * Toggles the selection of the first enabled handle under the tap. The clip selection is
     * cleared, and the adapter's scroll offset and pixels-per-second values are reused to store
     * the left and right clip mids, -1 meaning none.
     */
    public final boolean handleTransitionTap(MotionEvent event) {
        for (int trackCount = 0; trackCount < this.transitionViews.size(); trackCount++) {
            HandleDrawer transitionView = this.transitionViews.get(trackCount);
            // The bounds are in canvas coordinates, so the scroll is added to the touch point.
            if (!transitionView.isEnabled() || !transitionView.getBounds().contains((int) (event.getX() + this.getScrollX()), (int) (event.getY() + this.getScrollY()))) {
                continue;
            }
            int mIndex = -1;
            this.setSelectedClipId(mIndex);
            boolean select = this.adapter.getScrollOffset() != transitionView.iconWidth;
            this.adapter.setScrollOffset(select ? transitionView.iconWidth : mIndex);
            this.adapter.setPixelsPerSecond(select ? transitionView.iconHeight : mIndex);
            transitionView.setPressed(select);
            if (this.userGuideDismissListener != null) {
                this.userGuideDismissListener.onDismiss(5);
            }
            return true;
        }
        return false;
    }

    public final void cancelPendingClickAction() {
        // Clears the double-tap wait and removes its pending timeout runnable.
        this.pendingClipAction = false;

        if (this.handler2 != null && this.pendingRunnable != null) {
            this.handler2.removeCallbacks(this.pendingRunnable);
        }
    }

    private void setSelectedClipId(int clipId) {
        // A negative id also drops the selected view; the adapter gets the id either way.
        if (clipId < 0) {
            this.selectedClipView = null;
        }

        if (this.adapter == null) {
            return;
        }
        this.adapter.setSelectedIndex(clipId);
    }

    /**
     * 对类型 5、12 的片段等待双击超时；超时后按需取消选择
     */
    public final void scheduleClipAction(final Clip clip, final boolean resetOnTimeout) {
        if (clip.getType() == 5 || clip.getType() == 12) {
            this.pendingClipAction = true;
            // Only the latest timeout may fire, so the previous runnable is removed.
            if (this.pendingRunnable != null) {
                this.handler2.removeCallbacks(this.pendingRunnable);
            }

            this.pendingRunnable = () -> {
                if (resetOnTimeout) {
                    resetSelection();
                }
                pendingClipAction = false;
            };
            this.handler2.postDelayed(this.pendingRunnable, ViewConfiguration.getDoubleTapTimeout());
        } else {
            this.cancelPendingClickAction();
        }
    }

    public final void resetSelection() {
        // Clears clip and transition selection and tells the listener, which receives a null clip
        // when the adapter has no first clip.
        this.cancelPendingClickAction();
        this.setSelectedClipId(-1);
        this.dispatchClipSelection(null);
        this.clearSelection();
        this.onLayoutChanged();
        this.invalidate();
    }

    public void clearSelection() {
        // Writing -1 to both adapter values clears the transition selection stored by
        // handleTransitionTap.
        this.adapter.setScrollOffset(-1);
        this.adapter.setPixelsPerSecond(-1);
        this.invalidate();
    }

    /**
     * Reports the adapter's first clip as the selection, with touch coordinates when an event is
     * given. When called without an event for a clip off the main track, it scrolls vertically so
     * that clip's track shows.
     */
    public final void dispatchClipSelection(MotionEvent event) {
        if (this.selectClipListener == null) {
            return;
        }
        if (this.adapter == null) {
            return;
        }

        Clip clip = this.adapter.getFirstClip();
        if (clip == null) {
            this.selectClipListener.onClipSelected(null, false, false, 0, 0);
        } else if (event != null) {
            this.selectClipListener.onClipSelected(clip, true, true, (int) event.getX(), (int) event.getY());
        } else {
            this.selectClipListener.onClipSelected(clip, true, false, 0, 0);
        }

        // 选中非主轨片段时，把其所在轨道滚动到可见区域
        if (event == null && clip != null && clip.getLevel() != this.adapter.getMainTrack().getLevel()) {
            Rect targetRect = null;
            TrackIcon firstTrack = null;
            Rect mainRect = null;

            // Finds the main row, the first direction-1 row, and the row whose track has the
            // clip's UI level.
            for (int n = 0; n < this.trackRows.size(); ++n) {
                TrackIcon trackIcon = this.trackRows.valueAt(n);
                if (trackIcon != null) {
                    if (trackIcon.getTrackType() == 0) {
                        mainRect = trackIcon.getBounds();
                    } else if (DragDirectionUtils.resolveDirection(trackIcon.getTrackType(), this.showFlag) == 1) {
                        if (firstTrack == null) {
                            firstTrack = trackIcon;
                        }

                        if (clip.getUiLevel() == trackIcon.getTrack().getUiLevel()) {
                            targetRect = trackIcon.getBounds();
                            break;
                        }
                    }
                }
            }

            if (firstTrack != null && mainRect != null) {
                List<Track> tracks = this.adapter.getTracks();
                int clipIndex = 0;
                int firstIndex = 0;
                int counter = 0;

                // Counts the clip's track and the first row's track among the tracks of that type,
                // so their gap can be converted to pixels.
                for (int n = 0; n < tracks.size(); ++n) {
                    if (tracks.get(n).getTrackType() == firstTrack.getTrackType()) {
                        if (clip.getUiLevel() == tracks.get(n).getUiLevel()) {
                            clipIndex = counter;
                        }

                        if (firstTrack.getTrack().getUiLevel() == tracks.get(n).getUiLevel()) {
                            firstIndex = counter;
                        }
                        ++counter;
                    }
                }

                Rect visibleArea = this.getVisibleArea();
                if (targetRect == null) {
                    // Row not laid out: the gap is estimated as whole slots, for example two
                    // tracks down at 200 + 2 px each is 404 px, plus any overlap with the main
                    // track or the bottom edge.
                    int offset = (this.trackHeight + this.decorationHeight) * (clipIndex - firstIndex);
                    if (clipIndex < firstIndex) {
                        if (firstTrack.getBounds().top < mainRect.bottom) {
                            offset += firstTrack.getBounds().top - mainRect.bottom;
                        }
                    } else if (firstTrack.getBounds().top > visibleArea.bottom - 50) {
                        offset += firstTrack.getBounds().top - (visibleArea.bottom - 50);
                    }

                    this.scrollBy(0, offset);
                } else if (targetRect.top < mainRect.bottom) {
                    this.scrollBy(0, targetRect.top - mainRect.bottom);
                } else {
                    int bottom = visibleArea.bottom;
                    if (targetRect.top > bottom - 50) {
                        int targetBottom = targetRect.bottom;
                        // visibleArea.bottom includes a 50 px margin, so subtracting it gives the
                        // screen bottom, and the row's bottom is scrolled onto it.
                        bottom -= 50;
                        this.scrollBy(0, targetBottom - bottom);
                    }
                }
            }
        }
    }

    public final void notifyTrackSelected(final int i) {
        if (this.selectClipListener == null) {
            return;
        }

        // Only the track type is reported; the selection is not changed.
        this.selectClipListener.onTrackSelected(i);
    }

    public final void clampScrollToBounds() {
        // Compares the widened visible area with the content strip from frame 0 to the track end,
        // and pulls the scroll back when the cursor has passed the end.
        Rect dest = getVisibleArea();
        final int maxX = getMaxTrackLen();
        Rect src = new Rect(viewWidth / 2, dest.top, maxX, dest.bottom);

        if (dest.intersect(src)) {
            final int centerX = getScrollX() + (getWidth() / 2) - cursorWidth / 2;
            // Cursor past the content end: scrolls so the end lies at the centre.
            if (centerX > dest.right) {
                scrollTo(dest.right - getWidth() / 2, getScrollY());
            } else if (getScrollX() < 0) {
                scrollTo(0, getScrollY());
            }
        } else if (dest.left < src.left) {
            // No overlap at all: jumps to the start or the end, also resetting the vertical scroll
            // to 0.
            this.scrollTo(0, 0);
        } else {
            this.scrollTo(maxX, 0);
        }
    }

    /**
     * 拖拽释放到所有轨道下方时，通知新建轨道
     */
    public final void notifyDragRelease(int timestamp, int x, int y) {
        // Target level -2 marks a drop below every track of the dragged clip's type.
        this.clipDragListener.onDragRelease(this.dragClipView,
                this.dragClipView.getTrackLevel(),
                -2,
                timestamp, x, y);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        // Pinching does nothing until initScale has set a zoom.
        if (this.frameScale <= 0.0F) {
            return false;
        } else {

            float scaleFactor = detector.getScaleFactor();
            float maxLength = this.getSourceFrameCount() * this.getFrame2PxScale();
            // Zooming out stops once the whole timeline fits in pixelPerFrame px, and zooming in
            // stops at scale 1.0.
            if (maxLength <= pixelPerFrame && scaleFactor <= 1.0F) {
                return true;
            } else if (this.frameScale >= 1.0F && scaleFactor >= 1.0F) {
                this.frameScale = 1.0F;
                return true;
            } else {

                frameScale = this.frameScale * scaleFactor;

                if (this.frameScale >= 1.0F && scaleFactor >= 1.0F) {
                    this.frameScale = 1.0F;
                }
                // Keeps the anchor frame at the scroll's left: anchor 100 at a new 9.6 px per
                // frame gives scrollX 960.
                int scrollX = (int) (this.zoomAnchorFrame * this.getFrame2PxScale());

                setScrollX(scrollX);
                invalidate();

                return true;
            }
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        int scrollX = this.getScrollX();
        // Takes the frame at the scroll's left as the zoom anchor before the scale changes.
        this.zoomAnchorFrame = (float) scrollX / this.getFrame2PxScale();

        UserGuideDismissListener mUserGuideDismissListener = this.userGuideDismissListener;
        if (mUserGuideDismissListener != null) {
            mUserGuideDismissListener.onDismiss(3);
        }

        return super.onScaleBegin(detector);
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // A zero anchor or zero scroll is handled first, which keeps the next formula from
        // dividing by zero.
        if (this.zoomAnchorFrame == 0.0F && this.getScrollX() != 0) {
            this.setScrollX(0);
            this.invalidate();
        } else if (this.zoomAnchorFrame != 0.0F && this.getScrollX() == 0) {
            this.setScrollX((int) (this.zoomAnchorFrame * this.getFrame2PxScale()));
            this.invalidate();
        } else {
            if (this.zoomAnchorFrame != 0.0F && this.getScrollX() != 0) {
                // Gets the scale back from the scroll: scrollX 960, pixelPerFrame 200 and anchor
                // 100 give 0.048.
                this.frameScale = (float) this.getScrollX() * 1.0F / (float) this.pixelPerFrame / this.zoomAnchorFrame;
            }

            if (this.frameScale > 1.0F) {
                this.frameScale = 1.0F;
            }

            if (this.zoomListener != null) {
                // Zoom direction is found by comparing with the scale at the last pinch end.
                if (this.lastFrameScale > this.frameScale) {
                    // 缩小
                    this.zoomListener.onZoomOut();
                } else if (this.lastFrameScale < this.frameScale) {
                    this.zoomListener.onZoomIn();
                }
            }

            this.lastFrameScale = this.frameScale;
            this.setScrollX((int) (this.zoomAnchorFrame * this.getFrame2PxScale()));
            this.invalidate();
        }
    }

    @Override
    public void onTouchUp(MotionEvent event) {

        // Ends the highlight and, after a trim, reports whether the cursor still lies in the
        // selected clip.
        if (selectedClipView != null) {
            selectedClipView.setHighlighted(false);
            if (selectedClipBelowCursorListener != null && (isClipTrimming || isClipDragging)) {
                selectedClipBelowCursorListener.onSelectedClipBelowCursor(adapter.getSelectedIndex(), isCursorInClip(selectedClipView));
            }
        }
        isScrolling = false;

        if (!isMainTrackDragging && timeLineFrameListener != null) {

            lastScrollNotifyTime = System.currentTimeMillis();

            // Exact start and end positions send frames 0 and sourceFrameCount, and other
            // positions send only after a move.
            if (getScrollX() == 0) {
                timeLineFrameListener.onFrameChanged(0.0F);
            } else if (getScrollX() + viewWidth / 2 == getMaxTrackLen()) {
                timeLineFrameListener.onFrameChanged(getSourceFrameCount());
            } else if (moved) {
                timeLineFrameListener.onFrameChanged(getCurrentPosition());
            }
        }

        // A tap with no move while a transition is selected clears that selection.
        if (!moved && adapter.getScrollOffset() > 0 && selectClipListener != null) {
            selectClipListener.onTransitionSelectChanged(false, 0, 0);
            clearSelection();
        }

        super.onTouchUp(event);

        // A trim ends with the trim report; otherwise a long-press drag ends with the drop report.
        // Both then reset the drag state and relayout.
        if (selectedClipView != null && (isClipTrimming || isClipDragging)) {
            finishTrim(selectedClipView);
            resetDragState();
            return;
        }

        if (isDragStarted) {
            dropDraggedClip();
            resetDragState();
        }
    }

    @Override
    public void onTouchCancel(MotionEvent event) {
        super.onTouchCancel(event);
        // A cancelled trim is reported as zero frames on its side and ends the highlight.
        if (isClipTrimming || isClipDragging) {
            if (clipTrimListener != null && selectedClipView != null) {
                clipTrimListener.onTrim(selectedClipView.getTrackLevel(), !isClipDragging ? 1 : 0, 0);
            }
            isClipDragging = false;
            isClipTrimming = false;
            if (selectedClipView != null) {
                selectedClipView.setHighlighted(false);
            }
        }
        resetDragState();
        isScrolling = false;
    }

    public final boolean isCursorInClip(ClipView clipView) {
        if (clipView == null) {
            return false;
        }
        // The cursor must lie strictly inside; touching an edge does not count.
        return clipView.getBounds().left < (getScrollX() + (viewWidth / 2)) &&
                clipView.getBounds().right > (getScrollX() + viewWidth / 2);
    }

    /**
     * 裁剪结束，把裁剪的帧数通知出去
     */
    public final void finishTrim(ClipView clipView) {
        if (clipTrimListener == null) {
            return;
        }
        Clip clip = clipView.getClip();
        // The clip's old edges are rebuilt from the model, since its bounds have already been
        // moved.
        int clipLeft = getClipLeft(clipView.getClip().getLevel(), clipView.getTrackLevel());
        int clipRight = (int) (clipLeft + clip.getTrimLength() * getFrame2PxScale());
        int trimFrames;
        if (isClipDragging && clipView.getBounds().left != clipLeft) {
            // Left trim in frames, truncated: moving from 520 to 569 gives 48 / 4.8 = 10 frames.
            float distance = clipView.getBounds().left - clipLeft - 1;
            trimFrames = (int) (distance / getFrame2PxScale());
        } else if (!isClipTrimming || clipView.getBounds().right == clipRight) {
            trimFrames = 0;
        } else {
            float distance = clipView.getBounds().right - clipRight + 1;
            trimFrames = (int) (distance / getFrame2PxScale());
        }
        if (userGuideDismissListener != null && (isClipDragging || isClipTrimming) && Math.abs(trimFrames) > 0) {
            userGuideDismissListener.onDismiss(1);
        }
        // The flags are cleared before the listener is called; side 0 is the left edge and 1 the
        // right.
        int side = !isClipDragging ? 1 : 0;
        isClipDragging = false;
        isClipTrimming = false;
        clipTrimListener.onTrim(clipView.getTrackLevel(), side, trimFrames);
        clipView.animateHide(this::invalidate);
    }

    /**
     * Recomputes a clip's left x from the model the same way layoutTrack does. It returns 0 when
     * the track is missing or clipIndex is out of range.
     */
    public final int getClipLeft(int level, int clipIndex) {
        int mainLeft = viewWidth / 2;
        Track track = adapter.getTrackAt(level);
        int clipLeft = 0;
        for (int n = 0; n <= clipIndex; n++) {
            if (track != null && clipIndex < track.getClip().size()) {
                Clip clip = track.get(n);
                if (track.getMainTrack()) {
                    clipLeft = mainLeft;
                } else {
                    clipLeft = (int) (viewWidth / 2 + clip.getPosition() * getFrame2PxScale());
                }
                int clipRight = (int) (clipLeft + clip.getTrimLength() * getFrame2PxScale());
                if (track.getMainTrack()) {
                    mainLeft += clipRight - clipLeft;
                }
            }
        }
        return clipLeft;
    }

    public final void dropDraggedClip() {
        if (this.dragClipView == null || this.clipDragListener == null) {
            return;
        }

        this.dragClipView.setKeyframeMode(false);
        Logger.i(TAG, "drag,拖拽放开 scrollX == " + getScrollX() + ", y == " + getScrollY());
        // Drop point: the clip centre in screen coordinates.
        final int mCenterX = dragClipView.getBounds().left + dragClipView.getBounds().width() / 2 - this.getScrollX();

        // 松开时把中心点的Y坐标也输出
        int y = this.dragClipView.getBounds().top + this.dragClipView.getBounds().height() / 2;
        int mCenterY = y - this.getScrollY();

        if (this.isMainTrackDragging) {
            // Main-track reorder reports the total finger travel in frames, scaled by frame rate
            // over mainTrackHeight: 400 px × 30 / 200 = 60.
            int dragDiff = this.totalDx * AppDelegate.getInstance().getFrameRate() / mainTrackHeight;

            ClipDragListener listener = this.clipDragListener;
            listener.onDragRelease(this.dragClipView,
                    this.dragClipView.getTrackLevel(),
                    this.dragClipView.getClip().getLevel(),
                    dragDiff,
                    mCenterX,
                    mCenterY);
            return;
        }

        // Frame offset between the dropped left edge and the clip's model position: a left edge 96
        // px right of its old spot at 4.8 px per frame is 20 frames.
        int clipLeft2 = (int) ((this.dragClipView.getBounds().left - ((this.viewWidth >> 1) + this.dragClipView.getClip().getPosition() * this.getFrame2PxScale())) / this.getFrame2PxScale());

        int cY = this.dragClipView.getBounds().centerY();
        int dragType = ClipEditHelper.getTrackTypeByClip(this.dragClipView.getClip());

        boolean overlap = false;
        int maxBottom = 0;

        // Drops onto the first row of the same track type whose vertical span contains the clip
        // centre.
        for (int trackCount = 0; trackCount < this.trackRows.size(); ++trackCount) {
            TrackIcon mVClipTrackIconView3 = this.trackRows.get(this.trackRows.keyAt(trackCount));

            // 类型是否一致
            if (mVClipTrackIconView3 != null && mVClipTrackIconView3.getTrackType() == dragType) {

                Rect bounds = mVClipTrackIconView3.getBounds();

                if (bounds != null) {
                    if (cY > bounds.top && cY < bounds.bottom) {
                        if (mVClipTrackIconView3.getTrack() != null) {
                            this.clipDragListener.onDragRelease(this.dragClipView,
                                    this.dragClipView.getTrackLevel(),
                                    mVClipTrackIconView3.getTrack().getLevel(),
                                    clipLeft2,
                                    mCenterX,
                                    mCenterY);
                            return;
                        }
                        overlap = true;
                    }
                    maxBottom = Math.max(bounds.bottom, maxBottom);
                }
            }
        }

        // 垂直高度超过了所有的轨道
        if (!overlap && cY > maxBottom) {
            this.notifyDragRelease(clipLeft2, mCenterX, mCenterY);
        }
    }

    public final void resetDragState() {
        // Notifies the end of a main-track reorder, clears the drag state, and relayouts so clips
        // go back to model positions.
        isDragStarted = false;
        if (isMainTrackDragging) {
            if (mainTrackDraggingListener != null) {
                mainTrackDraggingListener.onDragEnd();
                if (this.userGuideDismissListener != null) {
                    this.userGuideDismissListener.onDismiss(4);
                }
            }
        }
        isMainTrackDragging = false;
        dragClipView = null;
        refreshLayout();
        invalidate();
    }

    @Override
    public void onLongPress(float x, float y) {

        Log.d(TAG, "onLongClick: ");

        // No long press during a trim, on the ruler, or on the settings strip.
        if (isClipDragging || isClipTrimming) {
            return;
        }

        if (y <= this.rulerViewHeight) {
            return;
        }
        if (x <= this.trackSettingWidth) {
            return;
        }

        // In mode 2715 only a press inside the main row can start a drag.
        if (showFlag == 2715) {
            if (trackRows.get(50) != null
                    && !this.trackRows.get(50).getBounds().contains((int) x, (int) y)) {
                return;
            }
        }

        int trackCount = 0;
        TrackIcon targetTrack = null;
        while (trackCount < this.trackRows.size()) {
            TrackIcon mVClipTrackIconView4 = trackRows.valueAt(trackCount);

            // The first row whose span contains the press is used.
            if (mVClipTrackIconView4.getBounds().top <= getScrollY() + y && mVClipTrackIconView4.getBounds().bottom >= getScrollY() + y) {
                targetTrack = mVClipTrackIconView4;
                break;
            }
            trackCount++;
        }

        if (targetTrack == null) {
            return;
        }
        List<ClipView> clips = targetTrack.getClipViews();
        if (clips == null) {
            return;
        }
        for (ClipView view : clips) {

            if (view.getBounds().contains((int) (getScrollX() + x), (int) (getScrollY() + y))) {
                this.isDragStarted = true;
                this.dragClipView = view;
                this.dragClipView.setKeyframeMode(true);
                this.isClipTrimming = false;
                this.isClipDragging = false;
                // The first clip under the press becomes the dragged clip; on the main track
                // reorder mode starts, with a relayout into uniform blocks.
                view.resetProgress();
                // 如果是主轨道，直接进入拖拽变位
                if (targetTrack.getTrack().getMainTrack()) {
                    this.isMainTrackDragging = true;
                    if (this.mainTrackDraggingListener != null) {
                        this.mainTrackDraggingListener.onDragStart();
                    }
                    this.refreshLayout();
                    this.invalidate();
                }

                break;
            }
        }
    }

    /**
     * 主轨道拖拽时，以手指位置为中心把片段排成等宽的方块
     */
    public final void layoutClipsAroundAnchor() {
        // Requires dragClipView and row 50; the dragged clip's index is found by mid.
        List<ClipView> clips = trackRows.get(50).getClipViews();
        int index = 0;
        for (int i7 = 0; i7 < clips.size(); i7++) {
            ClipView clipView5 = clips.get(i7);
            if (clipView5 != null && clipView5.getClip() != null &&
                    clipView5.getClip().getMid() == this.dragClipView.getClip().getMid()) {
                index = i7;
                break;
            }
        }

        // The dragged block starts half a block left of the finger, later clips follow to the
        // right and earlier ones to the left, each mainTrackHeight wide. Finger 300 with scroll 0
        // and height 200 puts it at 200 to 400.
        int i2 = (int) (this.getScrollX() + lastX2 - mainTrackHeight / 2);
        int i3 = i2;
        for (int index2 = index; index2 < clips.size(); index2++) {
            ClipView clipView4 = clips.get(index2);
            Rect itemRect = clipView4.getBounds();
            itemRect.left = i3;
            itemRect.right = itemRect.left + mainTrackHeight;
            clipView4.setBounds(itemRect);
            i3 += mainTrackHeight;
        }

        if (index > 0) {
            int i5 = index - 1;
            while (i5 >= 0) {
                ClipView clipView5 = clips.get(i5);
                Rect itemRect = clipView5.getBounds();
                itemRect.right = i2;
                itemRect.left = itemRect.right - mainTrackHeight;
                clipView5.setBounds(itemRect);

                i2 -= mainTrackHeight;
                i5--;
            }
        }
    }

    public final void onLayoutChanged() {
    }

    public void setOnZoomListener(ZoomListener zoomListener) {
        this.zoomListener = zoomListener;
    }

    public void setCurrentFrame(float frame) {
        // Clamps to the total length, skips work when already there, then scrolls to frame ×
        // pixels per frame.
        float totalFrame = this.getSourceFrameCount();

        if (frame > totalFrame) frame = totalFrame;

        if (getCurrentPosition() == frame) return;

        this.setScrollX((int) (frame * this.getFrame2PxScale()));
    }

    public void setOnUserScrollTimeLineFrameChangeListener(OnUserScrollTimeLineFrameChangeListener listener) {
        this.timeLineFrameListener = listener;
    }

    public void setOnKeyFrameSelectedChangeListener(KeyFrameSelectedListener listener) {
        this.keyFrameSelectedListener = listener;
    }

    public void setOnTrackListener(OnTrackListener mOnTrackListener) {
        this.trackListener = mOnTrackListener;
    }

    public void setOnSelectClipListener(ClipSelectListener listener) {
        this.selectClipListener = listener;
    }

    public void setOnClipClickListener(ClipClickListener mClipClickListener) {
        this.clipClickListener = mClipClickListener;
    }

    public void setShowFlag(int showFlag) {

        // A mode change resets vertical scroll, relayouts and stops any fling, so rows are rebuilt
        // from the top.
        if (this.showFlag == showFlag) {
            return;
        }

        this.showFlag = showFlag;

        if (getScrollY() != 0) {
            scrollBy(0, -getScrollY());
        }

        this.refreshLayout();
        this.invalidate();
        this.stopFling();
        this.hasScrolledToSelected = false;
    }

    public void setOnMainTrackVerticalChangedListener(OnMainTrackVerticalChangedListener listener) {
        this.verticalChangedListener = listener;
        // The listener is told the current main track top at once.
        if (listener != null) {
            listener.onMainTrackVerticalChanged(this.mainTrackTop);
        }
    }

    public void setOnMainTrackDraggingListener(MainTrackDraggingListener listener) {
        this.mainTrackDraggingListener = listener;
    }

    public void setOnClipDragListener(ClipDragListener listener) {
        this.clipDragListener = listener;
    }

    public void setOnClipTrimListener(ClipTrimListener listener) {
        this.clipTrimListener = listener;
    }

    public void setOnSplitEnabledStateChangedListener(OnSplitEnabledStateChangedListener listener) {
        this.splitEnabledListener = listener;
    }

    public void setOnUserGuideDismissListener(UserGuideDismissListener mUserGuideDismissListener) {
        this.userGuideDismissListener = mUserGuideDismissListener;
    }

    public void setOnSelectedClipBelowCursorListener(OnSelectedClipBelowCursorListener listener) {
        this.selectedClipBelowCursorListener = listener;
    }

    public void updateSourceFrameCount() {
        // Updates the frame count with no relayout; the next layout or draw uses it.
        this.sourceFrameCount = this.adapter == null ? 0 : this.adapter.computeTotalLength();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Posted relayouts and double-tap timeouts are dropped, the animator is ended, and the
        // shared icon cache is cleared.
        if (handler2 != null) {
            handler2.removeCallbacksAndMessages(null);
        }
        cancelScrollAnimator();
        IconCache.clearCache();
    }
}
