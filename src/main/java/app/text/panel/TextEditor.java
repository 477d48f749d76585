/*
 * Static helpers that the text panels use to create a text clip and to change a text clip's
 * shadow, alignment, spacing, size, border, fill colour, text and animation. Most setters look the
 * clip up by position in the data source of the shared TimelineEditor singleton and return early
 * when nothing is found. They then change the clip only if it is a TextClip and finish with
 * commitWithSync. Several of them pause the PlayerController before changing the clip.
 */
package app.text.panel;

import android.text.TextUtils;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.text.TextBorder;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextShadow;
import com.cydalin.screen.recorder.R;

import app.core.AppDelegate;
import app.toast.SystemToast;
import d.h.g.a.storage.StoragePaths;
import com.milelia.app.main.module.editor.PlayerController;
import app.event.ClipSeekEvent;
import d.h.g.a.g.c.motion.MotionHelper;
import app.ui.font.TextFontHelper;
import editor.storyboard.TimelineEditor;
import app.util.SystemUtils;

import java.io.File;

public class TextEditor {

    /**
     * Path of a Roboto.xml file inside the StoragePaths fonts directory, joined with the platform
     * file separator.
     */
    public static final String fontPath = StoragePaths.getFontsDir() + File.separator + "Roboto.xml";

    /**
     * Creates a non-template text clip with the given id, an optional first text and a font picked
     * for that text, then adds it to the timeline. The clip is returned whether or not the add
     * succeeded.
     */
    public static Clip createTextClip(String id, String text) {
        TimelineEditor timelineEditor = TimelineEditor.getInstance();
        // 5 is the text clip type
        TextClip textClip = (TextClip) timelineEditor.getClipFactory().createClip(id, 5);
        textClip.setTemplate(false);
        textClip.setTrimRange(new TimeRange(0, 89));
        if (text != null) {
            textClip.setText(text);
        }
        // No current font is passed here, so TextFontHelper chooses from the text alone, and the
        // text may be null at this point.
        String font = TextFontHelper.getInstance().getFontForText(text, null);
        textClip.setFontName(font);
        // Only a successful add commits and posts a ClipSeekEvent carrying the new clip. On
        // failure the clip is still returned, but nothing is committed or posted.
        if (timelineEditor.addClip(textClip)) {
            TimelineEditor.getInstance().commitWithSync(true);
            LiveEventBus.get(ClipSeekEvent.class)
                    .post(new ClipSeekEvent(textClip, true));
        }
        return textClip;
    }

    /**
     * Replaces the clip's shadow with a freshly built TextShadow rather than editing the old one.
     * commitWithSync receives the inverse of drop, so a drop of true commits with false.
     */
    public static void setTextShadow(int position, boolean enable, int color, int alpha,
                                     int offsetX, int offsetY, boolean drop) {
        NonLinearEditingDataSource dataSource = TimelineEditor.getInstance().getDataSource();
        Clip clip = dataSource.getClipBy(position);
        if (clip == null) {
            return;
        }
        TextShadow shadow = new TextShadow(enable, color, alpha, offsetX, offsetY, 3);
        if (clip instanceof TextClip) {
            ((TextClip) clip).setShadow(shadow);
            TimelineEditor.getInstance().commitWithSync(!drop);
        }
    }

    /**
     * TextStyleFragment supplies the alignment as 0, 1 or 2. This setter commits with false and
     * does not pause playback.
     */
    public static void setAlign(int position, int align) {
        NonLinearEditingDataSource dataSource = TimelineEditor.getInstance().getDataSource();
        Clip clip = dataSource.getClipBy(position);
        if (clip == null) {
            return;
        }
        if (clip instanceof TextClip) {
            ((TextClip) clip).setAlign(align);
            TimelineEditor.getInstance().commitWithSync(false);
        }
    }

    /**
     * Pauses playback before changing the character spacing, then commits with true.
     */
    public static void setCharSpace(int position, double charSpace, boolean drop) {
        NonLinearEditingDataSource dataSource = TimelineEditor.getInstance().getDataSource();
        Clip clip = dataSource.getClipBy(position);
        if (clip == null) {
            return;
        }
        if (clip instanceof TextClip) {
            TextClip textClip = (TextClip) clip;
            PlayerController.getInstance().pause();
            textClip.setCharSpace(charSpace);
            TimelineEditor.getInstance().commitWithSync(true);
        }
    }

    /**
     * Pauses playback before resizing the text, then commits with true.
     */
    public static void setTextSize(int position, double textSize, boolean drop) {
        NonLinearEditingDataSource dataSource = TimelineEditor.getInstance().getDataSource();
        Clip clip = dataSource.getClipBy(position);
        if (clip == null) {
            return;
        }
        if (clip instanceof TextClip) {
            TextClip textClip = (TextClip) clip;
            PlayerController.getInstance().pause();
            textClip.setTextSize(textSize);
            TimelineEditor.getInstance().commitWithSync(true);
        }
    }

    /**
     * Looks the clip up by id rather than by position. For a TextClip it replaces the text and
     * re-chooses the font, passing the current font name to the helper. For any other result,
     * including null, only the toast changes: a warning appears when the text has characters
     * outside printable ASCII, and otherwise the current toast is cancelled. A commit with true
     * follows in every case.
     */
    public static void updateText(int id, String text) {
        TimelineEditor timelineEditor = TimelineEditor.getInstance();
        Clip clip = timelineEditor.getClipById2(id);
        if (clip instanceof TextClip) {
            TextClip textClip = (TextClip) clip;
            textClip.setText(text);
            String font = TextFontHelper.getInstance().getFontForText(text, textClip.getFontName());
            textClip.setFontName(font);
        } else {
            if (!isPrintableAscii(text)) {
                AppDelegate app = AppDelegate.getInstance();
                SystemToast.showReplacing(app.getApplication(), R.string.text_template_maybe_no_suporrt_font);
            } else {
                AppDelegate app = AppDelegate.getInstance();
                SystemToast.cancelCurrent(app.getApplication());
            }
        }
        TimelineEditor.getInstance().commitWithSync(true);
    }

    /**
     * Any position that does not hold a TextClip, including an empty one, returns before anything
     * else.
     */
    public static void setBorder(int position, boolean enable, int width, int color, int alpha, int blur, boolean drop) {
        NonLinearEditingDataSource dataSource = TimelineEditor.getInstance().getDataSource();
        Clip clip = dataSource.getClipBy(position);
        if (!(clip instanceof TextClip)) {
            return;
        }
        TextClip textClip = (TextClip) clip;
        TextBorder textBorder = textClip.getBorder();
        // An existing border is reused only when it is present and its mSize equals its
        // mBlurRadius, and otherwise a new one is built. Either way, all five fields are then
        // overwritten from the arguments before setBorder.
        if (textBorder == null || textBorder.mSize != textBorder.mBlurRadius) {
            textBorder = new TextBorder(enable, 5, color, 127, 5);
        }
        textBorder.mEnable = enable;
        textBorder.mSize = width;
        textBorder.mColor = color;
        textBorder.mAlpha = alpha;
        textBorder.mBlurRadius = blur;
        textClip.setBorder(textBorder);
        TimelineEditor.getInstance().commitWithSync(!drop);
    }

    public static void setFillColor(int position, int color, float alpha) {
        NonLinearEditingDataSource dataSource = TimelineEditor.getInstance().getDataSource();
        Clip clip = dataSource.getClipBy(position);
        if (clip == null) {
            return;
        }
        if (clip instanceof TextClip) {
            TextClip textClip = (TextClip) clip;
            PlayerController.getInstance().pause();
            // Merges alpha into the colour through SystemUtils.colorWithAlpha before storing it as
            // the fill colour.
            color = SystemUtils.colorWithAlpha(color, alpha);
            textClip.setFillColor(color);
            TimelineEditor.getInstance().commitWithSync(true);
        }
    }

    public static void setLineSpace(int position, double lineSpace, boolean drop) {
        NonLinearEditingDataSource dataSource = TimelineEditor.getInstance().getDataSource();
        Clip clip = dataSource.getClipBy(position);
        if (clip == null) {
            return;
        }
        if (clip instanceof TextClip) {
            TextClip textClip = (TextClip) clip;
            PlayerController.getInstance().pause();
            textClip.setLineSpace(lineSpace);
            TimelineEditor.getInstance().commitWithSync(true);
        }
    }

    /**
     * Returns true when every character lies between space and tilde or is a newline, so an empty
     * string returns true. For example, "Hi\n" passes, while a tab or an accented letter fails. A
     * null text throws NullPointerException at length().
     */
    public static boolean isPrintableAscii(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c < ' ' || c > '~') && c != '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * Acts only on clips of type 5. An empty or null id clears the animation and commits here. Any
     * other id is handed to MotionHelper.applyMotion with the time and name, and this method makes
     * no commit of its own.
     */
    public static void setAnimation(int trackPosition, String id, double time, String name) {
        NonLinearEditingDataSource dataSource = TimelineEditor.getInstance().getDataSource();
        Clip clip = dataSource.getClipBy(trackPosition);
        if (clip == null) {
            return;
        }
        if(clip.getType() != 5) {
            return;
        }
        if(TextUtils.isEmpty(id)) {
            clip.clearAnimation();
            TimelineEditor.getInstance().commitWithSync(true);
        } else {
            MotionHelper.applyMotion(clip, id, time, name);
        }
    }
}
