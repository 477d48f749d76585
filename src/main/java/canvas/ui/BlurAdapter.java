/*
 * Shows a row of blur choices in a RecyclerView, one item per entry of values. Each item gets an
 * icon from CanvasHelper.getBlurIcons and a percentage label. selectedIndex marks the highlighted
 * item. A click forwards the position to the listener and then moves the highlight with select,
 * which asks RecyclerView to rebind the old and new items. Callers can also move or clear the
 * highlight directly through select and clearSelection.
 */
package canvas.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.screen.recorder.R;

public class BlurAdapter extends RecyclerView.Adapter<BlurAdapter.BlurViewHolder> {

    public final Context context;

    public BlurItemClickListener listener;

    /**
     * Blur fractions shown as percentages. Its length sets the item count, so it must not be
     * longer than the five icons, or binding throws ArrayIndexOutOfBoundsException.
     */
    public final float values[];

    public final int icons[];

    /**
     * Highlighted position, or -1 for none.
     */
    public int selectedIndex = -1;

    public BlurAdapter(Context context, float values[], int selectedIndex) {
        this.context = context;
        this.values = values;
        this.icons = CanvasHelper.getBlurIcons();
        this.selectedIndex = selectedIndex;
    }

    public static class BlurViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;

        public final TextView label;

        public BlurViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_blur_icon);
            label = itemView.findViewById(R.id.tv_blur_text);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BlurViewHolder holder, final int position) {

        float value = values[position];

        holder.icon.setImageResource(icons[position]);
        holder.label.setSingleLine();
        // Truncates to a whole percent; for example, a value of 0.4 shows as "40%".
        holder.label.setText((int) (value * 100) + "%");

        // The selected item gets a circle background and a repeating marquee label, which
        // setSelected(true) on the label starts. Other items revert to an end ellipsis.
        if (selectedIndex == position) {
            holder.icon.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_blur));
            holder.label.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            holder.label.setMarqueeRepeatLimit(Integer.MAX_VALUE);
            holder.label.setSelected(true);
        } else {
            holder.icon.setBackground(null);
            holder.label.setEllipsize(TextUtils.TruncateAt.END);
            holder.label.setSelected(false);
        }

        holder.itemView.setOnClickListener(view -> {
            // The selection moves only when a listener is set. The listener runs first, so it
            // still sees the previous selectedIndex.
            if (listener != null) {
                listener.onItemClick(position);
                select(position);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

    }

    @Override
    public int getItemCount() {
        return values.length;
    }

    /**
     * Rebinds the new and previous items only when the selection actually changes.
     */
    public void select(int position) {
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
    public BlurViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_item_canvas_blur, parent, false);
        return new BlurViewHolder(view);
    }

    public void setListener(BlurItemClickListener listener) {
        this.listener = listener;
    }

    public interface BlurItemClickListener {
        void onItemClick(int position);
    }
}
