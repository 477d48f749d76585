/*
 * Static helpers that read and change clip playback speed and derive ratios from clip length,
 * speed and spacing. Speed is a Rational on MediaClip, and any other clip kind counts as speed 1.
 * Speed changes go through the TimelineEditor singleton by clip id.
 */
package app.editor.clip;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Rational;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.utils.CollectionUtils;

import editor.storyboard.TimelineEditor;

import java.util.List;

/**
 *
 *  片段相关的常用方法
 *
 */
public class ClipUtils {

    /**
     * 获取最大ratio值
     */
    public static float getMaxSpeedRatio(Clip clip) {
        // The cap defaults to 2 and is raised to 5 for level 50. The result is the smaller of the
        // cap and trim length times speed over 3. For example, trim 9 at speed 1/1 gives min(2, 3)
        // = 2, or 3 on level 50.
        float maxRatio = 2;

        if (!(clip instanceof MediaClip)) {
            return maxRatio;
        }

        MediaClip mc = (MediaClip) clip;

        Rational speed = mc.getSpeed();
        if (speed == null) {
            return maxRatio;
        }

        maxRatio = (clip.getLevel() == 50) ? 5f : maxRatio;
        return Math.min(maxRatio, (((1f * clip.getTrimLength() * speed.num / speed.den) / 3)));
    }

    /**
     * 获取片段与同一轨道上后一个片段之间的gap比值，默认0.2
     */
    public static float getGapRatio(Clip curClip) {
        float gapRatio = 0.2f;

        // 类型7和1的片段直接返回默认值
        if (curClip.getType() == 7 || curClip.getType() == 1) {
            return gapRatio;
        }

        Track track = TimelineEditor.getInstance().getDataSource() == null ? null
                : TimelineEditor.getInstance().getDataSource().getTrackByLevel(curClip.getLevel());
        if (track == null) {
            return gapRatio;
        }

        List<Clip> clips = track.getClip();
        if (CollectionUtils.isEmpty(clips)) {
            return gapRatio;
        }

        // Takes the first clip in list order that is positioned after this one, so delta is always
        // positive. The ratio is covered length over delta, plus 0.1, truncated to tenths: trim
        // 1000, speed 1 and delta 3000 give 0.433, so 0.4. With no later clip it stays 0.2.
        for (Clip clip : clips) {
            if (clip != null && clip.getPosition() > curClip.getPosition()) {
                long delta = clip.getPosition() - curClip.getPosition();
                float curSpeed = getClipSpeed(curClip);

                gapRatio = (int) ((curClip.getTrimLength() * curSpeed / delta + 0.1f) * 10) * 1f / 10;
                break;
            }
        }

        return gapRatio;
    }

    public static float getClipSpeed(Clip clip) {
        if (!(clip instanceof MediaClip)) {
            return 1f;
        }

        Rational clipSpeed = ((MediaClip) clip).getSpeed();
        if (clipSpeed == null) {
            return 1f;
        }

        return 1f * clipSpeed.num / clipSpeed.den;
    }

    public static boolean applySpeed(Clip clip, float ratio) {
        if (!(clip instanceof MediaClip)) {
            return false;
        }

        // The speed is stored as ten times the ratio over 10, and the ratio is cut to tenths. For
        // example, ratio 1.5 gives 15/10 and ratio 2 gives 20/10.
        Rational speedRatio = new Rational((int) (10f * ratio), 10);
        return TimelineEditor.getInstance().setClipSpeed(clip.getMid(), speedRatio);
    }

    /**
     * Each setClipSpeed call applies the speed, so every main-track clip is changed while
     * counting. The result is true when more than one call succeeded.
     */
    public static boolean hasSpeedConflict(float ratio) {
        List<Clip> clips = TimelineEditor.getInstance().getMainTrack().getClip();
        int speedCount = 0;

        for (int i = 0; i < clips.size(); i++) {
            Clip clip = clips.get(i);
            if (TimelineEditor.getInstance().setClipSpeed(clip.getMid(), new Rational((int) (10f * ratio), 10))) {
                speedCount++;
            }
        }
        return speedCount > 1;
    }
}
