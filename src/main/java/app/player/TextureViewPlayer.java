/*
 * Plays a file or asset through the platform MediaPlayer into a TextureView's surface and offers
 * matrix transforms to rotate, zoom or fit the picture. setTextureView must come first: it creates
 * the player and registers this object for surface, prepare, error, completion and video-size
 * events; the data source and seek methods do nothing until then. When the view's SurfaceTexture
 * becomes available it is wrapped in a Surface for the player. A data source starts asynchronous
 * preparation, after which the player is left paused at position 0 and the callback is told.
 * release tears down the player, then the surface, then the view link.
 */
package app.player;

import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays media into a TextureView.
 */
public class TextureViewPlayer implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{

    /**
     * Guards only the writes made through setPlaybackCallback.
     */
    public final Object lock = new Object();
    /**
     * Last video size read from the player, updated on each size-change event.
     */
    public int videoWidth;
    public int videoHeight;
    public Surface surface;
    public MediaPlayer mediaPlayer;
    public TextureView textureView;
    public Matrix transform;
    public SizeChangeListener sizeListener;
    /**
     * Set on the first completion so onCompletion acts only once; nothing here resets it.
     */
    public boolean completed = false;
    public PlaybackCallback callback;
    public PlaybackWorker worker;

    public interface PlaybackCallback {
        void onCompleted();
        void onPrepared2();
    }
    public void setSizeListener(SizeChangeListener listener) {
        this.sizeListener = listener;
    }

    public interface SizeChangeListener {
        void onSizeChanged(int width, int height);
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        synchronized(lock) {
            this.callback = callback;
        }
    }
    public void setTextureView(TextureView view) {
        this.textureView = view;
        // A new MediaPlayer is created on every call, and the listeners below attach to that new
        // player.
        mediaPlayer = new MediaPlayer();
        // A null view still gets a player, but no surface will be delivered to it.
        if (textureView != null) {
            textureView.setSurfaceTextureListener(this);
        }

        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // Reads the size back from the player rather than from the event arguments, then
                // passes width before height.
                videoHeight = mediaPlayer.getVideoHeight();
                videoWidth = mediaPlayer.getVideoWidth();
                if (null != sizeListener) {
                    sizeListener.onSizeChanged(videoWidth,videoHeight);
                }
            }
        });

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The surface is kept so that onSurfaceTextureDestroyed and release can free it.
        surface = new Surface(surfaceTexture);
        if (null != mediaPlayer) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (null != surface) {
            surface.release();
            surface = null;
        }
        // Returning true tells TextureView to release the SurfaceTexture itself after this
        // callback.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!completed) {
            completed = true;
            if (callback != null) {
                callback.onCompleted();
            }

            if (worker != null) {
                worker.stopWorker(true);
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Returns early after release, which sets mediaPlayer to null.
        if (mediaPlayer == null) {
            return;
        }
        // Calling start, pause, then seekTo(0) leaves the prepared player paused at the start
        // instead of playing.
        mediaPlayer.start();
        mediaPlayer.pause();
        mediaPlayer.seekTo(0);
        if (null != callback) {
            callback.onPrepared2();
        }
    }
    public class PlaybackWorker extends Thread {
        public void stopWorker(boolean timeout) throws RuntimeException {
            throw new NullPointerException();
        }
    }

    public void setDataSourcePath(String path) {
        if (null == mediaPlayer) {
            return;
        }
        try {
            mediaPlayer.setDataSource(path);
            // Preparation is asynchronous and onPrepared fires when it finishes; if setDataSource
            // throws, the error is printed, prepareAsync is skipped and onPrepared never fires.
            mediaPlayer.prepareAsync();
        } catch (IOException|IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    public void setDataSourceFd(AssetFileDescriptor fd) {
        if(null == mediaPlayer) {
            return;
        }
        try {
            // API 24 added the AssetFileDescriptor overload; older releases pass the descriptor
            // with its offset and length, so only the asset's byte range is read.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mediaPlayer.setDataSource(fd);
            } else {
                mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
                        fd.getLength());
            }
            mediaPlayer.prepareAsync();
        } catch (IOException|IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    public void seekTo(int msec) {
        if (null == mediaPlayer) {
            return;
        }
        // From API 26, SEEK_CLOSEST seeks to the nearest frame even when it is not a sync frame;
        // older releases use the plain seekTo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaPlayer.seekTo(msec, MediaPlayer.SEEK_CLOSEST);
        } else {
            mediaPlayer.seekTo(msec);
        }
    }

    public void release() {
        // Clearing the callback first means no prepare or completion notice reaches it during
        // teardown.
        setPlaybackCallback(null);
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (null != surface) {
            surface.release();
            surface = null;
        }

        if (null != textureView) {
            textureView.setSurfaceTextureListener(null);
            textureView = null;
        }

        if (worker != null) {
            worker.stopWorker(true);
        }
    }

    public void applyRotationZoom(float scale, float rotation) {
        if (transform == null) {
            transform = new Matrix();
        }

        // Both steps pivot on the view's center and are added onto the existing matrix, which is
        // not reset, so calls accumulate: two calls with rotation 90 and scale 2 give 180 degrees
        // and 4x. textureView must be set.
        transform.postRotate(rotation, textureView.getWidth() / 2f, textureView.getHeight() / 2f);
        transform.postScale(scale, scale, textureView.getWidth() / 2f, textureView.getHeight() / 2f);
        textureView.setTransform(transform);
        textureView.postInvalidate();
    }


    public void applyFitTransform(float displayWidth, float displayHeight, int videoWidth, int videoHeight) {
        if (transform == null) {
            transform = new Matrix();
        }

        // Unlike applyRotationZoom, this starts from the identity and discards any earlier
        // rotation or zoom.
        transform.reset();
        float scaleX = displayWidth / videoWidth;
        float scaleY = displayHeight / videoHeight;
        // The smaller ratio keeps the whole video inside the display area.
        float scale = scaleX < scaleY ? scaleX : scaleY;
        // Read the three calls in reverse: preScale shrinks the view-stretched picture back to
        // video size, preTranslate centers that rectangle in the view, and postScale fits it about
        // the view center. Example: view and display 1080x1920, video 1920x1080: scale is
        // min(0.5625, 1.778) = 0.5625, the 1920x1080 rectangle is shifted by (-420, 420), then
        // shrinks to 1080x607.5 centered at (540, 960).
        transform.preTranslate((textureView.getWidth() - videoWidth) / 2f, (textureView.getHeight() - videoHeight) / 2f);
        transform.preScale(videoWidth / (float)textureView.getWidth(), videoHeight / (float)textureView.getHeight());
        transform.postScale(scale, scale, textureView.getWidth() / 2f, textureView.getHeight() / 2f);
        textureView.setTransform(transform);
        textureView.postInvalidate();
    }

}
