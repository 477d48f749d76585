/*
 * Keeps an undo history of data-source snapshots in a list with a current index, and pushes each
 * state to the engine through ClipBridgeManager. syn2Nle syncs, snapshots and diffs against the
 * current step; a recording sync appends a step when the serialized state differs, dropping any
 * redo steps. undo and redo go through moveTo, which rebuilds tracks, transitions, canvas and
 * watermark flag from a stored snapshot and syncs again. Every sync or move hands its
 * ModifiedClipRecord to the DataChangeListener. init must run before any sync, since it creates
 * the bridge manager.
 */
package com.cydalin.mid.undo;

import com.cydalin.jni.NativeClip;
import com.cydalin.mid.ClipFactory;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.EditorCanvas;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.Size;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.bridge.ClipBridgeManager;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.transition.ClipTransition;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the engine's timeline in step with the data source and the edit history. Each sync pushes
 * the data source to the engine; a recording sync that changed something stores a snapshot as a
 * new step. Undo and redo copy a stored snapshot back into the data source.
 */
public class UndoManager {

    public interface DataChangeListener {
        void onDataChanged(NonLinearEditingDataSource data, ModifiedClipRecord record, boolean shouldUpdateTimeline);
    }

    public interface OnSynStatusListener {
        void onSynStatus(boolean isModifyClipVolume, boolean isUndo, boolean isOperationComplete, boolean isNeedComplete);
    }

    /** The data source at one step; clips are keyed by mid with their state as JSON. */
    static class Snapshot {
        final List<Track> tracks = new ArrayList<>();
        final List<ClipTransition> transitions = new ArrayList<>();
        EditorCanvas canvas;
        boolean removeWatermark;
        final Map<Integer, String> clipStates = new HashMap<>();
        /**
         * The whole step serialized into one string; it is used only to compare two steps for
         * equality.
         */
        String state;
    }

    private static final Gson GSON = new Gson();
    private final DataChangeListener dataChangeListener;
    private OnSynStatusListener synStatusListener;
    private ClipBridgeManager bridgeManager;
    private ClipFactory clipFactory;
    private final List<Snapshot> history = new ArrayList<>();
    /**
     * -1 means no step is stored yet; otherwise it is the position of the current step in history,
     * and the steps after it form the redo branch.
     */
    private int index = -1;

    public UndoManager(DataChangeListener listener) {
        this.dataChangeListener = listener;
    }

    /** Makes the engine timeline for a canvas of this size. */
    public void init(int width, int height) {
        // Clearing the history here makes the next sync store the new starting step.
        bridgeManager = new ClipBridgeManager(width, height);
        history.clear();
        index = -1;
    }

    public void setClipFactory(ClipFactory factory) {
        this.clipFactory = factory;
    }

    public void setOnSynStatusListener(OnSynStatusListener listener) {
        this.synStatusListener = listener;
    }

    public ClipBridgeManager getBridgeManager() {
        return bridgeManager;
    }

    /** The engine handle of the timeline. */
    public long getRoot() {
        return bridgeManager == null ? -1 : bridgeManager.getDataSourceBridge().getRoot().getNativeRef();
    }

    /**
     * Pushes ds to the engine. With isRecord a change since the last step becomes a new step; a
     * recording sync that changed nothing is reported to the status listener. The first sync
     * stores the starting state.
     */
    public void syn2Nle(NonLinearEditingDataSource ds, boolean isRefresh, boolean isModifyClipVolume, boolean isRecord, boolean isNeedComplete) {
        ds.computerVirtualTracks();
        bridgeManager.getDataSourceBridge().sync(ds);
        Snapshot snapshot = snapshot(ds);
        // Compared with the current step, so changes made by non-recording syncs are still
        // reported and are folded into the step stored by the next recording sync. With no step
        // yet, every clip counts as added.
        ModifiedClipRecord record = diff(index >= 0 ? history.get(index) : null, snapshot);
        // The first sync after init or reset stores its state even when isRecord is false, which
        // gives undo its floor at index 0.
        if (index < 0) {
            history.add(snapshot);
            index = 0;
        } else if (isRecord) {
            if (snapshot.state.equals(history.get(index).state)) {
                if (synStatusListener != null) {
                    synStatusListener.onSynStatus(isModifyClipVolume, false, true, isNeedComplete);
                }
            } else {
                // Drops the redo branch before appending: with five steps and index 2, steps 3 and
                // 4 go, the new one lands at position 3 and index becomes 3.
                while (history.size() > index + 1) {
                    history.remove(history.size() - 1);
                }
                history.add(snapshot);
                index++;
            }
        }
        dataChangeListener.onDataChanged(ds, record, false);
    }

    public boolean canUndo() {
        return index > 0;
    }

    public boolean canRedo() {
        return index >= 0 && index < history.size() - 1;
    }

    public void undo(NonLinearEditingDataSource ds) {
        if (canUndo()) {
            moveTo(ds, index - 1);
        }
    }

    public void redo(NonLinearEditingDataSource ds) {
        if (canRedo()) {
            moveTo(ds, index + 1);
        }
    }

    /** Reads a value the engine measured back into the clip; "mSize" is the size of a text. */
    public void getBridgeClipStatus(Clip clip, String key) {
        // Needs init to have run; only the key "mSize" on a TextClip with an engine clip has any
        // effect, and anything else leaves the clip unchanged.
        NativeClip nativeClip = bridgeManager.getDataSourceBridge().getNativeClip(clip);
        if (nativeClip != null && "mSize".equals(key) && clip instanceof TextClip) {
            ((TextClip) clip).setSize(nativeClip.getSize());
        }
    }

    public void reset() {
        history.clear();
        index = -1;
    }

    /**
     * Sets the index before syncing, then refills the track and transition lists with new Track
     * and ClipTransition objects built from the snapshot's, so the stored lists are not the ones
     * the data source now holds.
     */
    private void moveTo(NonLinearEditingDataSource ds, int target) {
        Snapshot from = history.get(index);
        Snapshot to = history.get(target);
        index = target;
        ds.getTracks().clear();
        for (Track track : to.tracks) {
            ds.getTracks().add(new Track(track));
        }
        ds.getOriginalTransitions().clear();
        for (ClipTransition transition : to.transitions) {
            ds.getOriginalTransitions().add(new ClipTransition(transition));
        }
        EditorCanvas canvas = ds.getCanvas();
        // The canvas object is kept, and its size, blur, background color and mode are set from
        // the snapshot; a new Size is built so the stored one is not shared.
        canvas.setSize(new Size(to.canvas.getSize().mWidth, to.canvas.getSize().mHeight));
        canvas.setBlur(to.canvas.getBlur());
        canvas.setBackgroundColor(to.canvas.getBackgroundColor());
        canvas.setBackgroundMode(to.canvas.getBackgroundMode());
        ds.setRemoveWatermarkProTrail(to.removeWatermark);
        bridgeManager.getDataSourceBridge().sync(ds);
        // diff(from, to) lists what the move changed; for example, undoing the step that added
        // clip 7 reports 7 as removed.
        dataChangeListener.onDataChanged(ds, diff(from, to), true);
    }

    private static Snapshot snapshot(NonLinearEditingDataSource ds) {
        Snapshot snapshot = new Snapshot();
        StringBuilder state = new StringBuilder();
        for (Track track : ds.getTracks()) {
            Track copy = new Track(track);
            snapshot.tracks.add(copy);
            // Track level, mute and show go into the state, so toggling one of them alone makes a
            // new step.
            state.append(track.getLevel()).append(track.getMute()).append(track.getShow()).append(';');
            for (Clip clip : copy.getClip()) {
                // The engine handle is zeroed while the clip is serialized and then restored, so
                // neither the JSON nor the state comparison depends on the native reference.
                long ref = clip.getNativeRef();
                clip.setNativeRef(0);
                String json = GSON.toJson(clip);
                clip.setNativeRef(ref);
                snapshot.clipStates.put(clip.getMid(), json);
                state.append(json);
            }
        }
        for (ClipTransition transition : ds.getOriginalTransitions()) {
            snapshot.transitions.add(new ClipTransition(transition));
        }
        snapshot.canvas = new EditorCanvas(ds.getCanvas());
        snapshot.removeWatermark = ds.isRemoveWatermarkProTrail();
        state.append(GSON.toJson(snapshot.transitions)).append(GSON.toJson(snapshot.canvas)).append(snapshot.removeWatermark);
        snapshot.state = state.toString();
        return snapshot;
    }

    private static ModifiedClipRecord diff(Snapshot from, Snapshot to) {
        ModifiedClipRecord record = new ModifiedClipRecord();
        // Worked case: before {1:a, 2:b} and after {2:c, 3:d} give added [3], updated [2] and
        // removed [1]; a mid whose JSON is identical is not listed.
        Map<Integer, String> before = from == null ? new HashMap<>() : from.clipStates;
        for (Map.Entry<Integer, String> entry : to.clipStates.entrySet()) {
            String old = before.get(entry.getKey());
            if (old == null) {
                record.mAddedClipIds.add(entry.getKey());
            } else if (!old.equals(entry.getValue())) {
                record.mUpdatedClipIds.add(entry.getKey());
            }
        }
        for (Integer mid : before.keySet()) {
            if (!to.clipStates.containsKey(mid)) {
                record.mRemovedClipIds.add(mid);
            }
        }
        return record;
    }
}
