/*
 * Presents the clip editing toolbar. It builds the main and submenu item lists and hands them to
 * the attached ToolbarView, and it turns split, duplicate and delete requests, given by clip id,
 * into TimelineEditor edits followed by saves. The native editing engine is set up once, in the
 * static initializer, when the class is first used, and the result stays in libraryLoaded. Both
 * menu methods return silently when no view is attached.
 */
package d.h.g.a.g.c.toolbar;

import android.content.Context;
import android.util.Log;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.jni.NativeCore;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.screen.recorder.R;

import app.core.AppDelegate;
import app.log.Logger;
import app.ui.ResourceUtils;
import preview.gl.PreviewManager;
import app.event.ClipPositionEvent;
import app.event.ClipSeekEvent;
import app.event.CanvasMenuItem;
import com.milelia.app.main.module.editor.PlayerController;
import app.util.SystemUtils;
import app.toast.SystemToast;
import editor.storyboard.TimelineEditor;

import java.io.File;
import java.util.ArrayList;

public class ClipToolbarPresenter extends BaseToolbarPresenter {

    /**
     * Result of initNle at class loading; false when setup threw.
     */
    public static boolean libraryLoaded;
    /**
     * Set by callers and read back only through getCurrentClip.
     */
    public Clip currentClip;
    /**
     * Set and read only through setSelected and isSelected.
     */
    public boolean selected;

    /**
     * Loads NLE5x (the engine stand-in runs when it is missing) and sets the native resource path,
     * cache path and memory. Returns false on any exception instead of throwing.
     */
    public static boolean initNle() {
        try {
            // A missing library is logged and setup continues, so the calls below still run.
            try {
                System.loadLibrary("NLE5x");
            } catch (UnsatisfiedLinkError e) {
                // Without the native library the Java stand-in of the engine (stubs/) runs.
                Logger.log("1718test", "initNle: NLE5x not found, engine stand-in in use");
            }
            NativeCore.setResourcePath(AppDelegate.getInstance().getNleDir());
            Context context = AppDelegate.getInstance().getContext();
            File cacheDir = context.getExternalCacheDir();
            // Prefers the external cache directory and falls back to the internal one when it is
            // null.
            NativeCore.setCachePath(null == cacheDir ? context.getCacheDir().getPath(): cacheDir.getPath());
            // The total memory figure is divided by 1024 twice, e.g. 4294967296 becomes 4096, then
            // truncated to int.
            NativeCore.setSystemARM((int) (SystemUtils.getTotalMemory(AppDelegate.getInstance().getContext()) / 1024 / 1024));
            PreviewManager.getInstance().start();
            return true;
        } catch (UnsatisfiedLinkError e) {
            Logger.log("1718test", "initNle: UnsatisfiedLinkError == " + Log.getStackTraceString(e));
            return false;
        } catch (Exception e) {
            Logger.log("1718test", "initNle: Exception == " +Log.getStackTraceString(e));
            return false;
        }
    }

    static {
        // Runs once per class load, so every presenter instance shares one engine setup.
        libraryLoaded = initNle();
    }

    public void setCurrentClip(Clip currentClip) {
        this.currentClip = currentClip;
    }

    public void showClipMenu(int menuId) {
        if (getView() == null) {
            return;
        }
        ArrayList<CanvasMenuItem> list = new ArrayList<>();
        // Each known id gets a fixed item set; an unknown id sends an empty list with that id to
        // the view.
        switch (menuId) {
            case 1012:
                list.add(new CanvasMenuItem(2501, R.drawable.selector_toolbar_add_clip, R.string.add));
                list.add(new CanvasMenuItem(2502, R.drawable.selector_toolbar_edit_clip, R.string.edit, -2));
                list.add(new CanvasMenuItem(2001, R.drawable.selector_toolbar_split_clip, R.string.split, -2));
                list.add(new CanvasMenuItem(2002, R.drawable.selector_toolbar_copy_clip, R.string.copy, -2));
                list.add(new CanvasMenuItem(2003, R.drawable.selector_toolbar_delete_clip, R.string.delete, -2));
                break;
            case 1013:
                list.add(new CanvasMenuItem(2001, R.drawable.selector_toolbar_split_clip, R.string.split, -2));
                list.add(new CanvasMenuItem(2703, R.drawable.selector_toolbar_volume_clip, R.string.volume));
                list.add(new CanvasMenuItem(2002, R.drawable.selector_toolbar_copy_clip, R.string.copy, -2));
                list.add(new CanvasMenuItem(2003, R.drawable.selector_toolbar_delete_clip, R.string.delete, -2));
                break;
            case 1014:
                list.add(new CanvasMenuItem(2601, R.drawable.selector_toolbar_add_clip, R.string.add));
                list.add(new CanvasMenuItem(2001, R.drawable.selector_toolbar_split_clip, R.string.split, -2));
                list.add(new CanvasMenuItem(2002, R.drawable.selector_toolbar_copy_clip, R.string.copy, -2));
                list.add(new CanvasMenuItem(2003, R.drawable.selector_toolbar_delete_clip, R.string.delete, -2));
                break;
            // 1007 is the music item's id in showMainMenu, so this is its submenu.
            case 1007: //二级
                list.add(new CanvasMenuItem(2701, R.drawable.selector_toolbar_music_clip, R.string.my_music));
                list.add(new CanvasMenuItem(2702, R.drawable.selector_toolbar_record_clip, R.string.record));
                break;
            default:
                break;
        }
        getView().showToolbarItems(menuId, list);
    }

    public Clip getCurrentClip() {
        return currentClip;
    }

    public void showMainMenu() {
        if (getView() == null) {
            return;
        }
        ArrayList<CanvasMenuItem> list = new ArrayList<>();
        // Ids 1001 to 1011 form the main menu; 1007 opens as a submenu through showClipMenu.
        list.add(new CanvasMenuItem(1001, R.drawable.selector_toolbar_trim_clip, R.string.trim));
        list.add(new CanvasMenuItem(1002, R.drawable.selector_toolbar_speed_clip, R.string.speed));
        list.add(new CanvasMenuItem(1003, R.drawable.selector_toolbar_volume_clip, R.string.volume));
        list.add(new CanvasMenuItem(1004, R.drawable.selector_toolbar_crop_clip, R.string.crop));
        list.add(new CanvasMenuItem(1005, R.drawable.selector_toolbar_text_clip, R.string.text));
        list.add(new CanvasMenuItem(1006, R.drawable.selector_toolbar_sticker_clip, R.string.sticker));
        list.add(new CanvasMenuItem(1007, R.drawable.selector_toolbar_music_clip, R.string.music));
        list.add(new CanvasMenuItem(1008, R.drawable.selector_toolbar_ratio_clip, R.string.ratio));
        list.add(new CanvasMenuItem(1009, R.drawable.selector_toolbar_canvas_clip, R.string.canvas));
        list.add(new CanvasMenuItem(1010, R.drawable.selector_toolbar_copy_clip, R.string.copy));
        list.add(new CanvasMenuItem(1011, R.drawable.selector_toolbar_delete_clip, R.string.delete));
        getView().showMainToolbar(list);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void onTrimChanged(int start, int duration) {
    }

    /**
     * Pauses, rounds the position half up (1234.6 becomes 1235), posts it, then splits; the undo
     * label and save happen only when the split succeeds.
     */
    public void splitClipAt(int clipId, float position) {
        //视频告诉我从clip某个位置拆分
        PlayerController.getInstance().pause();
        int pos = (int) (position + 0.5f);
        LiveEventBus.get(ClipPositionEvent.class).post(new ClipPositionEvent(pos));
        NonLinearEditingDataSource dataSource = TimelineEditor.getInstance().getDataSource();
        Clip clip = dataSource.getClipBy(clipId);
        //根据视频段ID获取视频段
        if (TimelineEditor.getInstance().splitClip(clip, pos)) {
            TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getString(R.string.split));
            TimelineEditor.getInstance().saveEdit();
        }

    }

    /**
     * Saves and posts a seek event pointing at the copy only when duplication returned one; a
     * failed duplicate changes nothing here.
     */
    public void duplicateClip(int clipId) {
        Clip clip = TimelineEditor.getInstance().getDataSource().getClipBy(clipId);
        Clip dp = TimelineEditor.getInstance().duplicateClip(clip);
        if (dp != null) {
            TimelineEditor.getInstance().saveEdit();
            LiveEventBus.get(ClipSeekEvent.class)
                    .post(new ClipSeekEvent(dp, true));
        }
    }

    /**
     * On a failed delete nothing is saved, and a short toast says at least one clip must remain.
     */
    public void removeClipAt(int clip, String undoLabel) {
        Clip target = TimelineEditor.getInstance().getDataSource().getClipBy(clip);

        if (target != null) {
            target.getMid();
        }

        if(TimelineEditor.getInstance().deleteClip(target)){
            TimelineEditor.getInstance().pushUndoLabel(undoLabel);
            TimelineEditor.getInstance().saveEdit();
        }else {
            SystemToast.showShort(AppDelegate.getInstance().getContext(),R.string.delete_clip_failed_cause_at_least_one);
        }
    }

}
