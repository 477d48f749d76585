/*
 * View contract for the toolbar: ClipToolbarPresenter passes showMainMenu's list to
 * showMainToolbar, and each submenu's id and list to showToolbarItems.
 */
package d.h.g.a.g.c.toolbar;

import app.core.common.mvp.BaseView;
import app.event.CanvasMenuItem;

import java.util.List;

public interface ToolbarView extends BaseView {

    void showMainToolbar(List<CanvasMenuItem> list);

    void showToolbarItems(int menuId, List<CanvasMenuItem> list);
}
