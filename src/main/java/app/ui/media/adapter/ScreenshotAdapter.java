/*
 * Backs a grid of screenshot thumbnails that supports a multi-select edit mode. Checked state
 * lives on each MediaInfo, and checkedCount mirrors how many are checked. Clicks, select all and
 * deselect all update both, refresh only the check icons through the "check_changed" payload, and
 * tell the listener whether everything is now checked. Entering or leaving edit mode resets every
 * check. New items are added at the top of the list.
 */
package app.ui.media.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.bean.MediaInfo;

import app.ui.ScreenUtil;
import app.dialog.OnMediaActionListener;

import java.util.ArrayList;
import java.util.List;

public class ScreenshotAdapter extends BaseQuickAdapter<MediaInfo, BaseViewHolder> {

    /**
     * Receives the affected item, or null for bulk changes, plus whether all items are checked.
     */
    public OnMediaActionListener checkListener;

    public boolean editMode = false;
    /**
     * Number of checked items, kept in step only through the methods of this adapter. It is reset
     * by setEditMode and deselectAll and set to the list size by selectAll.
     */
    public int checkedCount = 0;

    /**
     * Corner radius in pixels, converted once in the constructor so every bind reuses it.
     */
    public final int radiusPx;

    public ScreenshotAdapter(Context context) {
        super(R.layout.item_screen_shot);

        int radiusDp = 12;
        radiusPx = ScreenUtil.dpToPx(context, radiusDp);
    }

    /**
     * Clears every check and the counter whether edit mode is being turned on or off, then rebinds
     * all rows so the check icons appear or disappear.
     */
    public void setEditMode(boolean editMode) {
        this.checkedCount = 0;
        this.editMode = editMode;
        List<MediaInfo> beanLists = getData();
        if (beanLists != null && beanLists.size() > 0) {
            for (MediaInfo bean : beanLists) {
                bean.setChecked(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void setOnItemClick(View view, int position) {
        if (editMode) {
            // in edit mode a click toggles the item's check state instead of opening it
            MediaInfo item = getItem(position);
            item.toggle();
            if (item.isChecked()) {
                checkedCount++;
            } else {
                checkedCount--;
            }
            notifyItemChanged(position, "check_changed");
            if (checkListener != null) {
                // This compares against getItemCount() after the toggle, so checking the last
                // unchecked item reports true.
                boolean allChecked = checkedCount == getItemCount();
                checkListener.onMediaAction(item, allChecked);
            }
        } else {
            // Outside edit mode the library's normal item click handling runs.
            super.setOnItemClick(view, position);
        }
    }

    /**
     * Requiring total > 0 keeps an empty grid from reporting all checked, since 0 == 0 would
     * otherwise hold.
     */
    public boolean isAllChecked() {
        int total = getItemCount();
        return total > 0 && checkedCount == total;
    }

    /**
     * Checks every item and returns true. With no data it returns false and neither notifies nor
     * calls the listener.
     */
    public boolean selectAll() {
        List<MediaInfo> beanList = getData();
        if (beanList == null || beanList.isEmpty()) {
            return false;
        }

        for (MediaInfo bean : beanList) {
            bean.setChecked(true);
        }
        checkedCount = beanList.size();
        // The payload limits the rebind to the check icon, so thumbnails are not reloaded.
        notifyItemRangeChanged(0, beanList.size(), "check_changed");

        if (checkListener != null) {
            // Null item because no single row changed.
            checkListener.onMediaAction(null, true);
        }
        return true;
    }


    /**
     * Mirror of selectAll: clears every check, sets the count to 0 and reports false to the
     * listener.
     */
    public boolean deselectAll() {
        List<MediaInfo> beanList = getData();
        if (beanList == null || beanList.isEmpty()) {
            return false;
        }

        for (MediaInfo bean : beanList) {
            bean.setChecked(false);
        }
        checkedCount = 0;
        notifyItemRangeChanged(0, beanList.size(), "check_changed");

        if (checkListener != null) {
            checkListener.onMediaAction(null, false);
        }
        return true;
    }

    /**
     * Inserts the new screenshot as the first row so the newest appears on top, then hands the
     * list back through setList.
     */
    public void addItem(MediaInfo mediaInfo) {
        List<MediaInfo> data = getData();
        if (data == null) {
            data = new ArrayList<>();
        }

        if (data.size() > 0) {
            data.add(0, mediaInfo);
        } else {
            data.add(mediaInfo);
        }
        setList(data);

        if (checkListener != null) {
            // The listener gets false here because the new item is not counted among the checked
            // ones.
            checkListener.onMediaAction(mediaInfo, false);
        }
    }

    // partial rebind: only the check mark changes
    @Override
    public void convert(BaseViewHolder helper, MediaInfo item, List<?> payloads) {
        // Any payload rebind here only refreshes the check icon from the item's checked flag.
        ImageView ivCheck = helper.getView(R.id.iv_check);
        ivCheck.setSelected(item.isChecked());
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, MediaInfo item) {
        ImageView ivPic = baseViewHolder.getView(R.id.iv_pic);

        // The thumbnail is cropped to fill the view and then rounded with the radius computed in
        // the constructor.
        Glide.with(getContext())
            .load(item.getFilePath())
            .transform(
                new CenterCrop(),
                new RoundedCorners(radiusPx)
            )
            .into(ivPic)
        ;

        // The check icon is shown only in edit mode, and its selected state follows the item.
        if (editMode) {
            ImageView ivCheck = baseViewHolder.getView(R.id.iv_check);
            ivCheck.setVisibility(View.VISIBLE);
            ivCheck.setSelected(item.isChecked());
        } else {
            baseViewHolder.setVisible(R.id.iv_check, false);
        }
    }

    public void setOnCheckListener(OnMediaActionListener checkListener) {
        this.checkListener = checkListener;
    }

}
