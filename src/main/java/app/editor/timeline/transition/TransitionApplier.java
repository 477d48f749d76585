/*
 * Static operations that change transitions through the TimelineEditor singleton. applyTransition
 * checks both clips, derives the transition range in frames, and adds a new transition or updates
 * the existing one. It then records an undo label, syncs the timeline and seeks the player to
 * preview the join. applyTransitionToAll copies an existing transition's material fields and hands
 * them to TimelineEditor. The remaining methods remove transitions from one clip or from the main
 * track's clips and save the edit.
 */
package app.editor.timeline.transition;

import android.os.Handler;
import android.os.Looper;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.transition.ClipTransition;
import com.cydalin.screen.recorder.R;

import app.asset.cache.AssetItem;
import app.core.AppDelegate;
import editor.storyboard.TimelineEditor;
import app.event.ClipPositionEvent;
import app.event.MaterialInfo;
import app.ui.ResourceUtils;
import com.milelia.app.main.module.editor.PlayerController;

import java.util.List;

public class TransitionApplier {

    public static boolean applyTransition(AssetItem asset, int fromClipId, int toClipId, float duration) {
        if (asset == null) {
            return false;
        }
        Clip fromClip = TimelineEditor.getInstance().getClipById2(fromClipId);
        if (fromClip == null) {
            return false;
        }
        Clip toClip = TimelineEditor.getInstance().getClipById2(toClipId);
        if (toClip == null) {
            return false;
        }
        // The range is the smallest of half the duration in frames (rounded), 150, and half the
        // shorter trim length. For example, at 30 fps with 1 s, trims of 40 and 100 give min(15,
        // 150, 20) = 15.
        int range = (int) Math.min((AppDelegate.getInstance().getFrameRate() * duration) / 2 + 0.5, Math.min(150L, Math.min(fromClip.getTrimLength(), toClip.getTrimLength()) >> 1));
        ClipTransition transition = TimelineEditor.getInstance().getTransition(fromClipId, true);
        if (transition != null) {
            // The same asset path with the same range returns false before the player is paused.
            if (transition.getSourcePath().equals(asset.getLocalPath()) && transition.getRange() == range) {
                return false;
            }
        }
        PlayerController.getInstance().pause();
        if (transition == null) {
            MaterialInfo material = new MaterialInfo();
            material.setPath(asset.getLocalPath());
            material.setGroupOnlyKey(String.valueOf(asset.getPosition()));
            material.setGroupName(asset.getCategoryId());
            material.setMaterialId(asset.getId());
            material.setMaterialName(asset.getName());
            if (TimelineEditor.getInstance().addTransition(fromClipId, toClipId, material, range, "") == null) {
                return false;
            }
        } else {
            // The existing transition gets the new path and range, and the asset id is set on the
            // returned object.
            TimelineEditor.getInstance().updateTransition(fromClipId, true, null, null, asset.getLocalPath(), range).setMaterialId(asset.getId());
        }

        TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getString(R.string.transition));
        TimelineEditor.getInstance().syncTimeline(false, true);

        // The preview starts duration seconds before the end of fromClip, clamped at 0. For
        // example, position 100, trim 90, 30 fps and 1 s give 160.
        int frameNum = (int) (AppDelegate.getInstance().getFrameRate() * duration);
        long pos1 = fromClip.getPosition() + fromClip.getTrimLength() - frameNum;
        if (pos1 < 0) {
            pos1 = 0;
        }
        LiveEventBus.get(ClipPositionEvent.class).post(new ClipPositionEvent(pos1));
        // This is copied into a variable that is never reassigned, so the lambda can capture it.
        long pos2 = pos1;
        // Runs on the main thread after 10 ms. It seeks to the start and then to twice the
        // duration past it, for example 160 and then 220.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            PlayerController.getInstance().pauseAndSeek((int) pos2);
            PlayerController.getInstance().seek((int) (pos2 + duration * 2 * AppDelegate.getInstance().getFrameRate()));
        }, 10);
        return true;
    }

    public static void applyTransitionToAll(ClipTransition transition) {
        if (transition == null) {
            return;
        }
        MaterialInfo material = new MaterialInfo();
        material.setPath(transition.getSourcePath());
        material.setGroupOnlyKey(transition.getGroupOnlyKey());
        material.setGroupName(transition.getGroupName());
        material.setMaterialId(transition.getMaterialId());
        material.setMaterialName(transition.getMaterialName());
        material.setMaterialPro(transition.getMaterialPro());
        // The undo label and the save happen only when TimelineEditor reports success.
        if (TimelineEditor.getInstance().applyTransitionToAll(material, transition.getRange(), transition.getBuryPoint())) {
            TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getString(R.string.apply_all));
            TimelineEditor.getInstance().saveEdit();
        }
    }

    public static void removeTransitionAt(int clipId) {
        if (TimelineEditor.getInstance().removeTransitionsForClip(clipId, true)) {
            TimelineEditor.getInstance().saveEdit();
        }
    }

    public static void clearProTrailsForAll() {
        List<Clip> list = TimelineEditor.getInstance().getDataSource().getMainTrack().getClip();
        // The loop stops at the first null clip, so clips after it keep their data and
        // transitions.
        for (int i = 0; i < list.size(); i++) {
            Clip clip = list.get(i);
            if (clip == null) {
                break;
            }
            clip.setProTrailData(null);
            // Each removal may save on its own, and one more save follows the loop.
            removeTransitionAt(clip.getMid());
        }
        TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getString(R.string.apply_all));
        TimelineEditor.getInstance().saveEdit();
    }
}
