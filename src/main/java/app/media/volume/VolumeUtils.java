/*
 * Converts between a MediaClip's volume in decibels and a 0 to 200 percent scale, and writes
 * volume for one clip or for every clip on the main track. Percent 0 means muted at -60 dB, 100 is
 * 0 dB and 200 is 12 dB, with a linear mapping in between on each side. Each successful write ends
 * with TimelineEditor's commitAndSave(false), and turning up a type 1 clip also unmutes a muted
 * main track.
 */
package app.media.volume;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.media.MediaClip;

import editor.storyboard.TimelineEditor;

import java.util.List;

/**
 * desc : 音量调节工具类
 */
public class VolumeUtils {

    /**
     * 是否可调节音量
     *
     * @param clip 片断
     * @return 返回True，表示可以调节音量，返回False，表示不可调节音量
     */
    public static boolean isVolumeAdjustable(Clip clip) {
        return clip instanceof MediaClip;
    }

    /**
     * 是否Mute（静音），注意，Mute（静音）状态与音量大小是不一样的
     *
     * @param clip 片断
     * @return 返回True，表示为静音，返回False，表示未静音
     */
    public static boolean isMuted(Clip clip) {
        return clip instanceof MediaClip && ((MediaClip) clip).isMute();
    }

    /**
     * 是否为MediaClip
     *
     * @param clip 片断
     * @return 返回True，表示为MediaClip，返回False，表示非MediaClip
     */
    public static boolean isMediaClip(Clip clip) {
        return clip instanceof MediaClip;
    }

    /**
     * 音量百分比分为下面几档：
     * 0：表示Mute状态或最低音量（-60dB）
     * 100：表示原始音量（0dB）
     * 200：表示最大音量（12dB）
     * 1~99：按比例映射-60dB~0dB
     * 101~199：按比例映射0dB~12dB
     *
     * @param clip 片断
     * @return 返回音量百分比
     */
    public static int getVolumePercent(Clip clip) {
        if (!isMediaClip(clip)) {
            return 0;
        }

        if (isMuted(clip)) {
            return 0;
        }

        // Below 0 dB the range -60..0 maps linearly to 0..100, and above it 0..12 maps to
        // 100..200. For example, -30 dB gives 50 and 6 dB gives 150.
        double db = ((MediaClip) clip).getVolume();
        if (db == 0) {
            return 100;
        }
        if (db == 12) {
            return 200;
        }
        if (db == -60) {
            return 0;
        }

        if (db < 0) {
            return (int) Math.round(-(db - -60) / -60 * 100);
        } else {
            return (int) Math.round(db / 12 * 100) + 100;
        }
    }

    /**
     * 设置音量，注意，百分比值设为0时，会将音量设为最低并设为Mute状态
     *
     * @param clip     片断
     * @param percent0 音量百分比
     * @return 返回True，表示调节音量成功，返回False，表示调节音量失败
     */
    public static boolean setVolumePercent(Clip clip, int percent0) {
        if (!isVolumeAdjustable(clip)) {
            return false;
        }

        MediaClip mediaClip = (MediaClip) clip;
        // Zero stores -60 dB together with the mute flag, matching how getVolumePercent reports a
        // muted clip as 0.
        if (percent0 == 0) {
            mediaClip.setVolume(-60);
            mediaClip.setMute(true);
            TimelineEditor.getInstance().commitAndSave(false);
            return true;
        }

        float db = 0;
        if (percent0 == 100) {
            db = 0;
        } else if (percent0 == 200) {
            db = 12;
        } else {
            // The dB value is built as a multiple of 100 and divided once: 50 gives -3000 and then
            // -30 dB, and 150 gives 600 and then 6 dB, the inverse of getVolumePercent.
            if (percent0 < 100) {
                db = (-60 * (100 - percent0));
            } else {
                db = 12 * (percent0 - 100);
            }
            db = (db * 1.0f / 100);
        }

        mediaClip.setMute(false);
        mediaClip.setVolume(db);
        // Turning up a type 1 clip also clears the main track's mute flag when it is set.
        if (percent0 > 0 && clip.getType() == 1) {
            Track mainTrack = TimelineEditor.getInstance().getMainTrack();
            if (mainTrack != null && mainTrack.getMute()) {
                mainTrack.setMute(false);
            }
        }
        TimelineEditor.getInstance().commitAndSave(false);
        return true;
    }

    /**
     * 应用所有 Item 设定为某一音量
     *
     * @param percent 音量百分比
     * @return 调节了多于一个片断时返回True
     */
    public static boolean applyVolumeToAllClips(int percent) {
        // Applies the same conversion as setVolumePercent to every adjustable clip on the main
        // track, but commits only once after the loop rather than once per clip.
        boolean apply = false;
        int applyCount = 0;
        List<Clip> clips = TimelineEditor.getInstance().getMainTrack().getClip();
        for (int i = 0; i < clips.size(); i++) {
            Clip clip = clips.get(i);
            if (!isVolumeAdjustable(clip)) {
                continue;
            }
            applyCount++;
            MediaClip mediaClip = (MediaClip) clip;
            if (percent == 0) {
                mediaClip.setVolume(-60);
                mediaClip.setMute(true);
            } else {
                float db = 0;
                if (percent == 100) {
                    db = 0;
                } else if (percent == 200) {
                    db = 12;
                } else {
                    if (percent < 100) {
                        db = (-60 * (100 - percent));
                    } else {
                        db = 12 * (percent - 100);
                    }
                    db = (db * 1.0f / 100);
                }
                mediaClip.setMute(false);
                mediaClip.setVolume(db);
                if (percent > 0 && clip.getType() == 1) {
                    Track mainTrack = TimelineEditor.getInstance().getMainTrack();
                    if (mainTrack != null && mainTrack.getMute()) {
                        mainTrack.setMute(false);
                    }
                }
            }
        }
        // True only when two or more clips were changed; with zero or one adjustable clip it
        // returns false even though that one clip was updated.
        if (applyCount <= 1) {
            apply = false;
        } else {
            apply = true;
        }
        TimelineEditor.getInstance().commitAndSave(false);
        return apply;
    }
}
