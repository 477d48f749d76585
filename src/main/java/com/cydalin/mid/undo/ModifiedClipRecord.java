package com.cydalin.mid.undo;

import java.util.ArrayList;
import java.util.List;

/**
 * What a sync, undo or redo changed: the mids of the clips added, removed or changed since the
 * state before it.
 */
public class ModifiedClipRecord {
    public final List<Integer> mAddedClipIds = new ArrayList<>();
    public final List<Integer> mRemovedClipIds = new ArrayList<>();
    public final List<Integer> mUpdatedClipIds = new ArrayList<>();

    public boolean isEmpty() {
        return mAddedClipIds.isEmpty() && mRemovedClipIds.isEmpty() && mUpdatedClipIds.isEmpty();
    }
}
