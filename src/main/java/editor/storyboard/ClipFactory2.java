/*
 * Maps a timeline clip to the ClipView that draws it, and builds the placeholder, track-icon and
 * ruler helpers that the timeline model requests. The renderer is chosen by both the clip's class
 * and its integer type code.
 */
package editor.storyboard;

import android.content.Context;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.effect.EffectClip;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextTemplateClip;

import app.editor.timeline.render.AdjustClipRenderer;
import app.editor.timeline.render.AudioClipRenderer;
import app.editor.timeline.render.BackgroundClipRenderer;
import app.editor.timeline.render.ClipFilmstripRenderer;
import app.editor.timeline.render.EffectClipRenderer;
import app.editor.timeline.render.FilterClipRenderer;
import app.editor.timeline.render.FrameStripRenderer;
import app.editor.timeline.render.PlaceholderClipRenderer;
import app.editor.timeline.render.StickerRenderer;
import app.editor.timeline.render.TextRenderer;
import app.timeline.draw.ClipView;
import app.timeline.draw.TrackIcon;
import app.timeline.draw.ruler.RulerDrawer;

public class ClipFactory2 {

    // picks the renderer by the clip's class and type
    public static ClipView createForClip(Clip clip, Context context) {
        // Returns null for any class and type pair not listed, so callers must handle a missing
        // view. Example: an EffectClip of type 6 gets a FilterClipRenderer, while a MediaClip of
        // type 6 matches no case and yields null.
        ClipView clipView = null;
        if (clip instanceof MediaClip) {
            switch (clip.getType()) {
                case 1:
                    clipView = new ClipFilmstripRenderer(context);
                    break;
                case 2:
                    clipView = new FrameStripRenderer(context);
                    break;
                case 4:
                    clipView = new AudioClipRenderer(context);
                    break;
                case 7:
                    clipView = new AdjustClipRenderer(context);
                    break;
                case 9:
                    clipView = new StickerRenderer(context);
                    break;
                case 13:
                    clipView = new EffectClipRenderer(context);
                    break;
            }

        } else if (clip instanceof TextClip || clip instanceof TextTemplateClip) {
            // For text clips only type 14 is special-cased, and every other type falls back to
            // TextRenderer.
            if (clip.getType() == 14) {
                clipView = new FrameStripRenderer(context);
            } else {
                clipView = new TextRenderer(context);
            }
        } else if (clip instanceof EffectClip) {
            switch (clip.getType()) {
                case 3:
                    clipView = new EffectClipRenderer(context);
                    break;
                case 6:
                    clipView = new FilterClipRenderer(context);
                    break;
                case 15:
                    clipView = new BackgroundClipRenderer(context);
                    break;
            }
        }
        return clipView;
    }

    public static PlaceholderClipRenderer createTrackView(Context context, int orientation) {
        return   new PlaceholderClipRenderer(context, orientation);
    }


    public static TrackIcon createTimelineHelper(Context context) {
        return  new TrackIcon(context);
    }


    /**
     * The context argument is not used, and a new RulerDrawer is built on each call.
     */
    public static RulerDrawer createTransitionHelper(Context context) {
        return new RulerDrawer();
    }

}
