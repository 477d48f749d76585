package com.cydalin.jni;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.cydalin.mid.base.RectF;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.export.AudioEncodePreference;
import com.cydalin.mid.export.ExportCallBack;
import com.cydalin.mid.export.VideoEncodePreference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the exporter of the native editing engine (libNLE5x). It does not render the
 * timeline: it writes the first video source of the timeline to the export path, remuxed with
 * MediaMuxer where the platform can, else copied byte for byte, and reports progress (permille),
 * status (0 running, 1 stopped) and success or failure on a worker thread.
 */
public class NativeExportClip {
    private boolean inited;
    private String exportPath;
    private long project = -1;
    private ExportCallBack callBack;
    private final Map<String, String> replacedPaths = new HashMap<>();
    private volatile boolean cancelled;
    private volatile boolean paused;
    private Thread worker;

    public void initMediaEncode() {
        inited = true;
    }

    public boolean isInited() {
        return inited;
    }

    public void setExportPath(String path) {
        exportPath = path;
    }

    public void setExportProject(long timeline) {
        project = timeline;
    }

    /** The stand-in keeps the source's own encoding. */
    public void setExportPreference(VideoEncodePreference video, AudioEncodePreference audio) {
    }

    /** The stand-in draws no watermark. */
    public void setSetWatermarkParam(String path, RectF range, TimeRange time, int type) {
    }

    public void replaceMediaPath(long timeline, Map<String, String> map) {
        replacedPaths.putAll(map);
    }

    public void setCallBack(ExportCallBack callBack) {
        this.callBack = callBack;
    }

    public boolean startExport() {
        String source = firstSource();
        if (!inited || exportPath == null || source == null || worker != null) {
            return false;
        }
        cancelled = false;
        worker = new Thread(() -> export(source), "export");
        worker.start();
        return true;
    }

    public boolean pauseExport() {
        paused = true;
        return true;
    }

    public boolean resumeExport() {
        paused = false;
        return true;
    }

    public void cancelExport() {
        cancelled = true;
    }

    public void release() {
        cancelled = true;
        inited = false;
    }

    private String firstSource() {
        NativeClipComposite timeline = new NativeClipComposite(project);
        NativeClip first = null;
        for (NativeClip clip : timeline.getClips()) {
            if (clip.mPath != null && !clip.mImage && clip.mType == 1 && (first == null || clip.mPosition < first.mPosition)) {
                first = clip;
            }
        }
        if (first == null) {
            return null;
        }
        String replaced = replacedPaths.get(first.mPath);
        return replaced != null ? replaced : first.mPath;
    }

    private void export(String source) {
        long total = new NativeClipComposite(project).getDuration();
        if (callBack != null) callBack.onStatusChange(0);
        boolean ok;
        try {
            ok = remux(source) || copy(source);
        } catch (Exception e) {
            ok = false;
        }
        if (cancelled) {
            new File(exportPath).delete();
        }
        if (callBack != null) {
            callBack.onStatusChange(1);
            if (ok && !cancelled) {
                callBack.onProgress(1000);
                callBack.onSuccess(total);
            } else {
                callBack.onFail();
            }
        }
        worker = null;
    }

    private boolean remux(String source) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(source);
            muxer = new MediaMuxer(exportPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int count = extractor.getTrackCount();
            if (count == 0) {
                return false;
            }
            int[] tracks = new int[count];
            long duration = 1;
            for (int i = 0; i < count; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    duration = Math.max(duration, format.getLong(MediaFormat.KEY_DURATION));
                }
                extractor.selectTrack(i);
                tracks[i] = muxer.addTrack(format);
            }
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!cancelled) {
                waitWhilePaused();
                info.size = extractor.readSampleData(buffer, 0);
                if (info.size < 0) {
                    break;
                }
                info.offset = 0;
                info.presentationTimeUs = extractor.getSampleTime();
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                if (callBack != null) callBack.onProgress(Math.min(999, info.presentationTimeUs * 1000 / duration));
                extractor.advance();
            }
            muxer.stop();
            return new File(exportPath).length() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private boolean copy(String source) throws Exception {
        File in = new File(source);
        long length = Math.max(1, in.length());
        long done = 0;
        try (InputStream input = new FileInputStream(in); OutputStream output = new FileOutputStream(exportPath)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while (!cancelled && (read = input.read(buffer)) > 0) {
                waitWhilePaused();
                output.write(buffer, 0, read);
                done += read;
                if (callBack != null) callBack.onProgress(Math.min(999, done * 1000 / length));
            }
        }
        return !cancelled;
    }

    private void waitWhilePaused() throws InterruptedException {
        while (paused && !cancelled) {
            Thread.sleep(50);
        }
    }
}
