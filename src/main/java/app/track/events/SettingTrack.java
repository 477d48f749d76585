/*
 * Reports taps on the settings page as a setting_page event whose only parameter is the button
 * label, printing and swallowing any exception.
 */
package app.track.events;

import com.cydalin.screen.recorder.trackevent.base.TrackEventManager;

import java.util.HashMap;
import java.util.Map;

public class SettingTrack {
    /**
     * 设置页面事件
     *
     * @param button 按钮
     */
    public static void trackSettingPage(String button) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("button", button);
            TrackEventManager.trackAll("setting_page", "setting_page", map);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
