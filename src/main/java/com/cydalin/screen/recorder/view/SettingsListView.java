/*
 * Shows a single-choice list of (value, label) pairs in a vertical RecyclerView, each row built
 * from item_radio_list with a name text and a check image. SettingsAdapter keeps the selected row
 * index. A click updates that index before the caller's listener runs, and the old and new rows
 * are rebound with a payload so only their check marks change. Callers fill the list with
 * setListData and can preselect either by pair value or by position.
 */
package com.cydalin.screen.recorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cydalin.screen.recorder.R;

import java.util.List;

public class SettingsListView extends RecyclerView {
    public SettingsAdapter adapter;

    public SettingsListView(Context context) {
        this(context, null);
    }

    public SettingsListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutManager(new LinearLayoutManager(context));

        adapter = new SettingsAdapter();
        setAdapter(adapter);
    }

    /**
     * Only the data is replaced; selectedPosition keeps its index, which then refers to whichever
     * row now sits there.
     */
    public void setListData(List<Pair<Integer, String>> data) {
        adapter.setList(data);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    /**
     * This and setOnItemClickListener set the same adapter click slot, so the one called last
     * wins; the pair is read back from the adapter at the clicked position.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            if (listener != null) {
                listener.onItemSelected(position, (Pair<Integer, String>) adapter1.getItem(position));
            }
        });
    }

    /**
     * Matches the value against each pair's first element.
     */
    public void setSelectedItem(int value) {
        adapter.selectByValue(value);
    }

    public void setSelectedItemPosition(int position) {
        adapter.setSelectedPosition(position);
    }

    public interface OnItemSelectedListener {
        /**
         * called when item selected
         *
         * @param position selected position
         * @param itemData item data
         */
        void onItemSelected(int position, Pair<Integer, String> itemData);
    }

    public static class SettingsAdapter extends BaseQuickAdapter<Pair<Integer, String>, BaseViewHolder> {
        /**
         * Starts at 0, so the first row shows as checked before any selection is made.
         */
        public int selectedPosition = 0;

        public SettingsAdapter() {
            super(R.layout.item_radio_list);
        }

        /**
         * The selection changes before super dispatches to the registered listener, so that
         * listener already sees the new check state.
         */
        @Override
        public void setOnItemClick(View v, final int position) {
            setSelectedPosition(position);
            super.setOnItemClick(v, position);
        }

        /**
         * Selects the first row whose value matches. With no match, the previous index is kept and
         * just refreshed; with no data, nothing happens.
         */
        public void selectByValue(int value) {
            List<Pair<Integer, String>> list = getData();
            if (list == null || list.isEmpty()) return;

            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).first == value) {
                    selectedPosition = i;
                    break;
                }
            }
            setSelectedPosition(selectedPosition);
        }

        /**
         * Both the old and the new row are refreshed with the "check_changed" payload. A position
         * outside 0 up to getItemCount() is skipped rather than refreshed.
         */
        public void setSelectedPosition(int pos) {
            int preSelectedPos = selectedPosition;
            selectedPosition = pos;
            if (preSelectedPos >= 0 && preSelectedPos < getItemCount()) {
                notifyItemChanged(preSelectedPos, "check_changed");
            }
            if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
                notifyItemChanged(selectedPosition, "check_changed");
            }
        }

        @Override
        public void convert(BaseViewHolder helper, Pair<Integer, String> item, List<?> payload) {
            if (payload != null && payload.size() > 0) {
                ((ImageView) helper.getView(R.id.iv_item_check)).setSelected(selectedPosition == helper.getAbsoluteAdapterPosition());
            }
        }

        @Override
        public void convert(BaseViewHolder helper, Pair<Integer, String> item) {
            helper.setText(R.id.tv_item_name, item.second);
            ((ImageView) helper.getView(R.id.iv_item_check)).setSelected(selectedPosition == helper.getAbsoluteAdapterPosition());
        }
    }
}
