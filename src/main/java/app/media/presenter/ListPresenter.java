/*
 * Connects a ListView to an ImageRepository: refreshMedias loads the images and hands the list or
 * the error to onResult, and loadMedias deletes the given items. Each callback checks getView()
 * first, so results that arrive after the view is gone are dropped.
 */
package app.media.presenter;

import com.cydalin.screen.recorder.bean.MediaInfo;

import app.core.common.mvp.BasePresenter;
import app.media.model.ImageRepository;
import app.media.view.ListView;

import java.util.List;

public class ListPresenter extends BasePresenter<ListView> {
    public ImageRepository model = new ImageRepository();

    public void loadMedias(List<MediaInfo> ids) {
        // The outcome is reported through onError, with null on success.
        model.deleteMedias(ids, (throwable) -> {
            if (this.getView() != null) {
                getView().onError(throwable);
            }
        });
    }

    public void refreshMedias() {

        // On success the error argument is null; on failure the list argument is null.
        model.loadImages((mediaInfos) -> {
            if (this.getView() != null) {
                this.getView().onResult(mediaInfos, null);
            }
        }, (throwable) -> {
            if (this.getView() != null) {
                this.getView().onResult(null, throwable);
            }
        });
    }
}
