/*
 * Feeds raw PCM buffers into an asynchronous MediaCodec audio encoder and stamps each input with a
 * time derived from the running byte count. startEncoder finds a matching encoder and builds the
 * format from sampleRate, channelCount and bitRate, so those must be set before it runs. It then
 * starts the codec with the base class callback on this encoder's handler thread. That callback
 * calls onInputAvailable whenever an input buffer is free, and onInputAvailable drains the shared
 * inputQueue that writeBuffer fills. markEndOfStream only sets a flag; the end-of-stream buffer is
 * sent from a later input callback, once the queue is empty.
 */
package app.audio.encode;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import app.log.Logger;
import app.core.media.audio.error.CodecInitException;
import app.core.media.audio.error.EncoderStateException;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioEncoder extends BaseEncoder {
    /**
     * Total PCM bytes handed to the codec since start; the next chunk's presentation time is
     * computed from it. It is reset in both startEncoder and stopEncoder.
     */
    public long encodedBytes = 0;
    /**
     * Zero until startEncoder computes it from the sample rate and channel count.
     */
    public int bytesPerSecond = 0;

    /**
     * These defaults are read only inside startEncoder, so changing them after start has no effect
     * on the running codec.
     */
    public int bitRate = 100000;
    public int sampleRate = 44100;
    public int channelCount = 2;


    public AudioEncoder(String mimeType, EncoderListener listener) {
        super(mimeType, listener);
        // Codec callbacks are delivered on this thread, so onInputAvailable runs here and its
        // waiting loop holds this thread.
        handlerThread = new HandlerThread("AudioEncoderHandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void onInputAvailable(MediaCodec codec, int index) {
        // End of stream is signalled only after every queued PCM buffer has been consumed, using a
        // zero-length input buffer carrying the end-of-stream flag.
        if (endOfStream.get() && inputQueue.isEmpty()) {
            try {
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } catch (Exception e) {
                Logger.error(getTag(), "onEnqueueInputBuffer:" + e.getMessage());
                e.printStackTrace();
            }
            return;
        }
        ByteBuffer mediaCodecBuffer = codec.getInputBuffer(index);

        // Keeps filling the codec buffer until it is full; when the queue is empty it polls every
        // 1 ms until data arrives or end of stream is marked.
        while (mediaCodecBuffer.remaining() > 0) {
            try {
                if (!inputQueue.isEmpty()) {
                    ByteBuffer pcmBuffer = inputQueue.peek();

                    int pcmSize = pcmBuffer.remaining();
                    int mediaCodecSize = mediaCodecBuffer.remaining();
                    // The whole PCM buffer fits, so it is copied and removed from the queue. For
                    // example, 4096 queued bytes and 8192 free bytes leave 4096 free, and the loop
                    // takes the next buffer.
                    if (pcmSize <= mediaCodecSize) {
                        mediaCodecBuffer.put(pcmBuffer);
                        inputQueue.take();
                    } else {
                        // The limit is narrowed temporarily so put copies exactly the free space
                        // instead of throwing an overflow. The rest stays at the head of the queue
                        // for the next input buffer. For example, 10000 queued bytes and 8192 free
                        // bytes copy 8192 and leave 1808.
                        int oldPcmLimit = pcmBuffer.limit();
                        pcmBuffer.limit(pcmBuffer.position() + mediaCodecSize);
                        mediaCodecBuffer.put(pcmBuffer);
                        pcmBuffer.limit(oldPcmLimit);
                    }
                } else {
                    if (endOfStream.get()) {
                        break;
                    }
                    Thread.sleep(1);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the fill loop itself continues.
                Thread.currentThread().interrupt();
            }
        }

        // Bytes written this round, equal to the buffer's position, because filling started at 0.
        int size = mediaCodecBuffer.limit() - mediaCodecBuffer.remaining();

        if (size > 0) {
            // The timestamp uses the byte count before this chunk. At 176400 bytes/s, 88200 bytes
            // already sent gives 500000 µs.
            long pts = computePresentationTimeUs(encodedBytes, bytesPerSecond);
            encodedBytes += size;
            codec.queueInputBuffer(index, 0, size, pts, 0);
        } else {
            // Nothing was written because end of stream was marked while waiting. The empty buffer
            // goes back without flags, and the next input callback takes the end-of-stream branch
            // above.
            codec.queueInputBuffer(index, 0, 0, 0, 0);
        }
    }


    @Override
    public int writeBuffer(ByteBuffer byteBuffer, long timestamp) throws EncoderStateException {
        int size = byteBuffer == null ? 0 : byteBuffer.remaining();
        if (size < 0) {
            throw new EncoderStateException("invalid buffer size: " + size);
        }
        // The base method rejects calls before start and blocks while the two-slot queue is full.
        return super.writeBuffer(byteBuffer, timestamp);
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Override
    public void markEndOfStream() {
        endOfStream.set(true);
    }

    @Override
    public void stopEncoder() {
        // Resets the byte count so the timestamps of the next run start at zero.
        encodedBytes = 0;
        super.stopEncoder();
    }

    public void startEncoder() throws CodecInitException {
        // A second call without stopEncoder throws; stopEncoder clears started.
        if (started) throw new IllegalStateException(getTag() + " has already been started");

        MediaCodecInfo codecInfo = findEncoder(mimeType);

        if (codecInfo == null) {
            // findEncoder returns null when no encoder lists this MIME type, and that case is
            // reported as a checked init error.
            throw new CodecInitException("Unsupported type for encode = " + mimeType);
        }

        MediaFormat mediaFormat = new MediaFormat();
        mediaFormat.setString(MediaFormat.KEY_MIME, mimeType);
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
        // The AAC LC profile is requested whatever MIME type was given.
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // A channel mask is set only for mono or stereo; other counts rely on KEY_CHANNEL_COUNT
        // alone.
        if (channelCount == 1 || channelCount == 2) {
            mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK,
                    channelCount == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO);
        }
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);

        try {
            codec = MediaCodec.createEncoderByType(mimeType);
        } catch (IOException e) {
            throw new CodecInitException("Codec cannot be created: " + e);
        }
        try {
            // In asynchronous mode MediaCodec requires the callback to be set before configure.
            codec.setCallback(callback, handler);
            codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();

        } catch (Exception e) {
            // Configure or start errors are not thrown: failed is set and started still becomes
            // true, so callers must check isFailed.
            failed = true;
        }

        started = true;

        encodedBytes = 0;
        // 16-bit PCM: 2 bytes per sample and channel
        bytesPerSecond = sampleRate * channelCount * 2;

    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    @Override
    public String getTag() {
        return "AudioEncode";
    }

    /**
     * Converts a byte offset to microseconds, multiplying before dividing in long arithmetic to
     * keep precision. For example, 176400 bytes at 176400 bytes/s gives 1000000 µs.
     */
    public static long computePresentationTimeUs(long encodedBytes, int bytesPerSecond) {
        return encodedBytes * 1000000L / (long) bytesPerSecond;
    }

    /**
     * Scans the platform codec list in order and returns the first encoder whose supported types
     * match the MIME type ignoring case, or null. Every type checked on the way is logged.
     */
    public static MediaCodecInfo findEncoder(String MIME_TYPE) {
        int numCodecs = MediaCodecList.getCodecCount();

        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] supTypes = codecInfo.getSupportedTypes();
            for (int j = 0; j < supTypes.length; j++) {
                Log.d("AV-Encoder", "supportedType : " + codecInfo.getName() + ", MIME = " + supTypes[j]);
                if (supTypes[j].equalsIgnoreCase(MIME_TYPE)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }
}
