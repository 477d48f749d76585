/*
 * Draws a clip on the timeline as a row of square thumbnails inside a rounded clip region, with a
 * speed badge at the bottom-left and a duration badge at the top-right, plus a music icon when the
 * media clip's filter is non-null. Each drawNormal pass depends on call order. computeFrameTimes
 * fills frameTimes with source timestamps for the visible slots. drawFilmstrip then walks those
 * times, and loadFrameBitmap records cache misses in pendingTimes and pendingRequests.
 * requestThumbnails asks FrameRequestManager for those misses. clipBounds2 and the three
 * collections are shared state that each pass resets.
 */
package app.editor.timeline.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import app.timeline.draw.ClipView;
import app.core.AppDelegate;
import app.ui.ScreenUtil;
import editor.storyboard.TimelineEditor;
import com.milelia.app.main.module.editor.PlayerController;
import app.kit.core.frame.ClipTimeConverter;
import app.kit.core.frame.FrameRequestManager;
import app.log.Logger;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Rational;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.utils.ClipDataUtil;
import com.cydalin.screen.recorder.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 素材窗口渲染器
 */
public class ClipFilmstripRenderer extends ClipView {
    public final String TAG = ClipFilmstripRenderer.class.getSimpleName();

    /**
     * Badge metrics are converted from dp to pixels: padding on each side of the text, text size,
     * radius of the badge's rounded corner, and badge height.
     */
    public final float labelPadding = ScreenUtil.dpToPx(context, 5);
    public final float labelTextSize = ScreenUtil.dpToPx(context, 9);
    public final float arcRadius = ScreenUtil.dpToPx(context, 6);
    public final float labelOffset = ScreenUtil.dpToPx(context, 12);
    /**
     * Translucent black fill behind both badge texts; the text itself is drawn in white.
     */
    public final int labelBackgroundColor = Color.parseColor("#4C000000");

    public ClipFilmstripRenderer(Context context) {
        super(context);
    }

    @Override
    public ClipView setClip(Clip clip, int level) {
        super.setClip(clip, level);
        return this;
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // 不允许改变大小
    }

    @Override
    public void drawAlternate(Canvas canvas, Clip clip, Rect contentRect, int pxPerFrame, float timelineScale, boolean trackSelected, boolean audioWaveformFinished, TextPaint paint) {
        // 不需要浮动状态样式
    }

    @Override
    public void drawNormal(Canvas canvas, Clip clip, Rect contentRect, int pxPerFrame, float timelineScale, boolean selected, boolean audioWaveformFinished, TextPaint paint) {
        // A zero scale would make 1 / timelineScale infinite, so nothing is drawn at all in that
        // case.
        if (timelineScale != 0.0f) {
            // Refreshed before computeFrameTimes and drawFilmstrip, which both measure offsets
            // from its left edge and compare against its width.
            clipBounds2 = getBounds();
            // Timeline frames per thumbnail; requestThumbnails gets it floored at 1, like the
            // clamp in computeFrameTimes. For example, scale 0.25 gives 4, and scale 2 gives 0.5,
            // which becomes 1.
            float ratio = 1.0f / timelineScale;

            computeFrameTimes(clip, pxPerFrame, timelineScale, contentRect);

            // The save is paired with the restore after requestThumbnails, so the rounded clip
            // path affects only this clip's drawing.
            canvas.save();
            Path path = new Path();
            path.addRoundRect(contentRect.left, contentRect.top, contentRect.right, contentRect.bottom, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(path);

            // 绘制时间戳相关的缩率图
            drawFilmstrip(canvas, clip, pxPerFrame, paint, contentRect, pxPerFrame, pxPerFrame, timelineScale);

            // The clip must be a MediaClip here, or the cast throws ClassCastException.
            MediaClip mediaClip = (MediaClip) clip;
            if (mediaClip.getFilter() != null) {
                drawMusicIcon(canvas, contentRect, paint);
                Logger.d(TAG, "drawClipContent");
            }

            // In keyframe mode both badges are left out.
            if (!isKeyframeMode()) {

                if (selected) {
                    // A copy is shrunk so the badges move inward while selected; contentRect
                    // itself stays unchanged.
                    Rect newRect = new Rect(contentRect);
                    newRect.left += getSignHeight();
                    newRect.top += getSignWidth();
                    newRect.right -= getSignHeight();
                    newRect.bottom -= getSignWidth();

                    drawSpeedLabel(canvas, newRect, paint);
                    drawDurationLabel(canvas, newRect, paint);
                } else {
                    drawSpeedLabel(canvas, contentRect, paint);
                    drawDurationLabel(canvas, contentRect, paint);
                }
            }
            // 发送缩略图请求
            requestThumbnails(clip, pxPerFrame, Math.max(1f, ratio));
            canvas.restore();

        }
    }

    /**
     * Source timestamps, one per thumbnail slot from left to right, rebuilt by every
     * computeFrameTimes call.
     */
    public final LinkedList<Long> frameTimes = new LinkedList<>();

    /**
     * Keyed by timestamp narrowed to int, with values always null; requestThumbnails only checks
     * whether it is empty.
     */
    public final HashMap<Integer, Object> pendingRequests = new HashMap<>();

    /**
     * Timestamps missing from the bitmap cache in this pass, handed to
     * FrameRequestManager.requestFrames.
     */
    public final ArrayList<Long> pendingTimes = new ArrayList<>();

    /**
     * Bounds captured at the start of each drawNormal; stays null until the first draw with a
     * nonzero scale.
     */
    public Rect clipBounds2;

    public final void computeFrameTimes(Clip clip, int pxPerFrame, float timelineScale, Rect contentRect) {
        frameTimes.clear();
        if (clip == null) {
            return;
        }
        // Timeline frames covered by one thumbnail, never below 1. For example, scale 0.5 gives 2
        // frames, and scale 4 gives 0.25, which is raised to 1.
        float timePerFrame = 1f / timelineScale;
        if (timePerFrame < 1) {
            timePerFrame = 1;
        }

        // The start time is the clip start plus the visible area's offset from the clip's left
        // edge (minus inset), measured in thumbnail widths and scaled by timePerFrame. For
        // example, 240 px at 60 px per thumbnail gives start + 4 × timePerFrame.
        float currentTime = clip.getStart() + (contentRect.left - clipBounds2.left - inset) / pxPerFrame * 1f * timePerFrame;

        // Pixel width the trimmed length would take at this scale; when highlighted, the actual
        // bounds can be wider than this.
        int clipPx = (int) (clip.getTrimLength() * 1.0f * pxPerFrame * timelineScale);
        int width = clipBounds2.width();
        // The visible thumbnails plus two spares, so partly shown slots at both ends are filled.
        // For example, 300 px at 60 px gives 5 + 2 = 7.
        int frameCount = (int) (contentRect.width() * 1.0f / pxPerFrame + 2f);

        Logger.d(TAG, "clipPx == " + clipPx + ", width == " + width);
        // When highlighted, the extra width is turned into whole thumbnails and the start moves
        // back by that many. For example, width 400, clipPx 330 and 60 px per thumbnail give 70 /
        // 60 = 1 with remainder 10 > 1, so p = 2 and one more slot is added.
        if (isHighlighted()) {
            int p = (width - clipPx) / pxPerFrame;
            int remainder = (width - clipPx) % pxPerFrame;
            if (remainder > 1) {
                p += 1;
                frameCount += 1;
            }
            currentTime -= p * timePerFrame;
        }
        // Non-positive times collapse into a single 0 entry, and only while the list is still
        // empty. The loop stops at the first time past clip.getLength(). Every other time is
        // mapped to source time by ClipTimeConverter.
        for (int i = 0; i < frameCount; i++) {
            if (currentTime <= 0) {
                if (frameTimes.isEmpty()) {
                    frameTimes.add(0L);
                }
            } else if (currentTime > clip.getLength()) {
                break;
            } else {
                long timeInClip = ClipTimeConverter.toSourceTime(clip, (long) currentTime);
                frameTimes.add(timeInClip);
            }
            currentTime += timePerFrame;
        }
    }

    public final void drawFilmstrip(Canvas canvas, Clip clip, int pxPerFrame, Paint paint, Rect contentRect, int frameWidth, int frameHeight, float timelineScale) {
        int originClipPx = (int) (clip.getTrimLength() * 1.0f * pxPerFrame * timelineScale);
        int clipPx = clipBounds2.width();
        // The leftover part of a thumbnail when the bounds are wider than the trimmed length. This
        // matches the remainder that computeFrameTimes uses to add a slot.
        int offset = (clipPx - originClipPx) % pxPerFrame;

        int left = contentRect.left - clipBounds2.left;
        // Part of the first thumbnail scrolled past the left edge, so tiles stay on the clip's
        // thumbnail grid. For example, an offset of 100 with inset 10 at 60 px gives 30, so the
        // first tile starts 30 px left of contentRect.
        int remainX = (left - inset) % pxPerFrame;

        Rect srcRect = new Rect();
        Rect dstRect = new Rect();

        dstRect.left = contentRect.left - remainX;
        dstRect.right = dstRect.left + frameWidth;

        dstRect.top = contentRect.top;
        dstRect.bottom = dstRect.top + frameHeight;

        // With an offset above 1 the tiles shift left by (frameWidth − offset). For example, 10 at
        // 60 px gives −50, which matches the extra earlier slot from computeFrameTimes.
        if (isHighlighted()) {
            if (offset > 1) {
                dstRect.left += (offset - frameWidth);
            } else {
                dstRect.left += offset;
            }
            dstRect.right = dstRect.left + frameWidth;
        }

        // Cleared before the loop, so the pending sets hold only the misses of this pass.
        pendingTimes.clear();
        pendingRequests.clear();
        for (Long time : frameTimes) {
            Bitmap frame = loadFrameBitmap(time, frameWidth, frameHeight);
            if (frame != null) {

                // The bitmap is center-cropped to a square. For example, 160×90 takes columns 35
                // to 125, and a portrait frame takes a centered width×width band.
                if (frame.getWidth() > frame.getHeight()) {
                    srcRect.top = 0;
                    srcRect.bottom = frame.getHeight();
                    srcRect.left = (frame.getWidth() - srcRect.height()) / 2;
                    srcRect.right = srcRect.left + srcRect.height();
                } else {
                    srcRect.left = 0;
                    srcRect.right = frame.getWidth();
                    srcRect.top = (frame.getHeight() - srcRect.width()) / 2;
                    srcRect.bottom = srcRect.top + srcRect.width();
                }

                canvas.drawBitmap(frame, srcRect, dstRect, paint);
            }
            // The tile advances even when no bitmap is drawn, so every later slot stays matched
            // with its timestamp.
            dstRect.left += frameWidth;
            dstRect.right += frameWidth;
        }
    }

    public final Bitmap loadFrameBitmap(long timeStamp, int frameWidth, int frameHeight) {
        // Looks up the cache by clip path and timestamp. A miss is queued only when the path is
        // non-null. Meanwhile, any bitmap that FrameRequestManager.getCachedBitmap() returns is
        // drawn in its place.
        Bitmap bitmap = ClipDataUtil.getBitmapFromCache(clip.getPath(), timeStamp, false);
        if (bitmap == null) {
            if (clip.getPath() != null) {
                pendingTimes.add(timeStamp);
                pendingRequests.put((int) timeStamp, null);
            }
            if (FrameRequestManager.getInstance().getCachedBitmap() != null) {
                bitmap = FrameRequestManager.getInstance().getCachedBitmap();
            }
        } else {
            FrameRequestManager.getInstance().markUsed(bitmap);
            // The long argument boxes to Long, so this removes by value, not by index.
            pendingTimes.remove(timeStamp);
            pendingRequests.remove((int) timeStamp);
        }
        return bitmap;
    }

    public final void requestThumbnails(Clip clip, int pxPerFrame, float timelineScale) {
        // Requests go out only when the current pass had misses and PlayerController reports
        // completed.
        if (pendingRequests != null && !pendingRequests.isEmpty() && PlayerController.getInstance().isCompleted()) {
            // Only a clip at position 0 on the main track's level gets a cache time: its trim
            // start converted to microseconds through the frame rate. For example, start 30 at
            // 30/1 fps gives 30 × 1000000 × 1 / 30 = 1,000,000. Any other clip gets −1.
            long cacheTime = clip.getPosition() == 0 && clip.getLevel() == TimelineEditor.getInstance().getMainTrack().getLevel() ?
                    clip.getTrimRange().mStart * 1000000L * clip.getFrameRate().den / clip.getFrameRate().num : -1L;
            // The scale argument here is the frames-per-thumbnail ratio from drawNormal,
            // multiplied by 1,000,000. For example, a ratio of 4 gives 4,000,000.
            FrameRequestManager.getInstance().requestFrames(clip.getMid(), pxPerFrame, clip.getPath(), pendingTimes, (long) (timelineScale * 1000L * 1000L), cacheTime);
        }
    }

    /**
     * 绘制音频素材图标
     *
     * @param canvas     此视图的画布。
     * @param rect       剪辑的边界。
     * @param paint      用于绘制的画笔。
     */
    public final void drawMusicIcon(Canvas canvas, Rect rect, Paint paint) {
        // The drawable is rasterized into a new ARGB bitmap of its intrinsic size on every call.
        Drawable musicDrawable = ContextCompat.getDrawable(context, R.drawable.ic_clip_music);
        Bitmap bitmap = Bitmap.createBitmap(musicDrawable.getIntrinsicWidth(), musicDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas musicCanvas = new Canvas(bitmap);
        musicDrawable.setBounds(0, 0, musicCanvas.getWidth(), musicCanvas.getHeight());
        musicDrawable.draw(musicCanvas);

        // Drawn at native size, 8 px in from the rect's top-left corner.
        RectF rectF = new RectF(rect.left + 8, rect.top + 8, rect.left + bitmap.getWidth() + 8, rect.top + bitmap.getHeight() + 8);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rectF, paint);
    }

    /**
     * 绘制剪辑持续时间标签。
     *
     * @param canvas     此视图的画布。
     * @param rect       剪辑的边界。
     * @param paint      用于绘制的画笔。
     */
    public final void drawDurationLabel(Canvas canvas, Rect rect, TextPaint paint) {
        // Seconds are trim length divided by the app frame rate. Float.toString feeds BigDecimal
        // so that flooring to one decimal works on the printed value. For example, 95 frames at 30
        // fps gives 3.1666667, shown as 3.1s.
        BigDecimal durationDecimal = new BigDecimal(Float.toString(getClip().getTrimLength() * 1f / AppDelegate.getInstance().getFrameRate()));
        float duration = durationDecimal.setScale(1, RoundingMode.FLOOR).floatValue();
        String label = duration + "s";
        paint.setColor(labelBackgroundColor);
        paint.setTextSize(labelTextSize);
        float w = paint.measureText(label);
        float h = labelOffset;

        // The badge extends left from the rect's right edge by the text width plus padding on both
        // sides, and is labelOffset tall.
        float labelRight = rect.right - labelPadding * 2 - w;
        float labelBottom = rect.top + h;

        Path path = new Path();
        // The top edge sits at canvas y 0. The arc goes from angle 180 to 90 and rounds the
        // bottom-left corner with arcRadius.
        path.moveTo(rect.right, 0);
        path.lineTo(labelRight, 0);
        path.lineTo(labelRight, labelBottom - arcRadius);
        path.arcTo(labelRight, labelBottom - arcRadius * 2, labelRight + arcRadius * 2, labelBottom, 180, -90, false);
        path.lineTo(rect.right, labelBottom);
        path.close();

        canvas.drawPath(path, paint);

        paint.setColor(Color.WHITE);
        // The layout width equals the badge width and the text is centered, so it sits in the
        // middle of the badge.
        StaticLayout layout = new StaticLayout(label, paint, (int) (w + labelPadding * 2), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
        canvas.save();
        canvas.translate(labelRight, rect.top);
        layout.draw(canvas);
        canvas.restore();
    }

    /**
     * 绘制剪辑速度标签。
     *
     * @param canvas     此视图的画布。
     * @param rect       剪辑的边界。
     * @param paint      用于绘制的画笔。
     */
    public final void drawSpeedLabel(Canvas canvas, Rect rect, TextPaint paint) {
        Rational speedRational = ((MediaClip) getClip()).getSpeed();

        String speedStr;
        if (speedRational != null) {
            // The speed is num / den rounded half-even to one decimal. For example, 3/2 shows x1.5
            // and 2/3 shows x0.7. A null speed shows x1.0.
            float speedFloat = speedRational.num * 1.0f / speedRational.den;
            BigDecimal speed = new BigDecimal(speedFloat);
            speed = speed.setScale(1, BigDecimal.ROUND_HALF_EVEN);
            speedStr = "x" + speed.floatValue();
        } else {
            speedStr = "x1.0";
        }
        paint.setColor(labelBackgroundColor);
        paint.setTextSize(labelTextSize);
        float w = paint.measureText(speedStr);
        float h = labelOffset;

        // The badge runs from canvas x 0 to the text width plus padding past rect.left, and sits
        // labelOffset above the rect's bottom.
        float labelRight = rect.left + labelPadding * 2 + w;
        float labelBottom = rect.bottom - h;

        Path path = new Path();
        path.moveTo(0, labelBottom);

        path.lineTo(labelRight - arcRadius, labelBottom);

        // The arc goes from angle 270 to 0 and rounds the badge's top-right corner.
        path.arcTo(labelRight - arcRadius * 2, labelBottom, labelRight, labelBottom + arcRadius * 2, 270, 90, false);
        path.lineTo(labelRight, rect.bottom);

        path.lineTo(0, rect.bottom);

        path.close();
        canvas.drawPath(path, paint);

        paint.setColor(Color.WHITE);
        StaticLayout layout = new StaticLayout(speedStr, paint, (int) (w + labelPadding * 2), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
        canvas.save();
        canvas.translate(rect.left, rect.bottom - h);
        layout.draw(canvas);
        canvas.restore();
    }
}
