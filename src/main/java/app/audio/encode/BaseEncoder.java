/*
 * Shared base for MediaCodec encoders running in asynchronous callback mode. Producers call
 * writeBuffer, which blocks on a two-slot queue. The codec's input callback hands each free buffer
 * to the subclass's onInputAvailable, which drains that queue. The output callback forwards
 * encoded, non-config buffers to the EncoderListener and reports end of stream after releasing the
 * last buffer. The flags failed, started, stopping and endOfStream are read and written from both
 * the producer thread and the callback handler thread.
 */
package app.audio.encode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import app.log.Logger;
import app.core.media.audio.error.EncoderStateException;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseEncoder {
    public final String mimeType;
    /**
     * The latest format from onOutputFormatChanged; null until the codec reports one.
     */
    public MediaFormat outputFormat;
    public volatile boolean failed = false;
    public final EncoderListener listener;
    /**
     * Created by the subclass; the codec delivers every callback through this handler, and
     * releaseCodec quits and joins the thread.
     */
    public HandlerThread handlerThread;
    public Handler handler;

    public MediaCodec codec = null;
    /**
     * Capacity 2: writeBuffer blocks once two unconsumed PCM buffers are waiting, which ties the
     * producer to the encoder's pace.
     */
    public final ArrayBlockingQueue<ByteBuffer> inputQueue = new ArrayBlockingQueue<>(2);

    /**
     * Set by releaseCodec just before flush; after that, both buffer callbacks return without
     * touching the codec.
     */
    public boolean stopping = false;
    public volatile boolean started = false;

    public AtomicBoolean endOfStream = new AtomicBoolean(false);
    public MediaCodec.Callback callback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            if (stopping) return;
            try {
                onInputAvailable(codec, index);
            } catch (Exception e) {
                Logger.error(getTag(), "onInputBufferAvailable: " + e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, final int index, MediaCodec.BufferInfo info) {
            try {
                if (stopping) return;
                ByteBuffer outBuffer;
                outBuffer = BaseEncoder.this.codec.getOutputBuffer(index);
                // Codec config data is dropped by zeroing its size, but its buffer is still
                // released below.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {// codec config data is not forwarded
                    info.size = 0;
                }
                if (outBuffer != null && info.size > 0) {
                    // The listener receives the codec-owned buffer, which becomes invalid after
                    // releaseOutputBuffer; copyBuffer and copyBufferInfo let a listener keep the
                    // data.
                    listener.onMediaEncoded(BaseEncoder.this, info, outBuffer);
                }
                BaseEncoder.this.codec.releaseOutputBuffer(index, false);
                // End of stream is reported only after the final buffer has been forwarded and
                // released.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    listener.onMediaEndOfStream(BaseEncoder.this);
                }
            } catch (Exception e) {
                Logger.error(getTag(), "onOutputBufferAvailable: " + e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            Log.d("### onOutputFormatChanged", "format " + format);
            // Stored before notifying, so the listener can also read outputFormat.
            outputFormat = format;
            listener.onMediaOutputFormatChanged(BaseEncoder.this, format);
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            Log.d("onError", e.getDiagnosticInfo());
            // Errors only set the flag; the codec is neither stopped nor released here.
            failed = true;
        }
    };

    public BaseEncoder(String mimeType, EncoderListener listener) {
        this.mimeType = mimeType;
        this.listener = listener;
        new MediaCodec.BufferInfo();
    }

    public boolean isFailed() {
        return failed;
    }

    /**
     * Marks stopping, flushes so pending callbacks find nothing to do, then quits and joins the
     * callback thread so no callback overlaps stop and release. Queued PCM that was never sent is
     * discarded at the end.
     */
    public void releaseCodec() {
        if (handlerThread != null) {
            if (handlerThread.isAlive()) {
                if (codec != null) {
                    stopping = true;
                    codec.flush();
                }
                handlerThread.quit();
                try {
                    handlerThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        inputQueue.clear();
    }


    public void stopEncoder() {
        // started is cleared first, so writeBuffer rejects new input while the codec is being
        // released.
        if (started) {
            started = false;
            Log.i("AV-Encoder", getTag() + ": stopEncoder");
            releaseCodec();
        }
    }

    public abstract String getTag();

    public abstract void onInputAvailable(MediaCodec codec, int index);

    public abstract void markEndOfStream();

    /**
     * @param presentationTime 常無 used
     */
    public int writeBuffer(ByteBuffer byteBuffer, long presentationTime) throws EncoderStateException {
        if (!started || codec == null) {
            throw new EncoderStateException("Encoder is NOT started");
        }
        // Empty buffers are never queued and report 0.
        if (byteBuffer.remaining() > 0) {
            try {
                inputQueue.put(byteBuffer);
                return byteBuffer.remaining();
            } catch (InterruptedException e) {
                Log.d("error", e.toString());
                Thread.currentThread().interrupt();
                return 0;
            }
        }
        return 0;
    }

    public void requestEndOfStream(boolean hasVideo) {
        // Does nothing unless the encoder is started, has a codec, and hasVideo is true.
        if (started && codec != null && hasVideo) markEndOfStream();
    }

    public static MediaCodec.BufferInfo copyBufferInfo(MediaCodec.BufferInfo bufferInfo) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.presentationTimeUs = bufferInfo.presentationTimeUs;
        info.flags = bufferInfo.flags;
        info.size = bufferInfo.size;
        info.offset = bufferInfo.offset;
        return info;
    }

    /**
     * Copies from position to limit into a direct buffer of the same capacity, which leaves the
     * source at its limit. For example, a 1024-capacity source holding 300 bytes yields a clone
     * positioned at 0 with limit 1024, of which the first 300 bytes are data.
     */
    public static ByteBuffer copyBuffer(ByteBuffer byteBuffer) {
        ByteBuffer clone = ByteBuffer.allocateDirect(byteBuffer.capacity());
        clone.put(byteBuffer);
        clone.rewind();
        return clone;
    }

    /**
     * All three methods are called on the encoder's handler thread.
     */
    public interface EncoderListener {
        void onMediaEncoded(BaseEncoder encoder, MediaCodec.BufferInfo bufferInfo, ByteBuffer encodeBuffer);

        void onMediaOutputFormatChanged(BaseEncoder encoder, MediaFormat outputFormat);

        void onMediaEndOfStream(BaseEncoder encoder);
    }
}
