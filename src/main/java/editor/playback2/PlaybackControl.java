/*
 * Playback contract for seeking in seconds, play and ready state, current clip and position,
 * pausing, volume and speed.
 */
package editor.playback2;

import com.cydalin.mid.base.Clip;

public interface PlaybackControl {

    void seekTo(float timeSecond);

    boolean isPlaying();

    boolean isReady();

    Clip getCurrentClip();

    float getCurrentPosition();

    void pausePlayback();

    int getPlaybackState();

    void setVolume(int volume);

    void setPlaybackSpeed(float speed);
}
