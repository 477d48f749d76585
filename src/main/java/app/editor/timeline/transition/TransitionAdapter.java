/*
 * Shows transition assets in a list whose row 0 is an extra "none" entry, so adapter positions
 * equal data index + 1 (getItem, getDefItemCount). Selection is held both as selectedKey (the
 * asset's local path, empty for none) and as selectedPosition. setSelectedPosition keeps the two
 * in step and refreshes the old and new rows with a "select_state" payload. Full binds re-derive
 * selectedPosition from selectedKey. Payload binds update only the selection stroke and none icon,
 * or the download indicator.
 */
package app.editor.timeline.transition;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cydalin.mid.utils.CollectionUtils;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.view.AssetsImageView;
import com.cydalin.screen.recorder.view.DownloadImageView;

import app.asset.cache.AssetItem;
import app.dialog.RoundedCornersTransform;
import app.ui.ScreenUtil;

import java.util.List;

public class TransitionAdapter extends BaseQuickAdapter<AssetItem, BaseViewHolder> {
    /**
     * Local path of the chosen asset; an empty value means the none row.
     */
    public String selectedKey;

    /**
     * −1 means no row has been selected or bound as selected yet.
     */
    public int selectedPosition = -1;

    public TransitionAdapter(Context context, String selectedKey) {
        super(R.layout.item_transition);
        this.selectedKey = selectedKey;

    }

    public void setSelectedPosition(int index) {
        // Reselecting the same row does nothing and sends no refresh.
        if (selectedPosition == index) {
            return;
        }
        // Index 0 yields null and an empty key. For example, index 3 maps to data index 2 and
        // takes its local path.
        AssetItem item = getItem(index);
        if (item == null) {
            // 选择为none, selectedPosition为0， 则selectedKey为空
            selectedKey = "";
        } else {
            selectedKey = item.getLocalPath();
        }
        int lastSelect = selectedPosition;
        selectedPosition = index;
        // The old row is refreshed only when a row was really selected, so the initial −1 is
        // skipped.
        if (lastSelect >= 0) {
            notifyItemChanged(lastSelect, "select_state");
        }
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition, "select_state");
        }
    }

    @Override
    public int getDefItemCount() {
        // One extra row for none; for example, 5 assets give 6 rows.
        return super.getDefItemCount() + 1;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row, the extra "none" one included, is a plain item row, so none is taken for the
        // base adapter's header, footer or load-more rows.
        return 0;
    }

    @Override
    public AssetItem getItem(int position) {
        // Position 0, and any negative position, returns null, which marks the none row; other
        // positions shift down by one.
        if (position < 1) {
            return null;
        }
        return super.getItem(position - 1);
    }

    @Override
    public void convert(BaseViewHolder helper, AssetItem item, List<?> payloads) {
        if (payloads.isEmpty()) {
            convert(helper, item);
        } else {
            // Only adjacent repeated payloads are skipped, so a run of "select_state" is applied
            // once.
            Object lastPayload = null;
            for (Object payload : payloads) {
                if (lastPayload != null && lastPayload.equals(payload)) {
                    continue;
                }
                lastPayload = payload;
                if ("select_state".equals(payload)) {
                    // Compares the bound row with selectedPosition; only the selected row keeps
                    // its stroke.
                    boolean gone = helper.getBindingAdapterPosition() != selectedPosition;
                    helper.setGone(R.id.stroke_view, gone);
                    if (helper.getBindingAdapterPosition() == 0) {
                        AssetsImageView iconView = (AssetsImageView) helper.getView(R.id.iv_sticker_icon);
                        iconView.setImageResource(gone ? R.drawable.ic_none_with_border : R.drawable.ic_none_with_border_select);
                    }
                } else if ("download_state".equals(payload)) {
                    DownloadImageView downLoadImage = (DownloadImageView) helper.findView(R.id.iv_download);
                    // Kind-two items show the progress state. Otherwise the indicator is hidden
                    // once the item is selected or available.
                    if (item.isKindTwo()) {
                        downLoadImage.setVisibility(View.VISIBLE);
                        downLoadImage.setStatus(1);
                        downLoadImage.setProgress(item.getProgress());
                    } else {
                        downLoadImage.setStatus(0);
                        downLoadImage.setVisibility(item.isSelected() || item.isAvailable() ? View.INVISIBLE : View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void setNewInstance(List<AssetItem> data) {
        super.setNewInstance(data);
        // 设置初始选中位置
        if (CollectionUtils.isEmpty(data) || TextUtils.isEmpty(selectedKey)) {
            return;
        }
        // 遍历匹配
        for (int i = 0; i < data.size(); i++) {
            if (TextUtils.equals(data.get(i).getLocalPath(), selectedKey)) {
                // The first asset whose path matches wins; its row is offset by one for the none
                // entry.
                setSelectedPosition(i + 1);
                break;
            }
        }
    }

    @Override
    public void convert(BaseViewHolder holder, AssetItem item) {
        AssetsImageView transitionIcon = (AssetsImageView) holder.getView(R.id.iv_sticker_icon);
        TextView tvName = holder.findView(R.id.rv_transition_name);
        ImageView lockTransition = holder.findView(R.id.iv_lock_mode);
        DownloadImageView downLoadImage = (DownloadImageView) holder.findView(R.id.iv_download);

        int pos = holder.getBindingAdapterPosition();
        // Row 0 has a null item and is drawn only as the none entry.
        if (pos == 0) {
            tvName.setText(R.string.none);
            if (TextUtils.isEmpty(selectedKey)) {
                // Binding row 0 with an empty key makes none the selection as a side effect.
                selectedPosition = 0;
            }
            transitionIcon.setImageResource(selectedPosition == 0 ? R.drawable.ic_none_with_border_select : R.drawable.ic_none_with_border);
            holder.setGone(R.id.stroke_view, selectedPosition != 0);
            lockTransition.setVisibility(View.GONE);
            downLoadImage.setVisibility(View.GONE);
        } else {
            String name = item.getName();
            if (!TextUtils.isEmpty(name)) {
                tvName.setText(name);
            }
            // A matching path takes over selectedPosition during binding, without refreshing the
            // previously selected row.
            if (!TextUtils.isEmpty(selectedKey) && selectedKey.equals(item.getLocalPath())) {
                selectedPosition = holder.getBindingAdapterPosition();
            }
            // The icon's status callback updates the item's selected flag and hides or shows the
            // download indicator to match.
            transitionIcon.setOnStatusChangeListener(selected -> {
                item.setSelected(selected);
                downLoadImage.setStatus(0);
                downLoadImage.setVisibility(item.isSelected() || item.isAvailable() ? View.INVISIBLE : View.VISIBLE);
            });
            Glide.with(getContext()).load(item.getThumbnailUrl())
                    .transform(new CenterCrop(), new RoundedCornersTransform(ScreenUtil.dpToPx(getContext(), 6))).into(transitionIcon);
            if (item.isKindTwo()) {
                downLoadImage.setVisibility(View.VISIBLE);
                downLoadImage.setStatus(1);
                downLoadImage.setProgress(item.getProgress());
            } else {
                downLoadImage.setStatus(0);
                downLoadImage.setVisibility(item.isSelected() || item.isAvailable() ? View.INVISIBLE : View.VISIBLE);
            }
            holder.setGone(R.id.stroke_view, !(holder.getBindingAdapterPosition() == selectedPosition));
            // The lock is shown when getSize() is above AssetItem.defaultKind.
            if (item.getSize() > AssetItem.defaultKind) {
                lockTransition.setVisibility(View.VISIBLE);
            } else {
                lockTransition.setVisibility(View.GONE);
            }
        }
    }

    public void setSelectedKey(String selectedKey) {
        this.selectedKey = selectedKey;
        List<AssetItem> dataList = getData();
        // The key is always stored, but an empty key or empty data leaves selectedPosition
        // unchanged.
        if (dataList == null || dataList.isEmpty() || TextUtils.isEmpty(selectedKey)) {
            return;
        }
        for (int i = 0; i < dataList.size(); i++) {
            if (this.selectedKey.equals(dataList.get(i).getLocalPath())) {
                setSelectedPosition(i + 1);
                return;
            }
        }
    }
}
