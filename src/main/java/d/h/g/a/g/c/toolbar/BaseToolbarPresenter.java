/*
 * Abstract presenter tied to ToolbarView that adds nothing to BasePresenter; ClipToolbarPresenter
 * extends it.
 */
package d.h.g.a.g.c.toolbar;

import app.core.common.mvp.BasePresenter;

public abstract class BaseToolbarPresenter extends BasePresenter<ToolbarView> {


}
