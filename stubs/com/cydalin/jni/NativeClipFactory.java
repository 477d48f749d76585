package com.cydalin.jni;

/**
 * Stand-in for the clip factory of the native editing engine (libNLE5x).
 */
public class NativeClipFactory {

    /** Forgets the handle; a timeline's own clip list is emptied too. */
    public static void releaseClip(long ref) {
        NativeClip clip = NativeClip.CLIPS.remove(ref);
        if (clip instanceof NativeClipComposite) {
            ((NativeClipComposite) clip).mClips.clear();
        }
    }
}
