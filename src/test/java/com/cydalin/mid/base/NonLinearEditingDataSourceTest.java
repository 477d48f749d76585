/*
 * Checks the editing model's rules with clips built by ClipFactory on the shared id helper, which
 * is reinitialised before each test. The first test inserts into the main track and reads back
 * positions, total frames and the levels picked for overlapping type-5 clips. The second looks
 * clips up by id and by position, and transitions by side.
 */
package com.cydalin.mid.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.cydalin.mid.ClipFactory;
import com.cydalin.mid.ClipIdHelper;
import com.cydalin.mid.transition.ClipTransition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The model's rules: track levels, clip and transition lookup. */
@RunWith(RobolectricTestRunner.class)
public class NonLinearEditingDataSourceTest {
    private NonLinearEditingDataSource ds;
    private ClipFactory factory;

    @Before
    public void setUp() {
        ClipIdHelper.getInstance().initMid(0, 0);
        factory = new ClipFactory(ClipIdHelper.getInstance());
        ds = new NonLinearEditingDataSource();
    }

    /**
     * Trim ranges count both ends: 0..59 makes a 60-frame clip, which is why the second main-track
     * clip is placed at 60.
     */
    private Clip clip(int type, long start, long end) {
        Clip clip = factory.createClip("clip" + type, type);
        clip.setTrimRange(new TimeRange(start, end));
        return clip;
    }

    @Test
    public void insertOnMainTrackMovesLaterClipsAndOverlaysGetTheirOwnLevels() {
        Clip a = clip(1, 0, 59);
        Clip b = clip(7, 0, 89);
        ds.addClip(a, new ClipLayoutParam(ds.searchCanAddTrackLevel(a), 0, 0));
        ds.addClip(b, new ClipLayoutParam(ds.searchCanAddTrackLevel(b), 60, 0));
        Clip c = clip(1, 0, 29);
        // Inserted at main-track index 1, between a and b: b moves from 60 to 60 + 30 = 90, and
        // the total becomes 60 + 30 + 90 = 180.
        ds.addClip(c, new ClipLayoutParam(50, 60, 1));
        assertSame(c, ds.getMainTrack().get(1));
        assertEquals(90, b.getPosition());
        assertEquals(180, ds.getTotalFrame());

        Clip text1 = clip(5, 0, 89);
        text1.setPosition(10);
        ds.addClip(text1, new ClipLayoutParam(ds.searchCanAddTrackLevel(text1), 10, 0));
        Clip text2 = clip(5, 0, 89);
        text2.setPosition(50);
        Clip text3 = clip(5, 0, 9);
        text3.setPosition(100);
        // text1 covers 10..99 and gets level 51. text2 at 50..139 overlaps it and is given 52,
        // while text3 at 100..109 starts after text1 ends and can share 51.
        assertEquals(51, text1.getLevel());
        assertEquals(52, ds.searchCanAddTrackLevel(text2));
        assertEquals(51, ds.searchCanAddTrackLevel(text3));
    }

    @Test
    public void lookupByMidPositionAndTransitionSide() {
        Clip a = clip(1, 0, 59);
        Clip b = clip(1, 0, 59);
        ds.addClip(a, new ClipLayoutParam(50, 0, 0));
        ds.addClip(b, new ClipLayoutParam(50, 60, 0));
        assertSame(b, ds.getClipBy(b.getMid()));
        // 59.5 is still inside a, 60 is b's first frame, and 120 lies past b's last frame, 119.
        assertSame(a, ds.getClipForPositionOnMainTrack(59.5f));
        assertSame(b, ds.getClipForPositionOnMainTrack(60));
        assertNull(ds.getClipForPositionOnMainTrack(120));

        ClipTransition transition = factory.createTransition();
        transition.setLeftClipId(a.getMid());
        transition.setRightClipId(b.getMid());
        ds.getOriginalTransitions().add(transition);
        // The boolean picks the side: true finds a transition with the clip on its left, false one
        // with the clip on its right.
        assertSame(transition, ds.getTransitionByClipId(a.getMid(), true));
        assertNull(ds.getTransitionByClipId(a.getMid(), false));
        assertSame(transition, ds.getTransitionByClipId(b.getMid(), false));
    }
}
