/*
 * Draws effect clips on the timeline as a rounded block that holds an icon and a one-line label.
 * Both layouts call drawEffectBlock and differ only in the label text. The block is laid out
 * entirely from the bounds argument, with the icon vertically centered one margin in from the left
 * edge and the label after it. Color and text size are set on the caller's TextPaint and stay set
 * after drawing.
 */
package app.editor.timeline.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import app.timeline.draw.ClipView;
import app.ui.ResourceUtils;
import app.ui.ScreenUtil;
import com.cydalin.mid.base.Clip;
import com.cydalin.screen.recorder.R;

public class EffectClipRenderer extends ClipView {
    public final Rect textBounds = new Rect();
    public final float iconMargin;
    public final float iconSize;
    public final float textSize;
    public final float cornerRadius3;
    public final TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.MIDDLE;

    public EffectClipRenderer(Context context) {
        super(context);
        iconMargin = ScreenUtil.dpToPx(context, 8);
        iconSize = ScreenUtil.dpToPx(context, 14);
        textSize = ScreenUtil.dpToPx(context, 11);
        cornerRadius3 = ScreenUtil.dpToPx(context, 8);
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
    }

    @Override
    public void drawNormal(Canvas canvas, Clip clip, Rect bounds, int pxPer1sAtZoom1, float zoom, boolean current, boolean focus, TextPaint textPaint) {
        drawEffectBlock(canvas, clip, bounds, textPaint, false);
    }

    @Override
    public void drawAlternate(Canvas canvas, Clip clip, Rect bounds, int pxPer1sAtZoom1, float zoom, boolean current, boolean focus, TextPaint textPaint) {
        drawEffectBlock(canvas, clip, bounds, textPaint, true);
    }

    public final void drawEffectBlock(Canvas canvas, Clip clip, Rect bounds, TextPaint textPaint, boolean alternate) {
        if (bounds == null) {
            return;
        }
        textPaint.setColor(ResourceUtils.getColor(R.color.clip_bg_color_effect));
        canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, cornerRadius3, cornerRadius3, textPaint);

        canvas.save();
        // Icon and text coordinates below are relative to the clip's top-left; the outer restore
        // at the end undoes this translation.
        canvas.translate(bounds.left, bounds.top);
        Drawable icon = ResourceUtils.getDrawable(R.drawable.ic_clip_music);
        icon.setBounds((int) (iconMargin), (int) (bounds.height() - iconSize) / 2, (int) (iconMargin + iconSize), (int) ((bounds.height() + iconSize) / 2.0f));
        icon.draw(canvas);

        String title = effectLabel(clip, alternate);
        textPaint.setColor(ResourceUtils.getColor(R.color.clip_text_color_light));
        textPaint.setTextSize(textSize);
        // The label width is the block width minus two margins and the icon. For example, a 200 px
        // block with 16 px margins and a 28 px icon leaves 140 px.
        title = TextUtils.ellipsize(title, textPaint, bounds.width() - iconMargin - iconMargin - iconSize, ellipsize).toString();
        textPaint.getTextBounds(title, 0, title.length(), textBounds);
        canvas.save();
        // With the baseline at -textBounds.bottom, the lowest ink of the label sits at (height +
        // textHeight) / 2, which centers it vertically in the block.
        canvas.translate(iconMargin + iconMargin + iconSize, (bounds.height() + textBounds.height()) * 0.5f);
        canvas.drawText(title, 0, -textBounds.bottom, textPaint);
        canvas.restore();

        canvas.restore();
    }

    /**
     * The alternate layout always shows the resource string; the normal layout shows the clip's
     * description unless it is null or empty.
     */
    public final String effectLabel(Clip clip, boolean alternate) {
        String defaultText = ResourceUtils.getString(R.string.clip_text_effect);
        if (alternate) {
            return defaultText;
        }
        String des = clip.getDes();
        return TextUtils.isEmpty(des) ? defaultText : des;
    }
}
