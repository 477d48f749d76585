/*
 * View contract for media presenters that adds nothing beyond BaseView.
 */
package app.album.presenter;

import app.core.common.mvp.BaseView;

public interface MediaPresenterView extends BaseView {
}
