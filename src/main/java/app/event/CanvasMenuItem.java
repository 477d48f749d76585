/*
 * Describes one canvas menu entry in one of two forms: resource ids for its icon and label, or a
 * ready Drawable and String. Each constructor fills only one form, so the other form's fields stay
 * 0 or null, and readers must check which form is set. Constructors that take no state argument
 * default to MENU_STATE_NORMAL.
 */
package app.event;

import android.graphics.drawable.Drawable;

public class CanvasMenuItem {

    /**
     * Default menu state, applied by the constructors that take no state argument.
     */
    public static final int MENU_STATE_NORMAL = 0;

    public int type;

    public int iconId;

    public int iconTextId;

    public int menuState;

    public Drawable iconDrawable;

    public String iconText;

    /**
     * Resource-id form; iconDrawable and iconText remain null.
     */
    public CanvasMenuItem(int type, int iconId, int iconTextId) {
        this(type, iconId, iconTextId, MENU_STATE_NORMAL);
    }

    /**
     * Drawable form; iconId and iconTextId remain 0.
     */
    public CanvasMenuItem(int type, Drawable iconDrawable, String iconText, int state) {
        this.type = type;
        this.iconDrawable = iconDrawable;
        this.iconText = iconText;
        this.menuState = state;
    }

    public CanvasMenuItem(int type, Drawable iconDrawable, String iconText) {
        this(type, iconDrawable, iconText, MENU_STATE_NORMAL);
    }

    public CanvasMenuItem(int type, int iconId, int iconTextId, int state) {
        this.type = type;
        this.iconId = iconId;
        this.iconTextId = iconTextId;
        this.menuState = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public int getIconTextId() {
        return iconTextId;
    }

    public void setIconTextId(int iconTextId) {
        this.iconTextId = iconTextId;
    }

    public int getMenuState() {
        return menuState;
    }

    public void setMenuState(int menuState) {
        this.menuState = menuState;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }


    public String getIconText() {
        return iconText;
    }

    public void setIconText(String iconText) {
        this.iconText = iconText;
    }


}
