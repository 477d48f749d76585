/*
 * Abstract base that fixes the album presenters' view type to AlbumView.
 */
package app.album.presenter;

import app.core.common.mvp.BasePresenter;

public abstract class AlbumBasePresenter extends BasePresenter<AlbumView> {

}
