/*
 * Builds timeline clips from a media path and puts them on the shared timeline editor. buildClip
 * creates the clip, reads its length in frames through probeDuration and sets an initial trim.
 * createClip2 and replaceClip add the result and save only when the add succeeds. Both then post a
 * seek-and-play event through publishClip whether or not the add succeeded.
 */
package app.editor.sticker;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.media.MediaClip;

import app.core.AppDelegate;
import app.event.ClipSeekEvent;
import editor.storyboard.TimelineEditor;

public class ClipFactory2 {

    public static Clip createClip2(String originUri, String coverUri, int type) {
        Clip clip = buildClip(originUri, coverUri, type, false) ;
        TimelineEditor editor = TimelineEditor.getInstance() ;
        if (editor.addClip(clip)) {
            editor.saveEditAndSync();
        }
        publishClip(clip);
        return clip ;
    }

    public static Clip replaceClip(Clip oldClip, String originUri, String coverUri, int type) {
        TimelineEditor editor = TimelineEditor.getInstance() ;
        // The old clip is removed before the new one is built and added, so an add that returns
        // false leaves neither clip on the timeline.
        editor.deleteClip(oldClip);
        Clip clip = buildClip(originUri, coverUri, type, false) ;
        if (editor.addClip(clip)) {
            editor.saveEditAndSync();
        }
        publishClip(clip);
        return clip ;
    }

    public static Clip buildClip(String originUri, String coverUri, int type, boolean single) {
        TimelineEditor editor = TimelineEditor.getInstance() ;
        Clip clip = (MediaClip) editor.getClipFactory().createClip(originUri, 2) ;
        TimeRange contentRange = probeDuration(originUri) ;
        clip.setContentRange(contentRange);
        // Clips of at least 15 seconds start trimmed to half their length, at most 7 seconds.
        long minms = AppDelegate.getInstance().getFrameRate() * 15 ;
        long trimDuration ;
        // Worked example at 30 frames per second: minms is 450. A content end of 599 passes the
        // test and trims to min(299, 210) = 210 frames, while an end of 300 keeps the whole
        // content range.
        if (contentRange.getEnd() + 1 >= minms) {
            trimDuration = Math.min(contentRange.getEnd() / 2, AppDelegate.getInstance().getFrameRate() * 7) ;
            clip.setTrimRange(new TimeRange(0, trimDuration));
        } else {
            clip.setTrimRange(contentRange);
        }
        clip.setCoverImageUri(coverUri);
        return clip ;
    }

    public static TimeRange probeDuration(String videoSource) {
        // Shared across tracks, so a video track without KEY_DURATION reuses the value already
        // held, which is 0 if none was read.
        long duration = 0 ;
        MediaExtractor extractor = new MediaExtractor() ;
        // Returned with its initial end when no video track is found or setDataSource throws.
        TimeRange contentRange = new TimeRange(0, 89) ;
        try {
            extractor.setDataSource(videoSource);
            int trackCount = extractor.getTrackCount();
            // When several video tracks exist, the last one sets the end.
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME) ;
                if (mime.startsWith("video/")) {
                    // Example of the conversion below: 10,000,000 microseconds at 30 frames per
                    // second gives 10 s × 30 = 300 frames as the end.
                    if (format.containsKey(MediaFormat.KEY_DURATION)) {
                        duration = format.getLong(MediaFormat.KEY_DURATION) ;
                    }
                    // Microseconds to seconds, then to frames.
                    contentRange.setEnd((long) (duration * 1.0f / 1000 / 1000 * AppDelegate.getInstance().getFrameRate()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, releasing the extractor's native resources.
            extractor.release();
        }
        return contentRange ;
    }

    public static void publishClip(Clip media) {
        // A null clip posts nothing.
        if (media != null) {
            ClipSeekEvent event = new ClipSeekEvent(media, false);
            event.setSeekToHead(true);
            event.setPlayClip(true);
            // Subscribers to ClipSeekEvent receive the clip with the seek-to-head and play flags
            // set.
            LiveEventBus.get(ClipSeekEvent.class).post(event);
        }
    }
}
