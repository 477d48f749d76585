/*
 * Applies a drag on the left or right edge of a clip in the selected track, changing its trim
 * range and then moving or cutting other clips to match. On the main track, later clips ripple by
 * the applied amount, and the transitions next to the clip are refreshed when it shrinks. On other
 * tracks, the clips that the grown clip now overlaps are shortened, or collected and deleted after
 * the scan. A successful trim ends with saveEdit and an undo label. Growing past layer limits
 * aborts through checkTrackLimit, which posts "event_track_limit" and leaves the clip untouched.
 */
package app.editor.trim;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.base.Track;
import com.cydalin.screen.recorder.R;

import app.log.Logger;
import editor.storyboard.TimelineEditor;
import app.timeline.draw.TrackSource;
import app.editor.timeline.listener.ClipTrimListener;
import app.ui.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class TrimClipOperation implements ClipTrimListener {
    public final TrackSource project;

    public TrimClipOperation(TrackSource src) {
        this.project = src;
    }

    @Override
    public void onTrim(int position, int type, int trimDx) {
        // A zero delta is ignored, as is a missing track, an out-of-range position or a null clip;
        // none of these cases save or refresh.
        if (trimDx == 0) {
            return;
        }
        Track selectedTrack = project.getSelectedTrack();
        if (selectedTrack == null) {
            return;
        }

        List<Clip> clips = selectedTrack.getClip();
        if (position < 0 || position >= clips.size()) {
            return;
        }
        Clip selectedClip = clips.get(position);
        if (selectedClip == null) {
            return;
        }

        // Clips to remove are only collected during the scans and deleted at the end, so the track
        // indices used by the loops stay valid.
        List<Clip> delList = new ArrayList<>(clips.size());

        Logger.e("1718", "trim type :" + type + " trim dx :" + trimDx + ", clip.position == " + selectedClip.getPosition() + ", clip.start == " +  selectedClip.getStart() + ", clip.end == " + selectedClip.getEnd());

        // type 0 trims the left edge, any other value the right edge
        if (type == 0) {
            // keep a minimum trim length of 3
            if ((selectedClip.getTrimLength() - trimDx) < 3L) {
                // A positive left delta shrinks the clip from the start. For example, with a trim
                // length of 10 and a delta of 9 the length would be 1, so the delta is clamped to
                // 7, leaving 3.
                trimDx = (int) (selectedClip.getTrimLength() - 3L);
            }
            // If clamping leaves nothing to do, the view is refreshed to snap the dragged edge
            // back, and no edit is saved.
            if (trimDx == 0) {
                project.refresh();
                return;
            }

            // Only growth (a negative left delta) can collide with other clips, so only then is
            // the new span [position+dx, old end] checked; clips at level 50 skip the check.
            if (trimDx < 0) {
                // 对轨道、剪辑进行分层检查
                if (selectedClip.getLevel() != 50) {
                    if (checkTrackLimit(selectedClip.getLevel(), (selectedClip.getPosition() + trimDx), (selectedClip.getPosition() + selectedClip.getTrimLength()), selectedClip.getType(), project.getTracks(), selectedClip.getMid())) {
                        return;
                    }
                }
            }

            // Clips of infinite length have no source start to move, so their end is shortened
            // instead, which changes the trim length by the same amount.
            if (selectedClip.isInfiniteLength()) {
                selectedClip.getTrimRange().setEnd(selectedClip.getEnd() - trimDx);
            } else {
                selectedClip.getTrimRange().setStart(selectedClip.getStart() + trimDx);

                // The start cannot go below the source start. For example, start 5 with a delta of
                // -8 gives -3, so the delta becomes -8-(-3) = -5 and start is set to 0.
                if (selectedClip.getStart() < 0) {
                    trimDx = (int) (trimDx - selectedClip.getStart());
                    selectedClip.getTrimRange().setStart(0);
                }
            }

            // On the main track the clip keeps its position and everything after it ripples. On
            // other tracks the clip's position moves by the delta instead, so its right edge stays
            // put.
            if (selectedTrack.getMainTrack()) {
                // 只调整之后所有剪辑的位置
                if (trimDx > 0) {
                    // Transition ranges with both neighbours are recomputed only when the clip got
                    // shorter.
                    if (position > 0) {
                        Clip leftClip = selectedTrack.get(position - 1);
                        TimelineEditor.getInstance().updateTransitionRange(selectedClip.getMid(), false, leftClip, selectedClip);
                    }
                    if (selectedTrack.getClipCount() > position + 1) {
                        Clip rightClip = selectedTrack.get(position + 1);
                        TimelineEditor.getInstance().updateTransitionRange(selectedClip.getMid(), true, selectedClip, rightClip);
                    }
                }

                // Later clips move left by the applied delta: trimming 4 frames moves each
                // following clip 4 earlier, and a growth of -5 moves them 5 later.
                for (int i = position + 1; i < selectedTrack.getClipCount(); i++) {
                    Clip trackClip = selectedTrack.get(i);
                    trackClip.setPosition(trackClip.getPosition() - trimDx);
                }
            } else {
                selectedClip.setPosition(selectedClip.getPosition() + trimDx);

                // 被压缩的轨道，被覆盖的删除
                if (trimDx < 0) {
                    if (position != 0) {
                        // Walks left from the grown clip. Each neighbour starting at or after the
                        // new position is fully covered and queued for deletion. The first one
                        // starting earlier has its end cut by the overlap (for example, a
                        // neighbour at 0 with length 10 against a new position of 7 loses 3), and
                        // the scan stops.
                        for (int i = position - 1; i >= 0; i--) {
                            Clip leftClip = selectedTrack.get(i);
                            if (selectedClip.getPosition() > leftClip.getPosition()) {
                                int overlapped = (int) ((leftClip.getPosition() + leftClip.getTrimLength()) - selectedClip.getPosition());
                                if (overlapped > 0) {
                                    leftClip.getTrimRange().setEnd(leftClip.getEnd() - overlapped);
                                }
                                break;
                            }
                            delList.add(leftClip);
                        }
                    }
                }
            }
        } else {
            // keep a minimum trim length of 3
            if ((selectedClip.getTrimLength() + trimDx) < 3L) {
                // A negative right delta shrinks the clip. For example, with a length of 5 and a
                // delta of -4 the result would be 1, so the delta becomes 3-5 = -2.
                trimDx = (int) (3L - selectedClip.getTrimLength());
            }
            if (trimDx == 0) {
                project.refresh();
                return;
            }

            // Growth to the right is checked over the span from the clip's position to the new end
            // before anything is changed.
            if (trimDx > 0) {
                // 对轨道、剪辑进行分层检查
                if (selectedClip.getLevel() != 50) {
                    if (checkTrackLimit(selectedClip.getLevel(), selectedClip.getPosition(), (selectedClip.getPosition() + selectedClip.getTrimLength() + trimDx), selectedClip.getType(), project.getTracks(), selectedClip.getMid())) {
                        return;
                    }
                }
            }

            selectedClip.getTrimRange().setEnd(selectedClip.getEnd() + trimDx);
            // The end is inclusive and must stay below the source length. For example, with a
            // length of 100, an end of 95 and a delta of 10, the end would be 105, so the delta
            // drops by 6 to 4 and the end becomes 99.
            if (!selectedClip.isInfiniteLength() && (selectedClip.getTrimRange().getEnd() + 1) > selectedClip.getLength()) {
                trimDx = (int) (trimDx - (selectedClip.getTrimRange().getEnd() + 1 - selectedClip.getLength()));
                selectedClip.getTrimRange().setEnd(selectedClip.getLength() - 1);
            }

            if (selectedTrack.getMainTrack()) {
                // 只调整之后所有剪辑的位置
                if (trimDx  < 0) {
                    if (position > 0) {
                        Clip leftClip = selectedTrack.get(position - 1);
                        TimelineEditor.getInstance().updateTransitionRange(selectedClip.getMid(), false, leftClip, selectedClip);
                    }
                    if (selectedTrack.getClipCount() > position + 1) {
                        Clip rightClip = selectedTrack.get(position + 1);
                        TimelineEditor.getInstance().updateTransitionRange(selectedClip.getMid(), true, selectedClip, rightClip);
                    }
                }
                // Later main-track clips shift by the applied delta, right when growing and left
                // when shrinking.
                for (int i = position + 1; i < selectedTrack.getClipCount(); i++) {
                    Clip trackClip = selectedTrack.get(i);
                    trackClip.setPosition(trackClip.getPosition() + trimDx);
                }
            } else {
                // 被压缩的轨道，被覆盖的删除
                if (trimDx > 0) {
                    if (position < selectedTrack.getClipCount() - 1) {
                        // Walks right from the grown clip. Neighbours that end at or before its
                        // new end are queued for deletion. The first one that ends later is cut by
                        // the overlap and moved to start exactly at the new end, and the scan
                        // stops.
                        for (int i = position + 1; i < selectedTrack.getClipCount(); i++) {
                            Clip nextClip = selectedTrack.get(i);
                            if (selectedClip.getPosition() + selectedClip.getTrimLength() < nextClip.getPosition() + nextClip.getTrimLength()) {
                                int overlapped = (int) ((selectedClip.getPosition() + selectedClip.getTrimLength()) - nextClip.getPosition());
                                if (overlapped > 0) {
                                    // An infinite-length neighbour keeps a zero start and loses
                                    // the overlap from its end; any other clip skips the overlap
                                    // at its source start.
                                    if (nextClip.isInfiniteLength()) {
                                        nextClip.setTrimRange(new TimeRange(0, nextClip.getEnd() - overlapped));
                                    } else {
                                        nextClip.setTrimRange(new TimeRange(nextClip.getStart() + overlapped, nextClip.getEnd()));
                                    }
                                    nextClip.setPosition(selectedClip.getPosition() + selectedClip.getTrimLength());
                                }
                                break;
                            }
                            delList.add(nextClip);
                        }
                    }
                }
            }
        }

        Logger.e("1718", "remove size == " + delList.size() + " , end clip.position == " + selectedClip.getPosition() + ",  clip.start == " +  selectedClip.getStart() + ", clip.end == " + selectedClip.getEnd());
        // Deletion happens only after all positions and ranges are final, and it goes through
        // TimelineEditor.
        for (Clip clip : delList) {
            TimelineEditor.getInstance().deleteClip(clip);
        }

        // Saving and labelling the undo step run only on paths that reach here; clamp-to-zero and
        // limit hits return earlier without an undo entry.
        TimelineEditor.getInstance().saveEdit();
        TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getString(R.string.trim));
    }

    /**
     * Returns true and posts true on "event_track_limit" when the span [start, end] overlaps
     * another clip according to TimelineEditor.hasOverlap; trimClipId is passed so the trimmed
     * clip can be excluded from the test.
     */
    public final boolean checkTrackLimit(int trackLayer, long start, long end, int type, List<Track> tracks, int trimClipId) {
        if (TimelineEditor.getInstance().hasOverlap(trackLayer, start, end, type, tracks, trimClipId)) {
            LiveEventBus.get("event_track_limit").post(true);
            return true;
        }
        return false;
    }
}
