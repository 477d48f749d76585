/*
 * Caches, per audio file path, a list of floats in [0,1], one for each non-empty buffer the
 * decoder outputs, on top of AbstractFrameCache. One process-wide instance is created and
 * initialized on the first getInstance call. On a miss, GainTask decodes the file's first audio
 * track with MediaExtractor and MediaCodec. For each buffer it records the fraction of bytes above
 * 8. On disk the list is an int count followed by that many floats.
 */
package editor.storyboard;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import app.log.Logger;
import app.ui.TimeFormatter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AudioGainCache  extends AbstractFrameCache<String, List<Float>>{
    public static final String TAG = "c";
    public static volatile AudioGainCache INSTANCE = null;
    /**
     * Double-checked creation locked on AbstractFrameCache.class. Only the first caller's context
     * is used to place the disk cache; later contexts are ignored.
     */
    public static AudioGainCache getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (AbstractFrameCache.class) {
                if (INSTANCE == null) {
                    INSTANCE= new AudioGainCache();
                    INSTANCE.init(context);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void writeValue(DataOutputStream dos, List<Float> value) {
        try {
            // The element count first, then the floats: readFromDisk reads the count back.
            dos.writeInt(value.size());
            for (float item : value) {
                dos.writeFloat(item);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Float> readValue(DataInputStream dis, int size) {
        List<Float> gainList = null ;
        try {
            gainList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                float item = dis.readFloat();
                gainList.add(item);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return gainList;
    }

    @Override
    public CacheTask createTask(String key) {
        return new GainTask(key);
    }

    /**
     * Builds the list by decoding the file named by the key, and the base class caches the result.
     */
    public class GainTask extends CacheTask {

        public GainTask(String key) {
            super(key);
        }

        @Override
        public List<Float> load(String key) {

            List<Float> frameGains = decodeGains(key);
            if (frameGains != null) {
                return frameGains;
            } else {
                Logger.debug(TAG, "mFrameGains == null");
            }
            return null;
        }

        @Override
        public void onResult(List<Float> result) {

        }
        /**
         * Returns null on any failure, including a file with no audio track, and an empty list
         * when no output buffer carries data. The codec and extractor are released in finally on
         * both paths.
         */
        public final List<Float> decodeGains(String audioFile) {
            long startTime = System.currentTimeMillis();
            List<Float> mFrameGains = new ArrayList<>();
            MediaExtractor extractor = null;
            MediaCodec codec = null;
            try {
                extractor = new MediaExtractor();
                extractor.setDataSource(audioFile);
                MediaFormat inputFormat = null;
                int trackIndex;
                int numTracks = extractor.getTrackCount();
                // Stops at the first track whose MIME starts with "audio/". If none matches,
                // trackIndex ends equal to numTracks.
                for (trackIndex = 0; trackIndex < numTracks; ++trackIndex) {
                    inputFormat = extractor.getTrackFormat(trackIndex);
                    if (inputFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                        break;
                    }
                }
                if (trackIndex != numTracks) {
                    extractor.selectTrack(trackIndex);
                } else {
                    throw new Exception("No audio track found in " + audioFile);
                }
                codec = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
                codec.configure(inputFormat, null, null, 0);
                codec.start();
                ByteBuffer[] codecInputBuffers  = codec.getInputBuffers();
                ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();

                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                boolean isExtractorEnd = false;
                boolean isOutputEnd = false;
                byte[] outputByteArray = new byte[0];

                // Feeds input and drains output in the same pass, and each dequeue waits at most
                // 1000 microseconds. The loop keeps polling until an output buffer carries the
                // end-of-stream flag.
                while (!isOutputEnd) {
                    if (!isExtractorEnd) {
                        int inputBufferIndex = codec.dequeueInputBuffer(1000);
                        if (inputBufferIndex >= 0) {
                            ByteBuffer buffer = codecInputBuffers[inputBufferIndex];

                            int size = extractor.readSampleData(buffer,  0);
                            if (size < 0) {
                                // End of stream -- send empty frame with EOS flag set.
                                Logger.debug(TAG, "InputBuffer BUFFER_FLAG_END_OF_STREAM");
                                codec.queueInputBuffer(inputBufferIndex,
                                        0,
                                        0,
                                        0L,
                                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                isExtractorEnd = true;
                            } else {
                                long sampleTime = extractor.getSampleTime();
                                codec.queueInputBuffer(inputBufferIndex,
                                        0,
                                        size,
                                        sampleTime,
                                        0);
                                // Advancing only after queuing sends each sample exactly once.
                                extractor.advance();
                            }
                        }
                    }
                    int outputIndex = codec.dequeueOutputBuffer(info, 1000);
                    switch (outputIndex) {
                        // Indices refer to this array, so it must be fetched again when the codec
                        // replaces its output buffers.
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            codecOutputBuffers = codec.getOutputBuffers();
                            break;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            break;
                        case MediaCodec.INFO_TRY_AGAIN_LATER:
                            break;
                        default:
                            // Codec-config buffers hold setup data rather than samples, so they
                            // are released without producing a value.
                            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                codec.releaseOutputBuffer(outputIndex, false);
                                break;
                            }
                            if (info.size != 0) {
                                try {
                                    ByteBuffer outputByteBuffer = codecOutputBuffers[outputIndex];
                                    // Limiting the buffer to [offset, offset+size) makes get copy
                                    // only the valid decoded bytes.
                                    outputByteBuffer.position(info.offset);
                                    outputByteBuffer.limit(info.offset + info.size);
                                    // The scratch array only grows and is reused across buffers.
                                    if (info.size > outputByteArray.length) {
                                        outputByteArray = new byte[info.size];
                                    }
                                    outputByteBuffer.get(outputByteArray, 0, info.size);
                                    // Share of this buffer's bytes above 8. Example: bytes {0, 10,
                                    // -20, 100} give a count of 2, and 2/4 = 0.5. info.size is
                                    // non-zero here, so the division is defined.
                                    float value = (float) countSignificant(outputByteArray, 0, info.size)/info.size;
                                    mFrameGains.add(value);
                                    Logger.debug(TAG, " pts :" + info.presentationTimeUs+ " ptsData "+ value+" size :"+ info.size+ " flags "+info.flags);
                                } catch (Exception e) {
                                    Logger.debug(TAG, "get outputByteBuffer err: " + e);
                                }
                            }
                            // Every dequeued output buffer is released, with or without data, so
                            // the codec can reuse it. The end-of-stream check comes afterwards, so
                            // a final buffer with data still adds a value.
                            codec.releaseOutputBuffer(outputIndex, false);
                            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                isOutputEnd = true;
                            }
                            break;
                    }
                }
                Logger.debug(TAG, "耗时: "+ TimeFormatter.formatMillisTenths(System.currentTimeMillis() - startTime));
            } catch (Exception e) {
                Logger.debug(TAG, "Exception = " + e.toString());
                e.printStackTrace();
                return null;
            } finally {
                if ( codec != null) {
                    codec.stop();
                    codec.release();
                }
                if (extractor != null) {
                    extractor.release();
                }
            }

            return mFrameGains;
        }

        // counts the bytes in [begin, end) that are greater than 8
        public final int countSignificant(byte[] buf, int begin, int end) {
            int signCount=0;
            for(int i=begin;i<end;i++){
                if (buf[i] > 8){
                    signCount++;
                }
            }
            return signCount;
        }
    }

    public static String getTag() {
        return TAG;
    }
}
