/*
 * A horizontal RecyclerView of round colour swatches with one selectable entry, optionally led by
 * a "none" item. With enableNone true, adapter position 0 means transparent and position p means
 * PRESET_COLORS[p − 1]; otherwise p maps straight to PRESET_COLORS[p]. A tap travels from the
 * ColorAdapter item view through its AdapterView-style click listener to the selector, which moves
 * the highlight, stores currentIndex and calls OnColorSelectedListener. Every setter here keeps
 * currentIndex and the adapter's selectedIndex equal.
 */
package com.cydalin.screen.recorder.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.screen.recorder.R;

import app.dialog.BorderCircleDrawable;

/**
 * 主要为了实现取色功能
 *
 */
public class ColorSelector extends RecyclerView {
    /**
     * Fixed palette as signed ARGB ints; list positions are shifted by one when the "none" item is
     * shown.
     */
    public static final int[] PRESET_COLORS = new int[]{
            -1, -2500135, -5723992, -11250604, -13421773, -14277082, -6094848,
            -65536, -43776, -29696, -23808, -25009, -12439, -256, -107, -3342545, -7667968, -16727803, -16017354, -16752098, -16758210,
            -10431616, -9708289, -16661505, -16741633, -16750849, -16761157, -16766287,
            -12255007, -12451712, -10747726, -6408449, -4325145, -3538782, -49447, -53388, -37999, -29256, -8820409, -9948416, -12574976};
    public OnColorSelectedListener colorListener;
    public ColorAdapter adapter;
    /**
     * Adapter position of the selection, not an index into PRESET_COLORS.
     */
    public int currentIndex = 0;
    public boolean enableNone = true;


    public ColorSelector(Context context) {
        this(context, null);
    }

    public ColorSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Swatch radius is 16dp; the selected ring below uses a 2dp stroke and a 17dp radius.
        adapter = new ColorAdapter(context, dpToPx(context, 16));
        adapter.setOnItemClickListener((parent, view, position, id) -> {
            // Tapping the item that is already selected only logs the click; the colour listener
            // is not called.
            if (currentIndex == position) {
                SensorsDataAutoTrackHelper.trackListView(parent,view,position);
                return;
            }
            adapter.setSelectedPosition(position);
            currentIndex = position;
            if (colorListener != null) {
                if (enableNone) {
                    // Example: with "none" shown, position 3 reports PRESET_COLORS[2] and position
                    // 0 reports Color.TRANSPARENT.
                    colorListener.onColorSelected(position > 0 ? PRESET_COLORS[position - 1] : Color.TRANSPARENT, position);
                } else {
                    colorListener.onColorSelected(PRESET_COLORS[position], position);
                }
            }
            SensorsDataAutoTrackHelper.trackListView(parent,view,position);
        });
        adapter.setNoneIcon(R.drawable.ic_none);
        adapter.setSelectedPosition(currentIndex);
        int[] colors = new int[]{Color.parseColor("#FF5081")};
        adapter.setSelectedStyle(dpToPx(context, 2), dpToPx(context, 17), colors);
        adapter.setColors(PRESET_COLORS);
        adapter.setStroke(dpToPx(context, 1), Color.parseColor("#E5E5E5"));
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                // Adds a 2dp gap after every item, including the last.
                outRect.right = dpToPx(getContext(), 2);
            }
        });
        setAdapter(adapter);
    }

    public void setOnColorChangedListener(OnColorSelectedListener listener) {
        this.colorListener = listener;
    }

    public final int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public int getCurrentColor() {
        if (enableNone) {
            // The "none" item yields 0 here, which has the same value as Color.TRANSPARENT.
            return currentIndex > 0 ? PRESET_COLORS[currentIndex - 1] : 0;
        } else {
            return PRESET_COLORS[currentIndex];
        }
    }

    public void setCurrentColor(int color) {
        // The first matching palette entry wins; a colour not in the palette leaves currentIndex
        // unchanged.
        for (int i = 0; i < PRESET_COLORS.length; i++) {
            if (color == PRESET_COLORS[i]) {
                currentIndex = enableNone ? i + 1 : i;
                break;
            }
        }
        if (adapter != null) {
            adapter.setSelectedPosition(currentIndex);
        }
    }

    /**
     * Takes an adapter position directly, with no range check.
     */
    public void setCurrentPosition(int position) {
        currentIndex = position;
        if (adapter != null) {
            adapter.setSelectedPosition(currentIndex);
        }
    }

    public void setEnableNone(boolean enableNone) {
        // currentIndex is shifted so it keeps pointing at the same color; "none" falls back to the
        // first color.
        if (this.enableNone != enableNone) {
            currentIndex = enableNone ? currentIndex + 1 : Math.max(currentIndex - 1, 0);
        }
        this.enableNone = enableNone;
        if (adapter != null) {
            adapter.setSelectedPosition(currentIndex);
            // Showing or hiding "none" changes the item count, so every item is rebound instead of
            // just the two selection items.
            adapter.setShowNone(enableNone);
            adapter.notifyDataSetChanged();
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color, int position);
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        public ImageView colorView;

        public ColorViewHolder(View itemView, ImageView view) {
            super(itemView);
            this.colorView = view;

        }
    }

    /**
     * Binds the palette to swatch views. With showNoneItem, a leading slot shows noneIconRes
     * inside a border. The item at selectedIndex gets selectedBackground as its background.
     */
    public static class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {
        public final int iconRadius;
        public Context context;
        public int[] colors;
        /**
         * Adapter position that is currently highlighted.
         */
        public int selectedIndex = 0;
        public int strokeWidth;
        public int strokeColor;
        public BorderCircleDrawable selectedBackground;
        public int outerSize;
        public int innerSize;
        public boolean showNoneItem = true;
        public int noneIconRes;
        public AdapterView.OnItemClickListener itemClickListener;

        public ColorAdapter(Context context, int radius) {
            this.context = context;
            this.iconRadius = radius;
        }

        public void setColors(int[] colors) {
            this.colors = colors;
            notifyDataSetChanged();
        }

        public void setStroke(int width, int color) {
            strokeWidth = width;
            strokeColor = color;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (showNoneItem) {
                // A null palette gives zero items, even with the "none" slot enabled.
                return colors != null ? colors.length + 1 : 0;
            } else {
                return colors != null ? colors.length : 0;
            }

        }

        public void setNoneIcon(int resId) {
            noneIconRes = resId;
            // Only item 0 is refreshed, because only the "none" item shows this icon.
            notifyItemChanged(0);
        }

        public void setSelectedPosition(int position) {
            // Negative positions are ignored; both the old and the new item are redrawn so the
            // highlight moves.
            if (position < 0) {
                return;
            }
            int lastSelected = selectedIndex;
            selectedIndex = position;
            notifyItemChanged(lastSelected);
            notifyItemChanged(selectedIndex);
        }

        public void setSelectedStyle(int strokeWidth, int radius, int[] colors) {
            outerSize = strokeWidth;
            innerSize = radius;
            selectedBackground = new BorderCircleDrawable();
            selectedBackground.setColors(colors);
            selectedBackground.setStrokeWidth(strokeWidth);
            selectedBackground.setSize(radius);
            notifyItemChanged(selectedIndex);
        }

        public void setShowNone(boolean showNone) {
            this.showNoneItem = showNone;
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            FrameLayout layout = new FrameLayout(context);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The padding makes each item as large as the selected ring. With a 17dp radius, 2dp
            // stroke and 16dp swatch radius the padding is 3dp, so the item is 2 × 16 + 2 × 3 =
            // 38dp, matching 2 × (17 + 2).
            int padding = innerSize + outerSize - iconRadius;
            layout.setPadding(padding, padding, padding, padding);
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(iconRadius * 2, iconRadius * 2);
            params.gravity = Gravity.CENTER;
            layout.addView(image, params);
            ColorViewHolder holder = new ColorViewHolder(layout, image);
            layout.setOnClickListener(v -> {
                // The position is read at click time because holders are reused; NO_POSITION means
                // the item is not currently bound to a position.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                notifyItemClick(v, position);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ColorViewHolder vh, int i) {
            ImageView image = vh.colorView;
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);

            if (showNoneItem && i == 0) {
                drawable.setStroke(strokeWidth, strokeColor);
                image.setImageResource(noneIconRes);
            } else {
                // Clears a "none" icon left on a recycled holder.
                image.setImageDrawable(null);
                // The first real colour gets the same border as the "none" item.
                if (showNoneItem && i == 1 || !showNoneItem && i == 0) {
                    drawable.setStroke(strokeWidth, strokeColor);

                }
                // Shifts by one past the "none" slot, so colors[0] appears at position 1.
                drawable.setColor(showNoneItem ? colors[i - 1] : colors[i]);
            }
            image.setBackground(drawable);

            if (i == selectedIndex) {
                vh.itemView.setBackground(selectedBackground);
            } else {
                vh.itemView.setBackground(null);
            }
        }

        public final void notifyItemClick(View view, int position) {
            if (itemClickListener != null) {
                // No AdapterView exists here, so the parent argument is null and the id is 0.
                itemClickListener.onItemClick(null, view, position, 0);
            }
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

    }
}
