/*
 * Holds one shared timeline state: a list of picked MediaResources, a fallback output size, and
 * the conversion of resources into Clips for TimelineEditor. setItems stores a selection, and
 * applyClips converts the whole list and then clears it. addClip converts and adds one resource,
 * then saves, pushes an undo label and posts seek events. toClip maps each resource type to a
 * factory clip type and turns millisecond times into frame ranges through toFrames.
 */
package app.album.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.Size;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.screen.recorder.R;

import app.core.AppDelegate;
import app.ui.ResourceUtils;
import app.util.VideoSize;
import app.album.model.MediaResource;
import app.event.ClipPositionEvent;
import app.event.ClipSeekEvent;
import editor.storyboard.TimelineEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 时间线
 */
public class MediaTimeline {

    /**
     * The holder class is initialized by the JVM on first access, so the instance is created once,
     * lazily and thread-safely.
     */
    public static class SingletonHolder {
        public static final MediaTimeline instance = new MediaTimeline();

        public static MediaTimeline getInstance() {
            return instance;
        }
    }

    public static MediaTimeline getInstance() {
        return SingletonHolder.getInstance();
    }

    // 媒体对象列表
    public final List<MediaResource> items = Collections.synchronizedList(new ArrayList<MediaResource>());

    /**
     * Returns the live synchronized list, not a copy. Single calls on it are locked, but iterating
     * it needs a synchronized block on the list.
     */
    public List<MediaResource> getItems() {
        return items;
    }

    /**
     * 设置媒体列表
     *
     * @return 是否有素材已被删除
     */
    public boolean setItems(List<MediaResource> items) {
        // Clearing comes first. If any file is missing, the method returns true and leaves the
        // list empty; only a list whose files all exist is copied in.
        this.items.clear();
        for (MediaResource file : items) {
            // 素材已被删除
            String path = file.path;
            File obj = new File(path);
            if (!obj.exists()) {
                return true;
            }
        }
        this.items.addAll(items);
        return false;
    }

    // 尺寸
    public Size size = new Size();

    public Size getSize() {
        // With items present, only the first resource decides the size. A type-2 video reports
        // VideoSize.getVideoSize, and any other type has its image bounds read and passed through
        // VideoSize.fitSize.
        MediaTimeline timeline = MediaTimeline.getInstance();
        List<MediaResource> items = timeline.getItems();
        if (items != null && !items.isEmpty()) {
            for (MediaResource resource : items) {
                if (resource.type == 2) {
                    return VideoSize.getVideoSize(resource.path);
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so no
                // full bitmap is decoded just to measure.
                options.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(resource.path, options);
                options.inJustDecodeBounds = false;
                Size size = VideoSize.fitSize(options.outWidth, options.outHeight);
                if (bitmap != null) {
                    bitmap.recycle();
                }
                return size;
            }

            return this.size;
        }

        // 检测设置尺寸
        if (this.size.mHeight == 0 || this.size.mWidth == 0) {
            this.size.mWidth = 720;
            this.size.mHeight = 1280;
        }
        return this.size;
    }

    /**
     * 设置时间线尺寸
     */
    public void setSize(int width, int height) {
        // A size set here is returned only while the items list is empty.
        size.mWidth = width;
        size.mHeight = height;
    }


    /**
     * 添加片段
     */
    public boolean addClip(MediaResource resource) {
        boolean result = false;
        try {
            // The resource is converted as a non-main clip. When toClip returns null, because
            // there is no factory or the type is unknown, the method returns false before any
            // event is posted.
            Clip clip = MediaTimeline.getInstance().toClip(resource, false);
            if (clip == null) return result;
            boolean added = TimelineEditor.getInstance().addClip(clip);
            // Saving and the undo label happen only when TimelineEditor accepted the clip; the
            // label text comes from R.string.music.
            if (added) {
                TimelineEditor.getInstance().saveEdit();
                TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getString(R.string.music));
            }

            // Both events are posted whenever a clip was created, even if adding it failed.
            LiveEventBus.get(ClipSeekEvent.class).post(new ClipSeekEvent(clip, false));
            LiveEventBus.get(ClipPositionEvent.class).post(new ClipPositionEvent(clip.getPosition()));
            result = added;
        } catch (Throwable ex) {
            // Any Throwable from conversion, adding or posting is printed, and false is returned.
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * 应用片段
     */
    public boolean applyClips(boolean isImport) {
        boolean result = false;
        List<Clip> clips = new ArrayList();
        // Every item is converted as non-main, and items for which toClip returns null are
        // skipped.
        for (MediaResource resource : items) {
            Clip clip = toClip(resource, false);
            if (clip == null) continue;
            clips.add(clip);
        }

        // 没有可应用的片段
        if (clips.size() <= 0) {
            // With nothing convertible, the items list is kept as is. Otherwise it is cleared
            // after the add, whatever the result.
            return false;
        }

        // 应用片段
        if (isImport) {
            result = TimelineEditor.getInstance().addClipsAndCommit(clips);
        } else {
            result = TimelineEditor.getInstance().addClips(clips);
        }
        items.clear();
        return result;
    }

    /**
     * 转换媒体信息为剪辑对象
     *
     * @param resource 媒体信息
     * @param isMain   主轨片段
     */
    public Clip toClip(MediaResource resource, boolean isMain) {
        // 工厂对象
        if (TimelineEditor.getInstance().getClipFactory() == null) {
            // Null comes back when the factory is missing, or from the default case when
            // resource.type matches no case.
            return null;
        }

        Clip clip = null;

        switch (resource.type) {
            // 视频
            case 2:
            case 16:
                // Factory type 1 is used when isMain is false and 9 when it is true. The content
                // range spans the whole file: 10000 ms at 30 fps gives frames 0..299. The trim
                // runs from startUs to endUs, converted the same way.
                int type = !isMain ? 1 : 9;
                clip = TimelineEditor.getInstance().getClipFactory()
                        .createClip(resource.path, type);
                // 源片段时间
                clip.setContentRange(new TimeRange(0, toFrames(resource.duration) - 1));
                // 目标时间
                clip.setTrimRange(new TimeRange(toFrames(resource.startUs), toFrames(resource.endUs) - 1));
                // 添加标签
                clip.setDes(resource.name);
                if (clip instanceof MediaClip) {
                    ((MediaClip) clip).setOrgPath(resource.orgPath);
                }
                // 画中画，重置资源静音
                if (!isMain) {
                    ((MediaClip) clip).setMute(TimelineEditor.getInstance().getMainTrack().getMute());
                }
                break;

            // 照片 & 纯色背景
            case 1:
            case 4:
                boolean isGif = "image/gif".equals(resource.mimeType);
                // Stills always get a 3000 ms trim, frames 0..89 at 30 fps. A non-GIF image's
                // content range is the single frame 0..0, while a GIF's covers the same 0..89.
                type = !isMain ? 7 : 9;
                clip = TimelineEditor.getInstance().getClipFactory()
                        .createClip(resource.path, type);
                // 目标时间
                clip.setTrimRange(new TimeRange(0, toFrames(3000) - 1));
                // 源片段时间
                clip.setContentRange(new TimeRange(0, isGif ? toFrames(3000) - 1 : 0));
                // 添加标签
                clip.setDes(resource.name);
                if (clip instanceof MediaClip) {
                    ((MediaClip) clip).setOrgPath(resource.orgPath);
                }
                break;

            // 音频
            case 8:
                // Audio uses factory type 4, with the same whole-file content range and
                // start-to-end trim as video, but without orgPath or mute handling.
                clip = TimelineEditor.getInstance().getClipFactory()
                        .createClip(resource.path, 4);
                // 源片段时间
                clip.setContentRange(new TimeRange(0, toFrames(resource.duration) - 1));
                // 目标时间
                clip.setTrimRange(new TimeRange(toFrames(resource.startUs), toFrames(resource.endUs) - 1));
                // 添加标签
                clip.setDes(resource.name);
                break;

            default:
                break;
        }

        return clip;
    }

    public int toFrames(long millis) {
        // Rounds to the nearest frame by adding 0.5 before truncating. At 30 fps, 1000 ms gives
        // 30.5, which truncates to 30, while 1017 ms gives 31.01, which truncates to 31.
        return (int) (millis * AppDelegate.getInstance().getFrameRate() * 0.001f + 0.5f);
    }
}
