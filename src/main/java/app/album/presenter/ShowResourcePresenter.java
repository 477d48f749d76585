package app.album.presenter;

import app.core.common.mvp.BasePresenter;

/**
 * Presenter of one album grid page; the page reads its lists from AlbumViewModel, so it adds nothing.
 */
public class ShowResourcePresenter extends BasePresenter<ShowResourceView> {
}
