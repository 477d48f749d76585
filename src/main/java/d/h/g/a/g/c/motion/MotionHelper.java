/*
 * Applies a motion animation to one clip and refreshes the editor: it pauses playback, stores the
 * animation, resyncs the timeline, broadcasts the clip position and seeks the player across the
 * clip.
 */
package d.h.g.a.g.c.motion;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.base.Clip;
import com.cydalin.screen.recorder.R;

import app.ui.ResourceUtils;
import app.event.ClipPositionEvent;
import editor.storyboard.TimelineEditor;
import com.milelia.app.main.module.editor.PlayerController;

public class MotionHelper {

    public static void applyMotion(Clip clip, String motion, double duration, String desc) {
        if (clip == null) {
            return;
        }
        PlayerController.getInstance().pause();
        // A non-positive duration keeps the clip's current animation time.
        if (duration > 0) {
            clip.setAnimationTime(duration);
        }
        clip.setAnimation(motion);
        // Types 5 and 12 are committed with sync and get no undo label below; all other types
        // resync the timeline and push a labelled undo step.
        if (clip.getType() == 5 || clip.getType() == 12) {
            TimelineEditor.getInstance().commitWithSync(true);
        } else {
            TimelineEditor.getInstance().syncTimeline(false, true);
        }
        // Negative positions are clamped to 0 before posting and seeking.
        long pos = clip.getPosition() < 0 ? 0 : clip.getPosition();
        LiveEventBus.get(ClipPositionEvent.class).post(new ClipPositionEvent(pos));
        try {
            // Blocks the calling thread for 50 ms; an interrupt restores the flag and execution
            // continues.
            Thread.sleep(50L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }

        // Seeks to the clip's start, then to start plus trimmed length.
        PlayerController.getInstance().pauseAndSeek((int) pos);
        PlayerController.getInstance().seek((int) (pos + clip.getTrimLength()));

        if (clip.getType() != 5 && clip.getType() != 12) {
            TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.formatString(R.string.edit_operation_set_motion, new Object[]{desc}));
        }

    }
}
