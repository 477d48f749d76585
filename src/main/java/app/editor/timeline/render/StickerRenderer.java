/*
 * Draws a sticker or text clip on the timeline as a rounded block in the sticker color. It then
 * moves the canvas to the block's top-left corner and draws one of three things: a fixed sticker
 * label with an icon in the alternate style, the clip's own text for a TextClip, or the sticker's
 * cover image as an icon. The cover comes from a shared memory cache, is decoded and cached on a
 * miss, and falls back to a bundled icon. Each text is drawn on one line, shortened in the middle
 * and centered vertically.
 */
package app.editor.timeline.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.utils.VideoClipFrameCache;
import com.cydalin.screen.recorder.R;

import app.timeline.draw.ClipView;
import app.ui.BitmapUtil;
import app.ui.ResourceUtils;
import app.ui.ScreenUtil;

public class StickerRenderer extends ClipView {
    public final float paddingPx; // 内部元素的边距
    public final float iconSizePx; // icon 的尺寸
    public final float textSizePx; // 字体尺寸
    public final float radiusPx;  // 背景的圆角

    /**
     * Middle truncation keeps both the start and the end of a long label visible.
     */
    public final TextUtils.TruncateAt ellipsize;

    /**
     * Shared by both text methods to measure the shortened text without allocating.
     */
    public final Rect textBounds = new Rect();

    public StickerRenderer(Context context) {
        super(context);
        paddingPx = ScreenUtil.dpToPx(context, 8);
        iconSizePx = ScreenUtil.dpToPx(context, 14);
        textSizePx = ScreenUtil.dpToPx(context, 11);
        radiusPx = ScreenUtil.dpToPx(context, 8);

        ellipsize = TextUtils.TruncateAt.MIDDLE;
    }


    @Override
    public void drawNormal(Canvas canvas, Clip clip, Rect bounds, int row, float defeat, boolean selected, boolean detached, TextPaint paint) {
        drawSticker(canvas, clip, bounds, paint, false);
    }


    @Override
    public void drawAlternate(Canvas canvas, Clip clip, Rect bounds, int row, float defeat, boolean selected, boolean detached, TextPaint paint) {
        drawSticker(canvas, clip, bounds, paint, true);
    }


    public final void drawIcon(Canvas canvas, Rect bounds) {
        Drawable drawable = getIconDrawable(false);
        // Coordinates are local because drawSticker has moved the canvas; the icon sits paddingPx
        // from the left and is centered vertically, e.g. a 40 px height and a 28 px icon give top
        // 6 and bottom 34.
        drawable.setBounds(
                (int) paddingPx,
                (int) (bounds.height() - iconSizePx) / 2,
                (int) (paddingPx + iconSizePx),
                (int) ((bounds.height() + iconSizePx) / 2));

        drawable.draw(canvas);
    }


    public final Drawable getIconDrawable(boolean isAlternate) {
        if (isAlternate) {
            return ResourceUtils.getDrawable(R.drawable.icon16_cilip_sticker);
        } else {
            Bitmap bitmap = null;

            // The cover is looked up by its URI in the memory cache and decoded only on a miss; an
            // empty URI or a failed decode falls through to the bundled icon.
            if (!TextUtils.isEmpty(clip.getCoverImageUri())) {
                bitmap = VideoClipFrameCache.getInstance().getBitmapMemoryCache(clip.getCoverImageUri());

                if (bitmap == null) {
                    // 贴纸封面默认为127*72
                    bitmap = BitmapUtil.decodeFile(clip.getCoverImageUri(), 127, 72);
                    VideoClipFrameCache.getInstance().putBitmapMemoryCache(bitmap, clip.getCoverImageUri());
                }
            }

            if (bitmap == null) {
                // 贴纸封面默认为127*72
                bitmap = BitmapUtil.decodeResource(ResourceUtils.getResources(), R.drawable.icon16_cilip_sticker, 127, 72);
            }
            return new BitmapDrawable(bitmap);
        }
    }


    public final void drawSticker(Canvas canvas, Clip clip, Rect bounds, TextPaint paint, boolean isAlternate) {
        if (bounds == null) {
            return;
        }

        // The paint is shared: the background color set here is later replaced by the text color.
        paint.setColor(ResourceUtils.getColor(R.color.clip_bg_color_sticker));
        canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, radiusPx, radiusPx, paint);

        canvas.save();
        // From here on the helpers draw from (0, 0) at the block's top-left.
        canvas.translate(bounds.left, bounds.top);

        if (isAlternate) {
            drawStickerLabel(canvas, bounds, paint);
        } else if (clip instanceof TextClip) {
            TextClip textClip = (TextClip) clip;

            drawTextLabel(canvas, textClip.getText(), bounds, paint);
        } else {
            drawIcon(canvas, bounds);
        }

        canvas.restore();
    }


    public final void drawStickerLabel(Canvas canvas, Rect bounds, TextPaint paint) {
        Drawable drawable = getIconDrawable(true);
        drawable.setBounds(
                (int) paddingPx,
                (int) (bounds.height() - iconSizePx) / 2,
                (int) (paddingPx + iconSizePx),
                (int) ((bounds.height() + iconSizePx) / 2));
        drawable.draw(canvas);

        int textColor = ResourceUtils.getColor(R.color.clip_text_color_light);
        float textSize = textSizePx;
        String text = ResourceUtils.getString(R.string.clip_text_sticker);

        paint.setColor(textColor);
        paint.setTextSize(textSize);

        // Room left after the left padding, the icon and the gap after it, e.g. a 200 px width, 16
        // px padding and a 28 px icon leave 200 − 16 − 16 − 28 = 140 px.
        String finalText = TextUtils.ellipsize(
                text,
                paint,
                bounds.width() - paddingPx - paddingPx - iconSizePx,
                ellipsize).toString();

        paint.getTextBounds(finalText, 0, finalText.length(), textBounds);

        canvas.save();
        // Vertical centering: move to the middle plus half the text height, then draw with the
        // baseline raised by textBounds.bottom so the glyph box ends there; e.g. height 40 and
        // bounds −9 to 2 put the glyphs from 14.5 to 25.5, centered on 20.
        canvas.translate(paddingPx + paddingPx + iconSizePx, (bounds.height() + textBounds.height()) * .5f);
        canvas.drawText(finalText, 0, -textBounds.bottom, paint);
        canvas.restore();
    }


    public final void drawTextLabel(Canvas canvas, String text, Rect bounds, TextPaint paint) {
        int textColor = ResourceUtils.getColor(R.color.clip_text_color_light);
        float textSize = textSizePx;

        paint.setColor(textColor);
        paint.setTextSize(textSize);

        // There is no icon here, so only one padding comes off the width and the text starts at
        // paddingPx.
        String finalText = TextUtils.ellipsize(
                text,
                paint,
                bounds.width() - paddingPx,
                ellipsize).toString();

        paint.getTextBounds(finalText, 0, finalText.length(), textBounds);

        canvas.save();
        canvas.translate(paddingPx, (bounds.height() + textBounds.height()) * .5f);
        canvas.drawText(finalText, 0, -textBounds.bottom, paint);
        canvas.restore();
    }


    @Override
    public void layout(int left, int top, int right, int bottom) {
    }
}
