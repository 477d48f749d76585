/*
 * Lists canvas formats in a RecyclerView as rows of icon and label, and tracks one selected row.
 * The constructor turns a canvas type into a row index with indexOfCanvasType. A click only
 * reports the position to the listener; the highlight moves when setSelected is called, which
 * rebinds the old and new rows.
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
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.screen.recorder.R;

import app.event.CanvasFormat;
import app.ui.ScreenUtil;

import java.util.List;

public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioViewHolder> {

    public final Context context;

    /**
     * The list order is the display order, and each index is the position passed to the listener.
     */
    public final List<CanvasFormat> formats;

    public RatioItemClickListener listener;

    public int selectedIndex = -1;


    public RatioAdapter(Context context, List<CanvasFormat> formats, int canvasType) {
        this.context = context;
        this.formats = formats;
        // An unknown canvas type falls back to row 0 rather than to no selection.
        this.selectedIndex = indexOfCanvasType(canvasType);
    }

    public static class RatioViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;

        public final TextView label;

        public RatioViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_ratio_icon);
            label = itemView.findViewById(R.id.tv_ratio_text);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RatioViewHolder holder, final int position) {
        CanvasFormat canvasFormat = formats.get(position);

        ScreenUtil.dpToPx(context, 18);
        ScreenUtil.dpToPx(context, 6);

        holder.icon.setImageResource(canvasFormat.getDrawable());
        holder.label.setSingleLine();
        holder.label.setText(canvasFormat.getText());
        // The selection state goes on the whole item view, while the label switches between a
        // repeating marquee and an end ellipsis.
        if (selectedIndex == position) {
            holder.label.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            holder.label.setMarqueeRepeatLimit(Integer.MAX_VALUE);
            holder.itemView.setSelected(true);
        } else {
            holder.label.setEllipsize(TextUtils.TruncateAt.END);
            holder.itemView.setSelected(false);
        }

        holder.itemView.setOnClickListener(view -> {
            // Unlike the blur and color adapters, a click here does not move the highlight; it
            // stays where it is until setSelected is called.
            if (listener != null) {
                listener.onItemClick(position);

            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

    }

    @Override
    public int getItemCount() {
        return formats.size();
    }

    /**
     * Returns the first row whose type matches, or 0 when none does. With getRatioList,
     * FORMAT_16_9 maps to 4 because 5:4 is listed before it.
     */
    public final int indexOfCanvasType(int canvasType) {
        for (int i = 0; i < formats.size(); i++) {
            CanvasFormat canvasFormat = formats.get(i);
            if (canvasFormat.getCanvasType() == canvasType) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Ignores a repeat of the current index and skips notifying any negative index, so -1 can be
     * passed to clear the highlight.
     */
    public void setSelected(int position) {
        if (selectedIndex == position) {
            return;
        }
        int oldSelectedIndex = selectedIndex;
        selectedIndex = position;
        if (oldSelectedIndex >= 0) {
            notifyItemChanged(oldSelectedIndex);
        }

        if (selectedIndex >= 0) {
            notifyItemChanged(selectedIndex);
        }
    }

    @NonNull
    @Override
    public RatioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_item_ratio, parent, false);
        return new RatioViewHolder(view);
    }

    public void setListener(RatioItemClickListener listener) {
        this.listener = listener;
    }

    public interface RatioItemClickListener {
        void onItemClick(int position);
    }
}
