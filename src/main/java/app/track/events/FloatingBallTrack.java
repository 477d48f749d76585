/*
 * Static helpers that report floating-ball taps and screenshot results through
 * TrackEventManager.trackAll, using the event name for both name arguments.
 */
package app.track.events;

import com.cydalin.screen.recorder.trackevent.base.TrackEventManager;

import java.util.HashMap;
import java.util.Map;

public class FloatingBallTrack {
    /**
     * 悬浮球点击事件
     * @param button 按钮
     */
    public static void trackFloatingBall(String button) {
        // Unlike the other tracking helpers, neither method here wraps its work in try/catch, so
        // an exception from trackAll reaches the caller.
        Map<String, String> map = new HashMap<>();
        map.put("button", button);
        TrackEventManager.trackAll("floating_ball", "floating_ball", map);
    }
    /**
     * 截屏数据
     * @param screenshots_status 截屏状态
     * @param screenshots_position 截屏位置
     */
    public static void trackScreenshots(String screenshots_status,String screenshots_position) {
        Map<String, String> map = new HashMap<>();
        map.put("screenshots_status", screenshots_status);
        map.put("screenshots_position",screenshots_position);
        TrackEventManager.trackAll("screenshots_data", "screenshots_data", map);
    }
}
