/*
 * Draws a placeholder clip that prompts the user to add music, in the alternate layout only. It
 * fills a rounded block in the audio background color, centers a music icon one margin in from the
 * left and writes a fixed resource string after it; the normal layout draws nothing. No clip data
 * is read, so the result depends only on bounds and the paint.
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

public class PlaceholderClipRenderer extends ClipView {
    public final Rect textBounds = new Rect();
    public final float iconSize;
    public final float iconMargin;
    public final float textSize;
    public final float cornerRadius4;
    public final TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.MIDDLE;

    public PlaceholderClipRenderer(Context context, int zoom) {
        super(context);
        // All four sizes are converted from dp once when the renderer is built.
        iconMargin = ScreenUtil.dpToPx(context, 8);
        iconSize = ScreenUtil.dpToPx(context, 14);
        textSize = ScreenUtil.dpToPx(context, 11);
        cornerRadius4 = ScreenUtil.dpToPx(context, 8);
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
    }

    @Override
    public void drawNormal(Canvas canvas, Clip clip, Rect bounds, int pxPer1sAtZoom1, float zoom, boolean current, boolean focus, TextPaint textPaint) {
        // Placeholder draws only alternate layout.
    }

    @Override
    public void drawAlternate(Canvas canvas, Clip clip, Rect bounds, int pxPer1sAtZoom1, float zoom, boolean current, boolean focus, TextPaint textPaint) {
        if (bounds == null) {
            return;
        }
        textPaint.setColor(ResourceUtils.getColor(R.color.clip_bg_color_audio));
        canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, cornerRadius4, cornerRadius4, textPaint);

        canvas.save();
        // Icon and text coordinates below are relative to the clip's top-left; the outer restore
        // undoes this translation.
        canvas.translate(bounds.left, bounds.top);
        Drawable icon = ResourceUtils.getDrawable(R.drawable.ic_clip_music);
        icon.setBounds((int) (iconMargin), (int) (bounds.height() - iconSize) / 2, (int) (iconMargin + iconSize), (int) ((bounds.height() + iconSize) / 2.0f));
        icon.draw(canvas);

        String title = ResourceUtils.getString(R.string.tutorial_title_add_my_music);
        textPaint.setColor(ResourceUtils.getColor(R.color.clip_text_color_dark));
        textPaint.setTextSize(textSize);
        // The title may use the block width minus two margins and the icon; anything longer is
        // shortened in the middle.
        title = TextUtils.ellipsize(title, textPaint, bounds.width() - iconMargin - iconMargin - iconSize, ellipsize).toString();
        textPaint.getTextBounds(title, 0, title.length(), textBounds);
        canvas.save();
        // The baseline at -textBounds.bottom puts the text's lowest ink at (height + textHeight) /
        // 2, which centers the title vertically.
        canvas.translate(iconMargin + iconMargin + iconSize, (bounds.height() + textBounds.height()) * 0.5f);
        canvas.drawText(title, 0, -textBounds.bottom, textPaint);
        canvas.restore();
        canvas.restore();
    }
}
