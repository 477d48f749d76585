/*
 * Edits a non-linear timeline held in a NonLinearEditingDataSource and pushes each change to the
 * native layer through an UndoManager. init must run first: it stores the data source, builds the
 * UndoManager and its callbacks, and calls loadDataSource, which seeds the id counters and creates
 * clipFactory. Most edit methods only change the data source in memory. A commit method
 * (commitAndSave, commitWithSync, commitWithoutBlur or syncTimeline) then refreshes the level-9999
 * clip's range and/or the blur length, and calls syn2Nle. Labels pushed with pushUndoLabel are
 * shown as tips on undo and redo, and move between undoStack and redoStack as history is walked.
 */
package editor.storyboard;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.jni.NativeClipComposite;
import com.cydalin.mid.ClipFactory;
import com.cydalin.mid.ClipIdHelper;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.ClipLayoutParam;
import com.cydalin.mid.base.KeyFrameInfo;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.Rational;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextTemplateClip;
import com.cydalin.mid.transition.ClipTransition;
import com.cydalin.mid.undo.UndoManager;
import com.cydalin.mid.utils.CollectionUtils;
import com.cydalin.screen.recorder.R;

import app.core.AppDelegate;
import com.milelia.app.main.module.editor.PlayerController;
import app.event.MaterialInfo;
import app.event.TipEvent;
import editor.playback2.PlaybackControl;
import app.editor.timeline.transition.TransitionValidator;
import app.log.Logger;
import app.toast.SystemToast;
import app.ui.ResourceUtils;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimelineEditor {
    /**
     * Log tag used by the Log and Logger calls below.
     */
    public static final String TAG = "d";
    /**
     * Created in init and cleared through reset. Every sync to the native layer, and all undo and
     * redo, go through it.
     */
    public UndoManager undoManager;
    public ClipFactory clipFactory;
    public NonLinearEditingDataSource dataSource;
    public ClipIdHelper clipIdHelper;
    /**
     * Keyed by a clip's native reference cast to int. While it is null, getKeyFrameInfo returns
     * null for every clip.
     */
    public SparseArray<KeyFrameInfo> keyFrameInfos;
    /**
     * May be null. Every method that reads the playhead or pauses playback checks for that first,
     * and reset sets it back to null.
     */
    public PlaybackControl playbackController;
    /**
     * Labels of edit operations, newest first (push and getFirst both use the head). Undo shows
     * the head label and moves it to redoStack.
     */
    public ArrayDeque<String> undoStack;
    /**
     * Mirror of undoStack. Redo shows the head label and moves it back to undoStack.
     */
    public ArrayDeque<String> redoStack;

    /**
     * Returns the one shared instance. It is created when SingletonHolder is first initialized,
     * which happens on the first call here.
     */
    public static TimelineEditor getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Uses a fixed 30 fps, unlike toPixels, which reads the app frame rate. It multiplies before
     * dividing to keep precision: 45 frames gives 1500 ms, and 1 frame truncates to 33 ms.
     */
    public long framesToMillis(long frames) {
        return frames * 1000 / 30;
    }

    public ClipFactory getClipFactory() {
        return this.clipFactory;
    }

    public NonLinearEditingDataSource getDataSource() {
        return this.dataSource;
    }

    /**
     * Prunes as it reads. A clip with neither key frames nor an animation loses its cached entry
     * and gets null. The clip must be non-null whenever the map exists.
     */
    public KeyFrameInfo getKeyFrameInfo(Clip clip) {
        if (this.keyFrameInfos == null) {
            return null;
        }
        if (CollectionUtils.isEmpty(clip.getKeyFrameInfoList()) && TextUtils.isEmpty(clip.getAnimation())) {
            this.keyFrameInfos.remove((int) clip.getNativeRef());
            return null;
        }
        // Can still return null when no entry was stored for this native reference.
        return this.keyFrameInfos.get((int) clip.getNativeRef());
    }

    public Track getMainTrack() {
        return this.dataSource.getMainTrack();
    }

    /**
     * Removes with autoLayout true. Main-track rules from removeClip still apply, so the last
     * main-track clip is refused.
     */
    public boolean deleteClip(Clip clip) {
        return removeClip(clip, true);
    }

    public long getRootId() {
        return this.undoManager.getRoot();
    }

    /**
     * Returns the latest end over all tracks, in clip-position units, skipping levels -9998 and
     * 9999. The main track adds up trim lengths, since its clips sit back to back. Other tracks
     * use the end of their last listed clip. For example, main clips of 90 and 60 give 150, and an
     * overlay whose last clip sits at 120 with length 50 gives 170, so the result is 170.
     */
    public int getTotalDuration() {
        if (this.dataSource == null) {
            return 0;
        }
        int totalDuration = 0;
        for (int i = 0; i < this.dataSource.getTrackCount(); i++) {
            Track track = this.dataSource.getTrackByIndex(i);
            // Holds the track's clip list as a lock while reading it, so code that locks the same
            // list cannot change it in mid-loop.
            synchronized (track.getClip()) {
                if (!CollectionUtils.isEmpty(track.getClip())) {
                    // Level 9999 holds the clip whose range updateTotalTrimRange sets from this
                    // result. Skipping that level keeps the old range out of the new one.
                    if (track.getLevel() != -9998 && track.getLevel() != 9999) {
                        if (track.getMainTrack()) {
                            long sum = 0;
                            for (Clip item : track.getClip()) {
                                if (item == null) {
                                    continue;
                                } else {
                                    sum = sum + item.getTrimLength();
                                }
                            }
                            totalDuration = (int) Math.max(sum, totalDuration);
                        } else {
                            // Only the last clip in list order counts; a null there skips the
                            // track. A clip with no trim range adds nothing beyond its position.
                            Clip clip = track.get(track.getClipCount() - 1);
                            if (clip == null) {
                                continue;
                            } else {
                                totalDuration = (int) Math.max(totalDuration, clip.getPosition() + (clip.getTrimRange() == null ? 0 : clip.getTrimLength()));
                            }
                        }
                    }
                }
            }
        }
        return totalDuration;
    }

    /**
     * Locks on this editor. It does nothing when there is no data source or no visible clip;
     * otherwise it sorts all clips by their natural order before syncing.
     */
    public void sortAndSync() {
        synchronized (this) {
            // The null check must come first, because isTimelineEmpty reads dataSource without
            // checking it.
            if (!(this.dataSource == null || isTimelineEmpty())) {
                Collections.sort(this.dataSource.getClips());
                this.undoManager.syn2Nle(this.dataSource, true, false, false, false);
            }
        }
    }

    public void saveEdit() {
        commitAndSave(true);
    }

    /**
     * The history step runs whenever the UndoManager allows it. The tip and the label move happen
     * only when a label exists, so the two label stacks can fall out of step with the UndoManager.
     */
    public void redo() {
        if (canRedo()) {
            this.undoManager.redo(this.dataSource);
            if (this.redoStack.size() > 0) {
                notifyUndoRedo(this.redoStack.getFirst(), false);
                this.undoStack.push(this.redoStack.pop());
            }
        }
    }

    public void saveEditAndSync() {
        commitWithoutBlur(true);
    }

    /**
     * Same steps as redo, in the other direction: the head of undoStack is shown with the undo
     * icon, then moved to redoStack.
     */
    public void undo() {
        if (canUndo()) {
            this.undoManager.undo(this.dataSource);
            if (this.undoStack.size() > 0) {
                notifyUndoRedo(this.undoStack.getFirst(), true);
                this.redoStack.push(this.undoStack.pop());
            }
        }
    }

    /**
     * Updates the blur length and syncs, without pausing playback and without refreshing the total
     * range.
     */
    public void updateBlurAndSync() {
        this.dataSource.updateBlurEffectLength();
        this.undoManager.syn2Nle(this.dataSource, true, false, false, false);
    }

    /**
     * Flips the main track's mute flag and copies the new value onto each type-1 clip on that
     * track. Clips of other types keep their own mute state.
     */
    public void toggleMute() {
        Track audioTrack = this.dataSource.getMainTrack();
        boolean enable = !audioTrack.getMute();
        audioTrack.setMute(enable);
        for (Clip clip : audioTrack.getClip()) {
            if (clip.getType() == 1) {
                ((MediaClip) clip).setMute(enable);
            }
        }
    }

    /**
     * Stretches the first clip of the level-9999 track to span 0 through getTotalDuration. Each
     * part of the chain is checked so a missing track or clip just skips the update.
     */
    public final void updateTotalTrimRange() {
        if (this.dataSource != null && this.dataSource.getTrackByLevel(9999) != null && this.dataSource.getTrackByLevel(9999).get(0) != null) {
            int totalLength = getTotalDuration();
            this.dataSource.getTrackByLevel(9999).get(0).setTrimRange(new TimeRange((long) 0, (long) totalLength));
        }
    }

    /**
     * Acts only when the id is found on the main track. Times are milliseconds and are turned into
     * frames by toPixels. With isMainTrack true it keeps start..end (trimMainTrack); otherwise it
     * removes that span (cutClip).
     */
    public void trimClip(int clipId, boolean isMainTrack, long start, long end) {
        if (this.dataSource.getMainTrack().getClipById(clipId) != null) {
            if (isMainTrack) {
                trimMainTrack(clipId, start, end);
            } else {
                cutClip(clipId, start, end);
            }
        }
    }

    /**
     * The clip must be a TextTemplateClip, or the cast throws. For each type-5 child, it asks the
     * UndoManager for the bridge value of "mSize" and logs the size before and after.
     */
    public void queryTextTemplateSize(int clipId) {
        Clip clip = this.dataSource.getClipBy(clipId);
        if (clip == null) {
            Logger.error(TAG, "clipId == " + clipId + " is null");
            return;
        }
        ArrayList<Clip> clips = ((TextTemplateClip) clip).getCombineTextClipList();
        if (!CollectionUtils.isEmpty(clips)) {
            for (Clip item : clips) {
                if (item.getType() == 5) {
                    Logger.error("1718test", "queryTextTemplateSize: old size == " + ((TextClip) item).getSize());
                    this.undoManager.getBridgeClipStatus(item, "mSize");
                    Logger.error("1718test", "queryTextTemplateSize: new size == " + ((TextClip) item).getSize());
                }
            }
        }
    }

    /**
     * Refreshes the total range first so the sync carries it. With doBlur, the blur length is
     * updated and playback paused before syncing. It differs from commitWithSync only in the third
     * flag passed to syn2Nle.
     */
    public void commitAndSave(boolean doBlur) {
        updateTotalTrimRange();
        if (doBlur) {
            this.dataSource.updateBlurEffectLength();
            if (this.playbackController != null) {
                this.playbackController.pausePlayback();
            }
        }
        this.undoManager.syn2Nle(this.dataSource, false, false, true, false);
    }

    /**
     * Same as commitAndSave, except the third syn2Nle flag is false. addClipsAndCommit uses it
     * when the timeline was empty before adding.
     */
    public void commitWithSync(boolean doBlur) {
        updateTotalTrimRange();
        if (doBlur) {
            this.dataSource.updateBlurEffectLength();
            if (this.playbackController != null) {
                this.playbackController.pausePlayback();
            }
        }
        this.undoManager.syn2Nle(this.dataSource, false, false, false, false);
    }

    /**
     * moved is passed on as syncTimeline's blurChanged, so true also updates the blur length and
     * pauses playback.
     */
    public void commitWithoutBlur(boolean moved) {
        updateTotalTrimRange();
        syncTimeline(moved, false);
    }

    /**
     * Logs and returns when the id is unknown. Otherwise it requests the bridge status of "mSize"
     * for that clip.
     */
    public void queryClipStatus(int clipId) {
        Clip clip = this.dataSource.getClipBy(clipId);
        if (clip == null) {
            Logger.error(TAG, "clipId == " + clipId + " is null");
            return;
        }
        this.undoManager.getBridgeClipStatus(clip, "mSize");
    }

    /**
     * Unlike the commit methods, it passes true as the first syn2Nle flag and does not refresh the
     * level-9999 range. doNotSeek goes through as the third flag.
     */
    public void syncTimeline(boolean blurChanged, boolean doNotSeek) {
        if (blurChanged) {
            this.dataSource.updateBlurEffectLength();
            if (this.playbackController != null) {
                this.playbackController.pausePlayback();
            }
        }
        this.undoManager.syn2Nle(this.dataSource, true, false, doNotSeek, false);
    }

    public void setPlaybackController(PlaybackControl playbackController2) {
        this.playbackController = playbackController2;
    }

    public long getCurrentPosition() {
        if (this.playbackController == null) {
            return 0;
        }
        // Rounds half up: 12.5 becomes 13 and 12.4 becomes 12. With no controller the result is 0.
        return (long) (this.playbackController.getCurrentPosition() + 0.5f);
    }

    public final long getClipMidPosition(Clip clip) {
        // Uses integer division: a clip at 100 with trim length 45 has its middle at 122.
        return clip.getPosition() + (clip.getTrimLength() / 2);
    }

    /**
     * A null clip returns true with nothing done, and a missing track returns false. On the main
     * track the last remaining clip is never removed. Transitions touching the removed clip are
     * dropped or merged, and later clips are shifted left to close the gap before the data source
     * removes the clip.
     */
    public boolean removeClip(Clip clip, boolean autoLayout) {
        if (clip != null) {
            int level = clip.getLevel();
            Track track = this.dataSource.getTrackByLevel(level);
            if (track == null) {
                return false;
            }
            if (track.getMainTrack()) {
                if (track.getClip().size() <= 1) {
                    return false;
                }
                long startTime = clip.getPosition();
                boolean hasFind = false;
                for (int i = 0; i < track.getClipCount(); i++) {
                    Clip clip2 = track.get(i);
                    if (clip2 == null) {
                        continue;
                    }
                    // hasFind limits the transition handling to the first clip with a matching
                    // mid. After that, each later clip is repacked.
                    if (!hasFind && clip2.getMid() == clip.getMid()) {
                        ClipTransition transition1 = this.dataSource.getTransitionByClipId(clip2.getMid(), false);
                        ClipTransition transition2 = this.dataSource.getTransitionByClipId(clip2.getMid(), true);
                        // Both transitions are removed unless both exist with the same source path
                        // and range. In that case transition1 (found with false) is kept and
                        // transition2 (found with true) is removed.
                        if (transition1 == null || transition2 == null || !transition1.getSourcePath().equals(transition2.getSourcePath()) || transition1.getRange() != transition2.getRange()) {
                            if (transition1 != null) {
                                Logger.debug("ClipRemove", "删除trans2 id=" + transition1.getMid());
                                this.dataSource.removeTransitionsById(transition1.getMid());
                            }
                            if (transition2 != null) {
                                Logger.debug("ClipRemove", "删除trans3 id=" + transition2.getMid());
                                this.dataSource.removeTransitionsById(transition2.getMid());
                            }
                        } else {
                            // same transition on both sides: keep one and link it to the next clip
                            if (track.get(i + 1) != null) {
                                // When the removed clip is last on the track, transition1 is not
                                // relinked, but transition2 is still removed.
                                transition1.setRightClipId(track.get(i + 1).getMid());
                            }
                            this.dataSource.removeTransitionsById(transition2.getMid());
                            Logger.debug("ClipRemove", "删除trans1 id=" + transition2.getMid());
                        }
                        hasFind = true;
                    } else if (hasFind) {
                        // Closes the gap from the removed clip's old position. With clips at 0 (30
                        // long), 30 (40 long) and 70 (20 long), removing the middle clip moves the
                        // last one to 30.
                        clip2.setPosition(startTime);
                        startTime += clip2.getTrimLength();
                    }
                }
            }
            Logger.debug("ClipRemove", "删除Clip3 id=" + clip.getMid());
            // Runs for every track. Non-main tracks skip the transition and repacking work above.
            this.dataSource.removeClip(clip, autoLayout);
        }
        return true;
    }

    /**
     * Returns false for a null clip, or when the type limit is already reached, because a split
     * adds a clip. The copy is made through getInstance() rather than this. Range ends are treated
     * as inclusive, as the -1 and +1 show.
     */
    public boolean splitClip(Clip clip, long playPos) {
        if (clip == null) {
            return false;
        }
        if (!isClipAllowed(clip)) {
            return false;
        }
        Clip rightClip = getInstance().getClipFactory().copyClip(clip);
        ClipLayoutParam param = new ClipLayoutParam(clip.getLevel(), playPos, 0);
        if (clip.isInfiniteLength()) {
            long originLength = clip.getTrimLength();
            // Infinite-length clips measure from 0. A clip at 100 with length 90 split at 130 ends
            // at 29 (30 frames), and the copy ends at 90-30-1 = 59 (60 frames).
            clip.getTrimRange().setEnd((playPos - clip.getPosition()) - 1);
            rightClip.getTrimRange().setEnd((originLength - clip.getTrimLength()) - 1);
        } else {
            // Finite clips keep their source offsets. Trim 20..109 at position 100 split at 130
            // becomes 20..49, and the copy becomes 50..109.
            clip.getTrimRange().setEnd(clip.getStart() + ((playPos - clip.getPosition()) - 1));
            rightClip.getTrimRange().setStart(clip.getEnd() + 1);
        }
        // The copy is placed at the split point on the same level with mode 0.
        this.dataSource.addClip(rightClip, param);
        if (clip.getLevel() == this.dataSource.getMainTrack().getLevel()) {
            ClipTransition inTransition = this.dataSource.getTransitionByClipId(clip.getMid(), true);
            if (inTransition != null) {
                // The transition found with true gets the right half as its left clip. Its range
                // is capped at the smallest of the old range, 150 and half the shorter piece:
                // halves of 30 and 60 give 15.
                updateTransition(clip.getMid(), true, Integer.valueOf(rightClip.getMid()), null, null, Integer.valueOf((int) Math.min(inTransition.getRange(), Math.min(150, Math.min(clip.getTrimLength(), rightClip.getTrimLength()) >> 1))));
            }
            ClipTransition outTransition = this.dataSource.getTransitionByClipId(clip.getMid(), false);
            if (outTransition != null) {
                // The transition found with false is capped against half the left piece only, and
                // it is updated only when the cap changes it. updateTransition also gives it a new
                // instance id.
                int targetRange = (int) Math.min(outTransition.getRange(), Math.min(150, clip.getTrimLength() >> 1));
                if (targetRange != outTransition.getRange()) {
                    updateTransition(clip.getMid(), false, null, null, null, Integer.valueOf(targetRange));
                }
            }
        }
        return true;
    }

    /**
     * Works out the level, position and mode for a single new clip from the playhead. Returns null
     * without a playback controller. Types 1 and 7 snap to a main-track clip edge with mode 1;
     * types 3, 13 and 15 get mode 6; other types use the raw playhead with mode 0.
     */
    public ClipLayoutParam buildLayoutParam(Clip clip) {
        Clip prev;
        if (this.playbackController == null) {
            return null;
        }
        float pos = this.playbackController.getCurrentPosition();
        int mode = 0;
        switch (clip.getType()) {
            case 1:
            case 7:
                // video and image clips snap to the nearest edge of the main track clip
                prev = this.dataSource.getClipBy(this.playbackController.getPlaybackState());
                // The playback state is used as a clip id. When it finds no clip, or one off the
                // main track, the main-track clip under the playhead is used instead.
                if (prev == null || prev.getLevel() != this.dataSource.getMainTrackLevel()) {
                    prev = getClipAtPosition(pos);
                }
                if (prev == null) {
                    pos = 0.0f;
                } else {
                    // Snaps to the nearest edge. For a clip at 100 with length 60 (middle 130), a
                    // playhead at 129.4 gives 100 and 140 gives 160. With no clip at all, the
                    // position becomes 0.
                    if (pos <= ((float) getClipMidPosition(prev))) {
                        pos = (float) prev.getPosition();
                    } else {
                        pos = (float) (prev.getPosition() + prev.getTrimLength());
                    }
                    mode = 1;
                }
                break;
            case 3:
            case 13:
            case 15:
                mode = 6;
                break;
            default:
                break;
        }
        // Only types 1 and 7 round half up; other types truncate the float playhead.
        long position = (long) ((clip.getType() == 1 || clip.getType() == 7) ? 0.5f + pos : pos);
        int level;
        // Level 0 means no level is assigned yet. The position is set first because the level
        // search in findAddableTrackLevel works from the clip's position.
        if (clip.getLevel() != 0) {
            level = clip.getLevel();
        } else {
            clip.setPosition(position);
            level = findAddableTrackLevel(clip);
        }
        return new ClipLayoutParam(level, position, mode);
    }

    /**
     * Returns 0 for a null clip. Otherwise the data source picks the level.
     */
    public final int findAddableTrackLevel(Clip clip) {
        if (clip == null) {
            return 0;
        }
        return this.dataSource.searchCanAddTrackLevel(clip);
    }

    /**
     * Scans a loaded source for the highest id of each kind and hands it to ClipIdHelper.initMid.
     * Kind 0 comes from clip mids, including text-template children. Kind 1 comes from transition
     * mids, kind 2 from transition instance ids, and kind 3 from description numbers. A null or
     * empty source gives 0 for each kind. clipFactory exists only after this runs.
     */
    public void loadDataSource(NonLinearEditingDataSource dataSource2) {
        int mMax;
        int cMax;
        int tMax;
        this.clipIdHelper = ClipIdHelper.getInstance();
        int mMax2 = 0;
        if (dataSource2 == null || dataSource2.getClips().isEmpty()) {
            mMax = 0;
        } else {
            mMax = 0;
            for (Clip clip : dataSource2.getClips()) {
                if (mMax < clip.getMid()) {
                    mMax = clip.getMid();
                }
                if (clip instanceof TextTemplateClip) {
                    TextTemplateClip textTemplateClip = (TextTemplateClip) clip;
                    if (textTemplateClip.getCombineTextClipList() != null) {
                        for (Clip temp : textTemplateClip.getCombineTextClipList()) {
                            if (mMax < temp.getMid()) {
                                mMax = temp.getMid();
                            }
                        }
                    }
                }
            }
        }
        this.clipIdHelper.initMid(0, mMax);
        Log.d(TAG, "clip MaxId:" + mMax);
        if (dataSource2 == null || dataSource2.getOriginalTransitions().isEmpty()) {
            cMax = 0;
            tMax = 0;
        } else {
            cMax = 0;
            tMax = 0;
            for (ClipTransition transition : dataSource2.getOriginalTransitions()) {
                if (cMax < transition.getMid()) {
                    cMax = transition.getMid();
                }
                if (tMax < transition.getInstanceId()) {
                    tMax = transition.getInstanceId();
                }
            }
        }
        this.clipIdHelper.initMid(2, tMax);
        this.clipIdHelper.initMid(1, cMax);
        Log.d(TAG, "transition MaxId:" + cMax);
        if (dataSource2 != null && !dataSource2.getClips().isEmpty()) {
            for (Clip clip2 : dataSource2.getClips()) {
                // Read by the negation: a clip qualifies only if it has type 4, is separated, and
                // has a non-empty description. The cast is reached only after the type check
                // passes.
                if (!(clip2.getType() != 4 || !((MediaClip) clip2).getSeparate() || TextUtils.isEmpty(clip2.getDes()))) {
                    try {
                        // Takes the last space-separated word as the number. A description such as
                        // "Track 3" gives 3. Text that does not parse is logged and skipped, and
                        // does not stop the scan.
                        Integer numId = Integer.valueOf(clip2.getDes().split(" ")[clip2.getDes().split(" ").length - 1]);
                        if (mMax2 < numId.intValue()) {
                            mMax2 = numId.intValue();
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "format err des == " + clip2.getDes() + ", id == " + clip2.getMid());
                        Logger.error(TAG, Log.getStackTraceString(e));
                    }
                }
            }
        }
        // Kind 3 is seeded last, once every clip has been checked.
        this.clipIdHelper.initMid(3, mMax2);
        this.clipFactory = new ClipFactory(this.clipIdHelper);
    }

    public Clip getClipAtPosition(float pos) {
        // The position is a float playhead value and the search covers the main track only.
        return this.dataSource.getClipForPositionOnMainTrack(pos);
    }

    public final boolean hasEnoughStorage(Clip clip) {
        // Free bytes on external storage plus 10^8 bytes of headroom.
        long storageSpace = (long) (((double) Environment.getExternalStorageDirectory().getFreeSpace()) + Math.pow(10.0d, 8.0d));
        switch (clip.getType()) {
            case 1:
            case 4:
            case 7:
            case 9:
            case 11:
                // File-backed types fail only when the file is larger than free space plus the
                // headroom. A 120 MB file with 30 MB free passes, because 30 + 100 = 130.
                if (new File(clip.getPath()).length() > storageSpace) {
                    return false;
                }
                break;
            case 2:
            case 3:
            case 5:
            case 6:
            case 13:
            case 14:
            case 15:
                // The headroom cancels out, so these types fail when less than 5×10^7 bytes are
                // free. Types not listed always pass.
                if (storageSpace < Math.pow(10.0d, 8.0d) + 5.0E7d) {
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Only MediaClips can change speed. A null ratio means 100/100. If the new ratio equals the
     * current speed as a float (200/100 against 2/1), it returns false and changes nothing.
     * Playback is paused before any change.
     */
    public boolean setClipSpeed(int clipMid, Rational ratio) {
        Clip clip = this.dataSource.getClipBy(clipMid);
        if (!(clip instanceof MediaClip)) {
            return false;
        }
        Rational speedRatio = ratio == null ? new Rational(100, 100) : ratio;
        if (speedRatio.num * 1.0f / speedRatio.den == ((MediaClip) clip).getSpeed().num * 1.0f / ((MediaClip) clip).getSpeed().den) {
            return false;
        }
        PlayerController.getInstance().pause();
        Track clipTrack2 = this.dataSource.getTrackByLevel(clip.getLevel());
        boolean needAlignment = clipTrack2.getMainTrack();
        boolean hasTimeRangeChanged = false;
        // Later clips need shifting only when the clip sits on the main track, that track has at
        // least two clips, and the clip is not the last one in the list.
        if (needAlignment && clipTrack2.getClipCount() >= 2 && clipTrack2.getClip().get(clipTrack2.getClipCount() - 1).getMid() != clipMid) {
            hasTimeRangeChanged = true;
        }
        // The length at the old speed; the new speed changes the trim length at once.
        long length = clip.getTrimLength();
        ((MediaClip) clip).setSpeed(speedRatio);
        if (!hasTimeRangeChanged) {
            // With nothing after the clip to move, a single sync is enough.
            this.undoManager.syn2Nle(this.dataSource, false, true, true, false);
            return true;
        }
        // The first sync pushes the new speed. The difference is then applied to later clips
        // before the second sync.
        this.undoManager.syn2Nle(this.dataSource, true, false, false, false);
        // Going from 1x to 2x turns a 90-frame clip into 45 frames, so the difference is -45. Each
        // clip that starts after this one moves 45 earlier.
        long lengthDiff = clip.getTrimLength() - length;
        List<Clip> clips = clipTrack2.getClip();
        for (Clip trackClip : clips) {
            if (trackClip.getPosition() > clip.getPosition()) {
                trackClip.setPosition(trackClip.getPosition() + lengthDiff);
            }
        }
        this.undoManager.syn2Nle(this.dataSource, false, false, true, false);
        return true;
    }

    /**
     * Keeps start..end of the matched main-track clip, converted to frames, and repacks every
     * later clip after its new end. Earlier clips stay put. The "trim" label and
     * commitAndSave(true) run even when no clip matches.
     */
    public final void trimMainTrack(int clipId, long start, long end) {
        long startTime = 0;
        boolean hasHit = false;
        for (Clip clip : this.dataSource.getMainTrack().getClip()) {
            if (hasHit) {
                clip.setPosition(startTime);
                startTime += clip.getTrimLength();
            } else if (clipId == clip.getMid()) {
                // At 30 fps, 1000..2000 ms becomes frames 30..59; the end time is exclusive.
                clip.setTrimRange(new TimeRange(toPixels(start), toPixels(end) - 1));
                hasHit = true;
                // The repacking starts from the trimmed clip's new end, not its old one.
                startTime = clip.getPosition() + clip.getTrimLength();
            }
        }
        getInstance().pushUndoLabel(ResourceUtils.getString(R.string.trim));
        getInstance().commitAndSave(true);
    }

    /**
     * Removes the middle span between start and end. Frames from 0 to before startFrame and from
     * endFrame to the last frame remain.
     */
    public final void cutClip(int clipMid, long start, long end) {
        // startTime carries the end of the last placed piece, so later clips can be packed after
        // it.
        long startTime = 0;
        boolean hasHit = false;
        Clip rightClip = null;
        for (Clip clip : this.dataSource.getMainTrack().getClip()) {
            if (hasHit) {
                clip.setPosition(startTime);
                startTime += clip.getTrimLength();
            } else if (clipMid == clip.getMid()) {
                // The kept pieces always begin at frame 0 or at endFrame. The clip's previous trim
                // start is not used.
                long startFrame = toPixels(start);
                boolean hasLeft = startFrame > 0;
                long endFrame = toPixels(end);
                // The last frame is contentLength-1, or trimLength-1 when the content length is 1
                // or less.
                boolean hasRight = endFrame < (clip.getContentLength() <= 1 ? clip.getTrimLength() : clip.getContentLength()) - 1;
                if (hasLeft) {
                    // Example with 300 content frames at 30 fps, start 2000 ms and end 5000 ms:
                    // the clip keeps 0..59, and its new end becomes the packing start.
                    clip.setTrimRange(new TimeRange((long) 0, startFrame - 1));
                    startTime = clip.getPosition() + clip.getTrimLength();
                }
                if (hasRight) {
                    if (hasLeft) {
                        // When both sides remain, a copy holds endFrame..last (150..299 in the
                        // example) and sits right after the left piece.
                        rightClip = this.clipFactory.copyClip(clip);
                        rightClip.setPosition(startTime);
                        rightClip.setTrimRange(new TimeRange(endFrame, (clip.getContentLength() <= 1 ? clip.getTrimLength() : clip.getContentLength()) - 1));
                        startTime = rightClip.getPosition() + rightClip.getTrimLength();
                    } else {
                        // When only the right side remains, the clip itself takes endFrame..last.
                        clip.setTrimRange(new TimeRange(endFrame, (clip.getContentLength() <= 1 ? clip.getTrimLength() : clip.getContentLength()) - 1));
                        startTime = clip.getPosition() + clip.getTrimLength();
                    }
                }
                if (hasLeft && hasRight) {
                    // Splitting into two pieces drops this clip's transitions found with true.
                    removeTransitionsForClip(clip.getMid(), true);
                }
                hasHit = true;
            }
        }
        if (rightClip != null) {
            // The copy is added only after the loop, once iteration over the main-track list has
            // finished, at the position worked out above.
            this.dataSource.addClip(rightClip, new ClipLayoutParam(this.dataSource.getMainTrackLevel(), rightClip.getPosition(), 0));
        }
        getInstance().pushUndoLabel(ResourceUtils.getString(R.string.cut));
        getInstance().commitAndSave(true);
    }

    public Clip getClipById2(int clipId) {
        return this.dataSource.getClipBy(clipId);
    }

    /**
     * asInToOut selects the same lookup side used by getTransitionByClipId.
     */
    public boolean removeTransitionsForClip(int clipMid, boolean asInToOut) {
        return this.dataSource.removeTransitionsByClipId(clipMid, asInToOut);
    }

    /**
     * Tracks marked gone do not count. dataSource must be non-null.
     */
    public boolean isTimelineEmpty() {
        if (CollectionUtils.isEmpty(this.dataSource.getClips())) {
            return true;
        }
        for (Track track : this.dataSource.getTracks()) {
            if (!track.getIsGoneTrack() && !CollectionUtils.isEmpty(track.getClip())) {
                return false;
            }
        }
        return true;
    }

    public boolean canUndo() {
        return this.undoManager.canUndo();
    }

    public boolean canRedo() {
        return this.undoManager.canRedo();
    }

    /**
     * Adds a batch at the playhead and commits at once. There is no storage check here, unlike
     * addClips. Emptiness is read before adding because the adds change it: an empty timeline
     * commits with commitWithSync(true), otherwise with saveEdit.
     */
    public boolean addClipsAndCommit(List<Clip> clips) {
        if (clips == null || clips.isEmpty()) {
            return false;
        }
        if (!checkClipLimit(clips)) {
            return false;
        }
        boolean timelineIsEmpty = isTimelineEmpty();
        Map<Integer, ClipLayoutParam> layouts = buildLayoutParams(clips);
        // The layout map is empty only when no playback controller exists, so the batch is refused
        // then.
        if (layouts.size() == 0) {
            return false;
        }
        for (Clip item : clips) {
            this.dataSource.addClip(item, layouts.get(Integer.valueOf(item.getMid())));
        }
        if (timelineIsEmpty) {
            commitWithSync(true);
        } else {
            saveEdit();
        }
        return true;
    }

    /**
     * Checks storage for the first clip only, then the limits, then adds and pauses playback. It
     * does not commit, so the caller must sync afterwards.
     */
    public boolean addClips(List<Clip> clips) {
        if (clips == null || clips.isEmpty()) {
            return false;
        }
        if (!hasEnoughStorage(clips.get(0))) {
            return false;
        }
        if (!checkClipLimit(clips)) {
            return false;
        }
        Map<Integer, ClipLayoutParam> layouts = buildLayoutParams(clips);
        if (layouts.size() == 0) {
            return false;
        }
        for (Clip item : clips) {
            this.dataSource.addClip(item, layouts.get(Integer.valueOf(item.getMid())));
        }
        if (this.playbackController != null) {
            this.playbackController.pausePlayback();
        }
        return true;
    }

    /**
     * The order of checks matters: isClipAllowed returns true for null when there is no data
     * source, so the null test after it is still needed. Main-track copies drop the source's
     * transitions found with true and go right after it with mode 1. Types 3 and 13 stay on their
     * level with mode 6. Other types take a level searched at the copy's position.
     */
    public Clip duplicateClip(Clip clip) {
        if (!isClipAllowed(clip)) {
            return null;
        }
        if (clip == null) {
            return null;
        }
        Clip toClip = this.clipFactory.copyClip(clip);
        Track mainTrack = this.dataSource.getMainTrack();
        if (mainTrack == null) {
            return null;
        }
        int mainLevel = mainTrack.getLevel();
        int copyLevel = toClip.getLevel();
        int mode = 0;
        int level;
        long pos;
        if (mainLevel == copyLevel) {
            // main track copies are inserted right after the source clip
            removeTransitionsForClip(clip.getMid(), true);
            level = clip.getLevel();
            pos = clip.getPosition() + clip.getTrimLength();
            mode = 1;
        } else if (toClip.getType() != 3 && toClip.getType() != 13) {
            if (mainTrack.getLevel() < toClip.getLevel()) {
                level = findAddableTrackLevel(toClip);
                pos = toClip.getPosition();
                // canPlaceOnLevel returns true only for a null clip or data source, so this abort
                // covers just those cases.
                if (canPlaceOnLevel(clip, level)) {
                    return null;
                }
            } else {
                level = findAddableTrackLevel(toClip);
                pos = toClip.getPosition();
                if (canPlaceOnLevel(clip, level)) {
                    return null;
                }
            }
        } else {
            level = clip.getLevel();
            pos = toClip.getPosition() + clip.getTrimLength();
            mode = 6;
        }
        // The copy label is pushed only when the add succeeds. No commit happens here.
        if (this.dataSource.addClip(toClip, new ClipLayoutParam(level, pos, mode))) {
            pushUndoLabel(ResourceUtils.getString(R.string.edit_operation_copy_clip));
            return toClip;
        }
        return null;
    }

    /**
     * Shows a storage toast when space is short, and a type-specific toast when the data source
     * refuses the clip. Limit and layout failures return false without a toast from here. No
     * commit happens here.
     */
    public boolean addClip(Clip clip) {
        if (clip == null) {
            return false;
        }
        if (!hasEnoughStorage(clip)) {
            SystemToast.showShort(AppDelegate.getInstance().getApplication(), R.string.project_not_enough_storage);
            return false;
        }
        if (!isClipAllowed(clip)) {
            return false;
        }
        ClipLayoutParam param = buildLayoutParam(clip);
        if (param == null) {
            return false;
        }
        if (canPlaceOnLevel(clip, param.mLevel)) {
            return false;
        }
        if (this.dataSource.addClip(clip, param)) {
            return true;
        }
        showAddFailedToast(clip);
        return false;
    }

    /**
     * Uses the caller's layout unchanged, with no storage check. param must be non-null because
     * its level is read.
     */
    public boolean addClipWithLayout(Clip clip, ClipLayoutParam param) {
        if (!isClipAllowed(clip)) {
            return false;
        }
        if (canPlaceOnLevel(clip, param.mLevel)) {
            return false;
        }
        return this.dataSource.addClip(clip, param);
    }

    /**
     * Types without a case show no toast.
     */
    public final void showAddFailedToast(Clip clip) {
        switch (clip.getType()) {
            case 1:
            case 9:
                SystemToast.showShort(AppDelegate.getInstance().getApplication(), R.string.clip_video_add_failed);
                return;
            case 2:
            case 14:
                SystemToast.showShort(AppDelegate.getInstance().getApplication(), R.string.clip_sticker_add_failed);
                return;
            case 3:
            case 13:
                SystemToast.showShort(AppDelegate.getInstance().getApplication(), R.string.clip_effect_add_failed);
                return;
            case 4:
                SystemToast.showShort(AppDelegate.getInstance().getApplication(), R.string.clip_audio_add_failed);
                return;
            case 5:
            case 12:
                SystemToast.showShort(AppDelegate.getInstance().getApplication(), R.string.clip_text_add_failed);
                return;
            case 6:
                SystemToast.showShort(AppDelegate.getInstance().getApplication(), R.string.clip_filter_add_failed);
                return;
            case 7:
                SystemToast.showShort(AppDelegate.getInstance().getApplication(), R.string.clip_image_add_failed);
                return;
            default:
                return;
        }
    }

    /**
     * With no data source, every clip is allowed, including null. Otherwise only the per-type
     * count limit applies.
     */
    public final boolean isClipAllowed(Clip clip) {
        if (this.dataSource == null) {
            return true;
        }
        if (clip == null) {
            return false;
        }
        return checkTrackLimit(clip.getType());
    }

    /**
     * Types 1, 7 and any unlisted type have no limit. Types 3 and 13 allow at most 11 clips, and
     * the other listed types 100. The check counts existing clips of the type. Once the count
     * reaches the maximum, it posts true on "event_track_limit" and returns false. With 10 type-3
     * clips present it passes; with 11 it fails.
     */
    public boolean checkTrackLimit(int type) {
        List<Clip> clips = this.dataSource.getClips();
        int maxCount = 100;
        switch (type) {
            case 2:
                ResourceUtils.formatString(R.string.clip_max_sticker_count_limit_tips, 100);
                break;
            case 3:
                ResourceUtils.formatString(R.string.clip_max_effect_count_limit_tips, 10);
                maxCount = 11;
                break;
            case 4:
                ResourceUtils.formatString(R.string.clip_max_audio_count_limit_tips, 100);
                break;
            case 5:
                ResourceUtils.formatString(R.string.clip_max_text_count_limit_tips, 100);
                break;
            case 9:
                ResourceUtils.formatString(R.string.clip_max_pip_count_limit_tips, 100);
                break;
            case 13:
                ResourceUtils.formatString(R.string.clip_max_effect_count_limit_tips, 10);
                maxCount = 11;
                break;
            case 14:
                ResourceUtils.formatString(R.string.clip_max_sticker_count_limit_tips, 100);
                break;
            case 1:
            case 7:
            default:
                return true;
        }
        int count = 0;
        for (Clip item : clips) {
            if (item.getType() == type) {
                count++;
            }
            if (count >= maxCount) {
                LiveEventBus.get("event_track_limit").post(true);
                return false;
            }
        }
        return true;
    }

    /**
     * One clip gets the per-type check. Larger batches get only a total cap: existing clips plus
     * new ones may reach 101. For example, 95 + 6 passes, while 95 + 7 shows a toast and fails.
     */
    public final boolean checkClipLimit(List<Clip> clips) {
        if (this.dataSource == null) {
            return true;
        }
        List<Clip> allClips = this.dataSource.getClips();
        if (clips.size() == 1) {
            return isClipAllowed(clips.get(0));
        }
        if (allClips.size() + clips.size() <= 101) {
            return true;
        }
        SystemToast.showText(AppDelegate.getInstance().getContext(), ResourceUtils.formatString(R.string.clip_max_count_limit_tips, 100));
        return false;
    }

    /**
     * Lays a batch end to end from the rounded playhead, all on the level found for the first
     * clip. Without a controller it returns an empty map. Entries are keyed by mid, so clips
     * sharing a mid share one entry.
     */
    public final Map<Integer, ClipLayoutParam> buildLayoutParams(List<Clip> clips) {
        Track mainTrackViews;
        Map<Integer, ClipLayoutParam> map = new HashMap<>();
        if (this.playbackController == null) {
            return map;
        }
        float pos = this.playbackController.getCurrentPosition();
        // The first clip's position is set before the level search, because the search reads it.
        clips.get(0).setPosition((long) (0.5f + pos));
        int mode = 0;
        int trackLevel = findAddableTrackLevel(clips.get(0));
        for (int i = 0; i < clips.size(); i++) {
            Clip clip = clips.get(i);
            // When the level is 50, the batch starts at the end of the clip named by the playback
            // state, or else at the end of the last main-track clip. Mode then stays 1 for every
            // clip in the batch.
            if (i == 0 && trackLevel == 50) {
                Clip prev = this.dataSource.getClipBy(this.playbackController.getPlaybackState());
                if (prev == null) {
                    NonLinearEditingDataSource nonLinearEditingDataSource = this.dataSource;
                    if (nonLinearEditingDataSource == null) {
                        mainTrackViews = null;
                    } else {
                        mainTrackViews = nonLinearEditingDataSource.getMainTrack();
                    }
                    List<Clip> clipList = mainTrackViews == null ? null : mainTrackViews.getClip();
                    if (!CollectionUtils.isEmpty(clipList)) {
                        prev = clipList.get(clipList.size() - 1);
                    }
                }
                if (prev != null) {
                    getClipMidPosition(prev);
                    pos = (float) (prev.getPosition() + prev.getTrimLength());
                    mode = 1;
                }
            }
            map.put(Integer.valueOf(clip.getMid()), new ClipLayoutParam(trackLevel, (long) (0.5f + pos), mode));
            // Each next clip starts where the previous one ends. A playhead of 200.4 with lengths
            // 30 and 40 gives positions 200 and 230.
            pos += (float) clip.getTrimLength();
        }
        return map;
    }

    /**
     * Returns true only for a null clip or data source. For levels other than 50, -9999, -9998 and
     * 9999, an overlap found by hasOverlap only shows a toast, and the result is still false.
     */
    public boolean canPlaceOnLevel(Clip clip, int trackLevel) {
        if (clip == null || this.dataSource == null) {
            return true;
        }
        if (!(trackLevel == 50 || trackLevel == -9999 || trackLevel == -9998 || trackLevel == 9999)) {
            List<Track> tracks = this.dataSource.getTracks();
            long start = clip.getPosition();
            long end = clip.getPosition() + clip.getTrimLength();
            if (hasOverlap(trackLevel, start, end, clip.getType(), tracks, 0)) {
                SystemToast.showReplacing(AppDelegate.getInstance().getContext(), R.string.add_clip_track_limit_max_vip);
            }
        }
        return false;
    }

    /**
     * Walks non-main tracks, skipping level 9999 and gone tracks. Each track counts at most its
     * first clip that ends after start, as long as that clip begins at or before end and is not
     * exceptClipId. The loop stops early once the count reaches 10, or 3 type-15 clips when type
     * is 15, or 6 clips of type 9 or 2 when type is 9 or 2.
     */
    public boolean hasOverlap(int trackLevel, long start, long end, int type, List<Track> tracks, int exceptClipId) {
        boolean hasNoSpare = false;
        int hasNoSpare2 = 0;
        int videoCount = 0;
        int effectCount = 0;
        for (Track track : tracks) {
            // hasNoSpare records whether trackLevel names one of these tracks. The checks after
            // the loop apply only when it does not.
            if (!(track.getLevel() == 9999 || track.getIsGoneTrack())) {
                if (trackLevel == track.getLevel()) {
                    hasNoSpare = true;
                }
                if (!track.getMainTrack() && !CollectionUtils.isEmpty(track.getClip())) {
                    // only the first overlapping clip of each track is counted
                    for (Clip clip : track.getClip()) {
                        // Assumes each track's clips are in position order, so the first clip
                        // starting after end ends the scan of that track.
                        if (clip.getPosition() > end) {
                            break;
                        }
                        if (clip.getPosition() + clip.getTrimLength() > start && clip.getMid() != exceptClipId) {
                            hasNoSpare2++;
                            if (clip.getType() == 9 || clip.getType() == 2) {
                                videoCount++;
                            }
                            if (clip.getType() == 15) {
                                effectCount++;
                            }
                            if (hasNoSpare2 >= 10 || (effectCount >= 3 && type == 15) || (videoCount >= 6 && (type == 9 || type == 2))) {
                                return true;
                            }
                            break;
                        }
                    }
                }
            }
        }
        if (!hasNoSpare && hasNoSpare2 >= 10) {
            return true;
        }
        return !hasNoSpare && videoCount >= 6 && (type == 9 || type == 2);
    }

    /**
     * Converts milliseconds to frames at the app frame rate, rounding half up. At 30 fps, 1017 ms
     * is 30.51 frames, which becomes 31.
     */
    public int toPixels(long time) {
        return (int) ((((float) time) * AppDelegate.getInstance().getFrameRate() * 0.001f) + 0.5f);
    }

    /**
     * Both ids must be at least 1. The add is refused when a transition is already found for the
     * left id with true, or for the right id with false. materialInfo must be non-null. The new
     * transition gets a fresh kind-2 instance id and is appended to the original transition list,
     * without a sync.
     */
    public ClipTransition addTransition(int leftClipId, int rightClipId, MaterialInfo materialInfo, int range, String source) {
        Logger.debug(TAG, "leftId == " + leftClipId + ", rightId == " + rightClipId);
        if (leftClipId < 1 || rightClipId < 1) {
            Logger.error(TAG, "err id must be greater than 0 !");
            return null;
        } else if (this.dataSource.getTransitionByClipId(leftClipId, true) == null && this.dataSource.getTransitionByClipId(rightClipId, false) == null) {
            ClipTransition clipTransition = this.clipFactory.createTransition();
            clipTransition.setLeftClipId(leftClipId);
            clipTransition.setRightClipId(rightClipId);
            clipTransition.setRange(range);
            clipTransition.setSourcePath(materialInfo.getPath());
            clipTransition.setGroupOnlyKey(materialInfo.getGroupOnlyKey());
            clipTransition.setGroupName(materialInfo.getGroupName());
            clipTransition.setInstanceId(this.clipIdHelper.getMid(2));
            clipTransition.setBuryPoint(source);
            clipTransition.setMaterialId(materialInfo.getMaterialId());
            this.dataSource.getOriginalTransitions().add(clipTransition);
            return clipTransition;
        } else {
            Logger.error(TAG, "err has id cannot add transition !");
            return null;
        }
    }

    /**
     * Needs a material path and at least two main-track clips. Every adjacent pair that
     * TransitionValidator accepts gets this material, updating an existing transition or adding a
     * new one. It returns true even if no pair qualifies, and it does not sync.
     */
    public boolean applyTransitionToAll(MaterialInfo materialInfo, int durationRange, String source) {
        Clip leftClip;
        Clip rightClip;
        if (materialInfo == null || TextUtils.isEmpty(materialInfo.getPath())) {
            return false;
        }
        List<Clip> mainClips = this.dataSource.getMainTrack().getClip();
        if (mainClips.size() < 2) {
            return false;
        }
        int i = 0;
        while (i < mainClips.size()) {
            if (i != mainClips.size() - 1) {
                ClipTransition clipTransition = this.dataSource.getTransitionByClipId(this.dataSource.getMainTrack().getClip().get(i).getMid(), true);
                Clip leftClip2 = mainClips.get(i);
                Clip rightClip2 = mainClips.get(i + 1);
                if (TransitionValidator.canTransition(leftClip2, rightClip2)) {
                    // The range is capped at 150 and at half the shorter clip: a duration of 100
                    // with clips of 120 and 80 gives 40.
                    int targetRange = (int) Math.min((long) durationRange, Math.min(150, Math.min(leftClip2.getTrimLength(), rightClip2.getTrimLength()) >> 1));
                    if (clipTransition != null) {
                        clipTransition.setBuryPoint(source);
                        clipTransition.setGroupOnlyKey(materialInfo.getGroupOnlyKey());
                        clipTransition.setGroupName(materialInfo.getGroupName());
                        clipTransition.setMaterialId(materialInfo.getMaterialId());
                        clipTransition.setMaterialName(materialInfo.getMaterialName());
                        clipTransition.setMaterialPro(materialInfo.getMaterialPro());
                        // updateTransition sets the path and range and always assigns a new
                        // instance id.
                        updateTransition(leftClip2.getMid(), true, null, null, materialInfo.getPath(), Integer.valueOf(targetRange));
                    } else {
                        rightClip = rightClip2;
                        leftClip = leftClip2;
                        addTransition(leftClip.getMid(), rightClip.getMid(), materialInfo, targetRange, source);
                    }
                }
            }
            i++;
        }
        return true;
    }

    /**
     * Can only shrink a range, never grow it. With a range of 100 and clips of 60 and 90, it
     * becomes 30. The instance id is renewed only when the range actually changes. A null clip
     * leaves everything as is.
     */
    public void updateTransitionRange(int clipId, boolean asInToOut, Clip leftClip, Clip rightClip) {
        if (leftClip != null && rightClip != null) {
            ClipTransition clipTransition = this.dataSource.getTransitionByClipId(clipId, asInToOut);
            if (clipTransition != null) {
                int targetRange = (int) Math.min(clipTransition.getRange(), Math.min(150, Math.min(leftClip.getTrimLength(), rightClip.getTrimLength()) >> 1));
                if (targetRange != clipTransition.getRange()) {
                    clipTransition.setRange(targetRange);
                    clipTransition.setInstanceId(this.clipIdHelper.getMid(2));
                }
            }
        }
    }

    public ClipTransition getTransition(int clipMid, boolean asInToOut) {
        return this.dataSource.getTransitionByClipId(clipMid, asInToOut);
    }

    /**
     * A null argument, or an empty path, leaves that field unchanged. The instance id is renewed
     * on every call, even when nothing else changes. Returns null when no transition is found.
     */
    public ClipTransition updateTransition(int clipMid, boolean asInToOut, Integer newLeftClipId, Integer newRightClipId, String newSourcePath, Integer newRangeInFrame) {
        ClipTransition transition = this.dataSource.getTransitionByClipId(clipMid, asInToOut);
        if (transition == null) {
            return null;
        }
        if (newLeftClipId != null) {
            transition.setLeftClipId(newLeftClipId.intValue());
        }
        if (newRightClipId != null) {
            transition.setRightClipId(newRightClipId.intValue());
        }
        if (!TextUtils.isEmpty(newSourcePath)) {
            transition.setSourcePath(newSourcePath);
        }
        if (newRangeInFrame != null) {
            transition.setRange(newRangeInFrame.intValue());
        }
        transition.setInstanceId(this.clipIdHelper.getMid(2));
        return transition;
    }

    /**
     * trimMainTrack, cutClip and duplicateClip push their label here. Undo and redo later show it
     * as a tip.
     */
    public void pushUndoLabel(String label) {
        this.undoStack.push(label);
    }

    /**
     * Picks the undo icon when isUndo is true, otherwise the redo icon, and posts the tip on the
     * TipEvent channel.
     */
    public final void notifyUndoRedo(String text, boolean isUndo) {
        TipEvent tipEvent = new TipEvent();
        int i = R.drawable.icon20_redo_white;
        if (isUndo) {
            i = R.drawable.icon20_undo_white;
        }
        tipEvent.setDrawableStart(i);
        tipEvent.setMessage(text);
        LiveEventBus.get(TipEvent.class).post(tipEvent);
    }

    /**
     * Order matters. loadDataSource creates clipFactory, which initBlurEffect and setClipFactory
     * both need. The stacks are created here, so undo, redo and pushUndoLabel fail with a null
     * pointer before init.
     */
    public void init(NonLinearEditingDataSource dataSource2, int width, int height) {
        this.dataSource = dataSource2;
        // The callback reads this.dataSource at call time. It applies the change, starts the
        // player, and posts on "undo_redo" when the timeline should refresh.
        this.undoManager = new UndoManager((data, record, shouldUpdateTimeline) -> {
            this.dataSource.onDataSourceModified(data, record, shouldUpdateTimeline);
            PlayerController.getInstance().play();
            if (shouldUpdateTimeline) {
                LiveEventBus.get("undo_redo").post(null);
            }
        });
        this.undoManager.init(width, height);
        loadDataSource(dataSource2);
        this.dataSource.initBlurEffect(this.clipFactory);
        this.undoManager.setClipFactory(getClipFactory());
        // 20 is only an initial capacity; ArrayDeque grows past it.
        this.undoStack = new ArrayDeque<>(20);
        this.redoStack = new ArrayDeque<>(20);
        this.undoManager.setOnSynStatusListener((isModifyClipVolume, isUndo, isOperationComplete, isNeedComplete) -> {
            // After a complete operation that is not a volume change and does not need completion,
            // a non-undo sync drops the head of undoStack, or of redoStack when undoStack is
            // empty.
            if (!isModifyClipVolume && isOperationComplete && !isNeedComplete) {
                if (!isUndo && !this.undoStack.isEmpty()) {
                    this.undoStack.pop();
                } else if (!isUndo && !this.redoStack.isEmpty()) {
                    this.redoStack.pop();
                }
            }
        });
    }

    /**
     * Leaves dataSource, clipFactory and the label stacks as they are. Only the UndoManager is
     * reset and the playback controller dropped.
     */
    public void reset() {
        if (this.undoManager != null) {
            this.undoManager.reset();
        }
        this.playbackController = null;
    }

    public NativeClipComposite getNativeComposite() {
        // Reaches the native root through the UndoManager, so init must have run.
        return this.undoManager.getBridgeManager().getDataSourceBridge().getRoot();
    }

    /**
     * The instance is built once, when this holder class is first initialized.
     */
    public static class SingletonHolder {
        public static final TimelineEditor INSTANCE = new TimelineEditor();

        public static TimelineEditor getInstance() {
            return INSTANCE;
        }
    }

    /**
     * The constructor is public, so extra instances can exist. They share no state with the
     * singleton, yet splitClip, trimMainTrack and cutClip still reach the singleton through
     * getInstance().
     */
    public TimelineEditor() {
    }
}
