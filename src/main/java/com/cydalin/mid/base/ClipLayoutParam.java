package com.cydalin.mid.base;

/**
 * Where NonLinearEditingDataSource.addClip puts a clip: the track level, the position in frames
 * and the mode. Mode 1 inserts into the track and moves the clips at or after the position right
 * by the clip's length; any other mode places the clip as given.
 */
public class ClipLayoutParam {
    public int mLevel;
    public long mPosition;
    public int mMode;

    public ClipLayoutParam(int level, long position, int mode) {
        mLevel = level;
        mPosition = position;
        mMode = mode;
    }
}
