package app.editor.timeline.render;

import android.content.Context;

/**
 * Draws a background effect clip (type 15) as a labelled effect block.
 */
public class BackgroundClipRenderer extends EffectClipRenderer {
    public BackgroundClipRenderer(Context context) {
        super(context);
    }
}
