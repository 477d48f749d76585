/*
 * Shows a grid of media items and, when showAddItem is set, one extra blank row after them.
 * onBindViewHolder sends each real item to a per-type bind helper that loads its thumbnail and
 * sets the duration and button views, then sets the index badge and the click handlers. Items
 * flagged isNeedDown show the download button and do not report taps or long presses. The value of
 * resourceType changes how the index badge is drawn and which branch sets up the cut button.
 */
package app.resource.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.screen.recorder.R;

import app.album.model.MediaResource;
import app.surface.ImageLoader;
import app.ui.ScreenUtil;
import app.ui.TimeFormatter;

import java.util.List;

public class ResourceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<MediaResource> items;
    /**
     * When this is 4 the index badge shows selection state with no number; the values 4, 5 and 6
     * also pick the branch in bindVideoItem that only hides the cut button.
     */
    public int resourceType;
    public int thumbSize;
    /**
     * Adds one to the item count so a blank trailing row follows the real items.
     */
    public boolean showAddItem;
    public ItemDownloadListener downloadListener;
    public ItemClickListener itemClickListener;
    public ItemLongClickListener itemLongClickListener;
    public ItemDeleteListener deleteListener;

    public ResourceAdapter(Context context, List<MediaResource> videos, int resourceType, boolean showAddItem) {
        super();
        this.context = context;
        this.items = videos;
        // Every thumbnail request is sized to this square, converted once from 91dp.
        thumbSize = ScreenUtil.dpToPx(context, 91);
        this.showAddItem = showAddItem;
        this.resourceType = resourceType;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the list belong to the trailing blank item
        if (position < items.size()) {
            // Type 1 is a real item and type 2 the blank row; with five items and showAddItem set
            // the count is six, so position 5 gets type 2.
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        return showAddItem ? items.size() + 1 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The blank row is a bare LinearLayout 153dp tall and as wide as its parent, so nothing is
        // inflated for it.
        if (viewType == 2) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    ScreenUtil.dpToPx(context, 153));
            LinearLayout linear = new LinearLayout(context);
            linear.setLayoutParams(layoutParams);
            return new AddItemViewHolder(linear);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_resource, parent, false);
            return new ResourceItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The blank row holds no data and no listeners, and returning here keeps items.get from
        // being called past the end of the list.
        if (viewHolder.getItemViewType() == 2) {
            return;
        }
        ResourceItemViewHolder holder = (ResourceItemViewHolder) viewHolder;
        final MediaResource item = items.get(position);
        // Type 1 is bound as a local item, types 2 and 16 as video, and type 4 as a download; any
        // other type skips these helpers and goes straight to the index and click setup.
        switch (item.type) {
            case 1:
                bindLocalItem(holder, item, position);
                break;

            case 2:
                bindVideoItem(holder, item, position);
                break;

            case 4:
                bindDownloadItem(holder, item, position);
                break;

            case 16:
                bindVideoItem(holder, item, position);
                break;
        }

        // An index of -1 means unselected and hides the container; any other value shows it and
        // marks the badge selected, so an index of 3 shows "3" unless resourceType is 4, which
        // leaves the text empty.
        if (resourceType == 4) {
            holder.indexView.setText("");
            holder.indexView.setSelected(item.index != -1);
            holder.itemContainer.setVisibility(item.index != -1 ? View.VISIBLE : View.GONE);
        } else {
            holder.indexView.setText(item.index != -1 ? String.valueOf(item.index) : "");
            holder.itemContainer.setVisibility(item.index != -1 ? View.VISIBLE : View.GONE);
            holder.indexView.setSelected(item.index != -1);
        }

        // Taps and long presses are passed on only for items that do not need downloading, with
        // the position captured at bind time.
        holder.itemView.setOnClickListener(v -> {
            if (null != itemClickListener && !item.isNeedDown) {
                itemClickListener.onItemClick(position);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (null != itemLongClickListener && !item.isNeedDown) {
                itemLongClickListener.onItemLongClick(position);
            }
            // Returns false, so the long press is reported as not consumed.
            return false;
        });
    }

    /**
     * Hides the cut and download buttons, clears the duration text and loads the thumbnail from
     * the item path, keeping the decoded, sized result in the disk cache.
     */
    private void bindDownloadItem(ResourceItemViewHolder holder, MediaResource mediaDownload, int position) {
        holder.cutButton.setVisibility(View.GONE);
        holder.durationView.setText("");
        holder.downloadButton.setVisibility(View.GONE);
        ImageLoader.with(context)
                .load(mediaDownload.path)
                .override(thumbSize, thumbSize)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(holder.coverView);
    }

    /**
     * Same steps as the download binding: the cut and download buttons are hidden, the duration is
     * cleared and the thumbnail is loaded from the path.
     */
    private void bindLocalItem(ResourceItemViewHolder holder, MediaResource item, int position) {
        holder.cutButton.setVisibility(View.GONE);
        holder.durationView.setText("");
        holder.downloadButton.setVisibility(View.GONE);
        ImageLoader.with(context)
                .load(item.path)
                .override(thumbSize, thumbSize)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(holder.coverView);
    }

    private void bindVideoItem(final ResourceItemViewHolder holder, final MediaResource item, final int position) {
        // The cut button ends up hidden in every branch; only the default branch attaches a click
        // handler here.
        switch (resourceType) {
            case 6:
            case 4:
            case 5:
                holder.cutButton.setVisibility(View.GONE);
                break;

            default:
                holder.cutButton.setVisibility(View.GONE);
                holder.cutButton.setOnClickListener(v -> {
                    if (null != downloadListener && !item.isNeedDown) {
                        downloadListener.onDownloadClick(position, holder.cutButton);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                });
                break;
        }

        String duration = TimeFormatter.formatClockShort(item.duration);
        holder.durationView.setText(duration);
        // Type 2 loads its frame from the media path itself, while other video types, here type
        // 16, load from the separate cover path.
        String movePath = item.type == 2 ? item.path : item.coverPath;

        // A zero duration clears the cover and starts no image request.
        if (item.duration == 0) {
            holder.coverView.setImageDrawable(null);
        } else {
            ImageLoader.with(context)
                    .load(movePath)
                    .override(thumbSize, thumbSize)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .addListener(new RequestListener<Drawable>() {
                        // Both callbacks return false, so the image loading library goes on with
                        // its normal handling and sets the result or the failure state on the view
                        // itself.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(holder.coverView);
        }

        // Set on every bind, so it replaces any handler the switch above attached.
        holder.cutButton.setOnClickListener(v -> {
            if (null != downloadListener && !item.isNeedDown) {
                downloadListener.onDownloadClick(position, holder.cutButton);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // The download button shows only for items still to be downloaded, and its click goes to
        // the delete listener with the bound position.
        holder.downloadButton.setVisibility(item.isNeedDown ? View.VISIBLE : View.GONE);
        holder.downloadButton.setOnClickListener(v -> {
            if (deleteListener != null) deleteListener.onDeleteClick(position);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    public class ResourceItemViewHolder extends RecyclerView.ViewHolder {
        public View itemContainer;
        public ImageView coverView;
        public AppCompatImageView cutButton;
        public TextView durationView;
        public TextView indexView;
        public AppCompatImageView downloadButton;

        public ResourceItemViewHolder(View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.view_item);
            coverView = itemView.findViewById(R.id.iv_item_cover);
            cutButton = itemView.findViewById(R.id.btn_item_cut);
            indexView = itemView.findViewById(R.id.tv_item_index);
            downloadButton = itemView.findViewById(R.id.btn_sample_item_download);
            durationView = itemView.findViewById(R.id.tv_video_time);
        }

    }

    /**
     * Holds the blank trailing row; nothing is ever bound to it.
     */
    public class AddItemViewHolder extends RecyclerView.ViewHolder {
        public AddItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface ItemDownloadListener {
        /**
         * The view handed over is the holder's cut button.
         */
        void onDownloadClick(int pos, AppCompatImageView downloadButton);
    }

    public void setDownloadListener(ItemDownloadListener listener) {
        this.downloadListener = listener;
    }

    public interface ItemDeleteListener {
        void onDeleteClick(int pos);
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface ItemLongClickListener {
        void onItemLongClick(int position);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItemLongClickListener(ItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }
}
