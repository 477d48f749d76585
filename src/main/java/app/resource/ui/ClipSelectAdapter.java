/*
 * Shows a reorderable strip of clip thumbnails and reports taps, long presses and drags to
 * listeners set by the caller. Null entries in the list are drawn as an add placeholder with no
 * delete button. Real entries load their cover from a preset bitmap or from their path. The touch
 * handling calls onItemMove to swap entries in the shared list and calls onItemClear on the holder
 * when it lets go of an item, and both reach back into the listeners held here.
 */
package app.resource.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.screen.recorder.R;

import app.album.model.MediaResource;
import app.album.touch.ItemMoveListener;
import app.album.touch.ItemTouchViewHolder;
import app.dialog.RoundedCornersTransform;
import app.surface.ImageLoader;
import app.ui.ScreenUtil;

import java.util.Collections;
import java.util.List;

public class ClipSelectAdapter extends RecyclerView.Adapter<ClipSelectAdapter.ClipViewHolder> implements ItemMoveListener {
    /**
     * The caller's list is held directly, so swaps made by onItemMove change the caller's list
     * too, and null entries stand for the add placeholder.
     */
    public List<MediaResource> clips;
    public Context context;
    public int coverSize;
    public int padding;
    public ClipClickListener clickListener;
    /**
     * Passed unchanged as the type argument of onCoverClick; the adapter never changes it, so
     * callers assign it through the public field.
     */
    public int mode = 0;
    public ClipActionListener actionListener;

    public ClipSelectAdapter(Context context, List<MediaResource> clips) {
        super();
        this.context = context;
        this.clips = clips;
        // Both sizes are converted once from dp; coverSize is used as both width and height of
        // every loaded cover, and padding is the value handed to RoundedCornersTransform.
        coverSize = ScreenUtil.dpToPx(context, 64);
        padding = ScreenUtil.dpToPx(context, 6);
    }

    @Override
    public int getItemCount() {
        return clips.size();
    }

    @Override
    public ClipViewHolder onCreateViewHolder(ViewGroup viewGroup, int i2) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_project_select_clip, viewGroup, false);
        ClipViewHolder holder = new ClipViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ClipViewHolder holder, int i2) {
        final MediaResource resource = clips.get(i2);
        if (resource != null) {
            // A cover bitmap already set on the resource takes priority; only when it is null is
            // the image decoded from the file path, and only that branch also disables animation.
            if (resource.coverBitmap == null) {
                ImageLoader.with(context)
                        .load(resource.path)
                        .override(coverSize, coverSize)
                        .transform(new CenterCrop(), new RoundedCornersTransform(padding))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .dontAnimate()
                        .into(holder.coverView);
            } else {
                ImageLoader.with(context)
                        .load(resource.coverBitmap)
                        .override(coverSize, coverSize)
                        .transform(new CenterCrop(), new RoundedCornersTransform(padding))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.coverView);
            }
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            // A null entry gets the placeholder drawable, and its delete button is hidden so
            // onCoverClick cannot fire for it.
            holder.coverView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.shape_add_template_resource));
            holder.deleteButton.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind because holders are recycled, and the position is
        // read from getLayoutPosition at click time so a clip moved by dragging reports its
        // current slot rather than the slot it was bound at.
        holder.deleteButton.setOnClickListener(v -> {
            if (null == clickListener) {
                // The analytics hook runs even when no listener is set, so every tap is tracked.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            int pos = holder.getLayoutPosition();
            clickListener.onCoverClick(pos, mode);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        holder.itemView.setOnClickListener(v -> {
            if (null == clickListener) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            int pos = holder.getLayoutPosition();
            clickListener.onItemClick(pos);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Returns false, so the long press is reported as not consumed; the holder itself is
        // passed so the listener can act on that row.
        holder.itemView.setOnLongClickListener(v -> {
            if (null != actionListener) {
                actionListener.onClipLongClick(holder);
            }
            return false;
        });
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // The list is swapped before notifying so any rebind triggered by the move reads the new
        // order; list and adapter must stay in step or later bindings show the wrong clip.
        Collections.swap(clips, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    public void setClickListener(ClipClickListener listener) {
        this.clickListener = listener;
    }

    public class ClipViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder{
        public ImageView deleteButton;
        public ImageView coverView;

        public ClipViewHolder(View view) {
            super(view);
            deleteButton = view.findViewById(R.id.iv_clip_delete);
            coverView = view.findViewById(R.id.iv_clip_cover);
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
            // Runs when the touch handling clears the holder, and is the only route by which
            // onClipSelected reaches the action listener.
            if (null != actionListener) {
                actionListener.onClipSelected();
            }
        }
    }

    public interface ClipActionListener {
        void onClipLongClick(ClipViewHolder holder);

        void onClipSelected();
    }

    public interface ClipClickListener {
        void onCoverClick(int pos, int type);

        void onItemClick(int pos);
    }

    public void setActionListener(ClipActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
