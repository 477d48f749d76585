/*
 * Abstract presenter base that fixes the view type to MediaPresenterView.
 */
package app.album.presenter;

import app.core.common.mvp.BasePresenter;

public abstract class BaseMediaPresenter extends BasePresenter<MediaPresenterView> {

}
