/*
 * Static helpers that report export analytics events through TrackEventManager.trackAll. Each
 * builds a new parameter map and uses the event name for both name arguments. Exceptions are
 * printed and swallowed, so a reporting failure does not interrupt the export flow that calls
 * them.
 */
package app.track.events;

import com.cydalin.screen.recorder.trackevent.base.TrackEventManager;

import java.util.HashMap;
import java.util.Map;

public class ExportTrack {
    /**
     * 导出完成页面事件
     *
     * @param button 按钮
     */
    public static void trackExportPage(String button) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("button", button);
            TrackEventManager.trackAll("export_done_page", "export_done_page", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The success event has no parameters of its own, so an empty "button" value keeps the map
     * non-empty, as trackExport does.
     */
    public static void trackExportSuccess() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("button", "");
            TrackEventManager.trackAll("export_suc", "export_suc", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     *主页导出成功事件
     *@param export_pic_num 图片数量
     *@param export_text_num 文字数量
     *@param export_transition_num 转场数量
     *@param export_audio_num 音频数量
     *@param export_sticker_num 贴纸数量
     */
    public static void trackMainExportSuccess(int export_pic_num, int export_text_num, int export_transition_num,
                                              int export_audio_num, int export_sticker_num) {
        try {
            // A raw Map skips compile-time type checks. Every value put below is still a String,
            // made from an int with + "", so 4 pictures is sent as "4".
            Map map = new HashMap();
            map.put("export_pic_num", export_pic_num + "");
            map.put("export_text_num", export_text_num + "");
            map.put("export_transition_num", export_transition_num + "");
            map.put("export_audio_num", export_audio_num + "");
            map.put("export_sticker_num", export_sticker_num + "");
            // All five counts travel in one main_export_suc event rather than as separate events.
            TrackEventManager.trackAll("main_export_suc", "main_export_suc", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 导出事件
     */
    public static void trackExport() {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("button", "");
            TrackEventManager.trackAll("export", "export", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
