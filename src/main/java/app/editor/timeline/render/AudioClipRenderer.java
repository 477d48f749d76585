/*
 * Draws audio clips on the timeline in two layouts. drawNormal clips to a rounded rectangle and
 * fills the view's own bounds. It then draws per-clip gain samples from AudioGainCache as bars
 * rising from the bottom edge, puts a music icon at the top-left and writes the clip's description
 * beside it. drawAlternate draws a rounded background, a repeating fixed waveform shifted right
 * past the icon, and a vertically centered icon. Both waveform methods place bars from the clip's
 * content and trim ranges, so the bars stay tied to content time rather than to the visible slice.
 */
package app.editor.timeline.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import editor.storyboard.AudioGainCache;
import app.timeline.draw.ClipView;
import app.ui.ResourceUtils;
import app.ui.ScreenUtil;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.screen.recorder.R;

import java.util.ArrayList;
import java.util.List;

public class AudioClipRenderer extends ClipView {
    private static final PorterDuffXfermode XFERMODE_CLEAR = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    public final Rect textBounds = new Rect();
    public final float iconSize;
    public final float iconMargin;
    public final float textSize;
    public final float cornerRadius2;
    public final Path stripePath = new Path();
    /**
     * MIDDLE truncation keeps both the start and the end of a long title and puts the ellipsis
     * between them.
     */
    public final TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.MIDDLE;

    public AudioClipRenderer(Context context) {
        super(context);
        context.getResources();
        stripePath.setFillType(Path.FillType.EVEN_ODD);
        // These sizes are converted from dp once; iconMargin, iconSize and cornerRadius2 shape
        // only the alternate layout, while drawNormal uses the icon's intrinsic size.
        iconMargin = ScreenUtil.dpToPx(context, 5);
        iconSize = ScreenUtil.dpToPx(context, 14);
        textSize = ScreenUtil.dpToPx(context, 11);
        cornerRadius2 = ScreenUtil.dpToPx(context, 8);
    }


    @Override
    public void layout(int left, int top, int right, int bottom) {
    }

    @Override
    public void drawNormal(Canvas canvas, Clip clip, Rect bounds, int pxPer1sAtZoom1, float zoom, boolean current, boolean focus, TextPaint textPaint) {
        // The bounds argument only shapes the clip path; background, waveform, icon and text are
        // laid out in the rectangle from getBounds(), so an empty one draws nothing.
        if (bounds == null) {
            return;
        }
        Rect contentRect = getBounds();
        if (contentRect == null || contentRect.isEmpty()) {
            return;
        }
        // This save pairs with the final restore, so the rounded clip and all later translations
        // are undone before the shared canvas is used again.
        canvas.save();
        Path path = new Path();
        path.addRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(path);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(ResourceUtils.getColor(R.color.clip_bg_color_audio));
        canvas.drawRect(contentRect, textPaint);
        // The waveform is drawn after the fill and before the icon, so the icon and title sit on
        // top of the bars.
        drawWaveformSamples(canvas, clip, pxPer1sAtZoom1, zoom, textPaint, contentRect);
        Drawable icon = ResourceUtils.getDrawable(R.drawable.ic_clip_music);
        // The icon keeps its intrinsic size and is drawn at the content rectangle's top-left; the
        // inner save and restore undo only this translation.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        canvas.save();
        canvas.translate(contentRect.left, contentRect.top);
        icon.draw(canvas);
        canvas.restore();
        String title = clipLabel(clip);
        textPaint.setColor(ResourceUtils.getColor(R.color.clip_text_color_dark));
        textPaint.setTextSize(textSize);
        int iconW = icon.getIntrinsicWidth();
        // The title may use the content width minus the icon width, e.g. 300 px minus a 48 px icon
        // leaves 252 px before it is ellipsized.
        title = TextUtils.ellipsize(title, textPaint, contentRect.width() - iconW, ellipsize).toString();
        textPaint.getTextBounds(title, 0, title.length(), textBounds);
        canvas.save();
        // With the baseline at -textBounds.bottom, the lowest ink of the text lands at (iconHeight
        // + textHeight) / 2, which centers the title against the icon's height.
        canvas.translate(contentRect.left + iconW, contentRect.top + (icon.getIntrinsicHeight() + textBounds.height()) * 0.5f);
        canvas.drawText(title, 0, -textBounds.bottom, textPaint);
        canvas.restore();
        canvas.restore();
    }

    @Override
    public void drawAlternate(Canvas canvas, Clip clip, Rect bounds, int pxPer1sAtZoom1, float zoom, boolean current, boolean focus, TextPaint textPaint) {
        if (bounds == null) {
            return;
        }
        Rect contentRect = getBounds();
        if (contentRect == null || contentRect.isEmpty()) {
            return;
        }
        textPaint.setColor(ResourceUtils.getColor(R.color.clip_bg_color_audio));
        canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, cornerRadius2, cornerRadius2, textPaint);

        canvas.save();
        // Shifts the waveform right by two margins plus the icon (5 + 5 + 14 dp) so the bars start
        // after the icon.
        canvas.translate(iconMargin+iconMargin+iconSize, 0.f);
        drawWaveform(canvas, clip, pxPer1sAtZoom1, zoom, textPaint, contentRect);
        canvas.restore();

        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        Drawable icon = ResourceUtils.getDrawable(R.drawable.ic_clip_music);
        // Coordinates are relative to the clip's top-left. For a 40 px tall clip and a 28 px icon,
        // the icon spans 6 to 34 vertically.
        icon.setBounds((int) (iconMargin), (int) (bounds.height() - iconSize) / 2, (int) (iconMargin + iconSize), (int) ((bounds.height() + iconSize) / 2.0f));
        icon.draw(canvas);
        canvas.restore();
    }

    /**
     * Returns a new list of relative bar heights, as fractions of the height; drawWaveform cycles
     * through them by bar index modulo the list size.
     */
    public final List<Float> wavePattern() {
        List<Float> pattern = new ArrayList<>();
        // fixed wave pattern, repeated along the clip
        pattern.add(0.3f);
        pattern.add(0.2f);
        pattern.add(0.1f);
        pattern.add(0.2f);
        return pattern;
    }

    public final void drawWaveform(Canvas canvas, Clip clip, int pxPer1sAtZoom1, float zoom, TextPaint textPaint, Rect bounds) {
        float H = bounds.height();
        TimeRange contentRange = clip.getContentRange();
        TimeRange trimRange = clip.getTrimRange();
        // W is the whole content length in pixels at the current zoom, not the trimmed length, so
        // it can be wider than the visible clip.
        float W = (contentRange.getEnd() - contentRange.getStart()) * pxPer1sAtZoom1 * zoom;
        float centerY = (bounds.top + bounds.bottom) / 2;
        // With content 0 to 10, trim 2 to 8 and 10 px per unit, the left anchor gives left - 20.
        // The right anchor gives right + 20 - 100, which is the same point when the clip is 60 px
        // wide.
        float startX = isHighlighted() ? bounds.right + (contentRange.getEnd() - trimRange.getEnd()) * pxPer1sAtZoom1 * zoom - W : bounds.left + (contentRange.getStart() - trimRange.getStart()) * pxPer1sAtZoom1 * zoom;

        List<Float> pattern = wavePattern();
        if (pattern != null && pattern.size() > 0) {
            float itemW = 10;
            // Bars are 10 px apart; the count truncates, so a W under 10 px gives no bars.
            int count = (int) (W / itemW);
            float[] points = new float[count * 4];
            for (int i = 0; i < count; i++) {
                // Each bar is centered on centerY; H = 40 and a factor of 0.3 give a 12 px bar
                // from centerY - 6 to centerY + 6.
                float h = H * pattern.get(i % pattern.size());
                float x = startX + i * itemW;
                points[i * 4] = x;
                points[i * 4 + 1] = centerY - h / 2.0f;
                points[i * 4 + 2] = x;
                points[i * 4 + 3] = centerY + h / 2.0f;
            }
            textPaint.setStrokeWidth(3.3333333f);
            textPaint.setStrokeCap(Paint.Cap.ROUND);
            textPaint.setColor(ResourceUtils.getColor(R.color.clip_audio_wave_color_dark));
            canvas.drawLines(points, textPaint);
        }
    }

    public final void drawWaveformSamples(Canvas canvas, Clip clip, float pxPer1sAtZoom1, float zoom, Paint textPaint, Rect bounds) {
        float H = bounds.height();
        TimeRange contentRange = clip.getContentRange();
        TimeRange trimRange = clip.getTrimRange();
        // Both ranges are needed to anchor the bars; without either one nothing is drawn.
        if (trimRange == null || contentRange == null) {
            return;
        }
        float W  = (contentRange.getEnd() - contentRange.getStart()) * pxPer1sAtZoom1 * zoom;
        // Bars grow upward from the bottom edge, with a height proportional to the sample.
        float startY = bounds.bottom;
        float startX = isHighlighted() ? bounds.right + (contentRange.getEnd() - trimRange.getEnd()) * pxPer1sAtZoom1 * zoom - W : bounds.left + (contentRange.getStart() - trimRange.getStart()) * pxPer1sAtZoom1 * zoom;

        // wave pattern
        List<Float> pattern = AudioGainCache.getInstance(context).get(clip.getPath());
        // Samples come from AudioGainCache keyed by the clip's path; a null or empty list draws
        // nothing.
        if (pattern != null && pattern.size() > 0) {
            int stripCount = pattern.size();
            float itemW = 7;
            int count = (int) (W / itemW);
            // Samples are resampled to the bar count. W = 200 px gives 28 bars at 7 px; 100
            // samples then give a step of about 3.57, so samples 0, 4, 7, 11 and so on are read.
            float stripStep = stripCount * 1.0f / count;
            float[] points = new float[count * 4];
            float sampleIndex = 0;
            for (int i = 0; i < count; i++) {
                // Rounding can reach stripCount on the last bars, so the index is clamped to the
                // last sample.
                int patternIndex = Math.round(sampleIndex);
                if (patternIndex >= stripCount) {
                    patternIndex = stripCount - 1;
                }
                Float sample = pattern.get(patternIndex);
                // Samples below 0.05 are raised to 0.05, so quiet parts still show a short bar.
                if(sample < 0.05) {
                    sample = 0.05f;
                }
                float h = H * sample;
                float x = startX + i * itemW;
                points[i * 4] = x;
                points[i * 4 + 1] = startY;
                points[i * 4 + 2] = x;
                points[i * 4 + 3] = startY - h;
                sampleIndex += stripStep;
            }
            textPaint.setStrokeWidth(2.3333333f);
            textPaint.setStrokeCap(Paint.Cap.ROUND);
            textPaint.setColor(ResourceUtils.getColor(R.color.clip_audio_wave_color_dark));
            canvas.drawLines(points, textPaint);
        }
    }

    public final String clipLabel(Clip clip) {
        String des = clip.getDes();
        // Newlines become spaces so the label draws on one line; a null description falls back to
        // the fixed label.
        return des == null ? "audio element" : des.replaceAll("\n", " ");
    }
}
