/*
 * Draws a text or text-template clip on the timeline. drawNormal or drawAlternate sets the
 * background color on the shared paint, then drawTextClip fills a rounded block with it and draws
 * a text icon and one line of text, relative to the block's top-left corner. getClipText picks
 * that line: a fixed label in the alternate style, the clip's own text, or the first combined text
 * of a template.
 */
package app.editor.timeline.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextTemplateClip;
import com.cydalin.mid.utils.CollectionUtils;
import com.cydalin.screen.recorder.R;

import app.timeline.draw.ClipView;
import app.ui.ResourceUtils;
import app.ui.ScreenUtil;

import java.util.ArrayList;

public class TextRenderer extends ClipView {
    public final float paddingPx; // 内部元素的边距
    public final float iconSizePx; // icon 的尺寸
    public final float textSizePx; // 字体尺寸
    public final float radiusPx;  // 背景的圆角

    public final TextUtils.TruncateAt ellipsize;

    public final Rect textBounds = new Rect();

    public TextRenderer(Context context) {
        super(context);
        paddingPx = ScreenUtil.dpToPx(context, 8);
        iconSizePx = ScreenUtil.dpToPx(context, 14);
        textSizePx = ScreenUtil.dpToPx(context, 11);
        radiusPx = ScreenUtil.dpToPx(context, 8);

        ellipsize = TextUtils.TruncateAt.MIDDLE;
    }


    @Override
    public void drawNormal(Canvas canvas, Clip clip, Rect bounds, int row, float defeat, boolean selected, boolean detached, TextPaint paint) {
        // The color must be set before drawTextClip, whose rounded block uses the paint's current
        // color; a template gets its own color only in the normal style.
        paint.setColor(ResourceUtils.getColor(clip instanceof TextTemplateClip ? R.color.clip_bg_color_text_template : R.color.clip_bg_color_text));
        drawTextClip(canvas, clip, bounds, paint, false);
    }


    @Override
    public void drawAlternate(Canvas canvas, Clip clip, Rect bounds, int row, float defeat, boolean selected, boolean detached, TextPaint paint) {
        paint.setColor(ResourceUtils.getColor(R.color.clip_bg_color_text));
        drawTextClip(canvas, clip, bounds, paint, true);
    }


    public final void drawTextClip(Canvas canvas, Clip clip, Rect bounds, TextPaint paint, boolean isAlternate) {
        if (bounds == null) {
            return;
        }

        // Filled with the color set by the caller; the text color set below then replaces it.
        canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, radiusPx, radiusPx, paint);

        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        boolean isTemplate = clip instanceof TextTemplateClip;

        Drawable drawable = ResourceUtils.getDrawable(R.drawable.icon16_clip_text);
        drawable.setBounds(
                (int) paddingPx,
                (int) (bounds.height() - iconSizePx) / 2,
                (int) (paddingPx + iconSizePx),
                (int) ((bounds.height() + iconSizePx) / 2));
        drawable.draw(canvas);

        String text = getClipText(clip, isAlternate);
        paint.setColor(ResourceUtils.getColor(R.color.clip_text_color_light));
        paint.setTextSize(textSizePx);

        // Width left after both paddings and the icon, e.g. 200 − 16 − 16 − 28 = 140 px.
        String finalText = TextUtils.ellipsize(
                text,
                paint,
                bounds.width() - paddingPx - paddingPx - iconSizePx,
                ellipsize).toString();

        paint.getTextBounds(finalText, 0, finalText.length(), textBounds);

        canvas.save();
        // Text starts after the icon and a second padding; the y offset together with
        // −textBounds.bottom centers the glyph box vertically.
        canvas.translate(paddingPx + paddingPx + iconSizePx, (bounds.height() + textBounds.height()) * .5f);
        canvas.drawText(finalText, 0, -textBounds.bottom, paint);
        canvas.restore();

        // The second restore undoes the move to the block's corner.
        canvas.restore();
    }


    public final String getClipText(Clip clip, boolean isAlternate) {
        String text = "";

        if (isAlternate) {
            return ResourceUtils.getString(R.string.clip_text_text);
        } else if (clip instanceof TextClip) {
            text = ((TextClip) clip).getText();
        } else if (clip instanceof TextTemplateClip) {
            TextTemplateClip templateClip = (TextTemplateClip) clip;
            ArrayList<Clip> list = templateClip.getCombineTextClipList();
            // A template with no combined clips shows an empty line; otherwise its first entry is
            // cast to TextClip and that text is used.
            text = CollectionUtils.isEmpty(list)
                    ? ""
                    : ((TextClip) list.get(0)).getText();
        }

        // Line feeds become spaces so the label stays on one line, e.g. "Hi\nthere" becomes "Hi
        // there"; a null text gives an empty string.
        if (text != null) {
            return text.replaceAll("\n", " ");
        }

        return "";
    }


    @Override
    public void layout(int left, int top, int right, int bottom) {
    }
}
