/*
 * Rebuilds the engine timeline from the data source on each sync. Old engine clips are first
 * detached from the root, then released, and the map is cleared. After that, each clip of each
 * eligible track gets a new engine clip carrying its path, type, timing and text. The map links
 * each clip mid to its engine clip until the next sync.
 */
package com.cydalin.mid.bridge;

import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeClipComposite;
import com.cydalin.jni.NativeClipFactory;
import com.cydalin.jni.NativeMediaClip;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.text.TextClip;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Pushes the data source into the engine's timeline (the root composite): one engine clip per
 * clip of a shown, enabled track.
 */
public class DataSourceBridge {
    public final ClipBridgeManager mManager;
    public final NativeClipComposite mRoot;
    /**
     * Keyed by clip mid, and filled only by sync.
     */
    public final Map<Integer, NativeClip> mClips = new HashMap<>();
    /**
     * Levels that sync skips, whatever the track's show flag is.
     */
    public final Set<Integer> mDisabledLevels = new HashSet<>();

    public DataSourceBridge(ClipBridgeManager manager, int width, int height) {
        mManager = manager;
        mRoot = new NativeClipComposite(width, height);
    }

    public NativeClipComposite getRoot() {
        return mRoot;
    }

    /**
     * Adding to or removing from a set is idempotent, so repeated calls are harmless; the change
     * takes effect at the next sync.
     */
    public void setEnable(int level, boolean enable) {
        if (enable) {
            mDisabledLevels.remove(level);
        } else {
            mDisabledLevels.add(level);
        }
    }

    /**
     * Null when the clip has not been synced or its track was skipped.
     */
    public NativeClip getNativeClip(Clip clip) {
        return mClips.get(clip.getMid());
    }

    public void sync(NonLinearEditingDataSource dataSource) {
        // Detach from the root before releasing, so the root holds no released references.
        mRoot.removeAllClip(null);
        for (NativeClip clip : mClips.values()) {
            NativeClipFactory.releaseClip(clip.getNativeRef());
        }
        // Clearing drops the mids of clips that were removed since the last sync.
        mClips.clear();
        for (Track track : dataSource.getTracks()) {
            // Skips hidden or disabled tracks, and skips level 9999, the watermark track, when
            // isRemoveWatermarkProTrail is true.
            if (!track.getShow() || mDisabledLevels.contains(track.getLevel())
                    || track.getLevel() == 9999 && dataSource.isRemoveWatermarkProTrail()) {
                continue;
            }
            // Locks the clip list, as Track asks of code that iterates it while others may change
            // it.
            synchronized (track.getClip()) {
                for (Clip clip : track.getClip()) {
                    NativeMediaClip nativeClip = new NativeMediaClip();
                    nativeClip.mPath = clip.getPath();
                    nativeClip.mType = clip.getType();
                    nativeClip.mPosition = clip.getPosition();
                    // The timeline length after speed, for example 120 source frames at 2/1 give
                    // 60.
                    nativeClip.mLength = clip.getTrimLength();
                    nativeClip.mSourceStart = clip.getStart();
                    // Only a MediaClip can carry the image flag; other clip types send false.
                    nativeClip.mImage = clip instanceof MediaClip && ((MediaClip) clip).getIsImage();
                    if (clip instanceof TextClip) {
                        nativeClip.mText = ((TextClip) clip).getText();
                        nativeClip.mTextSize = ((TextClip) clip).getTextSize();
                    }
                    mRoot.addClip(nativeClip);
                    // Stores the engine reference on the model clip, so it matches the map entry.
                    clip.setNativeRef(nativeClip.getNativeRef());
                    mClips.put(clip.getMid(), nativeClip);
                }
            }
        }
        // Called once after all clips are added, so the engine sees the whole timeline at once.
        mRoot.update();
    }
}
