/*
 * Shows a strip of square video thumbnails with two draggable trim handles and a playhead line,
 * and converts pixel positions to and from milliseconds of a video whose length is given by
 * setDuration. onMeasure sizes the strip, derives the frame count and resets the handles.
 * loadFrames then fills the shared frames list on a background HandlerThread, and onDraw paints a
 * snapshot of it under masks, the playhead and the handles. Touch events move a handle or the
 * playhead and report times through the two listener interfaces. trimMode 1 masks the range
 * between the handles and keeps the outer parts; other modes keep the range between the handles
 * and mask the rest.
 */
package com.cydalin.screen.recorder.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.cydalin.screen.recorder.R;

import app.util.VideoSize;

import java.util.ArrayList;
import java.util.List;

public class VideoTrimView extends View {
    /**
     * Filled by the extraction thread and read by onDraw on the UI thread, so every access
     * synchronizes on the list itself.
     */
    public final List<Bitmap> frames = new ArrayList<>();             // 视频首帧
    public Paint framePaint;                                                   // 首帧画笔
    /**
     * Mode 1 masks the selection between the handles; most checks compare against 1 and treat any
     * other value as the keep-the-middle mode, but drawFrames tests for 0.
     */
    public int trimMode = 0;
    public OnTrimChangeListener trimListener;                                  // 裁剪监听器
    public OnPlayPositionChangedListener playPositionListener;                 // 播放位置改变监听器
    /**
     * A new thread is created for each extractFrames call and told to quit once its single task
     * has run.
     */
    public HandlerThread frameThread;                                          // 视频首帧读取线程
    public Handler frameHandler;                                               // 视频首帧Handler
    public Paint handlePaint;
    public Paint maskPaint;
    public Paint playheadPaint;
    public Rect srcRect = new Rect();
    public RectF dstRect = new RectF();
    public Drawable leftArrow;
    public Drawable rightArrow;
    public int viewWidth;                                                      // view的宽度
    public int viewHeight;                                                     // view的高度
    public float frameWidth;                                                   // 每帧的宽度
    public float frameHeight;                                                  // 每帧的高度
    public int frameCount;                                                     // 帧的数量
    public float leftPos;                                                      // 裁剪左边x坐标
    public float rightPos;                                                     // 裁剪右边x坐标
    public long duration = 0; //ms
    /**
     * Pixel x of the playhead, converted to milliseconds with xToTime when it is reported.
     */
    public float playPos = 0;
    public float lineWidth = 4;
    public float playheadWidth = 4;
    public float handleWidth;
    public int maskColor = Color.parseColor("#99ffffff");
    /**
     * Pixel width of one second of video on the track. For example, a duration of 10000 ms, a
     * viewWidth of 1000 and a handleWidth of 50 give 1000/10000*900 = 90 px.
     */
    public float minDistance = 0.f;
    public float[] leftCorners;
    public float[] rightCorners;
    public Path clipPath = new Path();
    public float cornerRadius = 16.f;
    /**
     * Holds the x of the previous touch event, not of the first press, so each move computes an
     * incremental dx.
     */
    public float touchDownX = 0.f;

    public int handleColor = Color.parseColor("#FF5081");
    /**
     * The values only need to be distinct, because touchState is compared against them in switch
     * statements.
     */
    private static final int TOUCH_NO = 0;
    private static final int TOUCH_LEFT_HANDLE = 3;
    private static final int TOUCH_RIGHT_HANDLE = 5;
    private static final int TOUCH_PLAYHEAD = 17;

    public int touchState = TOUCH_NO;

    public VideoTrimView(Context context) {
        this(context, null);
    }

    public VideoTrimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTrimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Turns on onDraw, which ViewGroup-style defaults could otherwise skip for a view that has
        // no background.
        setWillNotDraw(false);

        // 首帧画笔
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setColor(handleColor);
        handlePaint.setStyle(Paint.Style.FILL);
        // The stroke width is used when drawLine paints the border lines around the handles.
        handlePaint.setStrokeWidth(lineWidth);

        playheadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        playheadPaint.setColor(handleColor);
        playheadPaint.setStyle(Paint.Style.FILL);
        playheadPaint.setStrokeWidth(playheadWidth);

        // 裁剪遮罩画笔
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(maskColor);

        leftArrow = ContextCompat.getDrawable(context, R.drawable.clip_left_arrow);
        rightArrow = ContextCompat.getDrawable(context, R.drawable.clip_right_arrow);
        // 20 dp converted to pixels, so the handle width matches on every screen density.
        handleWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());

        // addRoundRect reads x and y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners. leftCorners rounds the two left corners and rightCorners rounds the
        // two right corners.
        float[] left = {cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius};
        leftCorners = left;
        float[] right = {0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0};
        rightCorners = right;
    }

    /**
     * 从本地视频获取每帧视频首帧
     */
    public void loadFrames(String videoPath, boolean isImage) {
        // Posting queues extraction behind work already pending on the view's UI queue, such as a
        // layout pass, because extraction reads frameCount, frameWidth and frameHeight, which
        // onMeasure sets.
        post(() -> {
            extractFrames(videoPath, isImage);
        });
    }

    public final void extractFrames(String videoPath, boolean isImage) {
        // quitSafely lets a task the old thread already started run to its end, so that task can
        // still add frames after the clear below.
        if (null != frameThread) {
            frameThread.quitSafely();// 退出线程
        }
        synchronized (frames) {
            frames.clear();
        }
        // Redraws at once so the strip is blank while the new frames load.
        postInvalidate();
        // 启动提取首帧线程
        frameThread = new HandlerThread("GetFrameThread");
        frameThread.start();
        frameHandler = new Handler(frameThread.getLooper());
        frameHandler.post(() -> {
            if (isImage) {
                Bitmap bitmap = BitmapFactory.decodeFile(videoPath, new BitmapFactory.Options());
                if (bitmap == null) {
                    return;
                }
                // The image is scaled once to a single frame's size, and the same Bitmap object is
                // added frameCount times to repeat it along the strip.
                bitmap = Bitmap.createScaledBitmap(bitmap, (int)frameWidth, (int)frameHeight, true);
                for (int i = 0; i < frameCount; i++) {
                    synchronized (frames) { frames.add(bitmap); }
                }
                postInvalidate();
            } else {
                // 初始化媒体检索器
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // 设置媒体资源
                    retriever.setDataSource(videoPath);
                } catch (Exception e) {
                    VideoSize.releaseRetriever(retriever);
                    return;
                }
                // 视频时长（ms）
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (TextUtils.isEmpty(duration)) {
                    VideoSize.releaseRetriever(retriever);
                    return;
                }

                // 计算一帧时间长度
                int frameDuration = (Integer.parseInt(duration) - 1) / frameCount;
                // 按间隔逐帧抽取
                for (int i = 0; i < frameCount; i++) {
                    // 取帧
                    Bitmap frame = retriever.getFrameAtTime((long) i * frameDuration * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    // Stops at the first frame that cannot be read, so the strip may hold fewer
                    // than frameCount frames.
                    if (frame == null) {
                        break;
                    }
                    synchronized (frames) { frames.add(frame); }
                    // Each frame is drawn as soon as it arrives, so the strip fills in step by
                    // step.
                    postInvalidate();// 提示view更新
                }
                VideoSize.releaseRetriever(retriever);   // 释放媒体检索器
            }
        });
        // Called right after the post, this ends the looper only once the queued extraction task
        // has finished, so the thread stops by itself.
        frameThread.quitSafely();
    }

    public long getDuration() {
        return duration;
    }

    public int getTrimMode() {
        return trimMode;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 绘制首帧
        if (null != frames) {
            drawFrames(canvas);
        }

        // 先保存画布，绘制遮罩，再恢复画布
        canvas.save();
        {
            // In mode 1 the selection itself is masked. Otherwise the left mask is drawn only once
            // the left handle has moved more than one handle width away from its resting x of
            // handleWidth, and the right mask follows the same rule.
            if (trimMode == 1) {
                // 裁剪内部
                if (leftPos < rightPos) {
                    canvas.drawRect(leftPos, 0, rightPos, viewHeight, maskPaint);
                }
            } else {
                // 裁剪两边
                // 绘制裁剪区域左边遮罩层
                if (leftPos > 2 * handleWidth) {
                    canvas.drawRect(handleWidth, 0, leftPos, viewHeight, maskPaint);
                }
                // 绘制裁剪区域右边遮罩层
                if (rightPos + 2 * handleWidth < viewWidth) {
                    canvas.drawRect(rightPos, 0, viewWidth - handleWidth, viewHeight, maskPaint);
                }
            }
        }
        canvas.restore();     // 恢复画布
        // 先保存画布，画播放线，再恢复画布
        canvas.save();
        {
            // 画播放线
            canvas.drawLine(playPos, 0, playPos, frameHeight, playheadPaint);
        }
        canvas.restore();     // 恢复画布

        // 绘制裁剪指示器
        drawHandles(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewWidth = getMeasuredWidth();
        this.viewHeight = getMeasuredHeight();
        // 结合view大小，计算首帧帧数和每帧宽度
        frameCount = (int) (Math.ceil((viewWidth * 1.0) / viewHeight));
        frameWidth = viewHeight;
        frameHeight = frameWidth;
        dstRect = new RectF(0, 0, frameWidth, frameHeight);
        // Without a duration the one-second gap cannot be computed, so the previous minDistance is
        // kept.
        if (this.duration > 0) {
            if (trimMode == 1) {
                minDistance = 1000.f / duration * viewWidth;
            } else {
                minDistance = 1000.f / duration * (viewWidth - handleWidth*2);
            }
        }

        // Every measure pass resets the handles and the playhead. In mode 1 the handles start one
        // second in from each edge; otherwise the selection covers the whole track.
        if (trimMode == 1) {
            leftPos = minDistance;
            rightPos = viewWidth - leftPos;
        } else {
            leftPos = handleWidth;
            rightPos = viewWidth - leftPos;
        }
        playPos = leftPos;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();
        switch(action) {
            // Hit tests run in order: left handle, right handle, then play area. A press anywhere
            // else is still consumed, but returns without a redraw.
            case MotionEvent.ACTION_DOWN: {
                touchDownX = x;
                if (isOverLeftHandle(x, y)) {
                    touchState = TOUCH_LEFT_HANDLE;
                    if (null != trimListener) {
                        trimListener.onTrimStart(this);
                    }
                } else if (isOverRightHandle(x, y)) {
                    touchState = TOUCH_RIGHT_HANDLE;
                    if (null != trimListener) {
                        trimListener.onTrimStart(this);
                    }
                } else if (isInPlayArea(x, y)) {
                    touchState = TOUCH_PLAYHEAD;
                    playPos = x;
                } else {
                    touchState = TOUCH_NO;
                    // Returning true keeps receiving the gesture, and the MOVE handler ignores it
                    // because touchState is TOUCH_NO.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = x - touchDownX;
                touchDownX = x;
                switch (touchState) {
                    case TOUCH_NO:
                    default: {
                        return true;
                    }
                    case TOUCH_LEFT_HANDLE: {
                        if (trimMode == 1) {
                            // In mode 1 the left handle stays at least minDistance from the view's
                            // left edge and may reach rightPos. Otherwise it stays between
                            // handleWidth and one second short of rightPos. With minDistance 90
                            // and rightPos 950, a drag to 900 is clamped to 860.
                            leftPos = Math.min(Math.max(minDistance, leftPos + dx), rightPos);
                        } else {
                            leftPos = Math.min(
                                    Math.max(handleWidth, leftPos + dx),
                                    rightPos - minDistance);
                        }
                        // The playhead jumps to the handle being dragged, so the listener's caller
                        // can preview that edge.
                        playPos = leftPos;
                        if (null != trimListener) {
                            trimListener.onTrimChanged(this, trimMode, xToTime(leftPos), xToTime(rightPos));
                        }
                        break;
                    }
                    case TOUCH_RIGHT_HANDLE: {
                        if (trimMode == 1) {
                            // This mirrors the left handle: in mode 1 it stays minDistance inside
                            // the right edge, and otherwise it stays at least one second past
                            // leftPos.
                            rightPos = Math.max(Math.min(viewWidth - minDistance, rightPos + dx), leftPos);
                        } else {
                            rightPos = Math.max(
                                    Math.min(viewWidth - handleWidth, rightPos + dx),
                                    leftPos + minDistance);
                        }
                        playPos = rightPos;
                        if (null != trimListener) {
                            trimListener.onTrimChanged(this, trimMode, xToTime(leftPos), xToTime(rightPos));
                        }
                        break;
                    }
                    case TOUCH_PLAYHEAD: {
                        if (trimMode == 1) {
                            // In mode 1 the playhead may not enter the masked selection. When it
                            // would cross a boundary it snaps to that boundary, and it only
                            // follows the finger while the finger is outside the selection. With
                            // leftPos 300, playPos 290 and x 320 (dx 30), it snaps to 300 and
                            // stays there.
                            float newPos = Math.max(0, Math.min(x, viewWidth));
                            // 越过裁剪边界时吸附到边界
                            if (playPos <= leftPos && playPos + dx >= leftPos) {
                                playPos = leftPos;
                            }
                            if (playPos >= rightPos && playPos + dx <= rightPos) {
                                playPos = rightPos;
                            }
                            // 在两边遮障区域
                            if (newPos <= leftPos || newPos >= rightPos) {
                                playPos = newPos;
                            }
                        } else {
                            // In the other mode the playhead is clamped to the selected range.
                            playPos = Math.max(leftPos, Math.min(x, rightPos));
                        }
                        if (null != playPositionListener) {
                            playPositionListener.onPlayPositionChanged(xToTime(playPos));
                        }
                        break;
                    }
                }
                break;
            }
            // Releasing after a handle drag ends the trim; releasing after a playhead drag reports
            // the final position once more. Any other action only triggers the redraw below.
            case MotionEvent.ACTION_UP: {
                switch (touchState) {
                    case TOUCH_LEFT_HANDLE:
                    case TOUCH_RIGHT_HANDLE: {
                        if (null != trimListener) {
                            trimListener.onTrimEnd(this);
                        }
                        break;
                    }
                    case TOUCH_PLAYHEAD: {
                        if (null != playPositionListener) {
                            playPositionListener.onPlayPositionChanged(xToTime(playPos));
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
        }
        invalidate();
        return true;
    }

    public void setCurrentTimeMills(long currentTimeMills) {
        // The position is not clamped to the handles. The redraw is posted to the main looper so
        // this method can be called from a player thread.
        this.playPos = (float)timeToX(currentTimeMills);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(this::postInvalidateOnAnimation);
    }

    public void setDuration(long duration) {
        // Only minDistance is recomputed; handle positions keep their current pixel values. When
        // this runs before measurement, viewWidth is 0, and onMeasure recomputes minDistance
        // later.
        this.duration = duration;
        if (trimMode == 1) {
            minDistance = 1000.f / this.duration * viewWidth;
        } else {
            minDistance = 1000.f / this.duration * (viewWidth - handleWidth*2);
        }
    }

    public void setOnPlayPositionChangedListener(OnPlayPositionChangedListener listener) {
        this.playPositionListener = listener;
    }

    public void setOnTrimChangeListener(OnTrimChangeListener listener) {
        this.trimListener = listener;
    }

    /**
     * The new layout depends on the old mode. Leaving mode 1 resets to the full track, and any
     * other change puts the handles at one third and two thirds of the width, using integer
     * division, with the playhead at 0.
     */
    public void setTrimMode(int mode) {
        if (this.trimMode != mode) {
            if (mode == 1) {
                minDistance = 1000.f / this.duration * viewWidth;
            } else {
                minDistance = 1000.f / this.duration * (viewWidth - handleWidth*2);
            }
            if (this.trimMode == 1) {
                leftPos = handleWidth;
                rightPos = viewWidth - leftPos;
                playPos = leftPos;
            } else {
                leftPos = viewWidth / 3;
                rightPos = viewWidth * 2 / 3;
                playPos = 0;
            }
            // The mode is updated before the listener call so that xToTime uses the new mapping
            // for the reported times.
            trimMode = mode;
            if (null != trimListener) {
                trimListener.onTrimChanged(this, trimMode, xToTime(leftPos), xToTime(rightPos));
            }
        }
        invalidate();
    }

    /**
     * In mode 1 the play area is the unmasked outer parts of the strip. Otherwise it is the
     * selection, shrunk by one handle width at each side.
     */
    public final boolean isInPlayArea(float x, float y) {
        boolean ret = false;
        if (trimMode == 1) {
            if ((x >= 0 && x < leftPos) || (x > rightPos && x <= viewWidth)) {
                if (y >= 0 && y <= viewHeight) {
                    ret = true;
                }
            }
        } else {
            if (x > leftPos + handleWidth &&
                    x < rightPos - handleWidth) {
                if (y >= 0 && y <= viewHeight) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * 画视频首帧
     *
     * @param canvas 画布
     */
    public final void drawFrames(Canvas canvas) {
        // 没有帧
        List<Bitmap> snapshot;
        // The list is copied under the lock so drawing never holds it while the extraction thread
        // adds frames.
        synchronized (frames) {
            snapshot = new ArrayList<>(frames);
        }
        int frameSize = snapshot.size();
        if (frameSize == 0) {
            return;
        }

        float clipStart = 0;
        // In this mode the strip starts after the left handle area and is clipped before the right
        // one, which leaves room for handles drawn outside the selection.
        if (trimMode == 0) {
            clipStart = handleWidth;
        }

        canvas.save();
        if (trimMode == 0) {
            // clip the area
            canvas.clipRect(clipStart, 0, viewWidth-clipStart, viewHeight);
        }
        // 画帧
        for (int i = 0; i < frameSize; i++) {
            Bitmap bmp = snapshot.get(i);
            // 获取资源图片的长宽
            int bw = bmp.getWidth(), bh = bmp.getHeight();

            // Center-crops each frame to a square. For example, a 1920x1080 frame uses source
            // columns 420 to 1500.
            if (bw > bh) {
                srcRect.set((bw-bh)/2, 0, (bw+bh)/2, bh);
            } else {
                srcRect.set(0, (bh-bw)/2, bw, (bh+bw)/2);
            }
            // 计算画图位置
            dstRect.left = i * frameWidth + clipStart;
            dstRect.right = dstRect.left + frameWidth;
            // 画首帧
            canvas.drawBitmap(bmp, srcRect, dstRect, framePaint);
        }
        canvas.restore();
    }

    /**
     * Mode 1 maps the full width to 0..duration; otherwise the track runs from handleWidth to
     * viewWidth - handleWidth. With a width of 1000, a handle of 50 and a duration of 9000, x 500
     * gives 9000*450/900 = 4500 ms. The result is not clamped.
     */
    public final long xToTime(double pos) {
        long ret = 0;
        if (trimMode == 1) {
            ret = Math.round(duration * (pos / viewWidth));
        } else {
            ret = Math.round(duration * ((pos - handleWidth) / (viewWidth - handleWidth*2)));
        }
        return ret;
    }

    /**
     * This is the inverse of xToTime: 4500 ms with the same numbers gives 4500/9000*900 + 50 =
     * 500.
     */
    public final float timeToX(long time) {
        float ret = 0;
        if (trimMode == 1) {
            ret = ((float)time / duration) * viewWidth;
        } else {
            ret = ((float)time / duration) * (viewWidth - handleWidth*2) + handleWidth;
        }
        return ret;
    }

    /**
     * In mode 1 each handle sits just inside the selection, rounded on the side facing the masked
     * middle, and lines outline the kept outer parts to the view edges. Otherwise each handle sits
     * just outside the selection, and the top and bottom lines frame the kept middle.
     */
    public final void drawHandles(Canvas canvas) {
        canvas.save();
        if (trimMode == 1) {
            // left
            clipPath.reset();
            clipPath.addRoundRect(leftPos, 0, leftPos + handleWidth, viewHeight, rightCorners, Path.Direction.CW);
            canvas.drawPath(clipPath, handlePaint);
            // The arrow is centered in the handle using its intrinsic size.
            leftArrow.setBounds(
                    (int)(leftPos + (handleWidth - leftArrow.getIntrinsicWidth())/2),
                    (viewHeight - leftArrow.getIntrinsicHeight())/2,
                    (int)(leftPos + (handleWidth + leftArrow.getIntrinsicWidth())/2),
                    (viewHeight + leftArrow.getIntrinsicHeight())/2);
            leftArrow.draw(canvas);

            canvas.drawLine(leftPos, 0, 0, 0, handlePaint);
            canvas.drawLine(0, 0, 0, viewHeight, handlePaint);
            canvas.drawLine(0, viewHeight, leftPos, viewHeight, handlePaint);

            // right
            clipPath.reset();
            clipPath.addRoundRect(rightPos - handleWidth, 0, rightPos, viewHeight, leftCorners, Path.Direction.CW);
            canvas.drawPath(clipPath, handlePaint);
            rightArrow.setBounds(
                    (int)(rightPos - (handleWidth + rightArrow.getIntrinsicWidth())/2),
                    (viewHeight - rightArrow.getIntrinsicHeight())/2,
                    (int)(rightPos - (handleWidth - rightArrow.getIntrinsicWidth())/2),
                    (viewHeight + rightArrow.getIntrinsicHeight())/2);
            rightArrow.draw(canvas);

            canvas.drawLine(rightPos, 0, viewWidth, 0, handlePaint);
            canvas.drawLine(viewWidth, 0, viewWidth, viewHeight, handlePaint);
            canvas.drawLine(viewWidth, viewHeight, rightPos, viewHeight, handlePaint);
        } else {
            // left
            clipPath.reset();
            clipPath.addRoundRect(leftPos-handleWidth, 0, leftPos, viewHeight, leftCorners, Path.Direction.CW);
            canvas.drawPath(clipPath, handlePaint);
            rightArrow.setBounds(
                    (int)(leftPos - (handleWidth + rightArrow.getIntrinsicWidth())/2),
                    (viewHeight - rightArrow.getIntrinsicHeight())/2,
                    (int)(leftPos - (handleWidth - rightArrow.getIntrinsicWidth())/2),
                    (viewHeight + rightArrow.getIntrinsicHeight())/2);
            rightArrow.draw(canvas);

            // right
            clipPath.reset();
            clipPath.addRoundRect(rightPos, 0, rightPos + handleWidth, viewHeight, rightCorners, Path.Direction.CW);
            canvas.drawPath(clipPath, handlePaint);
            leftArrow.setBounds(
                    (int)(rightPos + (handleWidth - leftArrow.getIntrinsicWidth())/2),
                    (viewHeight - leftArrow.getIntrinsicHeight())/2,
                    (int)(rightPos + (handleWidth + leftArrow.getIntrinsicWidth())/2),
                    (viewHeight + leftArrow.getIntrinsicHeight())/2);
            leftArrow.draw(canvas);

            // top and bottom
            canvas.drawLine(leftPos, 0, rightPos, 0, handlePaint);
            canvas.drawLine(leftPos, viewHeight, rightPos, viewHeight, handlePaint);
        }
        canvas.restore();
    }

    /**
     * The hit area matches the handle rectangle drawn for the same mode in drawHandles, over the
     * full view height.
     */
    public final boolean isOverLeftHandle(float x, float y) {
        boolean ret = false;
        if (trimMode == 1) {
            if (x >= leftPos && x <= leftPos + handleWidth) {
                if (y >= 0 && y <= viewHeight) {
                    ret = true;
                }
            }
        } else {
            if (x >= leftPos - handleWidth && x <= leftPos) {
                if (y >= 0 && y <= viewHeight) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public final boolean isOverRightHandle(float x, float y) {
        boolean ret = false;
        if (trimMode == 1) {
            if (x >= rightPos - handleWidth && x <= rightPos) {
                if (y >= 0 && y <= viewHeight) {
                    ret = true;
                }
            }
        } else {
            if (x >= rightPos && x <= rightPos + handleWidth) {
                if (y >= 0 && y <= viewHeight) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * 视频裁剪变化事件
     */
    public interface OnTrimChangeListener {

        /**
         * Called on the press that grabs a handle. onTrimChanged follows on each drag step and on
         * mode changes, and onTrimEnd is called on release.
         */
        void onTrimStart(VideoTrimView trimView);
        /**
         * 裁剪位置变化
         * @param trimView view
         * @param leftPos 左边位置，时间戳 ms
         * @param rightPos 右边位置，时间戳 ms
         */
        void onTrimChanged(VideoTrimView trimView, int mode, long leftPos, long rightPos);

        void onTrimEnd(VideoTrimView trimView);
    }

    /**
     * Reports milliseconds from xToTime while the playhead is dragged and on release;
     * setCurrentTimeMills does not call it.
     */
    public interface OnPlayPositionChangedListener {
        void onPlayPositionChanged(long currentTimeMills);
    }
}
