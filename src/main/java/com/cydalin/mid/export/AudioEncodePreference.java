/*
 * Holds audio export settings as public fields with setters: decoder fourcc, enabled flag, channel
 * count and sample rate. Only the enabled flag has a getter.
 */
package com.cydalin.mid.export;

public class AudioEncodePreference {
    public String mDecoderFourcc;
    public boolean mEnabled;
    public int mChannels;
    public int mSampleRete;

    public void setDecoderFourcc(String fourcc) {
        mDecoderFourcc = fourcc;
    }

    public boolean ismEnabled() {
        return mEnabled;
    }

    public void setmEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setmChannels(int channels) {
        mChannels = channels;
    }

    public void setmSampleRete(int sampleRate) {
        mSampleRete = sampleRate;
    }
}
