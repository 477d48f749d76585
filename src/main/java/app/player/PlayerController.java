/*
 * Wraps a native media player built on a TextureView and relays its progress, frame rate,
 * position, motion status and volume events to listeners the caller sets. initPlayer must run
 * first; until then each control call does nothing and the getters return fixed fallback values.
 * The wrapper listeners read the callback fields when an event arrives, so listeners may be set
 * before or after initPlayer and replaced later. Progress events also pause playback once the
 * reported progress reaches endTime.
 */
package app.player;

import android.util.Log;
import android.view.TextureView;

import com.cydalin.jni.NativeMediaPlayer;

import app.log.Logger;

public class PlayerController {
    public static final String TAG = "a";
    public NativeMediaPlayer player;
    public PlaybackListener callback;
    public NativeMediaPlayer.OnVolumeCallBack volumeCallback;
    public TextureView textureView;
    /**
     * Pause threshold checked on every progress event; it is 0 until setPlayEnd stores a value,
     * and only setPlayEnd changes it.
     */
    public long endTime;
    public interface PlaybackListener {
        void onPositionChanged(long time);
        void onFpsChanged(int fps);
        void onMotionStatusChanged(int status, double startX, double startY, double endX, double endY, int trackingIndex);
        void onProgress(long current, long total);
    }
    public void setPlaybackListener(PlaybackListener listener) {
        this.callback = listener;
    }

    public long getCurrentTimeline(){
        if(null != player){
            return player.getCurrentTimeLine();
        }
        // -1 signals that no player exists yet.
        return -1;
    }

    public void setVolumeCallBack(NativeMediaPlayer.OnVolumeCallBack volumeCallBack){
        this.volumeCallback = volumeCallBack;
    }
    public void setTimeline(long time) {
        Logger.debug(TAG," setTimeline "+time+" nativePlay"+ (null == player? " null": " not null"));
        if (null != player) {
            player.setTimeline(time);
        }
    }

    public void setPlayEnd(long time) {
        if (null != player) {
            player.playEnd(time);
            // endTime is stored only after the native call, and not at all when no player exists.
            endTime = time;
        }
    }

    public long getCurrentFrame() {
        if (null != player) {
            return player.getCurrentFrameIndex();
        }
        // Returns 0 when there is no player.
        return 0;
    }

    public void seekToFrame(int time) {
        if (null != player) {
            player.seek(time,true);
        }
    }
    public void initPlayer(TextureView textureView) {
        Log.d(TAG, "nativePlay = new NativeMediaPlayer(textureView);");
        this.textureView = textureView;
        player = new NativeMediaPlayer(textureView);
        player.setOnPlayListener(new NativeMediaPlayer.OnPlayListener() {
            @Override
            public void onMotionStatusChanged(int i, double v, double v1, double v2, double v3, int i1) {
                if (null != callback) {
                    callback.onMotionStatusChanged(i,v,v1,v2,v3,i1);
                }
            }

            @Override
            public void onPlayProgress(NativeMediaPlayer nativeMediaPlayer, long current, long total) {
                if (null != callback) {
                    callback.onProgress(current,total);
                    // The frame rate is read from the player on every progress event, after the
                    // progress itself is forwarded.
                    callback.onFpsChanged(player.getNLEFps());

                }
                // Runs whether or not a listener is set: with endTime 5000, progress 4999 keeps
                // playing and 5000 pauses.
                if (current >= getEndTime(PlayerController.this)) {
                    player.pause();
                }
            }
            @Override
            public void onPlayStatusChanged(NativeMediaPlayer nativeMediaPlayer, long paramLong) {
                if (null != callback) {
                    callback.onPositionChanged(paramLong);
                }
            }
        });
        // The wrapper is installed once, so a volumeCallback replaced later takes effect on the
        // next event.
        player.setOnVolumeCallBack(new NativeMediaPlayer.OnVolumeCallBack() {
            @Override
            public void onVolumeChanged(long volume) {
                if (null != volumeCallback) {
                    volumeCallback.onVolumeChanged(volume);
                }
            }
        });
    }

    public void stop() {
        if (null != player) {
            player.stop();
        }
    }

    public void pause() {
        if(null != player){
            player.pause();
        }
    }

    /**
     * Releases the native player and drops the view reference.
     */
    public void release(){
        if(player!=null){
            player.release();
        }

        if (textureView != null) {
            textureView = null;
        }
    }

    public void update() {
        if (player != null) {
            player.update();
        }
    }

    public static long getEndTime(PlayerController controller) {
        return controller.endTime;
    }

}
