/*
 * Turns the release of a dragged timeline clip into edits of the model. onDragRelease picks one
 * path. A main-track clip dropped inside bounds is deleted, unless it is the main track's only
 * clip. A drop on the same level either reorders main-track clips by whole slots or shifts an
 * overlay clip by pixels. A drop on another level moves the clip, either out of the main track
 * with snapping or out of another track with overlap resolution. Tracks are read through the
 * TrackSource callback and changes go through the TimelineEditor singleton. Overlap handling works
 * out target spans from each clip's old position plus the offset, so clip positions are written
 * only after those checks and trims.
 */
package app.editor.trim;

import android.graphics.Rect;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.ClipEditHelper;
import com.cydalin.mid.base.ClipLayoutParam;
import com.cydalin.mid.base.IMediaClip;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.screen.recorder.R;

import app.log.Logger;
import app.ui.ResourceUtils;
import app.toast.SystemToast;
import app.core.AppDelegate;
import app.timeline.draw.ClipView;
import app.timeline.draw.TrackSource;
import app.editor.timeline.listener.ClipDragListener;
import app.event.ClipSeekEvent;
import editor.storyboard.TimelineEditor;

import java.util.ArrayList;
import java.util.List;

/**
 * Built from the track source that every handler method queries and the screen rectangle that acts
 * as the drop zone for removing main-track clips.
 */
public class ClipDragHandler implements ClipDragListener {

    /**
     * Supplies tracks by level, the main track, level lookup by track type, view refresh and
     * per-mid setTrackEnabled calls.
     */
    public final TrackSource callback;
    /**
     * Checked against the release coordinates in isInsideBounds; only a main-track clip dropped
     * inside it is removed.
     */
    public final Rect bounds;

    public ClipDragHandler(TrackSource trackSource, Rect bounds) {
        this.callback = trackSource;
        this.bounds = bounds;
    }

    /**
     * startPosition is the clip's index within its current track, offsetPx the horizontal drag
     * distance, and x and y the release point compared with bounds.
     */
    @Override
    public void onDragRelease(ClipView item, int startPosition, int newTrackLevel, int offsetPx, int x, int y) {
        // A view with no clip releases without any refresh or model change.
        if (item.getClip() == null) {
            return;
        }

        int existingLevel = item.getClip().getLevel();

        // 50 为主轨道层级
        if (existingLevel == 50 && callback.getMainTrack().getClipCount() <= 1) {
            // The main track must keep at least one clip. The toast appears only for a drop inside
            // bounds, but in both cases refresh redraws the unchanged model so the dragged view
            // snaps back.
            if (isInsideBounds(x, y)) {
                SystemToast.showShort(AppDelegate.getInstance().getApplication(), R.string.delete_clip_failed_cause_at_least_one);
            }
            Logger.log("1718,drag", "主轨道只有一个clip,打回");
            callback.refresh();
            return;
        }

        // With more than one main-track clip, a drop inside bounds removes the clip; removeClip
        // pushes its own undo label, so the move label below is skipped.
        if (existingLevel == 50 && isInsideBounds(x, y)) {
            removeClip(item);
            return;
        }

        int oldPos = (int) item.getClip().getPosition();
        Track track = callback.getTrackAt(existingLevel);
        int newOffsetPx = offsetPx;
        // Clips off the main track cannot start before time zero, so the offset is clamped to
        // -oldPos: oldPos 300 with offsetPx -500 gives newOffsetPx -300 and newPosition 0.
        // Main-track clips move by slots and are not clamped.
        if (existingLevel != 50) {
            newOffsetPx = Math.max(offsetPx, -oldPos);
        }
        long newPosition = (long) oldPos + newOffsetPx;

        Logger.log("1718,drag", "onDragRelease() newOffset->" + newOffsetPx + ", newPosition->" + newPosition);
        // A target level of -2 is replaced by the level that callback.getLevel returns for the
        // current track's type. If that track is not found, the method returns with no undo label.
        if (newTrackLevel == -2) {
            if (track == null) {
                return;
            }
            int trackType = track.getTrackType();
            newTrackLevel = callback.getLevel(trackType);
        }
        if (newTrackLevel == existingLevel) {
            // 同一轨道
            disposeSameLevelMove(newTrackLevel, startPosition, newOffsetPx);
        } else {
            // 不同轨道
            if (existingLevel == 50) {
                // 主轨道片段移到其他轨道
                disposeAfterMainMove(existingLevel, startPosition, newTrackLevel, newOffsetPx);
            } else {
                // 其他轨道片段移到其他轨道
                disposeAfterOtherMove(existingLevel, startPosition, newTrackLevel, newOffsetPx);
            }
        }
        // Pushed after whichever handler above has returned.
        TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getString(R.string.edit_operation_move));
    }

    /**
     * @param clipTrackerLevel 当前片段所在轨道层级
     * @param clipPosition     要移动的片段在轨道上的位置
     * @param newOffsetPx      偏移距离 px
     */
    public final void disposeAfterOtherMove(int clipTrackerLevel,
                                            int clipPosition,
                                            int newTrackLevel,
                                            int newOffsetPx) {
        // Moves a clip from an overlay track to a different level. The move is rejected if
        // isClipCover reports a covering clip or checkTrackLimit fails. Otherwise overlapped
        // target clips are trimmed, split or deleted, the source track is repacked if it is the
        // main track, and the clip takes the target level.
        Logger.log("1718,drag", "disposeAfterWithOtherMove");
        Track newTracker = callback.getTrackAt(newTrackLevel);
        Track currentTracker = callback.getTrackAt(clipTrackerLevel);
        // clipPosition is an index into the source track, not a time.
        Clip moveClip = currentTracker.get(clipPosition);
        int newPos = (int) (moveClip.getPosition() + newOffsetPx);
        // Span in timeline units: position 1000, offset 200 and trim length 500 give newPos 1200
        // and endPos 1700.
        int endPos = (int) (moveClip.getPosition() + newOffsetPx + moveClip.getTrimLength());
        List<Clip> clips = newTracker.getClip();
        // A non-negative result aborts with no model change and no refresh.
        int checkClipExist = ClipEditHelper.isClipCover(newPos, endPos, clips);
        if (checkClipExist >= 0) {
            return;
        }
        // On failure checkTrackLimit has already posted the track-limit event.
        boolean isOver = checkTrackLimit(newTrackLevel, newPos, endPos, moveClip.getType(), callback.getTracks(), moveClip.getMid());
        if (isOver) {
            return;
        }
        List<Clip> deleteClip = new ArrayList<>();
        List<Clip> addClip = new ArrayList<>();
        for (int i = 0; i < clips.size(); i++) {
            Clip curClip = clips.get(i);
            // Half-open overlap test: a clip spanning 1700 to 2000 touches endPos 1700 but is not
            // treated as overlapping.
            if (endPos > curClip.getPosition() && newPos < (curClip.getPosition() + curClip.getTrimLength())) {
                Logger.log("1718,drag", "i == " + i + ",curClip.postition == " + curClip.getPosition() + ", curClip.endPos == " + (curClip.getPosition() + curClip.getTrimLength()));
                // 需要覆盖
                if (!resolveOverlap(curClip, moveClip, newOffsetPx, deleteClip, addClip)) {
                    break;
                }
            }
        }

        int trackLevel = newTracker.getLevel();
        // 当前轨道只有一个片段时，保留空轨道层级
        if (currentTracker.getClipCount() == 1) {
            TimelineEditor.getInstance().getDataSource().addReservedEmptyTrackLevel(clipTrackerLevel);
        }
        // shiftFollowingClips starts repacking from moveClip's current position, so it has to run
        // before the position is overwritten. For a non-main source track it does nothing.
        shiftFollowingClips(clipTrackerLevel, moveClip, clipPosition);
        moveClip.setPosition(newPos);
        moveClip.setLevel(trackLevel);
        moveClip.setUiLevel(trackLevel);
        // A moved media clip takes on the target track's mute state.
        if (moveClip instanceof MediaClip) {
            MediaClip mediaClip = (MediaClip) moveClip;
            mediaClip.setMute(newTracker.getMute());
        }

        Logger.log("1718,drag", "newPos == " + newPos + ", newTrackLevel == " + newTrackLevel + ", level == " + moveClip.getLevel());
        for (Clip clip :
                addClip) {
            // Pieces split off by resolveOverlap are added at the target level at the positions
            // resolveOverlap gave them.
            ClipLayoutParam param = new ClipLayoutParam(newTrackLevel, clip.getPosition(), 0);
            TimelineEditor.getInstance().addClipWithLayout(clip, param);
        }
        for (Clip clip :
                deleteClip) {
            TimelineEditor.getInstance().deleteClip(clip);
        }
        // The clip's level has changed, so virtual tracks are recomputed before the edit is saved.
        TimelineEditor.getInstance().getDataSource().computerVirtualTracks();
        TimelineEditor.getInstance().saveEdit();
    }

    public final void disposeSameLevelMove(int trackerLevel, int clipPosition, int newOffsetPx) {
        // A zero offset only redraws. Otherwise the track's main flag decides between slot-based
        // reordering and pixel-based shifting.
        Logger.log("1718,drag", "disposeSameLevelMove");
        if (newOffsetPx == 0) {
            callback.refresh();
            return;
        }
        Track track = callback.getTrackAt(trackerLevel);
        if (track.getMainTrack()) {
            // 主轨道同轨道移动
            disposeSameLevelMainDrag(track, newOffsetPx, clipPosition);
        } else {
            // 其他轨道同轨道移动
            disposeSameLevelOtherDrag(track, newOffsetPx, clipPosition, trackerLevel);
        }
    }

    /**
     * @param track       轨道
     * @param newOffsetPx 偏移距离px值
     * @param position    当前操作片段的位置
     */
    public final void disposeSameLevelMainDrag(Track track, int newOffsetPx, int position) {
        // Pixels become a slot count by dividing by the frame rate and rounding up when the
        // remainder is over half of it. With frameRate 30, an offset of 50 gives 1 remainder 20,
        // so 2 slots; 44 gives 1 remainder 14, so 1 slot.
        Logger.log("1718,drag", "disposeSameLevelWidthMainDrag");
        Clip dragClip = track.get(position);
        // In the right-drag branch, newPosition ends as the dragged clip's new start. For clips
        // A(0,len 100), B(100,len 50) and C(150,len 70), dragging A one slot right sets B to 0 and
        // newPosition to 50, and A lands at 50 with C still at 150.
        int newPosition = (int) dragClip.getPosition();
        int frameRate = AppDelegate.getInstance().getFrameRate();
        if (newOffsetPx > 0) {
            // 向右 后面的片段向前挪
            int offset = newOffsetPx / frameRate + ((newOffsetPx % frameRate) > (frameRate >> 1) ? 1 : 0);
            if (offset == 0) {
                callback.refresh();
                return;
            }
            // Clamped to the last index: with 5 clips, position 3 and offset 3, offset becomes 1.
            if (position + offset >= track.getClipCount()) {
                offset = track.getClipCount() - position - 1;
            }

            for (int i = position + 1; i <= position + offset; i++) {
                Clip tempClip = track.get(i);
                tempClip.setPosition(newPosition);
                newPosition = (int) (newPosition + tempClip.getTrimLength());
            }
            // The clip just past the shifted block, if one exists, is passed to setTrackEnabled
            // with false.
            if ((position + offset + 1) < track.getClipCount()) {
                Clip lastClip = track.get((position + offset + 1));
                if (lastClip != null) {
                    callback.setTrackEnabled(lastClip.getMid(), false);
                }
            }
        } else {
            // 向左 前面的片段向后挪
            int offset = Math.abs(newOffsetPx) / frameRate + ((Math.abs(newOffsetPx) % frameRate) > (frameRate >> 1) ? 1 : 0);
            if (offset == 0) {
                callback.refresh();
                return;
            }
            // Clamped so the range stops at index 0.
            if (position - offset < 0) {
                offset = position;
            }

            for (int i = position - 1; i >= position - offset; i--) {
                Clip tempClip = track.get(i);
                newPosition = (int) tempClip.getPosition();
                tempClip.setPosition(tempClip.getPosition() + dragClip.getTrimLength());
            }
            if ((position - offset - 1) >= 0) {
                Clip lastClip = track.get((position - offset - 1));
                if (lastClip != null) {
                    callback.setTrackEnabled(lastClip.getMid(), true);
                }
            }
        }
        // 被推或者被拖拽的Clip
        if (newPosition == dragClip.getPosition()) {
            // When nothing moved, for example dragging the last clip right after clamping to zero
            // slots, only a redraw is needed.
            callback.refresh();
            return;
        }
        dragClip.setPosition(newPosition);
        callback.setTrackEnabled(dragClip.getMid(), true);
        callback.setTrackEnabled(dragClip.getMid(), false);

        // Only positions were rewritten above. The track is sorted, the edit saved, and a
        // ClipSeekEvent carrying the dragged clip is posted.
        track.sortClip();
        TimelineEditor.getInstance().saveEdit();
        LiveEventBus.get(ClipSeekEvent.class).post(new ClipSeekEvent(dragClip, true));
    }

    public final void disposeSameLevelOtherDrag(Track track, int newOffsetPx, int position, int newTrackLevel) {
        // Shifts an overlay clip along its own track by pixels. newTrackLevel here is that same
        // track's level. Neighbours are checked and overlaps resolved in the same way as for a
        // cross-track move.
        Logger.log("1718,drag", "disposeSameLevelWidthOtherDrag");
        //片段被拖拽的位置
        Clip dragClip = track.get(position);
        //新的位置
        int newPos = (int) (dragClip.getPosition() + newOffsetPx);
        //新的结束位置
        int endPos = (int) (newPos + dragClip.getTrimLength());
        // 待重叠的轨道
        List<Clip> clips = new ArrayList<>(track.getClip());
        //在这个队列中删除移动的片段，防止自己重叠自己
        clips.remove(position);
        //1.检测是否有相同的位置 开始位置点--结束位置点 相互覆盖
        int checkClipExist = ClipEditHelper.isClipCover(newPos, endPos, clips);
        if (checkClipExist >= 0) {
            //存在相同的
            return;
        }
        boolean isOver = checkTrackLimit(newTrackLevel, newPos, endPos, dragClip.getType(), callback.getTracks(), dragClip.getMid());
        if (isOver) {
            //轨道检测不合格
            return;
        }
        List<Clip> deleteClip = new ArrayList<>();
        List<Clip> addClip = new ArrayList<>();
        Logger.log("1718,drag", "newPos == " + newPos + ", endPos == " + endPos);
        // The scan runs on the copy that excludes the dragged clip. It must happen before the
        // dragged clip's position is updated, because resolveOverlap recomputes the span from the
        // old position plus newOffsetPx.
        for (int i = 0; i < clips.size(); i++) {
            Clip curClip = clips.get(i);
            if (endPos > curClip.getPosition() && newPos < (curClip.getPosition() + curClip.getTrimLength())) {
                Logger.log("1718,drag", "i == " + i + ",curClip.postition == " + curClip.getPosition() + ", curClip.endPos == " + (curClip.getPosition() + curClip.getTrimLength()));
                // 需要覆盖
                if (!resolveOverlap(curClip, dragClip, newOffsetPx, deleteClip, addClip)) {
                    break;
                }
            }
        }
        //更新拖拽对象的位置
        dragClip.setPosition(newPos);
        Logger.log("1718,drag", "newPos == " + newPos);
        for (Clip clip :
                addClip) {
            ClipLayoutParam clipLayoutParam = new ClipLayoutParam(newTrackLevel, clip.getPosition(), 0);
            TimelineEditor.getInstance().addClipWithLayout(clip, clipLayoutParam);
        }
        for (Clip clip :
                deleteClip) {
            TimelineEditor.getInstance().deleteClip(clip);
        }
        // The track is sorted so that clips added for split pieces and the moved clip follow their
        // new positions.
        track.sortClip();
        TimelineEditor.getInstance().saveEdit();
    }

    public final void disposeAfterMainMove(int startLevel, int position, int newLevel, int newOffsetPx) {
        // Snaps a main-track clip onto another track at a clip boundary and packs the later target
        // clips end to end after it, so nothing overlaps there. An empty target track keeps the
        // unsnapped newPos.
        Logger.log("1718,drag", "disposeAfterWithMainMove");
        Track newTracker = callback.getTrackAt(newLevel);
        Track track = callback.getTrackAt(startLevel);
        Clip moveClip = track.get(position);
        //将要移动之后的位置 位置变更
        int newPos = (int) (moveClip.getPosition() + newOffsetPx);
        List<Clip> clips = newTracker.getClip();
        for (int i = 0; i < clips.size(); i++) {
            Clip curClip = clips.get(i);
            Logger.log("1718,drag", "i == " + i + ", cli[p.pos == " + curClip.getPosition() + ", length == " + curClip.getTrimLength());
            // The first target clip ending at or after newPos decides the slot by comparing
            // midpoints. For X(0,100), Y(200,100), a moved clip of length 60 and newPos 150: Y's
            // midpoint 250 is not below 180, so newPos becomes 200 and Y is repacked to 260.
            if (curClip.getPosition() + curClip.getTrimLength() >= newPos) {
                if (curClip.getPosition() + curClip.getTrimLength() / 2 < newPos + moveClip.getTrimLength() / 2) {
                    // newPos 在当前片段的后半部分 newPos的位置改为当前片段的结束处
                    newPos = (int) (curClip.getPosition() + curClip.getTrimLength());
                    callback.setTrackEnabled(curClip.getMid(), true);
                } else {
                    // Stepping i back makes the repack loop below start at curClip itself, pushing
                    // it after the moved clip.
                    i--;
                    // newPos在当前片段的前半部分 newPos的位置改为当前片段的起始处，并且将i指向前一个片段
                    newPos = (int) curClip.getPosition();
                    callback.setTrackEnabled(curClip.getMid(), false);
                }
                // 将i之后的片段依次排在移动的片段之后
                int moveStartPos = (int) (newPos + moveClip.getTrimLength());
                for (int j = i + 1; j < clips.size(); j++) {
                    Clip nextClip = clips.get(j);
                    nextClip.setPosition(moveStartPos);
                    moveStartPos = (int) (moveStartPos + nextClip.getTrimLength());
                }
                break;
            }
            Logger.log("1718,drag", "i == " + i + ", pass");
            // 判断当前片段是最后一个并且拖拽的位置大于最后一个片段的末尾，则将newPos设置在末尾处
            if (i == clips.size() - 1) {
                newPos = (int) (curClip.getPosition() + curClip.getTrimLength());
                break;
            }
        }
        // The source main track is closed up from the clip's old start, before its position is
        // overwritten.
        shiftFollowingClips(startLevel, moveClip, position);
        moveClip.setPosition(newPos);
        moveClip.setLevel(newTracker.getLevel());
        moveClip.setUiLevel(newTracker.getLevel());
        if (moveClip instanceof MediaClip) {
            MediaClip mediaClip = (MediaClip) moveClip;
            mediaClip.setMute(newTracker.getMute());
        }
        // The level has changed, so virtual tracks are recomputed before saving.
        TimelineEditor.getInstance().getDataSource().computerVirtualTracks();
        TimelineEditor.getInstance().saveEdit();
    }

    public final boolean checkTrackLimit(int level, long startPos, long endPos, int clipType, List<Track> tracks, int mid) {
        // Overlap is decided by TimelineEditor.hasOverlap. A true result posts true on the
        // event_track_limit bus channel, and every caller then aborts without changing the model.
        boolean outlimit = TimelineEditor.getInstance().hasOverlap(level, startPos, endPos, clipType, tracks, mid);
        if (outlimit) {
            LiveEventBus.get("event_track_limit").post(true);
            return true;
        }
        return false;
    }

    /**
     * 将移动的目标的之后的片段顺序向前移动
     */
    public final void shiftFollowingClips(int clipTrackerLevel, Clip moveClip, int position) {
        // Only the main track is repacked; any other track is left as it is.
        Track track = callback.getTrackAt(clipTrackerLevel);
        if (!track.getMainTrack()) {
            //不是主轨道 直接返回
            return;
        }
        // The moving clip's filter is cleared when it is an IMediaClip.
        if (moveClip instanceof IMediaClip) {
            ((IMediaClip) moveClip).setFilter(null);
        }
        //后续片段从移动片段原来的位置开始排列
        int newPos = (int) (moveClip.getPosition());
        for (int i = position + 1; i < track.getClipCount(); i++) {
            Clip clipByAnchor = track.get(i);
            clipByAnchor.setPosition(newPos);
            newPos = (int) (newPos + track.get(i).getTrimLength());
        }
        callback.setTrackEnabled(moveClip.getMid(), true);
        callback.setTrackEnabled(moveClip.getMid(), false);
    }

    public final boolean resolveOverlap(Clip curClip, Clip assistClip, int newOffsetPx, List<Clip> deleteClip, List<Clip> addClip) {
        // 辅助片段移动后的位置
        int assistClipPos = (int) (assistClip.getPosition() + newOffsetPx);
        int assistClipEndPos = (int) (assistClipPos + assistClip.getTrimLength());
        // 通过计算得出剩余空间
        long space = assistClipEndPos - curClip.getPosition() - curClip.getTrimLength();
        Logger.log("1718,drag", "space == " + space + ", curClip.getPosition() == " + curClip.getPosition());
        // 剩余空间大于0 辅助片段的结束位置超过这个片段的末尾 截短或删除这个片段
        if (space > 0) {
            // With curClip at 1000, start 200 and length 500, a moved clip spanning 1300 to 1800
            // gives space 300. The end becomes 1300-1000-1+200 = 499, so curClip's source range
            // stops before timeline 1300. If the moved clip starts at or before 1000, curClip is
            // deleted instead.
            if (assistClipPos > curClip.getPosition()) {
                // 先根据这个地方计算得出新的时长
                long trimDuration = assistClipPos - curClip.getPosition() - 1 + curClip.getStart();
                curClip.getTrimRange().setEnd(trimDuration);
            } else {
                deleteClip.add(curClip);
            }
            // 添加完后直接返回
            return true;
        }
        // 剩余空间不大于0 辅助片段的结束位置在这个片段之内
        if (assistClipPos > curClip.getPosition()) {
            // 拆出这个片段在辅助片段之后的部分作为新的Clip
            if (space != 0) {
                Clip newClip = TimelineEditor.getInstance().getClipFactory().copyClip(curClip);
                long start = assistClipEndPos - curClip.getPosition() + curClip.getStart();
                newClip.getTrimRange().setStart(start);
                if (curClip.isInfiniteLength()) {
                    newClip.setTrimRange(new TimeRange(0, -space - 1));
                }
                newClip.setPosition(assistClipEndPos);
                addClip.add(newClip);
            }
            // 然后计算这个片段新的时长
            long trimDuration = assistClipPos - curClip.getPosition() - 1 + curClip.getStart();
            curClip.getTrimRange().setEnd(trimDuration);
        } else {
            // 结束位置相同时辅助片段完全覆盖这个片段 直接将原片段移除即可
            if (space == 0) {
                deleteClip.add(curClip);
            } else {
                // 将当前片段开始位置移动
                long start = assistClipEndPos - curClip.getPosition() + curClip.getStart();
                curClip.getTrimRange().setStart(start);
                if (curClip.isInfiniteLength()) {
                    curClip.setTrimRange(new TimeRange(0, curClip.getTrimLength() - 1));
                }
                curClip.setPosition(assistClipEndPos);
            }
        }
        return false;
    }

    public final void removeClip(ClipView item) {
        // A failed delete shows the at-least-one-clip toast; a successful one pushes the remove
        // undo label and saves.
        boolean delete = TimelineEditor.getInstance().deleteClip(item.getClip());
        if (delete) {
            TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getString(R.string.edit_operation_remove_clip));
            TimelineEditor.getInstance().saveEdit();
        } else {
            SystemToast.showShort(AppDelegate.getInstance().getContext(), R.string.delete_clip_failed_cause_at_least_one);
        }
    }

    public final boolean isInsideBounds(int x, int y) {
        // Uses Rect.contains, which includes the left and top edges and excludes the right and
        // bottom edges.
        return bounds.contains(x, y);
    }
}
