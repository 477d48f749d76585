/*
 * Lists text animation effects in a grid, one tab per pack, and applies the picked effect to the
 * text clip chosen in the parent TextSettingsDialog. Items are requested in onCreate. onSuccess
 * groups them by pack into itemsByCategory and titlesByCategory, rebuilds the tabs and refreshes
 * the adapter. onViewCreated fills the adapter from whatever has arrived so far, so either order
 * of arrival works. Selecting a tab swaps the grid to that pack's items and marks the current
 * animation through getCurrentAnimation.
 */
package app.text.panel;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.Clip;
import com.cydalin.screen.recorder.R;

import app.asset.cache.AssetItem;
import app.asset.cache.ResourceManager;
import editor.storyboard.TimelineEditor;
import app.ui.animation.adapter.AnimationAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Text animation effect fragment.
 */
public class TextAnimationFragment extends Fragment implements TabLayout.OnTabSelectedListener, ResourceManager.ResultCallback<List<AssetItem>> {

    public TabLayout tabLayout ;
    public AnimationAdapter adapter ;
    /**
     * Keyed by pack id; each list keeps its items in the order received.
     */
    public ArrayMap<String, List<AssetItem>> itemsByCategory = new ArrayMap<>(3) ;
    /**
     * Maps pack id to tab title, taken from the first item of each pack.
     */
    public ArrayMap<String, String> titlesByCategory = new ArrayMap<>(3) ;
    /**
     * Pack whose items the adapter shows after a load; set to the first key when still empty.
     */
    public String selectedCategory ;
    public RecyclerView recyclerView ;

    /**
     * The result is used both as the key for the clip lookup and as the target passed to
     * setAnimation; it is -1 outside a TextSettingsDialog.
     */
    public final int getSelectedClipIndex() {
        if (getParentFragment() instanceof TextSettingsDialog) {
            TextSettingsDialog dialog = (TextSettingsDialog) getParentFragment() ;
            return dialog.getTabIndex() ;
        }
        return -1 ;
    }

    @Nullable
    public final String getCurrentAnimation() {
        // Only clips of type 5 yield an animation; any other clip, or no clip, gives null.
        Clip clip = TimelineEditor.getInstance().getClipById2(getSelectedClipIndex()) ;
        if (clip != null && clip.getType() == 5) {
            return clip.getAnimation() ;
        }
        return null ;
    }

    public final int getNavigationBarHeight() {
        Resources resources = getResources() ;
        // Looks up the platform's own dimension resource by name; 0 when it is absent.
        int resourceId = resources.getIdentifier("navigation_bar_height","dimen", "android") ;
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0 ;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before the view exists; onSuccess handles tabLayout and adapter still being
        // null.
        requestAnimations();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_animation, container, false) ;
        tabLayout = view.findViewById(R.id.tl_animation_type) ;
        recyclerView = view.findViewById(R.id.rv_text_animation) ;
        return view ;
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new AnimationAdapter(getContext()) ;
        adapter.setOnItemClickListener((adapter, view1, position) -> {
            // The first item clears the animation.
            if (position == 0) {
                TextEditor.setAnimation(getSelectedClipIndex(), null, -1.0, null);
            } else {
                AssetItem item = this.adapter.getItem(position) ;
                // Applies the item's local path and name to the clip at getSelectedClipIndex.
                TextEditor.setAnimation(getSelectedClipIndex(), item.getLocalPath(), -1.0, item.getName());
            }
        });
        // The view may be created after the data arrived, so the adapter is filled from the
        // current maps; the list is null if nothing has loaded yet.
        adapter.setData(getCurrentAnimation(), itemsByCategory.get(selectedCategory));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4)) ;
        recyclerView.setAdapter(adapter);
        // Bottom padding becomes the navigation bar height.
        recyclerView.setPadding(recyclerView.getLeft(), recyclerView.getTop(), recyclerView.getRight(), getNavigationBarHeight());
        refreshTabs();
        onDataLoaded();
        com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    public final void refreshTabs() {
        // Skipped before the view exists and when the tab count already equals the number of
        // packs, so repeated loads do not rebuild unchanged tabs.
        if (null == tabLayout || tabLayout.getTabCount() == itemsByCategory.size()) {
            return ;
        }
        // The listener is detached during the rebuild so the automatic selection of the first
        // added tab does not swap the adapter's data; the bold style that onTabSelected would set
        // is applied below instead.
        tabLayout.removeOnTabSelectedListener(this);
        tabLayout.removeAllTabs();
        for (String key : itemsByCategory.keySet()) {
            String title = titlesByCategory.get(key) ;
            // A pack with an empty title gets no tab.
            if (!TextUtils.isEmpty(title)) {
                tabLayout.addTab(tabLayout.newTab().setText(title).setTag(key));
            }
        }
        // The selected tab is shown in bold, matching onTabSelected.
        int position = tabLayout.getSelectedTabPosition() ;
        if (position >= 0) {
            TabLayout.Tab t = tabLayout.getTabAt(position) ;
            if (null != t && !TextUtils.isEmpty(t.getText())) {
                String text = t.getText().toString().trim();
                SpannableString span = new SpannableString(text);
                span.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                t.setText(span);
            }
        }
        tabLayout.addOnTabSelectedListener(this);
    }

    public final void requestAnimations() {
        ResourceManager.getInstance().loadItems(7, this);
    }

    @Override
    public void onSuccess(int type, String s, int state, List<AssetItem> data) {
        if (null == data) {
            return ;
        }
        for (AssetItem  item : data) {
            String packageId = item.getPackId() ;
            // Worked example: items from packs A, B, A produce A → [1st, 3rd] and B → [2nd], with
            // titles taken from the 1st and 2nd items.
            List<AssetItem> items = itemsByCategory.get(packageId) ;
            if (null == items) {
                items = new ArrayList<>() ;
                itemsByCategory.put(packageId, items);
            }
            items.add(item);
            if (!titlesByCategory.containsKey(packageId)) {
                titlesByCategory.put(packageId, item.getCategoryId());
            }
        }
        refreshTabs();
        // Only the first load with data picks a category; keyAt(0) follows the ArrayMap's own
        // storage order, not arrival order.
        if (TextUtils.isEmpty(selectedCategory) && !itemsByCategory.isEmpty()) {
            selectedCategory = itemsByCategory.keyAt(0) ;
        }
        // The adapter is null when data arrives before onViewCreated, which then fills it itself.
        if (null != adapter) {
            adapter.setData(getCurrentAnimation(), itemsByCategory.get(selectedCategory));
        }
    }

    @Override
    public void onFailure(int i, String s, int i1, Throwable throwable) {
    }

    public final void onDataLoaded() {
    }

    @Override
    @SensorsDataInstrumented
    public void onTabSelected(TabLayout.Tab tab) {
        if (null != tab && !TextUtils.isEmpty(tab.getText())) {
            String text = tab.getText().toString().trim();
            SpannableString span = new SpannableString(text);
            span.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tab.setText(span);
            // The tag holds the pack id set in refreshTabs.
            String category = String.valueOf(tab.getTag()) ;
            if (null != adapter) {
                adapter.setData(getCurrentAnimation(), itemsByCategory.get(category));
            }
        }
        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (null != tab && !TextUtils.isEmpty(tab.getText())) {
            String text = tab.getText().toString().trim();
            SpannableString span = new SpannableString(text);
            // Resets the text to normal weight, undoing the bold set on selection.
            span.setSpan(new StyleSpan(Typeface.NORMAL), 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tab.setText(span);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
