/*
 * Wraps a player engine from PlayerFactory in a lazily created shared instance, and forwards
 * pause, stop, seek and frame-seek calls to it. play, seek and pauseAndSeek are skipped while
 * ExportManager reports an export. loadClip records a clip handle and a track index and switches
 * the engine's timeline only when it differs; releaseClip hands the handle back to
 * NativeClipFactory. addListener keeps weak references to listeners and installs one engine
 * callback that forwards motion, position, progress and fps events to each live listener. Position
 * events also update the position field and the completed flag, which reset and isCompleted read.
 */
package com.milelia.app.main.module.editor;

import android.view.TextureView;

import d.h.g.a.g.c.export.ExportManager;
import editor.storyboard.TimelineEditor;
import d.h.g.a.g.c.toolbar.ClipToolbarPresenter;
import app.base.PlaybackHolder;
import app.ui.ListUtils;
import app.player.PlayerController.PlaybackListener;
import app.player.PlayerFactory;
import com.cydalin.jni.NativeClipFactory;
import com.cydalin.jni.NativeMediaPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public class PlayerController {
    /**
     * Shared instance, created by the first getInstance call.
     */
    public static PlayerController instance = null;
    public final app.player.PlayerController engine;
    /**
     * -1 means no clip is loaded; hasClip tests for >= 0, and releaseClip acts only when the value
     * is above -1.
     */
    public long clipHandle = -1L;
    /**
     * Frame index from the last loadClip; -1 means none, and only while it is -1 does a position
     * event of 106 release the clip.
     */
    public int trackIndex = -1;
    /**
     * Set to true when a position event reports 100, and cleared by stop.
     */
    public final AtomicBoolean completed = new AtomicBoolean(false);
    /**
     * Weak references, so registering here does not keep a listener alive; add and remove swap in
     * a new list, so an iteration already running keeps walking the old one.
     */
    public ArrayList<WeakReference<PlaybackListener>> listeners;
    /**
     * Last value from onPositionChanged; volatile, so reads on other threads see the latest write.
     */
    public volatile long position;

    public PlayerController() {
        this.engine = PlayerFactory.createPlayer();
        // The engine starts with no playback or volume callback; addListener installs the
        // forwarding callback later.
        this.engine.setPlaybackListener((PlaybackListener) null);
        this.engine.setVolumeCallBack((NativeMediaPlayer.OnVolumeCallBack) null);
        // Initialises the native library through initNle only when ClipToolbarPresenter reports
        // that it has not been loaded.
        if (!ClipToolbarPresenter.libraryLoaded) {
            ClipToolbarPresenter.initNle();
        }
    }

    public static PlayerController getInstance() {
        if (instance == null) {
            instance = new PlayerController();
        }
        return instance;
    }

    public void pause() {
        if (this.engine != null) {
            this.engine.pause();
        }
    }

    public void reloadCurrent() {
        // Goes through seek, so the timeline's total duration becomes the play end, and nothing
        // happens during an export.
        this.seek(TimelineEditor.getInstance().getTotalDuration());
    }

    /**
     * Order: clear the track index, stop (which also clears completed), release the engine, empty
     * the listeners, then release the clip if the last position event was 106; the engine field is
     * final, so the same engine object is kept.
     */
    public void reset() {
        this.trackIndex = -1;
        this.stop();
        this.engine.release();
        int i;
        if (this.listeners != null) {
            // Empties the list in place rather than swapping in a copy, unlike addListener and
            // removeListener.
            for (i = this.listeners.size() - 1; i >= 0; --i) {
                this.listeners.remove(i);
            }
        }

        if (106L == this.position) {
            this.releaseClip();
        }

    }

    public void stop() {
        this.completed.set(false);
        if (this.engine != null) {
            this.engine.stop();
        }
    }

    public void play() {
        // Calls engine.update, and is skipped while an export is running.
        if (this.engine != null && !ExportManager.getInstance().isExporting()) {
            this.engine.update();
        }
    }

    public final void releaseClip() {
        if (this.clipHandle > -1L) {
            NativeClipFactory.releaseClip(this.clipHandle);
            // Reset to -1 so a second call does nothing.
            this.clipHandle = -1L;
        }

    }

    public void setSurface(TextureView view) {
        this.engine.initPlayer(view);
    }

    public void seek(int currentPos) {
        // Ignored when the engine is null or an export is running.
        if (this.engine != null && !ExportManager.getInstance().isExporting()) {
            this.engine.setPlayEnd(currentPos);
        }
    }

    public void addListener(final PlaybackListener listener) {
        if (this.engine != null) {
            if (listener == null) {
                // A null listener removes the engine callback entirely but leaves the stored
                // listener list as it is.
                this.engine.setPlaybackListener((PlaybackListener) null);
            } else {
                if (this.listeners == null) {
                    this.listeners = new ArrayList(3);
                }

                // A listener that ListUtils.indexOf already finds is not added twice, but the
                // engine callback is still reinstalled below.
                int index = ListUtils.indexOf(this.listeners, listener);
                if (index < 0) {
                    ArrayList<WeakReference<PlaybackListener>> copy = new ArrayList(this.listeners);
                    copy.add(new WeakReference(listener));
                    this.listeners = copy;
                }

                // A single engine callback fans out to every registered listener.
                this.engine.setPlaybackListener(new PlaybackListener() {
                    @Override
                    public void onMotionStatusChanged(int mode, double x2, double y2, double width, double height, int clipType) {
                        // Entries whose listener has been collected are skipped, not removed from
                        // the list.
                        Iterator iterator = PlayerController.this.listeners.iterator();

                        while (iterator.hasNext()) {
                            WeakReference<PlaybackListener> weak = (WeakReference) iterator.next();
                            PlaybackListener lt = (PlaybackListener) weak.get();
                            if (lt != null) {
                                lt.onMotionStatusChanged(mode, x2, y2, width, height, clipType);
                            }
                        }

                    }

                    @Override
                    public void onPositionChanged(long pos) {
                        // Stored before the status checks, so reset can later see the last status.
                        PlayerController.this.position = pos;
                        // Status 100 sets the completed flag; status 106 releases the clip when no track index is set.
                        if (100L == PlayerController.this.position) {
                            PlayerController.this.completed.set(true);
                        }

                        if (106L == PlayerController.this.position && PlayerController.this.trackIndex == -1) {
                            PlayerController.this.releaseClip();
                        }

                        Iterator iterator = PlayerController.this.listeners.iterator();

                        while (iterator.hasNext()) {
                            WeakReference<PlaybackListener> weak = (WeakReference) iterator.next();
                            PlaybackListener lt = (PlaybackListener) weak.get();
                            if (lt != null) {
                                lt.onPositionChanged(pos);
                            }
                        }

                    }

                    @Override
                    public void onProgress(long pos, long duration) {
                        Iterator iterator = PlayerController.this.listeners.iterator();

                        while (iterator.hasNext()) {
                            WeakReference<PlaybackListener> weak = (WeakReference) iterator.next();
                            PlaybackListener lt = (PlaybackListener) weak.get();
                            if (lt != null) {
                                lt.onProgress(pos, duration);
                            }
                        }

                        // Progress is forwarded first; then the engine is paused if PlaybackHolder
                        // holds no player.
                        PlaybackHolder holder = PlaybackHolder.getInstance();
                        if (holder.getPlayer() == null) {
                            PlayerController.this.pause();
                        }

                    }

                    @Override
                    public void onFpsChanged(int fps) {
                        // Only fps forwarding is wrapped in a try; an exception from a listener
                        // here is printed instead of propagating.
                        try {
                            Iterator iterator = PlayerController.this.listeners.iterator();

                            while (iterator.hasNext()) {
                                WeakReference<PlaybackListener> weak = (WeakReference) iterator.next();
                                PlaybackListener lt = (PlaybackListener) weak.get();
                                if (lt != null) {
                                    lt.onFpsChanged(fps);
                                }
                            }
                        } catch (Throwable error) {
                            error.printStackTrace();
                        }

                    }
                });
            }
        }
    }

    public void removeListener(PlaybackListener listener) {
        // Removal also works by copy; the engine callback stays installed even when the list
        // becomes empty.
        int index = ListUtils.indexOf(this.listeners, listener);
        if (index >= 0) {
            ArrayList<WeakReference<PlaybackListener>> copy = new ArrayList(this.listeners);
            copy.remove(index);
            this.listeners = copy;
        }

    }

    public boolean isCompleted() {
        return this.completed.get();
    }

    public boolean isCurrentProject() {
        // True when the engine's current timeline id equals TimelineEditor's root id.
        return this.engine.getCurrentTimeline() == TimelineEditor.getInstance().getRootId();
    }

    public boolean hasClip() {
        return this.clipHandle >= 0L;
    }

    public void loadClip(long clip, int index) {
        // Negative clip ids are ignored. Example: with the engine already on timeline 5,
        // loadClip(5, 12) only seeks to frame 12; otherwise setTimeline(5) runs first.
        if (this.engine != null && clip >= 0L) {
            this.clipHandle = clip;
            this.trackIndex = index;
            if (this.engine.getCurrentTimeline() == clip) {
                this.engine.seekToFrame(index);
            } else {
                this.engine.setTimeline(clip);
                this.engine.seekToFrame(index);
            }

        }
    }

    public void pauseAndSeek(int frame) {
        // Pauses and then seeks to the frame; skipped during an export.
        if (this.engine != null && !ExportManager.getInstance().isExporting()) {
            this.engine.pause();
            this.engine.seekToFrame(frame);
        }

    }

    public long getCurrentPosition() {
        // Returns 0 when there is no engine.
        return this.engine != null ? this.engine.getCurrentFrame() : 0L;
    }
}
