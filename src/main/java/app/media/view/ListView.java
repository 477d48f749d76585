/*
 * Callbacks for a media list load (list or error) and a delete outcome.
 */
package app.media.view;

import com.cydalin.screen.recorder.bean.MediaInfo;

import app.core.common.mvp.BaseView;

import java.util.List;

public interface ListView extends BaseView {
    void onResult(List<MediaInfo> result, Throwable error);
    void onError(Throwable error);
}
