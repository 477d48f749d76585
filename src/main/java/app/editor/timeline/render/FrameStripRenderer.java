/*
 * Draws a media clip on the timeline as a strip of square thumbnail cells, or in the alternate
 * style as a small round thumbnail above a thin colored bar. drawNormal clips to a rounded outline
 * and picks the GIF, still-image or video path. The GIF and video paths first fill frameTimes with
 * one timestamp per visible cell, then draw each cached frame, falling back to lastBitmap on a
 * miss. Finally they ask FrameRequestManager for the missed times collected in pendingTimes and
 * pendingKeys. Those lists and lastBitmap persist across calls, so the compute, draw, request
 * order matters.
 */
package app.editor.timeline.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.utils.ClipDataUtil;
import com.cydalin.screen.recorder.R;

import app.timeline.draw.ClipView;
import editor.storyboard.TimelineEditor;
import app.ui.BitmapUtil;
import app.ui.ResourceUtils;
import app.ui.ScreenUtil;
import app.kit.core.frame.ClipTimeConverter;
import app.kit.core.frame.FrameRequestManager;
import app.log.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class FrameStripRenderer extends ClipView {
    public final String tag = FrameStripRenderer.class.getSimpleName();

    public final int gapPx;     // 底部色条的高度
    public final int pipSizePx; // 画中画的尺寸

    /**
     * Timestamps for the cells from left to right, rebuilt by computeFrameTimes on each draw; GIF
     * entries stay in clip time, video entries are converted to source time.
     */
    public final LinkedList<Long> frameTimes = new LinkedList<>();
    /**
     * Cache-miss times keyed by the time cast to int, with null values; requestFrames only tests
     * whether it is empty. drawNormal clears it at the start of each draw.
     */
    public final HashMap<Integer, Object> pendingKeys = new HashMap<>();
    /**
     * Cache-miss times in cell order, sent to FrameRequestManager; each frame-list draw clears it
     * first.
     */
    public final ArrayList<Long> pendingTimes = new ArrayList<>();
    /**
     * Most recent cache hit, reused for any cell whose frame is not cached yet; it outlives a
     * single draw and a clip change.
     */
    public Bitmap lastBitmap = null;

    /**
     * Built lazily by loadFrameAt from the clip's path and recycled in setClip, so a decoder
     * serves only the clip it was opened for.
     */
    public pl.droidsonroids.gif.GifDrawable gifDecoder;

    /**
     * Set from getBounds() at the start of drawNormal; the grid-alignment math in the strip
     * helpers reads it, so they must run after that assignment.
     */
    public Rect visibleRect;

    public FrameStripRenderer(Context context) {
        super(context);
        // Bar height and round-thumbnail diameter are fixed in dp and converted to pixels once,
        // for this context's density.
        gapPx = ScreenUtil.dpToPx(context, 4);
        pipSizePx = ScreenUtil.dpToPx(context, 24);
    }

    @Override
    public ClipView setClip(Clip clip, int row) {
        // Release the old decoder before switching clips; otherwise loadFrameAt would keep seeking
        // in the previous clip's GIF.
        if (gifDecoder != null) {
            gifDecoder.recycle();
            gifDecoder = null;
        }
        super.setClip(clip, row);
        return this;
    }

    /**
     * Does nothing; every draw method positions its output from the bounds it is given.
     */
    @Override
    public void layout(int left, int top, int right, int bottom) {
    }

    @Override
    public int getLeftPadding() {
        // 画中画样式下左侧留出半个缩略图
        if (drawStyle == 2) {
            // With a 48 px pipSizePx the shift is 48 >> 1 = 24 px; drawAlternate starts its bottom
            // bar after this padding.
            return pipSizePx >> 1;
        } else {
            return 0;
        }
    }

    @Override
    public void drawNormal(Canvas canvas, Clip clip, Rect bounds, int row, float defeat, boolean selected, boolean detached, TextPaint paint) {
        // A zero scale would make 1 / defeat infinite in computeFrameTimes and requestFrames, so
        // nothing is drawn.
        if (defeat == 0) {
            return;
        }

        if (pendingKeys != null) {
            // Start a fresh miss set for this draw; loadFrame and loadFrameAt refill it.
            pendingKeys.clear();
        }

        // Cells are square and half of row wide, e.g. row 100 gives 50 × 50 px cells; defeat 0.5
        // becomes a scale of 1.0 that the helpers use in place of defeat.
        int widthPixOfSingleFrame = row / 2;
        int heightPixOfSingleFrame = widthPixOfSingleFrame;
        float newDefeat = defeat * 2;

        canvas.save();
        Path path = new Path();
        // All thumbnails are clipped to the rounded outline using the inherited cornerRadius; the
        // restore at the end removes that clip.
        path.addRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(path);

        visibleRect = getBounds();
        if (clip instanceof MediaClip) {
            MediaClip mediaClip = (MediaClip) clip;
            // The GIF test goes by path suffix and runs before getIsImage, so a GIF flagged as an
            // image still takes the GIF path. A clip that is not a MediaClip draws nothing.
            if (clip.getPath().endsWith("gif")) {
                drawGifFrames(canvas, bounds, widthPixOfSingleFrame, widthPixOfSingleFrame, heightPixOfSingleFrame,
                        newDefeat, paint);
            } else if (mediaClip.getIsImage()) {
                drawImageFrames(canvas, bounds, widthPixOfSingleFrame, widthPixOfSingleFrame, heightPixOfSingleFrame,
                        newDefeat, paint);
            } else {
                drawVideoFrames(canvas, bounds, widthPixOfSingleFrame, widthPixOfSingleFrame, heightPixOfSingleFrame,
                        newDefeat, paint);
            }
        }
        canvas.restore();
    }

    public final void drawImageFrames(Canvas canvas, Rect bounds,
                                      int widthPixOfSinglePic, int startFlag, int heightPixOfSinglePic, float defeat, TextPaint paint) {
        // Width the whole trimmed clip takes at this scale, e.g. trim length 4, 50 px cells and
        // scale 1.0 give 200 px.
        int clipWidth = (int) (1.0f * clip.getTrimLength() * widthPixOfSinglePic * defeat);
        // Leftover past whole cells when the clip is narrower than the visible rect, used to shift
        // the grid when highlighted, e.g. 320 − 200 = 120 and 120 % 50 = 20.
        int gap = (visibleRect.width() - clipWidth) % widthPixOfSinglePic;
        // Offset of bounds.left inside the cell grid anchored at visibleRect.left + inset, so
        // cells stay aligned while scrolling, e.g. 130 − 0 − 10 = 120, 120 % 50 = 20, and the
        // first cell starts at 110, partly cut off by the clip path.
        int drawLeftGap = (bounds.left - visibleRect.left - inset) % widthPixOfSinglePic;

        Rect src = new Rect();
        Rect dst = new Rect();
        dst.left = bounds.left - drawLeftGap;
        dst.right = dst.left + startFlag;
        dst.top = bounds.top;
        dst.bottom = dst.top + heightPixOfSinglePic;
        // When highlighted, a leftover of 20 moves dst.left by 20 − 50 = −30, while a leftover of
        // 0 or 1 is added as is.
        if (isHighlighted()) {
            if (gap > 1) {
                dst.left += gap - startFlag;
            } else {
                dst.left += gap;
            }
            dst.right = dst.left + startFlag;
        }

        // The still image is loaded at twice the cell size and reused for every cell; a failed
        // decode leaves the strip empty.
        Bitmap bitmap = loadClipBitmap(clip, widthPixOfSinglePic * 2, widthPixOfSinglePic * 2);
        if (bitmap == null) {
            return;
        }

        // Tiles the whole bitmap, scaled into each cell, until a cell starts at or past
        // bounds.right; the last cell may overhang and is cut off by the clip path.
        while (dst.left < bounds.right) {
            src.left = 0;
            src.right = bitmap.getWidth();
            src.top = 0;
            src.bottom = bitmap.getHeight();

            canvas.drawBitmap(bitmap, src, dst, paint);
            dst.left += startFlag;
            dst.right += startFlag;
        }
    }


    public final void drawVideoFrames(Canvas canvas, Rect bounds,
                                      int widthPixOfSingleFrame, int startFlag, int heightPixOfSingleFrame, float defeat, TextPaint paint) {
        // Order matters: this fills frameTimes, drawing records misses, then requestFrames asks
        // for them at twice the cell width with a cell duration of 1 / defeat cast to int, e.g.
        // defeat 0.25 gives 4 and defeat 2 gives 0.
        computeFrameTimes(clip, widthPixOfSingleFrame, defeat, bounds, false);
        drawFrameList(canvas, clip, widthPixOfSingleFrame, paint, bounds, startFlag, heightPixOfSingleFrame, defeat);
        requestFrames(clip, widthPixOfSingleFrame * 2, (int) (1.0f / defeat));
    }


    public final void drawGifFrames(Canvas canvas, Rect bounds,
                                    int widthPixOfSinglePic, int startFlag, int heightPixOfSinglePic, float defeat, TextPaint paint) {
        computeFrameTimes(clip, widthPixOfSinglePic, defeat, bounds, true);
        // Same sequence as the video path, but times stay in clip time and frames come from
        // loadFrameAt with direct GIF decoding off.
        drawGifFrameList(canvas, clip, widthPixOfSinglePic, paint, bounds, startFlag, heightPixOfSinglePic, defeat);
        requestFrames(clip, widthPixOfSinglePic * 2, (int) (1.0f / defeat));
    }


    /**
     * Reads the cache slot for the clip path at time 0; on a miss it decodes the file, scales it
     * to cover width × height and caches it. It returns null when decoding fails.
     */
    public final Bitmap loadClipBitmap(Clip clip, int width, int height) {
        Bitmap finalBitmap = null;

        Bitmap cachedBitmap = ClipDataUtil.getBitmapFromCache(clip.getPath() + "", 0, false);

        if (cachedBitmap != null) {
            finalBitmap = cachedBitmap;
        } else {
            Logger.debug(tag, "Couldn't find cached bitmap.");
            Bitmap bitmap = BitmapUtil.decodeFile(clip.getPath(), width, height);
            if (bitmap != null) {

                float scale = width * 1.f / bitmap.getWidth();
                float scaleH = height * 1.f / bitmap.getHeight();
                // The larger ratio makes the result cover the target box: a 400 × 200 decode for
                // 100 × 100 gives ratios 0.25 and 0.5, so it becomes 200 × 100.
                scale = Math.max(scale, scaleH);

                Bitmap bitmapToDraw = bitmap;
                if (scale != 1) {
                    bitmapToDraw = Bitmap.createScaledBitmap(bitmap, (int) (scale * bitmap.getWidth()), (int) (scale * bitmap.getHeight()), false);
                }
                finalBitmap = bitmapToDraw;

                // Stored at time 0 under the same key read above, so later calls skip decoding.
                ClipDataUtil.putBitmapFromCache(bitmapToDraw, clip.getPath() + "", 0);

            } else {
                Logger.error(tag, "Decode bitmap from path " + clip.getPath() + " failed!");
            }
        }
        return finalBitmap;
    }


    @Override
    public void drawAlternate(Canvas canvas, Clip clip, Rect bounds, int row, float defeat, boolean selected, boolean detached, TextPaint paint) {

        Bitmap bitmap;
        // Picks one thumbnail for the clip start: a GIF frame that may be decoded directly, the
        // still image at row × row, or the cached video frame at the source time of the start.
        if (clip instanceof MediaClip && clip.getPath().endsWith("gif")) {
            bitmap = loadFrameAt(clip, clip.getStart(), row, true);
        } else if (clip instanceof MediaClip && ((MediaClip) clip).getIsImage()) {
            bitmap = loadClipBitmap(clip, row, row);
        } else {
            long startTime = ClipTimeConverter.toSourceTime(clip, clip.getStart());
            // On a miss this records the time as pending and falls back to lastBitmap, which may
            // be null, and then only the bar is drawn.
            bitmap = loadFrame(startTime);
        }

        if (bitmap != null) {
            Path path = new Path();
            // The thumbnail is a pipSizePx circle at the top-left of bounds; drawBitmap stretches
            // the whole bitmap into the oval's square and the oval clip rounds it.
            RectF oval = new RectF(bounds.left, bounds.top, bounds.left + pipSizePx, bounds.top + pipSizePx);
            path.addOval(oval, Path.Direction.CW);

            canvas.save();
            canvas.clipPath(path);
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), oval, paint);
            canvas.restore();
        }

        paint.setColor(ResourceUtils.getColor(R.color.clip_bg_color_pip));
        // Bar gapPx tall along the bottom, starting after getLeftPadding so it clears half of the
        // round thumbnail in that style; a radius of gapPx / 2 makes both ends fully round.
        RectF rectF = new RectF(bounds.left + getLeftPadding(), bounds.bottom - gapPx, bounds.right, bounds.bottom);
        canvas.drawRoundRect(rectF, gapPx >> 1, gapPx >> 1, paint);
        paint.setColor(ResourceUtils.getColor(R.color.clip_bg_color_pip_accent));

        // A gapPx-wide circle in the accent color caps the bar's left end; the paint keeps this
        // color after the call.
        canvas.drawOval(rectF.left, rectF.top, rectF.left + gapPx, rectF.bottom, paint);
    }


    public final void computeFrameTimes(Clip clip, int pictureWidth, float scaleFactor,
                                        Rect bounds, boolean isGif) {
        // Cleared first, so a null clip leaves an empty list and the draw step then draws nothing.
        frameTimes.clear();

        if (clip == null) {
            return;
        }

        // Clip time covered by one cell, floored at 0.5: scale 0.25 gives 4, while scale 4 would
        // give 0.25 and is raised to 0.5.
        float cellWidthTimeUs = 1.0f / scaleFactor;
        if (cellWidthTimeUs < 0.5f) {
            cellWidthTimeUs = 0.5f;
        }

        // The integer division counts whole cells between the grid origin and bounds.left, e.g.
        // 120 px / 50 px = 2 cells of 4 time units, so the first time is start + 8.
        float startTime = clip.getStart() + (bounds.left - visibleRect.left - inset) / pictureWidth * 1.0f * cellWidthTimeUs;

        float trimLength = 1 * clip.getTrimLength();
        int clipWidth = (int) (trimLength * pictureWidth * scaleFactor);
        int width = visibleRect.width();
        // Two extra cells cover the partial cells at both ends, e.g. 230 / 50 + 2 = 6.6, cast to
        // 6.
        int numFrames = (int) (bounds.width() * 1.0f / pictureWidth + 2);

        Logger.debug(tag, "clipPx == " + clipWidth + ", width == " + width);

        // Matches the highlighted shift in drawFrameList: a widthGap of 120 with 50 px cells is 2
        // whole cells plus 1 for the 20 px remainder, so the start moves back 3 cells and one
        // extra cell is drawn.
        if (isHighlighted()) {
            int widthGap = width - clipWidth;
            int adjustedNumFrames = widthGap / pictureWidth + ((widthGap % pictureWidth > 1) ? 1 : 0);
            numFrames += ((widthGap % pictureWidth > 1) ? 1 : 0);
            startTime -= adjustedNumFrames * cellWidthTimeUs;
        }

        for (int i = 0; i < numFrames; i++) {
            // Times at or before zero collapse to a single 0 entry, added only while the list is
            // empty; a time past clip.getLength() ends the loop, so the list can be shorter than
            // numFrames.
            if (startTime <= 0) {
                if (frameTimes.isEmpty()) {
                    frameTimes.add(0L);
                }
            } else if (startTime <= clip.getLength()) {
                if (isGif) {
                    frameTimes.add((long) startTime);
                } else {
                    long frameTime = ClipTimeConverter.toSourceTime(clip, (long) startTime);
                    frameTimes.add(frameTime);
                }
            } else {
                break;
            }

            startTime += cellWidthTimeUs;
        }
    }


    public final void drawFrameList(Canvas canvas, Clip clip, int pictureWidthPx,
                                    Paint paint, Rect bounds, int width, int height, float scaleFactor) {
        // Uses the same grid alignment and highlighted shift as drawImageFrames, so the cells line
        // up with the times built by computeFrameTimes.
        int totalWidth = (int) (1.0f * clip.getTrimLength() * pictureWidthPx * scaleFactor);
        int widthGap = (visibleRect.width() - totalWidth) % pictureWidthPx;
        int diffLeftWidth = (bounds.left - visibleRect.left - inset) % pictureWidthPx;

        Rect src = new Rect();
        Rect dst = new Rect();
        dst.left = bounds.left - diffLeftWidth;
        dst.right = dst.left + width;
        dst.top = bounds.top;
        dst.bottom = dst.top + height;
        if (isHighlighted()) {
            if (widthGap > 1) {
                dst.left += widthGap - width;
            } else {
                dst.left += widthGap;
            }
            dst.right = dst.left + width;
        }

        // Misses for this pass are collected afresh; loadFrame appends each uncached time.
        pendingTimes.clear();
        for (int i = 0; i < frameTimes.size(); i++) {
            Long time = frameTimes.get(i);
            Bitmap bitmap = loadFrame(time);
            if (bitmap != null) {
                // Center crop: frames are requested at twice the cell width, so a 100 × 100 frame
                // with 50 px cells gives a source of 25 to 75 on each axis, drawn unscaled into
                // the cell.
                src.left = bitmap.getWidth() / 2 - width / 2;
                src.right = src.left + width;
                src.top = bitmap.getHeight() / 2 - height / 2;
                src.bottom = src.top + height;
                canvas.drawBitmap(bitmap, src, dst, paint);
            }
            // The cell advances even when there is no bitmap, so later frames keep their
            // positions.
            dst.left += width;
            dst.right += width;
        }
    }


    // 缓存未命中时记录待请求的时间点，并退回到上一次命中的帧
    public final Bitmap loadFrame(long time) {
        Bitmap bitmap = ClipDataUtil.getBitmapFromCache(clip.getPath(), time, false);
        if (bitmap == null) {
            if (clip.getPath() != null) {
                pendingTimes.add(time);
                pendingKeys.put((int) time, null);
            }

            if (lastBitmap != null) {
                bitmap = lastBitmap;
            }
        } else {
            // A hit becomes the fallback for later misses and removes this time from both pending
            // collections.
            lastBitmap = bitmap;
            pendingTimes.remove(Long.valueOf(time));
            pendingKeys.remove((int) time);
        }
        return bitmap;
    }


    public final void requestFrames(Clip clip, int width, float durationMs) {
        // Sends nothing when no miss has been recorded since drawNormal cleared pendingKeys.
        if (pendingKeys != null && !pendingKeys.isEmpty()) {
            long in = -1L;
            // Only a clip at position 0 on the main track's level gets a trim-start offset of
            // mStart × 1,000,000 × den / num, e.g. 30 at a 30/1 rate gives 1,000,000; every other
            // clip passes −1.
            if (clip.getPosition() == 0 && clip.getLevel() == TimelineEditor.getInstance().getMainTrack().getLevel()) {
                in = clip.getTrimRange().mStart * 1000000L * clip.getFrameRate().den / clip.getFrameRate().num;
            }
            // durationMs is cast to a whole number before it is multiplied by 1,000,000.
            FrameRequestManager.getInstance().requestFrames(clip.getMid(), width, clip.getPath(), pendingTimes, (long) durationMs * 1000L * 1000L, in);
        }
    }


    public final void drawGifFrameList(Canvas canvas, Clip clip, int pictureWidthPx,
                                       TextPaint paint, Rect bounds, int width, int height, float scaleFactor) {
        // Mirrors drawFrameList, except frames come from loadFrameAt with decoding off, so a GIF
        // miss shows lastBitmap or nothing until the requested frame is cached.
        int totalWidth = (int) (1.0f * clip.getTrimLength() * pictureWidthPx * scaleFactor);
        int widthGap = (visibleRect.width() - totalWidth) % pictureWidthPx;
        int diffLeftWidth = (bounds.left - visibleRect.left - inset) % pictureWidthPx;

        Rect src = new Rect();
        Rect dst = new Rect();
        dst.left = bounds.left - diffLeftWidth;
        dst.right = dst.left + width;
        dst.top = bounds.top;
        dst.bottom = dst.top + height;
        if (isHighlighted()) {
            if (widthGap > 1) {
                dst.left += widthGap - width;
            } else {
                dst.left += widthGap;
            }
            dst.right = dst.left + width;
        }

        pendingTimes.clear();
        for (Long time : frameTimes) {
            Bitmap bitmap = loadFrameAt(clip, time, width, false);
            if (bitmap != null) {
                src.left = bitmap.getWidth() / 2 - width / 2;
                src.right = src.left + width;
                src.top = bitmap.getHeight() / 2 - height / 2;
                src.bottom = src.top + height;
                canvas.drawBitmap(bitmap, src, dst, paint);
            }
            dst.left += width;
            dst.right += width;
        }
    }


    // decodeGif 为 true 时，缓存和上一帧都没有可用图片则直接从 GIF 中解码该帧
    public final Bitmap loadFrameAt(Clip clip, long time, int size, boolean decodeGif) {
        Bitmap bitmap = ClipDataUtil.getBitmapFromCache(clip.getPath(), time, false);
        if (bitmap == null) {
            if (clip.getPath() != null) {
                pendingTimes.add(time);
                pendingKeys.put((int) time, null);
            }

            if (lastBitmap != null) {
                bitmap = lastBitmap;
            }

            if (bitmap == null && decodeGif) {
                // The decoder is built once per clip; a failed open prints the stack trace and
                // leaves it null, so the next call tries again.
                if (gifDecoder == null) {
                    try {
                        pl.droidsonroids.gif.GifDrawableBuilder builder = new pl.droidsonroids.gif.GifDrawableBuilder();
                        builder.from(clip.getPath());
                        gifDecoder = builder.build();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (gifDecoder != null) {
                    // The seek position is the time cast to int; the frame is then scaled to cover
                    // size × size, e.g. 200 × 100 with size 48 gives max(0.24, 0.48) = 0.48 and a
                    // 96 × 48 result.
                    Bitmap frame = gifDecoder.seekToPositionAndGet((int) time);
                    if (frame != null) {
                        float sizeF = size * 1.0f;
                        float scale = Math.max(sizeF / frame.getWidth(), sizeF / frame.getHeight());
                        if (scale != 1) {
                            frame = Bitmap.createScaledBitmap(frame, (int) (frame.getWidth() * scale), (int) (frame.getHeight() * scale), false);
                        }
                        // Cached under its time so later draws hit the cache; it is returned
                        // without becoming lastBitmap.
                        ClipDataUtil.putBitmapFromCache(frame, clip.getPath(), time);
                        return frame;
                    }
                }
            }
        } else {
            lastBitmap = bitmap;
            pendingTimes.remove(Long.valueOf(time));
            pendingKeys.remove((int) time);
        }
        return bitmap;
    }

}
