/*
 * Receives a collection of media items once they have been loaded.
 */
package app.media.view;

import com.cydalin.screen.recorder.bean.MediaInfo;

import java.util.Collection;

public interface MediaCallback {
    public void onMediaLoaded(Collection<MediaInfo> mediaList);
}
