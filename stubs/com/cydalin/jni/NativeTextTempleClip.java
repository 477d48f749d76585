package com.cydalin.jni;

import com.cydalin.mid.base.Size;
import com.cydalin.mid.base.SizeF;

/**
 * Stand-in for a text-template clip of the native editing engine (libNLE5x): keeps the size and
 * scale of the template's animation.
 */
public class NativeTextTempleClip extends NativeClip {
    public Size mVideoSize = new Size();
    public SizeF mVideoTransformScale = new SizeF(1, 1);

    public NativeTextTempleClip() {
        super();
    }

    public SizeF getVideoTransformScale() {
        return ((NativeTextTempleClip) self()).mVideoTransformScale;
    }

    public Size getVideoSize() {
        return ((NativeTextTempleClip) self()).mVideoSize;
    }
}
