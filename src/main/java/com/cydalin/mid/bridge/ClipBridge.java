/*
 * Links one model clip to one engine clip and its level. The manager, engine clip and level are
 * fixed at construction, while the model clip field is set afterwards.
 */
package com.cydalin.mid.bridge;

import com.cydalin.mid.base.Clip;

/**
 * Pairs a model clip with its engine clip.
 */
public class ClipBridge<N> {
    public final ClipBridgeManager mManager;
    public final N mNativeClip;
    public final int mLevel;
    public Clip mClip;

    public ClipBridge(ClipBridgeManager manager, N nativeClip, int level) {
        mManager = manager;
        mNativeClip = nativeClip;
        mLevel = level;
    }

    public N getNativeClip() {
        return mNativeClip;
    }
}
