/*
 * Contract for a track's mute and visibility flags, each a getter and setter pair.
 */
package com.cydalin.mid.base;

public interface ITrack {
    void setMute(boolean mute);

    boolean getMute();

    boolean getShow();

    void setShow(boolean show);
}
