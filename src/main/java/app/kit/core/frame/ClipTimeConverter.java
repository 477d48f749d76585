package app.kit.core.frame;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Rational;

/**
 * Frames of a clip's source to the source time (microseconds) its thumbnails are kept under.
 */
public class ClipTimeConverter {
    public static long toSourceTime(Clip clip, long frame) {
        Rational rate = clip.getFrameRate();
        return frame * 1000000L * rate.den / rate.num;
    }
}
