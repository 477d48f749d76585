/*
 * Bottom menu bar adapter for the edit screen: it binds each CanvasMenuItem into
 * item_first_menu_bottom, showing its icon and label and reflecting a numeric menu state and a
 * selection. Callers set the current menu type and item list, mark one selected type (and
 * optionally a set of checked types), and recompute item states from the selected clip and whether
 * the player is paused. Selection and state updates notify the adapter, which rebinds rows through
 * convert, and convert maps each state code to label visibility and enabled flags.
 */
package app.edit.menu;

import android.util.ArraySet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.utils.CollectionUtils;
import com.cydalin.screen.recorder.R;

import app.event.CanvasMenuItem;

import java.util.List;

/**
 * desc :编辑界面 底部菜单栏
 */
public class EditMenuAdapter extends BaseQuickAdapter<CanvasMenuItem, BaseViewHolder> {
    /**
     * Identifies which menu is shown; updateVolumeMenuState only acts when it is 1012, 1013 or
     * 1014.
     */
    public int menuType;
    /**
     * Type of the single highlighted item; convert marks any item whose type equals it as
     * selected.
     */
    public int selectedType;
    /**
     * Extra types drawn as selected alongside selectedType; nothing here creates the set, so while
     * it is null only selectedType counts.
     */
    public ArraySet<Integer> checkedTypes;

    public EditMenuAdapter(int menuType, List<CanvasMenuItem> items) {
        super(R.layout.item_first_menu_bottom, items);
        this.menuType = menuType;
    }

    public void clearCheckedTypes() {
        if (checkedTypes != null) {
            checkedTypes.clear();
        }
    }

    public void setMenuType(int type) {
        this.menuType = type;
    }

    public int getMenuType() {
        return menuType;
    }

    public int getSelectedType() {
        return selectedType;
    }

    /**
     * Rebinds all rows so the old and new selection both redraw, then scrolls the RecyclerView to
     * the new item; passing the current type does nothing, not even a scroll.
     */
    public void setSelectedType(int type) {
        if (type == selectedType) {
            return;
        }
        selectedType = type;
        notifyDataSetChanged();
        if (CollectionUtils.isEmpty(getData())) {
            return;
        }
        for (int i = 0; i < getData().size(); i++) {
            CanvasMenuItem element = getData().get(i);
            // Only the first item with the matching type is scrolled to.
            if (element.getType() == type) {
                getRecyclerView().scrollToPosition(i);
                break;
            }
        }
    }

    /**
     * Recomputes the enable state of the edit items from the selected clip, where 0 enables and -2
     * disables. For example, with a paused player and a clip of type 2, items 2502, 2002, 2003 and
     * 2703 become 0 while 1002 and 1003 become -2; item 2001 also needs isVideoSelected. Items of
     * other types keep their state, but every row is rebound.
     */
    public void updateMenuStates(Clip selectedClip, boolean playerPaused, boolean isVideoSelected) {
        for (int i = 0; i < getData().size(); i++) {
            CanvasMenuItem element = getItem(i);
            int type = element.getType();
            if (type == 1002 || type == 1003) {
                boolean enable = selectedClip != null && selectedClip.type == 1 && playerPaused;
                element.setMenuState(enable ? 0 : -2);
            }
            if (type == 2502 || type == 2002 || type == 2003 || type == 2703) {
                boolean enable = selectedClip != null && playerPaused && (selectedClip.type == 2 || selectedClip.type == 5 || selectedClip.type == 4);
                element.setMenuState(enable ? 0 : -2);
            }
            if (type == 2001) {
                boolean enable = selectedClip != null && playerPaused && isVideoSelected && (selectedClip.type == 2 || selectedClip.type == 5 || selectedClip.type == 4);
                element.setMenuState(enable ? 0 : -2);
            }
            notifyItemChanged(i);
        }
    }

    /**
     * Sets only the first item of type 2001, and only in the volume menus; it is enabled when
     * volume can change and the clip is of type 2, 4 or 5. An empty list or another menu type
     * changes nothing.
     */
    public void updateVolumeMenuState(boolean canChangeVolume, Clip selectedClip) {
        if (CollectionUtils.isEmpty(getData())) {
            return;
        }
        boolean volumeSelected = selectedClip != null && (selectedClip.type == 4 || selectedClip.type == 5 || selectedClip.type == 2);
        boolean isVolume = menuType == 1012 || menuType == 1014 || menuType == 1013;
        for (int i = 0; i < getData().size(); i++) {
            CanvasMenuItem element = getItem(i);
            int type = element.getType();
            if (isVolume && type == 2001) {
                boolean enable = canChangeVolume && volumeSelected;
                element.setMenuState(enable ? 0 : -2);
                notifyItemChanged(i);
                break;
            }
        }
    }


    /**
     * Swaps the menu in one step and drops checked types left from the previous menu; selectedType
     * is left as it was.
     */
    public void setMenuTypeAndItems(int type, List<CanvasMenuItem> items) {
        this.menuType = type;
        setList(items);
        clearCheckedTypes();
    }

    /**
     * A non-zero resource id takes precedence over the drawable or text object, for both the icon
     * and the label.
     */
    @Override
    public void convert(BaseViewHolder helper, CanvasMenuItem item) {
        AppCompatImageView iconView = helper.getView(R.id.iv_first_menu_icon);
        TextView textView = helper.getView(R.id.iv_first_menu_text);
        if (item.getIconId() != 0) {
            iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), item.getIconId()));
        } else {
            iconView.setImageDrawable(item.getIconDrawable());
        }
        if (item.getIconTextId() != 0) {
            textView.setText(getContext().getText(item.getIconTextId()));
        } else {
            textView.setText(item.getIconText());
        }
        int state = item.getMenuState();
        int type = item.getType();
        boolean isSelected = type == selectedType || (checkedTypes != null && checkedTypes.contains(type));
        // Rows are recycled, so any background left from an earlier bind is removed first.
        iconView.setBackground(null);

        // States -1 and 1 hide the label, -2 shows a disabled label on a disabled row, and 0 and 2
        // show an enabled label; every known state applies the selection flag. An unknown state
        // skips all of this, leaving visibility and flags from the row's previous bind.
        switch (state) {
            case -1:
                textView.setVisibility(View.GONE);
                helper.itemView.setEnabled(false);
                helper.itemView.setSelected(isSelected);
                break;
            case 1:
                textView.setVisibility(View.GONE);
                helper.itemView.setEnabled(true);
                helper.itemView.setSelected(isSelected);
                break;
            case 2:
            case 0:
                textView.setVisibility(View.VISIBLE);
                textView.setEnabled(true);
                helper.itemView.setEnabled(true);
                helper.itemView.setSelected(isSelected);
                break;
            case -2:
                textView.setVisibility(View.VISIBLE);
                textView.setEnabled(false);
                helper.itemView.setEnabled(false);
                helper.itemView.setSelected(isSelected);
                break;
            default:
                break;
        }
    }
}
