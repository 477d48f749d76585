/*
 * Event posted through LiveEventBus to request seeking or playback for a Clip. Three flags tell
 * the receiver what to do: play the clip, seek to the clip, or seek to its head. The constructor
 * sets only the clip and seekToClip, so playClip and seekToHead start false until their setters
 * are called.
 */
package app.event;

import com.jeremyliao.liveeventbus.core.LiveEvent;
import com.cydalin.mid.base.Clip;

public class ClipSeekEvent implements LiveEvent {

    public Clip clip;

    public boolean playClip;

    public boolean seekToClip;

    public boolean seekToHead;

    public boolean isPlayClip() {
        return playClip;
    }

    public void setPlayClip(boolean playClip) {
        this.playClip = playClip;
    }

    public boolean isSeekToClip() {
        return seekToClip;
    }

    public void setSeekToClip(boolean seekToClip) {
        this.seekToClip = seekToClip;
    }

    public boolean isSeekToHead() {
        return seekToHead;
    }

    public void setSeekToHead(boolean seekToHead) {
        this.seekToHead = seekToHead;
    }

    public Clip getClip() {
        return clip;
    }

    public void setClip(Clip clip) {
        this.clip = clip;
    }

    public ClipSeekEvent(Clip clip, boolean isSelected) {
        this.clip = clip;
        this.seekToClip = isSelected;
    }


}
