package com.cydalin.mid.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydalin.jni.NativeClipComposite;
import com.cydalin.mid.ClipFactory;
import com.cydalin.mid.ClipIdHelper;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.ClipLayoutParam;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.TimeRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Steps are stored only for recording syncs that change the edit; undo and redo restore them. */
@RunWith(RobolectricTestRunner.class)
public class UndoManagerTest {

    @Test
    public void undoAndRedoRestoreTheEditAndTheEngineTimeline() {
        List<Boolean> updates = new ArrayList<>();
        List<Boolean> unchanged = new ArrayList<>();
        UndoManager undo = new UndoManager((data, record, update) -> updates.add(update));
        undo.init(720, 1280);
        undo.setOnSynStatusListener((volume, isUndo, complete, needComplete) -> unchanged.add(complete));
        NonLinearEditingDataSource ds = new NonLinearEditingDataSource();
        ClipFactory factory = new ClipFactory(ClipIdHelper.getInstance());
        Clip a = factory.createClip("a.mp4", 1);
        a.setTrimRange(new TimeRange(0, 59));
        ds.addClip(a, new ClipLayoutParam(50, 0, 0));
        undo.syn2Nle(ds, true, false, false, false);
        assertFalse(undo.canUndo());

        Clip b = factory.createClip("b.mp4", 1);
        b.setTrimRange(new TimeRange(0, 29));
        ds.addClip(b, new ClipLayoutParam(50, 60, 0));
        undo.syn2Nle(ds, false, false, true, false);
        NativeClipComposite timeline = new NativeClipComposite(undo.getRoot());
        assertEquals(90, timeline.getDuration());
        undo.syn2Nle(ds, false, false, true, false);
        assertEquals(1, unchanged.size());

        undo.undo(ds);
        assertEquals(1, ds.getMainTrack().getClipCount());
        assertEquals(60, timeline.getDuration());
        assertTrue(undo.canRedo());
        undo.redo(ds);
        assertEquals(2, ds.getMainTrack().getClipCount());
        assertEquals(b.getMid(), ds.getMainTrack().get(1).getMid());
        assertEquals(Boolean.TRUE, updates.get(updates.size() - 1));
    }
}
