package com.linkedin.android.litr;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for LinkedIn's LiTr MediaTransformer (com.linkedin.android:litr, not served here), with
 * only the members the app calls. It does not re-encode: each request copies every track of the
 * input into a new MP4 with the platform's MediaExtractor and MediaMuxer (only the rotation of the
 * target video format is applied), one request at a time on a worker thread. The listener hears
 * start, progress, completion or error on the looper of the thread that made the transformer.
 */
public class MediaTransformer {
    private final Context context;
    private final Handler handler;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public MediaTransformer(Context context) {
        this.context = context.getApplicationContext();
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void transform(String requestId, Uri inputUri, String outputFilePath, MediaFormat targetVideoFormat,
                          MediaFormat targetAudioFormat, TransformationListener listener, int granularity,
                          TransformationOptions options) {
        executor.execute(() -> remux(requestId, inputUri, outputFilePath, targetVideoFormat, listener, granularity));
    }

    /** Stops the worker; a request still running is interrupted and reported as cancelled. */
    public void release() {
        executor.shutdownNow();
    }

    private void remux(String id, Uri inputUri, String outputFilePath, MediaFormat videoFormat,
                       TransformationListener listener, int granularity) {
        handler.post(() -> listener.onStarted(id));
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            if (inputUri.getScheme() == null || "file".equals(inputUri.getScheme())) {
                extractor.setDataSource(inputUri.getPath());
            } else {
                extractor.setDataSource(context, inputUri, null);
            }
            muxer = new MediaMuxer(outputFilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if (videoFormat != null && videoFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                muxer.setOrientationHint(videoFormat.getInteger(MediaFormat.KEY_ROTATION));
            }
            int trackCount = extractor.getTrackCount();
            int[] targetTracks = new int[trackCount];
            int bufferSize = 1024 * 1024;
            long durationUs = 0;
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
                targetTracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                }
            }
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int steps = Math.max(granularity, 1);
            int reported = 0;
            int size;
            while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                if (Thread.currentThread().isInterrupted()) {
                    handler.post(() -> listener.onCancelled(id, null));
                    return;
                }
                int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                info.set(0, size, extractor.getSampleTime(), flags);
                muxer.writeSampleData(targetTracks[extractor.getSampleTrackIndex()], buffer, info);
                if (granularity > 0 && durationUs > 0) {
                    int step = (int) Math.min(steps, extractor.getSampleTime() * steps / durationUs);
                    if (step > reported) {
                        reported = step;
                        float progress = (float) step / steps;
                        handler.post(() -> listener.onProgress(id, progress));
                    }
                }
                extractor.advance();
            }
            muxer.stop();
            handler.post(() -> listener.onCompleted(id, null));
        } catch (Exception e) {
            handler.post(() -> listener.onError(id, e, null));
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
