/*
 * Binds sticker asset items into a list with a thumbnail, a download indicator, a lock icon and a
 * selection stroke. One selected position is kept. Changing it notifies the old and new rows with
 * the "select_state" payload, which the payload form of convert handles by toggling the stroke
 * without reloading the thumbnail. The "download_state" payload redraws only the download
 * indicator. selectByName turns a local path into that position.
 */
package app.editor.sticker;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.view.AssetsImageView;
import com.cydalin.screen.recorder.view.DownloadImageView;

import app.asset.cache.AssetItem;

import java.util.List;

public class StickerAdapter extends BaseQuickAdapter<AssetItem, BaseViewHolder> {

    /**
     * Adapter position of the selected row, or -1 for none; it is compared with each holder's
     * absolute adapter position.
     */
    public int selectedPosition = -1;

    public StickerAdapter(Context context) {
        super(R.layout.item_stickers);
    }

    @Override
    public void setOnItemClick(View view, int position) {
        AssetItem sticker = getItem(position);
        // 忽略空位
        if (sticker == null) {
            return;
        }

        super.setOnItemClick(view, position);
    }

    public void setSelectedPosition(int position) {
        if (selectedPosition == position) {
            return;
        }
        // Both rows are refreshed so the old stroke hides and the new one shows. Moving from 2 to
        // 5 notifies 2 and then 5, and a -1 on either side is skipped.
        int last = selectedPosition;
        selectedPosition = position;
        if (last >= 0) {
            notifyItemChanged(last, "select_state");
        }
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition, "select_state");
        }
    }

    @Override
    public void convert(BaseViewHolder holder, AssetItem asset, List<?> payloads) {
        if (payloads.isEmpty()) {
            convert(holder, asset);
            return;
        }

        // Skips a payload equal to the one just handled, so a batch like select_state,
        // select_state is applied once; equal payloads that are not adjacent still run again.
        Object lastTag = null;
        for (Object payload : payloads) {
            if (lastTag != null && lastTag.equals(payload)) {
                continue;
            }
            if ("select_state".equals(payload)) {
                holder.setGone(R.id.stroke_view, holder.getAbsoluteAdapterPosition() != selectedPosition);
            } else if ("download_state".equals(payload)) {
                DownloadImageView download = holder.findView(R.id.iv_download);
                // Kind-two items show the indicator with status 1 and the current progress. Other
                // items use status 0 and hide the indicator, keeping its space, once they are
                // selected or available.
                if (asset.isKindTwo()) {
                    download.setVisibility(View.VISIBLE);
                    download.setStatus(1);
                    download.setProgress(asset.getProgress());
                } else {
                    download.setStatus(0);
                    download.setVisibility(asset.isSelected() || asset.isAvailable() ? View.INVISIBLE : View.VISIBLE);
                }
            }
            lastTag = payload;
        }
    }

    @Override
    public void convert(BaseViewHolder holder, AssetItem asset) {
        AssetsImageView stickerIcon = holder.getView(R.id.iv_sticker_icon);
        // When the icon reports a selection change, the item's selected flag is updated and the
        // indicator is recomputed by the same rule used below.
        stickerIcon.setOnStatusChangeListener(isSelected -> {
            asset.setSelected(isSelected);
            DownloadImageView download = holder.findView(R.id.iv_download);
            download.setStatus(0);
            download.setVisibility(asset.isSelected() || asset.isAvailable() ? View.INVISIBLE : View.VISIBLE);
        });
        // The thumbnail skips Glide's memory cache and keeps only the source data in the disk
        // cache.
        Glide.with(getContext()).load(asset.getThumbnailUrl()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA).into(stickerIcon);

        DownloadImageView download = holder.findView(R.id.iv_download);
        if (asset.isKindTwo()) {
            download.setVisibility(View.VISIBLE);
            download.setStatus(1);
            download.setProgress(asset.getProgress());
        } else {
            download.setStatus(0);
            download.setVisibility(asset.isSelected() || asset.isAvailable() ? View.INVISIBLE : View.VISIBLE);
        }

        holder.setGone(R.id.stroke_view, holder.getAbsoluteAdapterPosition() != selectedPosition);

        // Display lock icon.
        long downloadSize = asset.getSize();
        ImageView lockMode = holder.findView(R.id.iv_lock_mode);
        // The lock icon shows only when the size is strictly greater than AssetItem.defaultKind.
        if (downloadSize > AssetItem.defaultKind) {
            lockMode.setVisibility(View.VISIBLE);
        } else {
            lockMode.setVisibility(View.GONE);
        }
    }

    /**
     * Empty name clears the selection. A null or empty list leaves it unchanged. Otherwise the
     * first item whose local path equals name is selected, or nothing is if none matches.
     */
    public void selectByName(String name) {
        if (TextUtils.isEmpty(name)) {
            setSelectedPosition(-1);
            return;
        }
        List<AssetItem> stickers = getData();
        if (stickers == null) {
            return;
        }
        int newSelectedPos = -1;
        final int n = stickers.size();
        if (n == 0) {
            return;
        }
        for (int i = 0; i < n; i++) {
            AssetItem sticker = stickers.get(i);
            // Null entries are skipped rather than compared.
            if (sticker == null) {
                continue;
            }
            if (TextUtils.equals(sticker.getLocalPath(), name)) {
                newSelectedPos = i;
                break;
            }
        }
        setSelectedPosition(newSelectedPos);
    }

}
