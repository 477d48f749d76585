/*
 * Callback for a single tap or a double tap on a timeline clip, passing that clip.
 */
package app.editor.timeline.listener;

import com.cydalin.mid.base.Clip;

public interface ClipClickListener {
    void onClipClick(Clip clip);

    void onClipDoubleClick(Clip clip);
}
