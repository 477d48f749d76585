package app.media.presenter;

import com.cydalin.screen.recorder.bean.MediaInfo;

import app.core.common.mvp.BasePresenter;
import app.media.model.VideoRepository;
import app.media.view.ItemView;

import java.util.List;

public class ItemPresenter extends BasePresenter<ItemView> {

    public VideoRepository model = new VideoRepository();

    public void loadItem(MediaInfo media, String newName, int pos) {
        // The outcome (null on success) is reported with the caller's pos so the view knows which
        // row changed.
        model.renameMedia(media, newName,(throwable) -> {
            if (this.getView() != null) {
                getView().onItemError(pos, throwable);
            }
        });

    }


    public void refreshItems() {

        // onListResult gets either the list or the error; the other is null.
        model.loadVideos((mediaInfos) -> {
            if (this.getView() != null) {
                this.getView().onListResult(mediaInfos, null);
            }
        }, (throwable) -> {
            if (this.getView() != null) {
                this.getView().onListResult(null, throwable);
            }
        });

    }

    public void processItem(MediaInfo media) {
        // Single and batch deletes both report through onItemsError, with null on success.
        model.deleteMedia(media, (throwable) -> {
            if (this.getView() != null) {
                getView().onItemsError(throwable);
            }
        });

    }


    public void processItems( List<MediaInfo> ids) {
        model.deleteMedias(ids, (throwable) -> {
            if (this.getView() != null) {
                getView().onItemsError(throwable);
            }
        });

    }


}
