/*
 * Callbacks for a media list load, a per-row outcome keyed by position, and a batch outcome.
 */
package app.media.view;

import com.cydalin.screen.recorder.bean.MediaInfo;

import app.core.common.mvp.BaseView;

import java.util.List;

public interface ItemView extends BaseView {
    void onListResult(List<MediaInfo> result, Throwable error);
    void onItemError(int position, Throwable error);

    void onItemsError(Throwable error);
}
