/*
 * Shows the main track of a non-linear edit as a horizontal storyboard of clip thumbnails with
 * transition buttons between them, plus a leading spacer and a wider trailing spacer.
 * getItemViewType and the clip index arithmetic in the bind methods both rely on the layout that
 * getSlotCount describes, so they have to change together. Selection is kept as a clip mid plus
 * the adapter position where that clip was last bound. setSelectedMid refreshes only the old and
 * new slots through a "selected_changed" payload. Clicks are forwarded to a ClipActionListener,
 * which must be set through setListener before taps reach the caller.
 */
package app.editor.storyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.Track;
import com.cydalin.screen.recorder.R;

import app.core.AppDelegate;
import app.surface.ImageLoader;
import app.ui.ScreenUtil;

import java.util.List;

public class StoryboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_VIEW_TYPE_CLIP = 1;
    private static final int ITEM_VIEW_TYPE_TRANSITION = 2;
    private static final int ITEM_VIEW_TYPE_SPACE = 3;
    private static final int ITEM_VIEW_TYPE_ADD = 4;

    public ClipActionListener listener;
    public Context context;
    public NonLinearEditingDataSource dataSource;
    /**
     * Mid of the selected clip, or -1 when none is selected; it is compared against Clip.getMid()
     * on every clip bind.
     */
    public int selectedMid;
    /**
     * Adapter position where the selected clip was last bound, or -1. It is written during
     * binding, not in setSelectedMid, so it trails the binds that RecyclerView has actually
     * performed.
     */
    public int selectedPosition;

    /**
     * Callbacks for taps on storyboard slots; position is always the adapter position, not the
     * clip index.
     */
    public interface ClipActionListener {
        void onClipClicked(int position, Clip clip);

        void onTransitionClicked(Clip left, Clip right, int position);
    }
    public StoryboardAdapter(Context context, NonLinearEditingDataSource dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        selectedMid = -1;
        selectedPosition = -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both spacer types are plain empty LinearLayouts with a fixed width (20dp leading, 70dp
        // trailing) and no binding; onBindViewHolder ignores them.
        if (viewType == ITEM_VIEW_TYPE_SPACE) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(context, 20), ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout space = new LinearLayout(context);
            space.setLayoutParams(params);
            return new SpacerHolder(space);
        } else if (viewType == ITEM_VIEW_TYPE_ADD) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dpToPx(context, 70), ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout space = new LinearLayout(context);
            space.setLayoutParams(params);
            return new SpacerHolder(space);
        } else if (viewType == ITEM_VIEW_TYPE_CLIP) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storyboard_video, parent, false);
            return new ClipHolder(layout);
        } else {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storyboard_transition, parent, false);
            return new TransitionHolder(layout);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 clips there are 7 slots: 0 spacer, 1 clip 0, 2 transition, 3 clip 1, 4
        // transition, 5 clip 2, 6 trailing spacer. With no clips the only slot is position 0, and
        // the first branch makes it a spacer.
        if (position == 0) {
            return ITEM_VIEW_TYPE_SPACE;
        } else if (position == getItemCount() - 1) {
            return ITEM_VIEW_TYPE_ADD;
        } else if (position % 2 == 0) {
            return ITEM_VIEW_TYPE_TRANSITION;
        } else {
            return ITEM_VIEW_TYPE_CLIP;
        }
    }

    @Override
    public int getItemCount() {
        return getSlotCount();
    }

    /**
     * Records the new mid first, so the payload binds that follow compare against it.
     */
    public void setSelectedMid(int mid) {
        selectedMid = mid;

        Track mainTrack = dataSource.getMainTrack();
        // With an empty or missing main track there is no slot to target, so everything is rebound
        // instead.
        if (mainTrack == null || mainTrack.getClipCount() < 1) {
            notifyDataSetChanged();
            return;
        }

        int newIndex = -1;
        // Linear search for the clip index of the mid; if the mid is not on the main track,
        // newIndex stays -1 and only the old slot is refreshed.
        for (int i = 0, count = mainTrack.getClipCount(); i < count; i++) {
            Clip clip = mainTrack.get(i);
            if (selectedMid == clip.getMid()) {
                newIndex = i;
                break;
            }
        }

        // 取消原选中
        if(selectedPosition >= 0){
             // The payload routes this through the partial bind, which only toggles the selected
             // state and so avoids reloading the thumbnail.
             notifyItemChanged(selectedPosition,"selected_changed");
        }

        // 设置现选中
        if (newIndex >= 0 ) {
             // Clip index i lives at adapter position 2i+1; for example, clip 2 is at position 5.
             notifyItemChanged(newIndex * 2 + 1,"selected_changed") ;
        }
    }

    /** Slots: a leading spacer, clips at odd and transitions at even positions, and a trailing spacer. */
    public int getSlotCount() {
        return dataSource.getMainTrack().getClipCount() * 2 + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Without a payload the full bind runs. With any payload only the selected state of a clip
        // holder is updated, and selectedPosition is moved to this slot if it now matches.
        if(payloads.isEmpty()){
            onBindViewHolder(holder,position);
        }else{
            try {
                ClipHolder clipHolder = (ClipHolder) holder;
                if (clipHolder.getItemViewType() == ITEM_VIEW_TYPE_CLIP) {
                    // Inverse of the 2i+1 mapping: position 5 gives clip (5-1)/2 = 2.
                    final Clip clip = dataSource.getMainTrack().get((position - 1) / 2);
                    if (selectedMid == clip.getMid()) {
                        clipHolder.coverLayout.setSelected(true);
                        selectedPosition = position;
                    } else {
                        clipHolder.coverLayout.setSelected(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == ITEM_VIEW_TYPE_CLIP) {
            bindClip(holder, position);
        } else if (viewType == ITEM_VIEW_TYPE_TRANSITION) {
            bindTransition(holder, position);
        }
    }

    public final void bindClip(RecyclerView.ViewHolder holder, int position) {

        try {
            final ClipHolder clipHolder = (ClipHolder) holder;
            final Clip clip = dataSource.getMainTrack().get((position - 1) / 2);
            // Clips of type 7 are loaded straight from their path by ImageLoader; every other type
            // gets a single frame extracted with MediaMetadataRetriever.
            if (clip.getType() == 7) {
                ImageLoader.with(context).load(clip.getPath()).into(clipHolder.coverView);
            } else {
                // Posting to the view defers extraction until after layout, so getWidth and
                // getHeight give the measured size for the scaled frame.
                clipHolder.coverView.post(() -> {
                    try {
                        // The clip start is in frames and is converted to microseconds, the unit
                        // getFrameAtTime expects: a start of 60 at 30 fps gives 2,000,000 µs.
                        long time = clip.getStart()*1000*1000/ AppDelegate.getInstance().getFrameRate();
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        Bitmap bitmap = null;
                        try {
                            retriever.setDataSource(clip.getPath());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                                bitmap = retriever.getScaledFrameAtTime(time,
                                        MediaMetadataRetriever.OPTION_CLOSEST, clipHolder.coverView.getWidth(), clipHolder.coverView.getHeight());
                            } else {
                                bitmap = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST);
                            }
                            // Exact-frame extraction can return null, so the nearest sync frame is
                            // tried as a second attempt.
                            if (bitmap == null) {
                                bitmap = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            }
                        } finally {
                            // Released in finally so the native retriever is freed even when
                            // setDataSource or extraction throws.
                            retriever.release();
                        }

                        ImageLoader.with(context).load(bitmap).centerCrop().into(clipHolder.coverView);
                    } catch (Throwable t) {
                        // Failures are printed like bind errors, and the thumbnail is skipped.
                        t.printStackTrace();
                    }
                });
            }

            // A full bind also sets the selection state, so rebinds from notifyDataSetChanged keep
            // the highlight and update selectedPosition.
            if (selectedMid == clip.getMid()) {
                ((ClipHolder) holder).coverLayout.setSelected(true);
                selectedPosition = position;
            } else {
                ((ClipHolder) holder).coverLayout.setSelected(false);
            }

            ((ClipHolder) holder).coverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        try {
                            // The clip is looked up again at click time from the position captured
                            // at bind, so the callback gets whatever clip currently sits at that
                            // index.
                            Clip clip = dataSource.getMainTrack().get((position - 1) / 2);
                            listener.onClipClicked(position, clip);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public final void bindTransition(RecyclerView.ViewHolder holder, int position) {
        try {
            TransitionHolder transitionHolder = (TransitionHolder) holder;
            Track mainTrack = dataSource.getMainTrack();
            // A transition at even position p sits between clip (p-2)/2 and clip p/2; for example,
            // position 4 joins clips 1 and 2.
            Clip leftClip = mainTrack.get((position - 2) / 2);
            Clip rightClip = mainTrack.get(position / 2);
            // The icon depends only on whether the left clip has a transition looked up with the
            // true flag; the right clip is only passed on to the click listener.
            if (dataSource.getTransitionByClipId(leftClip.getMid(), true) != null) {
                transitionHolder.coverView.setBackgroundResource(R.drawable.selector_transition_story_normal);
            } else {
                transitionHolder.coverView.setBackgroundResource(R.drawable.selector_transition_story_edit);
            }
            transitionHolder.coverView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTransitionClicked(leftClip, rightClip, position);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Rebinds every slot, which reloads all thumbnails; it is also the fallback setSelectedMid
     * uses for an empty track.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void setListener(ClipActionListener listener) {
        this.listener = listener;
    }

    public class SpacerHolder extends RecyclerView.ViewHolder {
        public SpacerHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ClipHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public FrameLayout coverLayout;

        public ClipHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            coverLayout = itemView.findViewById(R.id.layout_cover);
        }
    }

    public static class TransitionHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;

        public TransitionHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
        }
    }
}
