/*
 * Tests whether the microphone can actually be opened by briefly starting a stereo, 16-bit, 44.1
 * kHz AudioRecord from the static settings and releasing it straight away.
 */
package app.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecordProbe {
    public static int sampleRate = 44100;
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Overwritten on each canRecordAudio call with the minimum buffer size for the current static
     * settings.
     */
    public static int bufferSize;

    public static boolean canRecordAudio(Context context) {
        boolean mStartRecording = true;
        bufferSize = 0;
        AudioRecord mRecord;
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        mRecord = new AudioRecord(audioSource, sampleRate, channelConfig,
                audioFormat, bufferSize);
        try {
            // A failed start is caught here and is then detected from the recording state below.
            mRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // The recorder is released on both branches, and stop is called only when recording really
        // started.
        if (mRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            // 启动录音失败
            mStartRecording = false;
            mRecord.release();
        } else {
            // 成功了，释放资源
            mRecord.stop();
            mRecord.release();
        }
        return mStartRecording;
    }
}
