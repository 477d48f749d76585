/*
 * Feeds a RecyclerView with a fixed "none" row at adapter position 0, followed by one thumbnail
 * row per asset, and tracks which row is selected. The selection is a path string (query) matched
 * against each item's normalized local path. highlightIndex holds the adapter position of the
 * first match, with 0 meaning the none row. setData replaces the list and redraws everything. A
 * click goes through onItemClicked to the listener and then to setQuery, which redraws only the
 * old and new selected rows.
 */
package app.ui.animation.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.screen.recorder.R;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import app.ui.FileUtils2;
import app.ui.ScreenUtil;
import app.asset.cache.AssetItem;
import app.dialog.RoundedCornersTransform;

import java.util.ArrayList;
import java.util.List;

public class AnimationAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Adapter position, not list index, of the selected row: item i is shown at position i + 1.
     */
    public int highlightIndex = 0;
    public List<AssetItem> items = new ArrayList<>();
    public String query;
    public OnItemClickListener listener;
    public Context context;

    public AnimationAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not affect the rows; a null
     * list leaves it empty. Example: with three items where the third path matches query, i stops
     * at 2 and highlightIndex becomes 3.
     */
    public void setData(String query, List<AssetItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        this.query = query;
        //查找重叠项
        highlightIndex = 0;
        if (!TextUtils.isEmpty(this.query)) {
            for (int i = 0; i < this.items.size(); i++) {
                if (isSameText(this.items.get(i).getLocalPath(), this.query)) {
                    highlightIndex = i + 1; //正文从1开始
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The header row gets type 1, which onCreateViewHolder inflates with the none layout;
        // other rows keep the default type.
        if (position == 0) {
            return 1; //0: 正文  1:头部
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            // With no items the count is still 1, so the none row is always shown.
            return items.size() + 1; //加1:头部
        }
        return 0;
    }

    public AssetItem getItem(int position) {
        if (items == null || items.isEmpty()) {
            return null;
        } else {
            // Shifts by one for the header, so this is only meaningful for positions of at least
            // 1.
            return items.get(position - 1);
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.item_none, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_text_animation, parent, false);
        }
        BaseViewHolder holder = new BaseViewHolder(view);
        //自行处理item点击事件效果
        view.setOnClickListener(v -> {
            onItemClicked(v, holder.getAbsoluteAdapterPosition());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        ImageView imageView = holder.getView(R.id.iv_animation_icon);
        if (position == 0) {
            imageView.setImageResource(R.drawable.ic_none);
            // The none row is selected exactly when there is no query.
            holder.itemView.setSelected(TextUtils.isEmpty(query));
        } else {
            AssetItem item = getItem(position);
            holder.itemView.setSelected(isSameText(item.getLocalPath(), query));
            // Skips the memory cache, keeps the source data in the disk cache, and crops the image
            // before rounding its corners by 8 dp.
            Glide.with(context).load(item.getThumbnailUrl())
                    .skipMemoryCache(true)
                    .transform(new CenterCrop(), new RoundedCornersTransform(ScreenUtil.dpToPx(context, 8)))
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(imageView);
        }
    }

    /**
     * 处理选项点击
     */
    public void onItemClicked(View view, int position) {
        // The listener hears every click, including clicks on unavailable items, before the
        // selection changes; it receives null as the adapter argument.
        if (listener != null) {
            listener.onItemClick(null, view, position);
        }
        if (position > 0) {
            AssetItem item = getItem(position);
            if (item == null) {
                return;
            }
            // Clicking an unavailable item leaves the current selection unchanged.
            if (item.isAvailable()) {
                setQuery(item.getLocalPath());
            }
        } else {
            // Clicking the none row clears the query.
            setQuery((String) null);
        }

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 指定选中项.
     */
    public void setQuery(String query) {
        this.query = query;
        // With no items the query is stored but no row is redrawn.
        if (items == null || items.size() == 0) {
            return;
        }
        int oldIndex = highlightIndex;
        highlightIndex = 0;
        if (!TextUtils.isEmpty(this.query)) {
            for (int i = 0; i < items.size(); i++) {
                if (isSameText(items.get(i).getLocalPath(), this.query)) {
                    highlightIndex = i + 1; //正文从1开始
                    break;
                }
            }
        }
        // Redraws only the previously and newly selected rows; if both are the same position, that
        // row is simply updated twice.
        notifyItemChanged(oldIndex);
        notifyItemChanged(highlightIndex);
    }


    public final boolean isSameText(String text1, String text2) {
        // Compares the paths after FileUtils2.normalize; TextUtils.equals also treats two nulls as
        // equal.
        return TextUtils.equals(FileUtils2.normalize(text1), FileUtils2.normalize(text2));
    }
}
