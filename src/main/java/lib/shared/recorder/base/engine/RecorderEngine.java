/*
 * Records the screen, plus optional audio, into an mp4 file and saves single frames as PNG
 * screenshots. startRecording runs on the caller's thread: it sets up the codecs, muxer and audio
 * sources, then posts ensureCapture so frames arrive in onFrame on the engine thread. audioLoop
 * runs on a separate thread for as long as recording is true. stop clears recording and then
 * finishes the file on the engine thread after joining the audio thread. The muxer is shared
 * between the engine thread and the audio encoder's callbacks, so addTrack and writeSample are
 * synchronized.
 */
package lib.shared.recorder.base.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import app.audio.encode.AudioEncoder;
import app.audio.encode.BaseEncoder;
import app.core.media.audio.error.CodecInitException;
import app.core.media.audio.error.EncoderStateException;
import app.settings.model.AudioSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Capture engine: MediaProjection -> VirtualDisplay -> ImageReader. Each screen frame is scaled into
 * the video size (with the optional watermark), converted to NV12 and fed to an AVC encoder; audio
 * (mic, playback capture or both mixed) goes to an AudioEncoder (AAC), whose listener hands its
 * output on; MediaMuxer writes the mp4. The same frames serve screenshots. Frames run on the
 * engine's own thread, the encoded audio on the encoder's.
 */
public class RecorderEngine {
    /**
     * Used as the log tag, the virtual display name, the engine thread name and the prefix of the
     * audio thread name.
     */
    private static final String TAG = "RecorderEngine";
    /**
     * One rate drives the PCM format, the minimum buffer size and the AAC encoder, so they always
     * agree.
     */
    private static final int SAMPLE_RATE = 44100;

    /**
     * onRecordStart runs on the thread that called startRecording; onRecordStop runs on the engine
     * thread.
     */
    public interface Callback {
        void onRecordStart(String filePath);

        void onRecordStop(String filePath);
    }

    public final Context context;
    public final MediaProjection projection;
    public final Callback callback;
    /**
     * Started in the constructor and ended by release. Frames, stop's finishing work and
     * screenshot requests all run on its looper.
     */
    public final HandlerThread thread = new HandlerThread(TAG);
    public final Handler handler;
    /**
     * Created lazily by ensureCapture; null before the first capture and after release.
     */
    public ImageReader imageReader;
    public VirtualDisplay virtualDisplay;

    public MediaCodec videoCodec;
    public AudioEncoder audioEncoder;
    /**
     * Counted down by the audio listener at end of stream, and awaited by audioLoop before the
     * encoder is stopped.
     */
    public CountDownLatch audioEnded;
    public MediaMuxer muxer;
    /**
     * The first entry sets how many samples each mixed block holds; the other sources are added
     * onto it.
     */
    public List<AudioRecord> audioRecords = new ArrayList<>();
    public Thread audioThread;
    /**
     * -1 means the track has not been added to the muxer yet.
     */
    public int videoTrack = -1;
    public int audioTrack = -1;
    /**
     * Read and written only inside the synchronized addTrack, writeSample and stop's finishing
     * step. Samples that arrive before the muxer starts are dropped.
     */
    public boolean muxerStarted;
    /**
     * Volatile because the caller's thread writes these while the engine and audio threads read
     * them.
     */
    public volatile boolean recording;
    public volatile boolean paused;
    public String filePath;
    public String watermark;
    /**
     * Reused by toBitmap and reallocated only when the row width or height changes.
     */
    public Bitmap screen;
    /**
     * The video-sized canvas target, together with its ARGB and NV12 buffers, all allocated in
     * startRecording.
     */
    public Bitmap frame;
    public int[] argb;
    public byte[] yuv;
    /**
     * Example: 30 fps gives 1000000 / 30 = 33333 µs between encoded frames.
     */
    public long frameIntervalUs;
    /**
     * -1 means no frame has been encoded yet, so the first captured frame is always taken.
     */
    public long lastFrameUs = -1;
    public long startUs;
    public long pauseStartUs;
    public long pausedUs;

    /**
     * When non-null, the next frame is saved to this path. It is set and cleared on the engine
     * thread only.
     */
    public String screenshotPath;
    public Runnable screenshotDone;

    /**
     * The thread must be started before its looper is read for the handler.
     */
    public RecorderEngine(Context context, MediaProjection projection, Callback callback) {
        this.context = context;
        this.projection = projection;
        this.callback = callback;
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * One virtual display mirrors the screen at its real size into an ImageReader, for both the
     * recording and screenshots.
     */
    public final void ensureCapture() {
        // Both startRecording and takeScreenshot post this, and only the first call builds the
        // display.
        if (virtualDisplay != null) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        imageReader = ImageReader.newInstance(dm.widthPixels, dm.heightPixels, PixelFormat.RGBA_8888, 2);
        // The listener is given the engine handler, so onFrame runs on the engine thread.
        imageReader.setOnImageAvailableListener(reader -> onFrame(), handler);
        virtualDisplay = projection.createVirtualDisplay(TAG, dm.widthPixels, dm.heightPixels, dm.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, handler);
    }

    /**
     * watermark: the text drawn in the bottom right corner of each frame, or null for none.
     */
    public void startRecording(String path, int width, int height, int fps, int bitrate, int audioSource, String watermark)
            throws IOException, CodecInitException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // Semi-planar YUV 420 matches the NV12 layout that toNv12 produces. An I-frame interval of
        // 1 asks for a key frame every second.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        videoCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        videoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        videoCodec.start();
        try {
            // The audio encoder reports its format as soon as it starts: the muxer comes first.
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            createAudio(AudioSource.fromValue(audioSource));
        } catch (Exception e) {
            videoCodec.stop();
            videoCodec.release();
            videoCodec = null;
            if (muxer != null) {
                muxer.release();
                muxer = null;
            }
            for (AudioRecord record : audioRecords) {
                record.release();
            }
            audioRecords.clear();
            throw e;
        }
        filePath = path;
        this.watermark = watermark;
        frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        argb = new int[width * height];
        // Example: 1280x720 gives 921600 Y bytes plus 460800 interleaved UV bytes, 1382400 in all.
        yuv = new byte[width * height * 3 / 2];
        frameIntervalUs = 1000000L / fps;
        // startUs is the zero point of every presentation time, and pausedUs is cleared for a
        // fresh recording.
        startUs = nowUs();
        pausedUs = 0;
        paused = false;
        recording = true;
        // recording is already true when the capture is created, so the first frames can be
        // encoded.
        handler.post(this::ensureCapture);
        // The audio thread exists only when createAudio kept at least one source and built an
        // encoder.
        if (audioEncoder != null) {
            audioThread = new Thread(this::audioLoop, TAG + "-audio");
            audioThread.start();
        }
        callback.onRecordStart(path);
    }

    /**
     * Mute (and no choice yet) records no audio; internal audio needs API 29. A source the device
     * refuses is left out.
     */
    @SuppressLint("MissingPermission")
    public final void createAudio(AudioSource source) throws CodecInitException {
        AudioFormat pcm = new AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setSampleRate(SAMPLE_RATE).setChannelMask(AudioFormat.CHANNEL_IN_MONO).build();
        // The buffer size is the device minimum, but never less than 4096 bytes.
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        try {
            // Covers the mic-only and the mixed choices. If the mic is refused, the error is
            // logged and playback capture is still tried.
            if (source == AudioSource.FROM_MIC || source == AudioSource.FROM_INTERNAL_AND_MIC) {
                audioRecords.add(new AudioRecord.Builder().setAudioSource(MediaRecorder.AudioSource.MIC)
                        .setAudioFormat(pcm).setBufferSizeInBytes(size).build());
            }
        } catch (Exception e) {
            Log.e(TAG, "audio source refused", e);
        }
        try {
            // Playback capture matches media, game and unknown usages, and is only tried on API 29
            // and above.
            if ((source == AudioSource.FROM_INTERNAL || source == AudioSource.FROM_INTERNAL_AND_MIC)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AudioPlaybackCaptureConfiguration config = new AudioPlaybackCaptureConfiguration.Builder(projection)
                        .addMatchingUsage(AudioAttributes.USAGE_MEDIA).addMatchingUsage(AudioAttributes.USAGE_GAME)
                        .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN).build();
                audioRecords.add(new AudioRecord.Builder().setAudioPlaybackCaptureConfig(config)
                        .setAudioFormat(pcm).setBufferSizeInBytes(size).build());
            }
        } catch (Exception e) {
            Log.e(TAG, "audio source refused", e);
        }
        // Iterates over a copy because records that did not initialize are released and removed
        // from the list itself.
        for (AudioRecord record : new ArrayList<>(audioRecords)) {
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                audioRecords.remove(record);
            }
        }
        // With no usable source, audioEncoder stays null and addTrack starts the muxer on the
        // video track alone.
        if (audioRecords.isEmpty()) {
            return;
        }
        audioEnded = new CountDownLatch(1);
        audioEncoder = new AudioEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, audioListener);
        audioEncoder.setSampleRate(SAMPLE_RATE);
        audioEncoder.setChannelCount(1);
        audioEncoder.startEncoder();
        // The exception reaches the cleanup in startRecording, which releases the codec, the muxer
        // and the sources.
        if (audioEncoder.isFailed()) {
            throw new CodecInitException("audio encoder refused its format");
        }
    }

    /**
     * The encoder's output goes to the muxer's audio track; its end of stream lets stop finish the
     * file.
     */
    public final BaseEncoder.EncoderListener audioListener = new BaseEncoder.EncoderListener() {
        @Override
        public void onMediaEncoded(BaseEncoder encoder, MediaCodec.BufferInfo bufferInfo, ByteBuffer encodeBuffer) {
            // Runs on the encoder's thread, which is why writeSample is synchronized.
            writeSample(false, encodeBuffer, bufferInfo);
        }

        @Override
        public void onMediaOutputFormatChanged(BaseEncoder encoder, MediaFormat outputFormat) {
            addTrack(false, outputFormat);
        }

        @Override
        public void onMediaEndOfStream(BaseEncoder encoder) {
            audioEnded.countDown();
        }
    };

    /**
     * Reads every source, sums them (clipped to 16 bits) and hands each block to the encoder, which
     * times it by the bytes before it; samples read while paused are dropped. At the end it waits
     * (up to a second) for the encoder's last buffer.
     */
    public final void audioLoop() {
        short[] pcm = new short[2048];
        short[] mix = new short[2048];
        for (AudioRecord record : audioRecords) {
            record.startRecording();
        }
        while (recording && !audioEncoder.isFailed()) {
            // read can return a negative error code, and that block is then skipped below.
            int n = audioRecords.get(0).read(pcm, 0, pcm.length);
            for (int r = 1; r < audioRecords.size(); r++) {
                // The other sources read at most as many samples as the first one returned, or
                // none after an error. Example: 30000 + 10000 sums to 40000 and is clipped to
                // 32767.
                int m = audioRecords.get(r).read(mix, 0, Math.max(n, 0));
                for (int i = 0; i < m; i++) {
                    pcm[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, pcm[i] + mix[i]));
                }
            }
            // Sources keep being read while paused, but those samples never reach the encoder.
            if (n <= 0 || paused) {
                continue;
            }
            // The encoder keeps the buffer until the codec takes it: a new one for each block.
            ByteBuffer block = ByteBuffer.allocate(n * 2).order(ByteOrder.nativeOrder());
            block.asShortBuffer().put(pcm, 0, n);
            try {
                audioEncoder.writeBuffer(block, ptsUs());
            } catch (EncoderStateException e) {
                Log.e(TAG, "audio encoder", e);
                break;
            }
        }
        // End of stream is sent even after an encoder failure. The 1 s wait stops a missing
        // end-of-stream callback from blocking stop forever.
        audioEncoder.markEndOfStream();
        try {
            audioEnded.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioEncoder.stopEncoder();
        // Sources are stopped and released only after the encoder has finished.
        for (AudioRecord record : audioRecords) {
            record.stop();
            record.release();
        }
    }

    public final void onFrame() {
        // acquireNextImage can return null, and then the frame is skipped.
        Image image = imageReader.acquireNextImage();
        if (image == null) {
            return;
        }
        try {
            long now = nowUs();
            // Throttles frames to the target rate. Example: at 30 fps with frames every 16.7 ms,
            // roughly every other frame is encoded.
            boolean encode = recording && !paused && (lastFrameUs < 0 || now - lastFrameUs >= frameIntervalUs);
            // The image is still closed in finally. With only two images in the reader, an
            // unclosed image would stall capture.
            if (!encode && screenshotPath == null) {
                return;
            }
            Bitmap screen = toBitmap(image);
            // area is the image's real size; the bitmap can be wider because of row padding.
            Rect area = new Rect(0, 0, image.getWidth(), image.getHeight());
            if (screenshotPath != null) {
                try (FileOutputStream out = new FileOutputStream(screenshotPath)) {
                    // Crops the padding columns away before compressing the screenshot.
                    Bitmap shot = screen.getWidth() == area.width() ? screen
                            : Bitmap.createBitmap(screen, 0, 0, area.width(), area.height());
                    shot.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    Log.e(TAG, "screenshot failed", e);
                }
                // The path is cleared before done runs, so each request saves one frame.
                screenshotPath = null;
                screenshotDone.run();
            }
            if (encode) {
                lastFrameUs = now;
                encodeFrame(screen, area);
            }
        } finally {
            image.close();
        }
    }

    /**
     * The frame's pixels in a reused bitmap as wide as a row of the buffer, which may be padded
     * past the image's width.
     */
    public final Bitmap toBitmap(Image image) {
        // Example: a row stride of 4352 with a pixel stride of 4 gives a 1088-pixel-wide bitmap
        // for a 1080-wide image.
        Image.Plane plane = image.getPlanes()[0];
        int width = plane.getRowStride() / plane.getPixelStride();
        if (screen == null || screen.getWidth() != width || screen.getHeight() != image.getHeight()) {
            screen = Bitmap.createBitmap(width, image.getHeight(), Bitmap.Config.ARGB_8888);
        }
        screen.copyPixelsFromBuffer(plane.getBuffer());
        return screen;
    }

    /**
     * The screen is fitted into the video size, centred on black, so an orientation other than the
     * screen's gets bars rather than a stretched picture.
     */
    public final void encodeFrame(Bitmap screen, Rect area) {
        int w = frame.getWidth();
        int h = frame.getHeight();
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.BLACK);
        // Example: a 1080x2400 screen into 1280x720 uses scale min(1.185, 0.3) = 0.3, giving
        // 324x720 placed at x = 478.
        float scale = Math.min(w / (float) area.width(), h / (float) area.height());
        float dw = area.width() * scale;
        float dh = area.height() * scale;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(screen, area, new RectF((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2), paint);
        if (watermark != null) {
            paint.setColor(Color.WHITE);
            paint.setAlpha(180);
            // Example: at 720p the text is 30 px, right-aligned 30 px in from the right edge and
            // 30 px up from the bottom.
            paint.setTextSize(Math.min(w, h) / 24f);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(watermark, w - paint.getTextSize(), h - paint.getTextSize(), paint);
        }
        frame.getPixels(argb, 0, w, 0, 0, w, h);
        toNv12(argb, yuv, w, h);
        // Waits up to 10 ms for an input buffer; if none is free, this frame is dropped, but drain
        // still runs.
        int index = videoCodec.dequeueInputBuffer(10000);
        if (index >= 0) {
            ByteBuffer input = videoCodec.getInputBuffer(index);
            input.clear();
            input.put(yuv);
            // The timestamp leaves out paused spans, so the video has no gap where a pause was.
            videoCodec.queueInputBuffer(index, 0, yuv.length, ptsUs(), 0);
        }
        drain(videoCodec, false);
    }

    /**
     * BT.601 limited range: a full Y plane, then interleaved U/V for each 2x2 block.
     */
    public static void toNv12(int[] argb, byte[] yuv, int w, int h) {
        // Chroma is written right after the w*h bytes of the Y plane.
        int uv = w * h;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = argb[j * w + i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // Example: white (255, 255, 255) gives Y = 235 and black gives Y = 16.
                yuv[j * w + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Each 2x2 block takes its chroma from its top-left pixel, with no averaging. The
                // bound check keeps odd sizes inside the buffer.
                if ((j & 1) == 0 && (i & 1) == 0 && uv + 1 < yuv.length) {
                    yuv[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    /**
     * Moves the video encoder's output to the muxer. endOfStream waits (up to about a second) for
     * the codec's last buffer.
     */
    public final void drain(MediaCodec codec, boolean endOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int tries = 0;
        while (true) {
            // Waits 10 ms per try while ending the stream, and does not wait otherwise.
            int index = codec.dequeueOutputBuffer(info, endOfStream ? 10000 : 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                addTrack(true, codec.getOutputFormat());
            } else if (index >= 0) {
                // Codec config buffers are skipped because the muxer gets that data from the
                // output format; empty buffers are skipped too.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    writeSample(true, codec.getOutputBuffer(index), info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (!endOfStream || ++tries > 100) {
                return;
            }
        }
    }

    /**
     * The muxer starts once every encoder has reported its format.
     */
    public final synchronized void addTrack(boolean video, MediaFormat format) {
        if (video) {
            videoTrack = muxer.addTrack(format);
        } else {
            audioTrack = muxer.addTrack(format);
        }
        // Starts when the video track exists and audio is either absent or already added.
        if (videoTrack >= 0 && (audioEncoder == null || audioTrack >= 0)) {
            muxer.start();
            muxerStarted = true;
        }
    }

    public final synchronized void writeSample(boolean video, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        if (muxerStarted) {
            muxer.writeSampleData(video ? videoTrack : audioTrack, buffer, info);
        }
    }

    public final void endStream(MediaCodec codec) {
        try {
            int index = codec.dequeueInputBuffer(10000);
            if (index >= 0) {
                // An empty input buffer flagged as end of stream; drain then runs until the codec
                // returns that flag or its tries run out.
                codec.queueInputBuffer(index, 0, 0, ptsUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            drain(codec, true);
        } catch (Exception e) {
            Log.e(TAG, "end of stream", e);
        }
        // Runs even after an error, so the codec is always stopped and released.
        codec.stop();
        codec.release();
    }

    public void pause() {
        if (recording && !paused) {
            // Example: paused at 10 s and resumed at 13 s adds 3000000 µs to pausedUs, so
            // timestamps continue from 10 s.
            pauseStartUs = nowUs();
            paused = true;
        }
    }

    public void resume() {
        if (recording && paused) {
            pausedUs += nowUs() - pauseStartUs;
            paused = false;
        }
    }

    /**
     * Finishes the file on the engine thread, then reports it through onRecordStop.
     */
    public void stop() {
        // A second call does nothing.
        if (!recording) {
            return;
        }
        // Ends audioLoop's loop and stops onFrame from encoding any new frame.
        recording = false;
        // Posted so it runs after frames already queued on the engine thread.
        handler.post(() -> {
            try {
                if (audioThread != null) {
                    // Joining first means all audio has reached the muxer before it is stopped.
                    audioThread.join();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            endStream(videoCodec);
            try {
                // stop is called only if the muxer started; release always runs.
                if (muxerStarted) {
                    muxer.stop();
                }
                muxer.release();
            } catch (Exception e) {
                Log.e(TAG, "muxer stop", e);
            }
            // Resets per-recording state for the next startRecording; the virtual display is kept
            // for reuse.
            videoCodec = null;
            audioEncoder = null;
            audioThread = null;
            audioRecords.clear();
            muxerStarted = false;
            videoTrack = -1;
            audioTrack = -1;
            lastFrameUs = -1;
            callback.onRecordStop(filePath);
        });
    }

    /**
     * The next screen frame is written to path as a PNG; done runs on the engine thread after.
     */
    public void takeScreenshot(String path, Runnable done) {
        // The fields are set on the engine thread, which is where onFrame reads them. A second
        // request made before a frame arrives replaces the first one's path and callback.
        handler.post(() -> {
            screenshotDone = done;
            screenshotPath = path;
            ensureCapture();
        });
    }

    /**
     * Time recorded so far, without the paused spans.
     */
    public long getElapsedUs() {
        // While paused, the count stays frozen at pauseStartUs.
        return ((paused ? pauseStartUs : nowUs()) - startUs - pausedUs);
    }

    public final long ptsUs() {
        return nowUs() - startUs - pausedUs;
    }

    public static long nowUs() {
        // A monotonic clock that keeps counting through deep sleep.
        return SystemClock.elapsedRealtimeNanos() / 1000;
    }

    public void release() {
        handler.post(() -> {
            if (virtualDisplay != null) {
                virtualDisplay.release();
                imageReader.close();
                virtualDisplay = null;
            }
        });
        // quitSafely still runs messages that were already due, so the release posted above
        // happens before the looper ends.
        thread.quitSafely();
    }
}
