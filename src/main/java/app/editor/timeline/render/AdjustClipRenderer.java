package app.editor.timeline.render;

import android.content.Context;

/**
 * Draws a picture clip (type 7) as a strip of the picture, like the other frame strips.
 */
public class AdjustClipRenderer extends FrameStripRenderer {
    public AdjustClipRenderer(Context context) {
        super(context);
    }
}
