package com.cydalin.jni;

/**
 * Stand-in for a media clip of the native editing engine (libNLE5x).
 */
public class NativeMediaClip extends NativeClip {

    public NativeMediaClip() {
        super();
    }

    public void release() {
        NativeClipFactory.releaseClip(mRef);
    }
}
