/*
 * Writes three gains for one path through the shared AudioGainCache and reads them back; List
 * equality checks each value and its order. A plain Application is configured so that Robolectric
 * does not start the app's own Application class.
 */
package editor.storyboard;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The audio clip's waveform gains survive on disk: what is written is read back whole. */
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class AudioGainCacheTest {

    @Test
    public void gainsWrittenToDiskReadBack() {
        AudioGainCache cache = AudioGainCache.getInstance(RuntimeEnvironment.getApplication());
        List<Float> gains = Arrays.asList(0.25f, 0f, 0.75f);
        cache.writeToDisk("/music/song.m4a", gains);
        assertEquals(gains, cache.readFromDisk("/music/song.m4a"));
    }
}
