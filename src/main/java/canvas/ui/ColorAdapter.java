/*
 * Shows the palette colors as tinted icons in a RecyclerView, with one highlighted item. Binding
 * tints each item's drawable with its color, draws the selection background on selectedIndex, and
 * sets a click handler. The click reports the position to the listener and then moves the
 * highlight through select, which rebinds the old and new items. clearSelection drops the
 * highlight and rebinds the item that had it.
 */
package canvas.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.screen.recorder.R;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    public final Context context;

    public final int colors[];

    public ColorItemClickListener listener;

    /**
     * Highlighted position, or -1 for none.
     */
    public int selectedIndex = -1;


    public ColorAdapter(Context context, int colors[], int selectedIndex) {
        this.context = context;
        this.colors = colors;
        this.selectedIndex = selectedIndex;
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;


        public ColorViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_blur_icon);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, final int position) {
        int color = colors[position];

        // Position 0 gets its own image instead of a tint. For other positions, mutate() runs
        // before tinting, so the tint is not shared through the drawable's constant state with
        // other views that use the same resource.
        if (position == 0) {
            holder.icon.setImageResource(R.drawable.icon_canvas_color_white);
        } else {
            Drawable drawable = holder.icon.getDrawable().mutate();
            drawable.setTint(color);
        }

        if (selectedIndex == position) {
            holder.icon.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_canvas));
        } else {
            holder.icon.setBackground(null);
        }

        holder.itemView.setOnClickListener(view -> {
            // The selection moves only when a listener is set. The listener runs before select, so
            // it sees the previous selectedIndex.
            if (listener != null) {
                listener.onItemClick(position);
                select(position);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

    }

    @Override
    public int getItemCount() {
        return colors.length;
    }


    public void select(int position) {
        // Both items are rebound only on a real change; selecting the current item just reassigns
        // the index.
        if (position != selectedIndex) {
            notifyItemChanged(position);
            notifyItemChanged(selectedIndex);
        }
        selectedIndex = position;
    }

    public void clearSelection() {
        int oldSelection = selectedIndex;
        selectedIndex = -1;
        notifyItemChanged(oldSelection);
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_item_canvas_color, parent, false);
        return new ColorViewHolder(view);
    }

    public void setListener(ColorItemClickListener listener) {
        this.listener = listener;
    }

    public interface ColorItemClickListener {
        void onItemClick(int position);
    }
}
