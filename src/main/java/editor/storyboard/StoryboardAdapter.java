/*
 * Shows the data source's main track as a list that alternates clip thumbnails at even positions
 * with transition markers at odd positions. Each marker sits between two adjacent clips. Selection
 * is held as a clip mid in selectedClipId. Tapping a clip item updates it, tells
 * clipSelectListener and rebinds every item so the highlight follows. A transition marker's icon
 * depends on whether the data source holds a transition for the clip before it.
 */
package editor.storyboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.transition.ClipTransition;
import com.cydalin.screen.recorder.R;

import app.surface.ImageLoader;
import app.timeline.draw.TrackSource;
import app.editor.timeline.listener.ClipSelectListener;
import app.editor.timeline.listener.ClipSelectionProvider;
import app.dialog.RoundedCornersTransform;

import java.util.List;

/**
 * 片段轨道的适配器
 */
public class StoryboardAdapter extends RecyclerView.Adapter<StoryboardAdapter.ClipViewHolder> implements Marker, TrackSource, ClipSelectionProvider {

    /**
     * Read on each bind, count and selection lookup; nothing is cached.
     */
    public NonLinearEditingDataSource dataSource;

    /**
     * Mid of the highlighted clip; a click sets it to -1 when the holder has no clip.
     */
    public int selectedClipId = -1;
    public ClipSelectListener clipSelectListener;

    public StoryboardAdapter(NonLinearEditingDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void refresh() {
        // Rebinds every item at once.
        notifyDataSetChanged();
    }

    public void onAttach() {

    }

    public void onDetach(int selection) {

    }

    public int getSelectionState() {
        return 0;
    }

    public void setSelectionState(int selectionState) {

    }

    @Override
    public int getLevel(int type) {
        return 0;
    }

    @Override
    public void setTrackEnabled(int mid, boolean enabled) {

    }

    public int getScrollState() {
        return 0;
    }

    public int getZoomLevel() {
        return 0;
    }

    @Override
    public void setOnSelectClipListener(ClipSelectListener selectClipListener) {
        this.clipSelectListener = selectClipListener;
    }

    public void setSelectedClipId(int selectedClipId) {
        this.selectedClipId = selectedClipId;
    }

    public int getSelectedClipId() {
        return selectedClipId;
    }

    public Clip getSelectedClip() {
        // Looked up through the data source on each call, so it reflects the current model.
        return dataSource.getClipBy(selectedClipId);
    }

    @Override
    public Track getMainTrack() {
        return null;
    }

    @Override
    public Track getTrackAt(int pos) {
        return null;
    }

    @Override
    public Track getSelectedTrack() {
        return null;
    }

    @Override
    public List<Track> getTracks() {
        return null;
    }

    public void onPause() {

    }

    public void onResume() {

    }

    @Override
    public int getItemViewType(int position) {
        //偶数是item而且是clip 奇数是transition
        return position % 2 == 1 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // n clips give n thumbnails plus n-1 gaps, so 3 clips make 5 items; the max keeps an empty
        // track at 0 rather than -1.
        return Math.max(0, dataSource.getMainTrack().getClipCount() * 2 - 1);
    }


    @Override
    public void onBindViewHolder(ClipViewHolder holder, int position) {
        // Both item types use the clip at position/2. For a transition at position 3 that is clip
        // 1, the one before the gap between clips 1 and 2.
        int index = position / 2;
        Clip clip = dataSource.getMainTrack().get(index);
        // A missing clip leaves the holder showing whatever it was last bound to.
        if (clip == null) {
            return;
        }
        if (position % 2 == 0) {
            holder.setClip(clip);
            // The highlight is carried by the cover view's selected state and set on every bind,
            // so recycled holders do not keep a stale highlight.
            if (clip.getMid() == selectedClipId) {
                holder.cover.setSelected(true);
            } else {
                holder.cover.setSelected(false);
            }
            // Errors from the image load are caught and printed, so a bad path does not stop
            // binding.
            try {
                ImageLoader.with(holder.itemView.getContext())
                        .load(clip.getPath())
                        .transform(new CenterCrop(), new RoundedCornersTransform(6.0F))
                        .into(holder.cover);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A transition is looked up by the preceding clip's mid, and the background shows
            // whether one exists.
            ClipTransition transition = dataSource.getTransitionByClipId(clip.getMid(), true);
            if (transition != null) {
                holder.cover.setBackgroundResource(R.drawable.icon24_music_mic_pressed);
            } else {
                holder.cover.setBackgroundResource(R.drawable.icon24_main_add_disabled);
            }
            holder.bindTransition(transition);
        }
    }


    @Override
    public ClipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only clip items get a click listener; transition items are created without one.
        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storyboard_video, parent, false);
            ClipViewHolder holder = new ClipViewHolder(itemView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getItemViewType() == 0) {
                        if (holder.getClip() != null) {
                            // The new selection is recorded before the listener runs, so a
                            // listener reading getSelectedClipId already sees it.
                            selectedClipId = holder.getClip().getMid();
                        } else {
                            selectedClipId = -1;
                        }
                        if (clipSelectListener != null) {
                            clipSelectListener.onClipSelected(holder.getClip(), true, true, 0, 0);
                        }
                    } else {
                        if (clipSelectListener != null) {
                            clipSelectListener.onTransitionSelectChanged(true, 0, 0);
                        }
                    }
                    // Everything is rebound so the old and new selections redraw together.
                    notifyDataSetChanged();
                }
            });
            return holder;
        }

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storyboard_transition, parent, false);
        return new ClipViewHolder(itemView);
    }


    /**
     * Both item types use this holder, and onBindViewHolder sets the cover view on both, so each
     * layout is expected to contain iv_cover. The clip reference is set only for clip items.
     */
    public static class ClipViewHolder extends RecyclerView.ViewHolder {
        public Clip clip;
        public ImageView cover;

        public ClipViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
        }

        public void setClip(Clip clip) {
            this.clip = clip;
        }

        public Clip getClip() {
            return clip;
        }

        public void bindTransition(ClipTransition transition) {

        }
    }
}
