/*
 * Drives export of the editor's timeline through one shared native encoder object. Callers set
 * encode preferences and a callback, call prepareExport to bind the timeline handle and swap media
 * paths, then call startExport2, which first applies the watermark unless it was flagged ready.
 * Pause, resume and cancel pass straight to the encoder. getExportClip creates and initialises
 * that encoder on demand, so every wrapper works even before preparation or after release. release
 * tears the encoder down, undoes the timeline changes and clears the prepared state so the
 * sequence can run again.
 */
package d.h.g.a.g.c.export;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.cydalin.jni.NativeClip;
import com.cydalin.jni.NativeClipComposite;
import com.cydalin.jni.NativeClipFactory;
import com.cydalin.jni.NativeExportClip;
import com.cydalin.jni.NativeMediaClip;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.RectF;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.export.AudioEncodePreference;
import com.cydalin.mid.export.ExportCallBack;
import com.cydalin.mid.export.VideoEncodePreference;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.utils.CollectionUtils;

import app.io.FileCopier;
import app.core.AppDelegate;
import editor.storyboard.TimelineEditor;
import app.util.AssetCopier;
import app.util.StorageInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ExportManager {

    public static ExportManager instance;
    /**
     * Set by prepareExport and cleared by release; startExport2, updateWatermark and
     * replaceMediaPaths do nothing while it is false.
     */
    public boolean exportPrepared = false;

    public NativeExportClip exportClip = null;
    public NativeMediaClip logoClip;
    public NativeMediaClip watermarkClip;
    /**
     * Native timeline handle bound to the encoder; -1 means none, and updateWatermark skips its
     * work while it holds -1.
     */
    public long timelineRef = -1;

    /**
     * Volatile so isExporting sees writes made by startExport2 and release on other threads.
     */
    public volatile boolean exporting;
    /**
     * Copied from the video preference in setEncodePreference; updateWatermark divides by width
     * and height, so the preferences must be set before the watermark is built.
     */
    public int width, height, frameRate;
    /**
     * While false, startExport2 rebuilds the watermark before starting; only setWatermarkReady
     * changes it.
     */
    public boolean watermarkReady = false;

    /**
     * Synchronized so two threads calling it for the first time at once still share one instance.
     */
    public static synchronized ExportManager getInstance() {
        if (null == instance) {
            instance = new ExportManager();
        }
        return instance;
    }

    public void setExportPath2(String exportPath) {
        getExportClip().setExportPath(exportPath);
    }

    public void cancelExport2() {
        getExportClip().cancelExport();
    }

    public boolean isExporting() {
        return exporting;
    }

    /**
     * Reuses the current encoder only while it reports initialised; otherwise a new one is made
     * and initialised before it is returned.
     */
    public final NativeExportClip getExportClip() {
       if (null != exportClip && exportClip.isInited()) {
           return exportClip;
       } else {
           exportClip = new NativeExportClip();
           exportClip.initMediaEncode();
           return exportClip;
       }
    }

    // Main track: sum of trimmed lengths; other tracks: end of the last clip. Returns the longest.
    public final int getTimelineDuration() {
        NonLinearEditingDataSource dataSource = TimelineEditor.getInstance().getDataSource();
        if (dataSource == null) {
            return 0;
        }
        // E.g. main clips trimmed to 1000 and 2000 give 3000, and a side track whose last clip
        // sits at 2500 with length 1000 gives 3500, so the result is 3500.
        int duration = 0;
        for (int i = 0; i < dataSource.getTrackCount(); i++) {
            Track track = dataSource.getTrackByIndex(i);
            List<Clip> list = track.getClip();
            // Locks the track's clip list so the sum or last-clip read is taken on a stable list;
            // empty tracks and tracks flagged gone add nothing.
            synchronized (list) {
                if (!CollectionUtils.isEmpty(track.getClip()) && !track.getIsGoneTrack()) {
                    long dt = 0;
                    if (track.getMainTrack()) {
                        for (Clip itemClip : track.getClip()) {
                            if (itemClip == null) {
                                continue;
                            }
                            dt += itemClip.getTrimLength();
                        }
                        dt = Math.max(dt, duration);
                    } else {
                        Clip lastClip = track.get(track.getClipCount() - 1);
                        if (lastClip == null) {
                            // A null last clip skips the whole track.
                            continue;
                        }
                        // A last clip with no trim range counts as zero length, so only its
                        // position counts.
                        dt = Math.max(duration, lastClip.getPosition() + (lastClip.getTrimRange() == null ? 0 : lastClip.getTrimLength()));
                    }
                    duration = (int) dt;
                }
            }
        }
        return duration;
    }

    public boolean isPrepared() {
        return exportPrepared;
    }

    public boolean pauseExport2() {
        return getExportClip().pauseExport();
    }

    /**
     * Synchronized with prepareExport so a teardown cannot interleave with binding a timeline. The
     * encoder is released even when nothing was prepared; the timeline steps run only after
     * prepareExport.
     */
    public synchronized void release() {
        exporting = false;
        if (null != exportClip) {
            if (exportClip.isInited()) exportClip.release();
            exportClip = null;
        }
        if (!exportPrepared) return;
        // useCloneTimeline returns false, so the branch that resets the live composite's base info
        // and strips the watermark clips is the one taken.
        if (useCloneTimeline()) {
            NativeClipComposite composite = new NativeClipComposite(timelineRef);
            if (null != logoClip) {
                composite.removeClip(logoClip);
                logoClip = null;
            }
            if (null != watermarkClip){
                composite.removeClip(watermarkClip);
                watermarkClip = null;
            }
            composite.removeAllClip(null);
            NativeClipFactory.releaseClip(timelineRef);
        } else {
            NativeClipComposite composite = TimelineEditor.getInstance().getNativeComposite();
            composite.resetBaseInfo();
            if (null != logoClip) {
                releaseWatermarkClips();
            }
            logoClip = null;
        }
        // Reset last, so the next prepareExport starts from an unprepared state with no timeline
        // handle.
        exportPrepared = false;
        timelineRef = -1;
    }

    /**
     * Each clip is removed from the live composite, the composite is updated, then the clip's
     * native object is released and the field cleared, so a second call does nothing.
     */
    public void releaseWatermarkClips() {
        if (null != logoClip) {
            NativeClipComposite composite = TimelineEditor.getInstance().getNativeComposite();
            composite.removeClip(logoClip);
            composite.update();
            logoClip.release();
            logoClip = null;
        }
        if (null != watermarkClip) {
            NativeClipComposite composite = TimelineEditor.getInstance().getNativeComposite();
            composite.removeClip(watermarkClip);
            composite.update();
            watermarkClip.release();
            watermarkClip = null;
        }
    }

    public boolean resumeExport2() {
        return getExportClip().resumeExport();
    }

    public synchronized void prepareExport() {
        NativeClipComposite composite = TimelineEditor.getInstance().getNativeComposite();
        // Binds the live composite's native reference; a cloned timeline is used only when
        // useCloneTimeline returns true.
        long ref = useCloneTimeline() ? composite.cloneTimeline() : composite.getNativeRef();
        exporting = false;
        timelineRef = ref;
        getExportClip().setExportProject(timelineRef);
        // Must be set before replaceMediaPaths, which returns early while exportPrepared is false.
        exportPrepared = true;
        replaceMediaPaths(ref);
    }

    public boolean startExport2() {
        // Refuses any start before prepareExport and a second start while one is running.
        if (!exportPrepared || exporting) return false;
        if (!watermarkReady) updateWatermark();
        // exporting becomes true only when the native start succeeds; a failed start leaves it
        // false, so the call can be retried.
        if (getExportClip().startExport()) {
            exporting = true;
            return true;
        }
        return false;
    }

    public final boolean ensureWatermarkFiles() {
        // File names are joined to the prefix without a separator, so the logo directory string
        // must end with one.
        String  prefix = AppDelegate.getInstance().getLogoDir();
        File logoMp4 = new File(prefix + "logo.mp4");
        File watermark = new File(prefix + "watermark.png");
        File watermarkOld = new File(prefix + "watermark_old.png");
        // If any of the three files is missing, the whole logo asset folder is copied into the
        // directory; the copy's result is returned, and an exception yields false.
        if (logoMp4.exists() && watermark.exists() && watermarkOld.exists()) return true;
        try {
            return AssetCopier.copyPath(AppDelegate.getInstance().getApplication(), "logo", AppDelegate.getInstance().getLogoDir());
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean useCloneTimeline() {
        return false;
    }

    public void setWatermarkReady(boolean watermarkReady) {
        this.watermarkReady = watermarkReady;
    }

    public long estimateFileSize(int duration) {
        if (duration == 0) return 0;
        // Returns 0 for a zero duration or an empty timeline; otherwise passes the duration and
        // the timeline length divided in integers by the app frame rate, e.g. 3000 / 30 = 100.
        int timelineDuration = getTimelineDuration();
        if (timelineDuration == 0) {
            return 0;
        }
        return StorageInfo.estimateRecordSize(duration, (timelineDuration / AppDelegate.getInstance().getFrameRate()));
    }

    public void setEncodePreference(VideoEncodePreference videoPreference, AudioEncodePreference audioPreference) {
        getExportClip().setExportPreference(videoPreference, audioPreference);
        // Besides handing both preferences to the encoder, keeps the video size and frame rate,
        // the rate truncated to int (29.97 becomes 29), for the watermark geometry.
        width = videoPreference.getmWidth();
        height = videoPreference.getmHeight();
        frameRate = (int) videoPreference.getmFrameRate();
    }

    public void updateWatermark() {
        // Runs only after prepareExport with a bound timeline, and only when the watermark files
        // exist or could be copied.
        if (exportPrepared && timelineRef != -1 && ensureWatermarkFiles()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding bounds only reads the image's width and height without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(AppDelegate.getInstance().getLogoDir() + getWatermarkFileName(), options);
            double pictureWidth = options.outWidth;
            double pictureHeight = options.outHeight;
            int type = getWatermarkType();
            double w, h;
            // Type 1 fixes one side at 0.15 of the frame and derives the other so the watermark
            // keeps its pixel aspect; getWatermarkType returns 0, so the else branch is the one
            // taken.
            if (type == 1) {  // 适配旧组件
                if (width < height) {
                    h = 0.15 / (pictureWidth / pictureHeight);
                    w = (pictureWidth / width) / ((pictureHeight / height) / h);
                } else {
                    h = (pictureHeight / height) / ((pictureWidth / width) / 0.15);
                    w = 0.15;
                }
            } else {
                // Width is a third of a landscape frame or half of a portrait or square one, and h
                // is scaled by width/height to keep the picture's aspect in pixels. E.g. a 300x100
                // image on 1920x1080 gives w 0.333, h ≈ 0.197, x 0.667 and y ≈ 0.803.
                w = width > height ? 0.333 : 0.5;
                h = w * (pictureHeight / pictureWidth) * width / height;
            }
            // x + w and y + h both equal 1, in frame-relative units.
            double x = 1 - w, y = 1 - h;

            Log.d("------WMK", "width:" + width);
            Log.d("------WMK", "height:" + height);
            Log.d("------WMK", "x:" + x);
            Log.d("------WMK", "y:" + y);
            Log.d("------WMK", "w:" + w);
            Log.d("------WMK", "h:" + h);

            RectF range = new RectF(x, y, w, h);// 水印位置

            NativeClip clip = new NativeClip(timelineRef);
            TimeRange timeRange = clip.getContentRange();
            // The watermark spans the timeline's content range with its end rescaled by
            // frameRate/30, e.g. an end of 3000 at 60 fps becomes 6000.
            timeRange.setEnd(frameRate * timeRange.getEnd() / 30L);
            getExportClip().setSetWatermarkParam(AppDelegate.getInstance().getLogoDir() + getWatermarkFileName(), range, timeRange, 1);
        }
    }

    public static int getWatermarkType() {
        return 0;
    }

    public final String getWatermarkFileName() {
        // Types 0 and 1 name files that ensureWatermarkFiles checks; unknown types fall back to
        // watermark.png.
        switch (getWatermarkType()) {
            case 0:
                return "watermark.png";
            case 1:
                return "watermark_old.png";
            case 2:
                return "watermark_no_create.png";
        }
        return "watermark.png";
    }

    public void setCallBack2(ExportCallBack callBack) {
        getExportClip().setCallBack(callBack);
    }

    // Maps each non-image media clip's path to its existing original path for export.
    public final void replaceMediaPaths(long timeline) {
        // Only a prepared export gets its paths swapped.
        if (!exportPrepared) return;

        HashMap<String, String> map = new HashMap<>();
        for (Clip clip : TimelineEditor.getInstance().getDataSource().getClips()) {
            if (!(clip instanceof MediaClip) || ((MediaClip) clip).getIsImage()) {
                continue;
            }
            String path = clip.getPath();
            if (TextUtils.isEmpty(path)) continue;
            // The first clip wins for a repeated path; a mapping is added only when the original
            // file exists and differs from the current path.
            if (!map.containsKey(path) && FileCopier.exists(((MediaClip) clip).getOrgPath())
                    && !path.equals(((MediaClip)clip).getOrgPath())) {
                map.put(clip.getPath(), ((MediaClip) clip).getOrgPath());
            }
        }

        // The native replace call is skipped when no clip qualifies.
        if (map.size() > 0) {
            getExportClip().replaceMediaPath(timeline, map);
        }
    }

}
