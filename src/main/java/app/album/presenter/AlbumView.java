/*
 * Callbacks that receive loaded lists. AlbumPresenter calls them on the main thread and only with
 * non-null, non-empty lists.
 */
package app.album.presenter;

import app.core.common.mvp.BaseView;
import app.album.model.AlbumBucket;
import app.album.model.MediaResource;

import java.util.ArrayList;

public interface AlbumView extends BaseView {
    void showAlbums(ArrayList<AlbumBucket> albums);

    void showMedia(ArrayList<MediaResource> mediaList);

    void showRecentMedia(ArrayList<MediaResource> mediaList);

    void showFavoriteAlbums(ArrayList<AlbumBucket> albums);
}
