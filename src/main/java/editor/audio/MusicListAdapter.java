/*
 * Lists music MediaResource items in a RecyclerView, optionally followed by one empty 136 dp
 * spacer row. One selected position and a playing flag drive the look of each row. The selected
 * row gets a grey background, a visible icon that shows stop or play depending on the flag, and
 * selected name text. Taps on a row or its add icon pass the row position to MusicListener after
 * ClickUtils' fast-click check, and every tap is reported to Sensors Data.
 */
package editor.audio;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.album.model.MediaResource;
import app.ui.ClickUtils;
import app.ui.ScreenUtil;
import app.ui.TimeFormatter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.screen.recorder.R;

import java.util.ArrayList;

public class MusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Adds one spacer row after the items; e.g. 4 items give a count of 5, and position 4 has view
     * type 2.
     */
    public boolean showFooter;
    public Context context;
    public ArrayList<MediaResource> items;
    public MusicListener listener;
    /**
     * -1 means no row is selected.
     */
    public int selectedPosition = -1;
    /**
     * Chooses the stop icon when true and the play icon when false for the selected row.
     */
    public boolean playing = false;

    public MusicListAdapter(Context context, ArrayList<MediaResource> items, boolean showFooter) {
        this.context = context;
        this.items = items;
        this.showFooter = showFooter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 2 is an empty spacer row after the music items.
        if (viewType == 2) {
            // A fixed height of 136 dp, converted to pixels, with no child views.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(this.context, 136));
            LinearLayout layout = new LinearLayout(this.context);
            layout.setLayoutParams(params);
            return new SpacerViewHolder(layout);
        } else {
            View view = LayoutInflater.from(this.context).inflate(R.layout.adapter_music_item, parent, false);
            return new MusicViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 for positions inside the item list, type 2 for the position one past its end.
        return position < this.items.size() ? 1 : 2;
    }

    @Override
    public int getItemCount() {
        return this.showFooter ? this.items.size() + 1 : this.items.size();
    }

    /**
     * Choosing the selected row again toggles playing. Choosing another row sets playing to true
     * and redraws the old position and then the new one.
     */
    public void selectItem(int position) {
        if (this.selectedPosition == position) {
            this.playing = !this.playing;
        } else {
            this.playing = true;
            this.notifyItemChanged(this.selectedPosition);
        }

        this.selectedPosition = position;
        this.notifyItemChanged(this.selectedPosition);
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    public void clearSelection() {
        // The playing flag is left as it is; the next selectItem on any row sets it to true,
        // because -1 never equals a row position.
        this.selectedPosition = -1;
        this.notifyDataSetChanged();
    }

    public void setMusicListener(MusicListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Spacer holders get no binding.
        if (holder.getItemViewType() != 2) {
            final MusicViewHolder musicHolder = (MusicViewHolder) holder;
            MediaResource media = this.items.get(position);
            // Both branches set the background, icon visibility and selection, so a recycled
            // holder does not keep an old row's look.
            if (this.selectedPosition == position) {
                musicHolder.itemView.setBackgroundColor(ContextCompat.getColor(this.context, R.color.color_f5f5f5));
                musicHolder.playPauseIcon.setVisibility(View.VISIBLE);
                musicHolder.playPauseIcon.setImageResource(this.playing ? R.drawable.icon24_music_liststop : R.drawable.icon24_music_listplay);
                musicHolder.nameText.setSelected(true);
            } else {
                musicHolder.nameText.setSelected(false);
                musicHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                musicHolder.playPauseIcon.setVisibility(View.GONE);
            }

            String name = media.name;
            // A null name is shown as empty text.
            if (name == null) {
                name = "";
            }

            String duration = TimeFormatter.formatClock(media.duration);
            musicHolder.nameText.setText(name);
            musicHolder.durationText.setText(duration);
            // Click listeners are recreated on every bind and pass the position bound at that
            // time.
            musicHolder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing listener or a fast repeat click skips only the callback; the click
                    // is tracked in both branches.
                    if (MusicListAdapter.this.listener != null && !ClickUtils.isFastClick()) {
                        MusicListAdapter.this.listener.onPlayClick(position);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    } else {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }

                }
            });
            musicHolder.addIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MusicListAdapter.this.listener != null && !ClickUtils.isFastClick()) {
                        MusicListAdapter.this.listener.onAddClick(position);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    } else {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }

                }
            });
        }
    }

    public interface MusicListener {
        void onPlayClick(int position);

        void onAddClick(int position);
    }

    public class SpacerViewHolder extends RecyclerView.ViewHolder {
        public SpacerViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class MusicViewHolder extends RecyclerView.ViewHolder {
        public ImageView playPauseIcon;
        public TextView nameText;
        public TextView durationText;
        public ImageView addIcon;

        /**
         * The child views are looked up once per holder and reused on each bind.
         */
        public MusicViewHolder(View itemView) {
            super(itemView);
            this.playPauseIcon = itemView.findViewById(R.id.iv_music_play_pause);
            this.nameText = itemView.findViewById(R.id.tv_local_music_name);
            this.durationText = itemView.findViewById(R.id.tv_local_music_duration);
            this.addIcon = itemView.findViewById(R.id.iv_local_music_add);
        }
    }
}
