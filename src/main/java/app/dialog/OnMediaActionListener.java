/*
 * 媒体操作回调，传回 MediaInfo 和一个 save 标志。
 */
package app.dialog;

import com.cydalin.screen.recorder.bean.MediaInfo;

public interface OnMediaActionListener {
    /**
     * 媒体操作
     */
    void onMediaAction(MediaInfo bean, boolean save);
}
