package app.album.presenter;

import app.core.common.mvp.BaseView;

/**
 * View contract of ShowResourcePresenter, adding nothing to BaseView.
 */
public interface ShowResourceView extends BaseView {
}
