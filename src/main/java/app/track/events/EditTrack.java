/*
 * Static helpers that report editor analytics events. Each one builds a new string map of
 * parameters and passes it to TrackEventManager.trackAll, with the event name given as both of the
 * first two arguments. No state is kept between calls. Any Exception thrown while building or
 * sending is printed and swallowed, so a failed report does not reach the caller.
 */
package app.track.events;

import com.cydalin.screen.recorder.trackevent.base.TrackEventManager;

import java.util.HashMap;
import java.util.Map;

public class EditTrack {

    /**
     * Reports a tap on the main edit page. The label goes unchanged under the key "button", and
     * HashMap accepts a null label as a null value.
     */
    public static void trackEditPage(String button) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("button", button);
            TrackEventManager.trackAll("main_edit_page", "main_edit_page", map);
        } catch (Exception e) {
            // The stack trace is the only sign of a failed report; the caller is never told.
            e.printStackTrace();
        }

    }

    /**
     * The failure reason is the only parameter of the import_fail event.
     */
    public static void trackImportFail(String fail_reason) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("fail_reason", fail_reason);
            TrackEventManager.trackAll("import_fail", "import_fail", map);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Music, sticker and text data events all use the same single "button" key and differ only in
     * the event name.
     */
    public static void trackMusicData(String button) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("button", button);
            TrackEventManager.trackAll("music_data", "music_data", map);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void trackStickerData(String button) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("button", button);
            TrackEventManager.trackAll("sticker_data", "sticker_data", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tab name is sent under its own key, not "button", so it is not mixed with tap labels on
     * sticker_data.
     */
    public static void trackStickerTab(String sticker_tab_name) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("sticker_tab_name", sticker_tab_name);
            TrackEventManager.trackAll("sticker_tab", "sticker_tab", map);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void trackTextData(String button) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("button", button);
            TrackEventManager.trackAll("text_data", "text_data", map);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * split_apply is passed through as given, and the trim event carries no other field.
     */
    public static void trackTrimData(String split_apply) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("split_apply", split_apply);
            TrackEventManager.trackAll("trim_data", "trim_data", map);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void trackImport() {
        try {
            Map<String, String> map = new HashMap<>();
            // The import event has no real parameter, so an empty string is put under "button" and
            // the map is never empty.
            map.put("button", "");
            TrackEventManager.trackAll("import", "import", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void trackImportSuccess(int import_clips_num, int import_video_num, int import_photo_num) {
        try {
            Map<String, String> map = new HashMap<>();
            // The map holds only Strings, so each count is turned into decimal text with + "". For
            // example, 3 clips, 2 videos and 1 photo are sent as "3", "2" and "1".
            map.put("import_clips_num", import_clips_num + "");
            map.put("import_video_num", import_video_num+"");
            map.put("import_photo_num", import_photo_num+"");
            TrackEventManager.trackAll("import_suc", "import_suc", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
