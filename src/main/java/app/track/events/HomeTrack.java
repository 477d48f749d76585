/*
 * Static helpers for home-page, recording and project-list analytics. Most build a string map and
 * send it with TrackEventManager.trackAll, using the event name for both name arguments.
 * trackAuthorization instead registers exposure tracking against a lifecycle owner. Three methods
 * share the project_data event and differ only in which key they fill. trackRecordDone turns the
 * raw recording length into a coarse bucket string with formatClipTime before sending.
 */
package app.track.events;

import androidx.lifecycle.LifecycleOwner;

import com.cydalin.screen.recorder.trackevent.base.TrackEventManager;

import java.util.HashMap;
import java.util.Map;

public class HomeTrack {

    /**
     * 授权数据
     *
     * @param fragment  生命周期所有者
     * @param page_name 授权弹窗页面名
     */
    public static void trackAuthorization(LifecycleOwner fragment, String page_name) {
        try {
            // Instead of calling trackAll, this hands the lifecycle owner to observeExposure with
            // "page_name" as the parameter key and the given name as its value.
            TrackEventManager.observeExposure(fragment, "authorization_data", "page_name", page_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 主页
     *
     * @param button 按钮
     */
    public static void trackHomePage(String button) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("button", button);
            TrackEventManager.trackAll("home_page", "home_page", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * project 图片数据
     *
     * @param photo_preview 图片预览
     */
    public static void trackProjectPhoto(String photo_preview) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("photo_preview", photo_preview);
            // project_data is also sent by trackProjectVideo and trackBatchManagement. The key
            // present (photo_preview, video_preview or batch_management) tells the three apart.
            TrackEventManager.trackAll("project_data", "project_data", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击"隐私条款"事件
     */
    public static void trackPrivacyClick(String button) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("button", button);
            TrackEventManager.trackAll("privacy_protection_click", "privacy_protection_click", map);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 录制结束点击事件
     *
     * @param button 按钮
     */
    public static void trackRecordDoneClick(String button) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("button", button);
            TrackEventManager.trackAll("record_done_click", "record_done_click", map);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * project 视频数据
     *
     * @param video_preview 视频预览
     */
    public static void trackProjectVideo(String video_preview) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("video_preview", video_preview);
            TrackEventManager.trackAll("project_data", "project_data", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 录制结束的事件
     *
     * @param resolution 分辨率
     * @param clip_time  录制时长(ms)
     * @param clip_size  文件大小
     */
    public static void trackRecordDone(String resolution, long clip_time, String clip_size) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("resolution", resolution);
            // The duration is sent as a bucket label, not as milliseconds, so recordings of 200 s
            // and 250 s report the same value.
            map.put("clip_time", formatClipTime(clip_time));
            map.put("clip_size", clip_size);
            TrackEventManager.trackAll("record_done", "record_done", map);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * project 批量管理数据
     *
     * @param batch_management 批量管理
     */
    public static void trackBatchManagement(String batch_management) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("batch_management", batch_management);
            TrackEventManager.trackAll("project_data", "project_data", map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 按录制时长(ms)返回所属的时长区间
    public static String formatClipTime(long clip_time) {
        if (clip_time < 1000 * 60 * 3) {
            return "0-3分";
        } else if (clip_time < 1000 * 60 * 5) {
            return "3-5分";
        } else if (clip_time < 1000 * 60 * 10) {
            return "5-10分";
        } else if (clip_time < 1000 * 60 * 20) {
            return "10-20分";
        } else if (clip_time < 1000 * 60 * 30) {
            return "20-30分";
        } else if (clip_time < 1000 * 60 * 60) {
            return "30-60分";
        } else {
            return "60分以上";
        }
    }
}
