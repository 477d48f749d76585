/*
 * Decides whether two adjacent clips are both long enough for a transition and derives a default
 * transition length in seconds from their trimmed lengths.
 */
package app.editor.timeline.transition;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.TimeRange;

import app.core.AppDelegate;
import editor.storyboard.TimelineEditor;

public class TransitionValidator {

    public static boolean canTransition(com.cydalin.mid.base.Clip previousClip, com.cydalin.mid.base.Clip nextClip) {
        if(previousClip == null){
            return false;
        }
        TimeRange clipRange = previousClip.getTrimRange();
        if(clipRange == null){
            return false;
        }
        // The minimum is 0.3 s in frames, truncated; for example, 30 fps gives 9 frames, so an
        // 8-frame clip is rejected.
        int MinPixel = (int) (0.3f * AppDelegate.getInstance().getFrameRate());
        long clipTime = clipRange.length();
        if(clipTime < MinPixel){
            return false;
        }

        if(nextClip == null){
            return false;
        }
        TimeRange NextRange = nextClip.getTrimRange();
        if(NextRange == null){
            return false;
        }
        long NextTime = NextRange.length();
        if(NextTime < MinPixel){
            return false;
        }
        return true;
    }

    public static float getTransitionDuration(int clipId1, int clipId2) {
        // The length starts at 5 s and is capped by each clip's trimmed length in seconds; a
        // negative id skips that clip.
        float duration = 5f;
        if (clipId1 >= 0) {
            Clip clip = TimelineEditor.getInstance().getClipById2(clipId1);
            if (clip != null) {
                TimeRange range = clip.getTrimRange();
                if (range != null) {
                    duration = Math.min(5f, range.length() * 1f / AppDelegate.getInstance().getFrameRate());
                }
            }
        }
        if (clipId2 >= 0) {
            Clip nextClip = TimelineEditor.getInstance().getClipById2(clipId2);
            if (nextClip != null) {
                TimeRange range = nextClip.getTrimRange();
                if (range != null) {
                    duration = Math.min(duration, range.length() * 1f / AppDelegate.getInstance().getFrameRate());
                }
            }
        }
        // Never below 0.1 s. For example, 60 and 45 frames at 30 fps give min(5, 2, 1.5) = 1.5.
        return Math.max(0.1f, duration);
    }
}
