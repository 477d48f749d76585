/*
 * Backs the list of recorded videos with thumbnail, duration, name, size and resolution, plus a
 * multi-select edit mode. Checked state sits on each MediaInfo while checkedCount tracks how many
 * are checked. Clicks and bulk selection refresh rows with the "check_changed" payload, and a
 * rename refreshes the name with "name_changed". Both are handled by the payload convert, so
 * unchanged thumbnails are not reloaded. The edit and more icons report their own clicks and are
 * hidden while edit mode is on.
 */
package app.ui.media.adapter;

import android.content.Context;
import android.net.Uri;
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
import app.util.FileSizeFormat;
import app.dialog.OnMediaActionListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoAdapter extends BaseQuickAdapter<MediaInfo, BaseViewHolder> {
    public boolean editMode = false;
    public OnMediaActionListener checkListener;
    /**
     * Count of checked items, reset by setEditMode and deselectAll and set to the full size by
     * selectAll.
     */
    public int checkedCount = 0;
    /**
     * Corner radius in pixels for the cover image, computed once from 8 dp.
     */
    public final int radiusPx;

    public VideoAdapter(Context context) {
        super(R.layout.item_video_list);

        int radiusDp = 8;
        radiusPx = ScreenUtil.dpToPx(context, radiusDp);

        // child views that report their own clicks
        int[] childIds = new int[]{R.id.iv_edit, R.id.iv_more};
        // Registering these ids makes taps on the two icons go to the child click listener rather
        // than the item click handling.
        addChildClickViewIds(childIds);
    }

    /**
     * Resets every item's check and the counter on both entering and leaving edit mode, then
     * rebinds all rows so icons switch visibility.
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
     * Call after a rename so only the file name text of that row is rewritten.
     */
    public void notifyNameChanged(int position) {
        notifyItemChanged(position, "name_changed");
    }

    /**
     * An empty list reports false instead of treating 0 of 0 as all checked.
     */
    public boolean isAllChecked() {
        int total = getItemCount();
        return total > 0 && checkedCount == total;
    }

    /**
     * Checks every row and reports true to the listener. With no data it returns false without
     * notifying.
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
        notifyItemRangeChanged(0, beanList.size(), "check_changed");

        if (checkListener != null) {
            checkListener.onMediaAction(null, true);
        }
        return true;
    }

    /**
     * Clears every check, sets the count to 0 and reports false. It returns false and does nothing
     * when the list is empty.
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
     * Puts the new recording at the top of the list and tells the listener with false, since the
     * new item is not counted as checked.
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
            checkListener.onMediaAction(mediaInfo, false);
        }
    }

    // partial rebind: either the check mark or the file name changed
    @Override
    public void convert(BaseViewHolder helper, MediaInfo item, List<?> payloads) {
        // An empty payload list changes nothing. Only "check_changed" updates the check mark, and
        // any other first payload rewrites the file name, so the payload strings passed to
        // notifyItemChanged and notifyItemRangeChanged must match exactly.
        if (payloads != null && payloads.size() > 0) {
            // Only the first payload is read, so if several payloads are merged for one row, the
            // later ones are skipped.
            String pay = String.valueOf(payloads.get(0));
            if ("check_changed".equals(pay)) {
                ImageView ivCheck = helper.getView(R.id.iv_check);
                ivCheck.setSelected(item.isChecked());

            } else {
                helper.setText(R.id.tv_file_name, item.getFileName());
            }

        }

    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, MediaInfo item) {
        // The cover is loaded from a file Uri built from the stored path, cropped and then
        // rounded.
        ImageView ivCover = baseViewHolder.findView(R.id.iv_cover);

        Glide.with(getContext())
            .load(Uri.fromFile(new File(item.getFilePath())))
            .transform(
                new CenterCrop(),
                new RoundedCorners(radiusPx)
            )
            .into(ivCover);

        // Duration in milliseconds is turned into clock text by formatDuration.
        baseViewHolder.setText(R.id.tv_duration, formatDuration(item.getDuration()));
        baseViewHolder.setText(R.id.tv_file_name, item.getFileName());

        String fileSize = FileSizeFormat.formatFileSize(item.getFileSize());
        // The resolution string from the bean is appended as stored, after the formatted size.
        String sizeResolution = fileSize + " / " + item.getResolution();
        baseViewHolder.setText(R.id.tv_size_resolution, sizeResolution);

        // In edit mode the edit and more icons are hidden so a tap on the row can only toggle its
        // check.
        if (editMode) {
            ImageView ivCheck = baseViewHolder.getView(R.id.iv_check);
            ivCheck.setVisibility(View.VISIBLE);
            ivCheck.setSelected(item.isChecked());

            baseViewHolder.setVisible(R.id.iv_edit, false);
            baseViewHolder.setVisible(R.id.iv_more, false);
        } else {
            baseViewHolder.setVisible(R.id.iv_check, false);
            baseViewHolder.setVisible(R.id.iv_edit, true);
            baseViewHolder.setVisible(R.id.iv_more, true);
        }
    }

    public void setOnCheckListener(OnMediaActionListener checkListener) {
        this.checkListener = checkListener;
    }

    /**
     * Turns milliseconds into clock text with a leading hours field only from one hour up. For
     * example 45,000 gives "00:45", 125,000 gives "02:05", and 3,725,000 gives 3725 s, that is 1
     * h, 2 min and 5 s, or "01:02:05".
     */
    public String formatDuration(long durationMs) {
        // Zero or negative durations show as "00:00".
        if (durationMs <= 0) {
            return "00:00";
        }
        // Integer division drops leftover milliseconds, so 59,999 ms counts as 59 s.
        long totalSeconds = durationMs / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (totalSeconds < 60) {
            return String.format(Locale.getDefault(), "00:%02d", seconds);
        } else if (totalSeconds < 3600) {
            return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        }
    }
}
