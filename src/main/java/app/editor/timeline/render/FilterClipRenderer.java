/*
 * Draws filter clips in the normal layout only: a rounded background colored by focus, a cover
 * thumbnail, and the clip's description to its right. The thumbnail is looked up in
 * VideoClipFrameCache by cover URI and loaded and stored there on a miss. A bundled resource
 * bitmap replaces it when there is no URI or loading returns nothing. Text uses its own
 * textPaint2, whose color comes from the textColor field that drawNormal resets on every call, and
 * drawAlternate draws nothing.
 */
package app.editor.timeline.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.core.AppDelegate;
import app.timeline.draw.ClipView;
import app.ui.BitmapUtil;
import app.ui.ResourceUtils;
import app.ui.ScreenUtil;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.utils.VideoClipFrameCache;
import com.cydalin.screen.recorder.R;

public class FilterClipRenderer extends ClipView {
    /**
     * Margins and thumbnail size are added directly to pixel coordinates. The thumbnail is
     * requested from both loaders at 127 by 72 and drawn at that size.
     */
    private static final int TEXT_LEFT_MARGIN = 32;
    private static final int TEXT_RIGHT_MARGIN = 32;
    private static final int ICON_WIDTH = 127;
    private static final int ICON_HEIGHT = 72;

    public final int cornerRadius5;
    public final float textSize;
    public int textColor;
    public final TextPaint textPaint2 = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.MIDDLE;

    public FilterClipRenderer(Context context) {
        super(context);
        cornerRadius5 = ScreenUtil.dpToPx(context, 2.0f);
        textSize = ScreenUtil.dpToPx(context, 12.0f);
        textColor = ResourceUtils.getColor(R.color.public_color_white);
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
    }

    @Override
    public void drawNormal(Canvas canvas, Clip clip, Rect bounds, int pxPer1sAtZoom1, float zoom, boolean current, boolean focus, TextPaint textPaint) {
        // The default description is written into the clip itself, so later reads of getDes see it
        // too.
        if (TextUtils.isEmpty(clip.getDes())) {
            clip.setDes("Filter Element");
        }
        // An unfocused clip gets a gray background and gray text; a focused clip gets a cyan
        // background and white text.
        if (!focus) {
            textPaint.setColor(ContextCompat.getColor(AppDelegate.getInstance().getContext(), R.color.public_color_text_gray_disable));
            textColor = ResourceUtils.getColor(R.color.public_color_text_gray_disable);
        } else {
            textPaint.setColor(AppDelegate.getInstance().getContext().getResources().getColor(R.color.clip_bg_color_cyan));
            textColor = ResourceUtils.getColor(R.color.public_color_white);
        }
        textPaint.setAntiAlias(true);
        canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, cornerRadius5, cornerRadius5, textPaint);
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(clip.getCoverImageUri())) {
            bitmap = VideoClipFrameCache.getInstance().getBitmapMemoryCache(clip.getCoverImageUri());
            if (bitmap == null) {
                bitmap = BitmapUtil.loadUriBitmap(clip.getCoverImageUri(), ICON_WIDTH, ICON_HEIGHT);
                VideoClipFrameCache.getInstance().putBitmapMemoryCache(bitmap, clip.getCoverImageUri());
            }
        }
        if (bitmap == null) {
            bitmap = BitmapUtil.loadResourceBitmap(ResourceUtils.getResources(), R.drawable.ic_launcher_background, ICON_WIDTH, ICON_HEIGHT);
        }
        // The whole bitmap is scaled into the destination rectangle, whatever its loaded size.
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF();
        // The thumbnail is placed from getBounds(), not from the bounds argument. It sits one left
        // margin in and is centered vertically; a 100 px height gives a top offset of (100 - 72) /
        // 2 = 14.
        rectF.left = getBounds().left + TEXT_LEFT_MARGIN;
        rectF.right = rectF.left + ICON_WIDTH;
        rectF.top = getBounds().top + (getBounds().height() - ICON_HEIGHT) / 2;
        rectF.bottom = rectF.top + ICON_HEIGHT;
        canvas.drawBitmap(bitmap, src, rectF, textPaint);

        // The text gets what remains after the margins, the thumbnail and 20 px more; a 400 px
        // clip leaves 400 - 32 - 127 - 32 - 20 = 189 px.
        int maxWidth = (int) (bounds.width() - TEXT_LEFT_MARGIN - ICON_WIDTH - TEXT_RIGHT_MARGIN - 20);

        textPaint2.setTextSize(textSize);
        textPaint2.setColor(textColor);
        textPaint2.density  = ResourceUtils.getResources().getDisplayMetrics().density;
        textPaint2.setStyle(Paint.Style.FILL);
        String str = clip.getDes();
        if (!TextUtils.isEmpty(str)) {
            CharSequence ellipsizeText = TextUtils.ellipsize(str, textPaint2, maxWidth, this.ellipsize);
            // The baseline sits half the text size below the middle of the height minus the
            // descent, measured from the top of getBounds().
            float f1 = (getBounds().height() - textPaint2.descent()) / 2 + textSize / 2;
            canvas.drawText(ellipsizeText.toString(), bounds.left + TEXT_LEFT_MARGIN + ICON_WIDTH + TEXT_RIGHT_MARGIN, getBounds().top + f1, textPaint2);
        }
    }

    @Override
    public void drawAlternate(Canvas canvas, Clip clip, Rect bounds, int pxPer1sAtZoom1, float zoom, boolean current, boolean focus, TextPaint textPaint) {
    }
}
