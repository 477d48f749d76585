/*
 * Shows a bottom sheet for choosing and timing the transition on one timeline clip. initData sets
 * the duration slider from the clip's current transition, then starts a chain of callbacks that
 * loads the presets, the remote category list and each category's items. buildTransitionList joins
 * these into one flat list in category order and records where each category starts. Tabs and the
 * horizontal list follow each other: a tab tap scrolls to its category, and scrolling selects the
 * tab of the item in view. Tapping an item applies it, removes the transition or downloads it
 * first, and releasing the slider reapplies the selection with the new duration.
 */
package com.cydalin.screen.recorder.module.edit.transition;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.material.tabs.TabLayout;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.transition.ClipTransition;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.view.CalibrationSeekBar;

import app.core.AppDelegate;
import download.DownloadTask;
import download.DownloadListener;
import app.asset.cache.AssetCategory;
import app.asset.cache.AssetItem;
import app.asset.cache.ResourceManager;
import app.resource.download.PackageRequest;
import app.resource.download.ResourceDownloader;
import app.editor.timeline.transition.TransitionAdapter;
import app.editor.timeline.transition.TransitionApplier;
import app.editor.timeline.transition.TransitionValidator;
import editor.storyboard.TimelineEditor;
import app.event.TipEvent;
import app.dialog.BaseBottomDialog;
import app.ui.ResourceUtils;
import app.ui.ScreenUtil;
import app.log.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 转场编辑(编辑条目选中编辑对话框)
 */
public class BottomTransitionDialog extends BaseBottomDialog implements TabLayout.OnTabSelectedListener {

    public static final String TAG = BottomTransitionDialog.class.getSimpleName();

    /**
     * These views are assigned by BottomTransitionDialog_ViewBinding from the inflated layout and
     * set back to null on unbind.
     */
    public RecyclerView rvTransition;
    public CalibrationSeekBar seekBarSpeed;
    public TabLayout tlTransitionCategory;
    public TextView tvCurrentSpeed;
    public TextView tvMaxSpeed;
    public TextView tvMinSpeed;

    /**
     * Index of the edited clip and its track; both stay -1 until setClipIndices runs, and
     * initData, the slider and every apply call read them.
     */
    public int clipPosition = -1;
    public int trackIndex = -1;
    /**
     * Slug of the last tapped item that was not yet downloaded. A finished download is applied
     * only if its item's slug still matches, so tapping a second undownloaded item first means the
     * earlier one downloads without being applied.
     */
    public String selectedGroup = null;

    /**
     * Tab order mirrors this list: the preset group, when loaded, sits at index 0 and remote
     * groups follow in server order.
     */
    public List<AssetCategory> groups = new ArrayList<>();
    /**
     * Flat list handed to the adapter: preset items first, then each remote group's items in group
     * order.
     */
    public List<AssetItem> transitions;
    public TransitionAdapter transitionAdapter;

    public String sourcePath;
    /**
     * Slider maximum in milliseconds, also the divisor that positions the current-value label.
     */
    public int seekBarMax;

    // 各分组起始位置和数据缓存
    public HashMap<Integer, Integer> groupStartPositions;
    /**
     * Items of each remote group, keyed by the pack id reported with the detail result and read
     * back by group slug in buildTransitionList; groupStartPositions maps a group index to the
     * index in transitions where its items begin.
     */
    public HashMap<String, List<AssetItem>> transitionsByPack;
    /**
     * Number of group detail requests that have finished, successful or not; reaching the remote
     * group count triggers buildTransitionList.
     */
    public int loadedGroupCount;

    // Tab 手动切换时的延迟滚动
    public int pendingScrollPosition = 0;
    /**
     * Set when scrollToPosition targets an item past the last visible one, so the scroll listener
     * repeats the scroll to pendingScrollPosition.
     */
    public boolean pendingScroll = false;

    public void setClipIndices(int clipPos, int trackIndex) {
        this.clipPosition = clipPos;
        this.trackIndex = trackIndex;
    }

    @Override
    public int getContentHeight() {
        // Sheet height is 49% of the screen height, truncated; a 2000 px screen gives 980 px.
        return (int) (ScreenUtil.getScreenHeight(requireContext()) * 0.490f);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_bottom_transition;
    }

    @Override
    public int getNavigationBarHeight() {
        return 0;
    }

    @Override
    public boolean shouldRemoveDim() {
        return true;
    }

    @SensorsDataInstrumented
    public void onClick(View view) {
        // Both buttons dismiss the sheet. Apply first copies the clip's current transition to all
        // clips, or calls clearProTrailsForAll when the clip has none, and posts a tip event. The
        // tracking call runs for every click.
        switch (view.getId()) {
            case R.id.iv_clip_edit_ok:
                dismiss();
                break;
            case R.id.iv_clip_edit_apply:
                ClipTransition transition = TimelineEditor.getInstance().getTransition(clipPosition, true);
                if (transition == null) {
                    TransitionApplier.clearProTrailsForAll();
                } else {
                    TransitionApplier.applyTransitionToAll(transition);
                }
                LiveEventBus.get(TipEvent.class).post(new TipEvent(R.drawable.ic_apply_to_all, getString(R.string.apply_all)));
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void initViews(View view) {
        // Progress is in milliseconds; dragging only updates the label, and the transition is
        // reapplied once when the touch ends.
        seekBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Durations under 0.1 s are clamped, so progress 40 shows 0.1s, while 1340
                    // shows 1.3s after rounding.
                    float duration = progress * 0.001F;
                    if (duration < 0.1F) {
                        duration = 0.1F;
                    }
                    tvCurrentSpeed.setText(roundSpeed(duration) + "s");
                }
                // Runs for programmatic changes too, so setProgress in initData also moves the
                // label.
                updateSpeedIndicator(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The label is visible only while the thumb is held.
                tvCurrentSpeed.setVisibility(View.VISIBLE);
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                float duration = progress * 0.001F;
                if (duration < 0.1F) {
                    duration = 0.1F;
                }
                // 应用到当前选中的转场
                int selectedPos = transitionAdapter.getSelectedPosition() - 1;
                if (selectedPos >= 0 && selectedPos < transitions.size()) {
                    TransitionApplier.applyTransition(
                            transitions.get(selectedPos),
                            clipPosition, trackIndex, duration);
                }
                tvCurrentSpeed.setVisibility(View.INVISIBLE);
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
        // syncTabWithScroll detaches and re-adds this listener around its own tab selection.
        tlTransitionCategory.addOnTabSelectedListener(this);
    }

    @Override
    public void initData() {
        // New maps on each data initialisation; transitions and the adapter are also recreated
        // below.
        groupStartPositions = new HashMap<>();
        transitionsByPack = new HashMap<>();

        // seekbar 范围
        float duration = TransitionValidator.getTransitionDuration(clipPosition, trackIndex);
        ClipTransition transition = TimelineEditor.getInstance().getTransition(clipPosition, true);
        int progress = 1000;
        if (transition != null) {
            // Length in seconds is twice the range divided by the project frame rate; a range of
            // 15 at 30 fps gives 1.0 s, so progress 1000, the same as the default used when the
            // clip has no transition.
            float sDuration = transition.getRange() * 2.0F / AppDelegate.getInstance().getFrameRate();
            progress = (int) (1000 * sDuration);
            sourcePath = transition.getSourcePath();
            // The slider is enabled only while the clip has a transition; item taps toggle it
            // later.
            seekBarSpeed.setEnabled(true);
        } else {
            seekBarSpeed.setEnabled(false);
        }

        seekBarMax = (int) (duration * 1000f);
        if (seekBarSpeed != null) {
            seekBarSpeed.setMax(seekBarMax);
            seekBarSpeed.setProgress(progress);
            tvCurrentSpeed.setText(roundSpeed(progress * 0.001F) + "s");
        }
        tvMinSpeed.setText(roundSpeed(0.1F) + "s");
        tvMaxSpeed.setText(roundSpeed(duration) + "s");

        transitions = new ArrayList<>();
        // sourcePath is handed to the adapter here, and buildTransitionList later reselects by it
        // with setSelectedKey.
        transitionAdapter = new TransitionAdapter(getContext(), sourcePath);
        rvTransition.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvTransition.setAdapter(transitionAdapter);
        transitionAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                AssetItem item = (AssetItem) adapter.getItem(position);
                // Position 0 always removes the clip's transition, whatever item sits there, and
                // disables the slider.
                if (position == 0) {
                    transitionAdapter.setSelectedPosition(position);
                    TransitionApplier.removeTransitionAt(clipPosition);
                    seekBarSpeed.setEnabled(false);
                    return;
                }
                // Taps on the already selected item do nothing.
                if (item == null || item.isSelected()) {
                    return;
                }
                // A downloaded item applies at once with a 1.0 s duration, regardless of the
                // slider; any other item is downloaded and applied when that finishes.
                if (item.isAvailable()) {
                    transitionAdapter.setSelectedPosition(position);
                    TransitionApplier.applyTransition(item, clipPosition, trackIndex, 1.0F);
                    seekBarSpeed.setEnabled(true);
                } else {
                    selectedGroup = item.getSlug();
                    startDownload(position, item);
                }
            }
        });
        rvTransition.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // On any state change after a far scroll the pending target is scrolled to again:
                // while still off-screen the call re-arms the flag, and once visible it aligns the
                // item's left edge to the list start.
                if (pendingScroll) {
                    pendingScroll = false;
                    scrollToPosition(pendingScrollPosition);
                }
                // Tabs follow the list when a scroll settles and continuously while the user
                // drags; programmatic scrolls sync only at idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    syncTabWithScroll();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                    syncTabWithScroll();
                }
            }
        });

        // Starts the load chain: presets, then groups, then each group's items.
        loadPresetTransitions();
    }

    // -------------------------------------------------------------------------
    // 内部工具方法
    // -------------------------------------------------------------------------

    public final float roundSpeed(float value) {
        // Rounds to one decimal, half to even, for the labels; 1.34 becomes 1.3.
        return BigDecimal.valueOf(value).setScale(1, BigDecimal.ROUND_HALF_EVEN).floatValue();
    }

    public final void updateSpeedIndicator(int progress) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) tvCurrentSpeed.getLayoutParams();
        // Places the label along the slider in proportion to progress; 500 of 2000 gives a bias of
        // 0.25.
        layoutParams.horizontalBias = (progress * 1.0f) / seekBarMax;
        tvCurrentSpeed.setLayoutParams(layoutParams);
    }

    // -------------------------------------------------------------------------
    // 预设转场
    // -------------------------------------------------------------------------

    public final void loadPresetTransitions() {
        // Groups are cleared so the preset can go first; remote groups are appended after it in
        // loadGroups.
        groups.clear();
        // Type 5 is the resource type passed by every request in this class.
        ResourceManager.getInstance().loadItems(5,
                new ResourceManager.ResultCallback<List<AssetItem>>() {
                    @Override
                    public void onSuccess(int pkgSource, String packId, int type, List<AssetItem> data) {
                        if (data != null && data.size() > 0) {
                            // The preset group takes the pack id of its first item and its item
                            // count as sort index.
                            String packageId = data.get(0).getPackId();

                            AssetCategory assetCategory = new AssetCategory();
                            assetCategory.setCategoryIndex(0);
                            assetCategory.setSlug("hot");
                            assetCategory.setName(ResourceUtils.getString(R.string.preset));
                            assetCategory.setSortIndex(data.size());
                            assetCategory.setPackId(packageId);
                            groups.add(assetCategory);

                            refreshTabLayout();

                            transitions.clear();
                            int startPosition = transitions.size();
                            // Recording key 0 here is what makes presetOffset return 1, so later
                            // loops skip the preset group.
                            groupStartPositions.put(0, startPosition);
                            transitions.addAll(data);
                            if (transitionAdapter != null) {
                                transitionAdapter.setNewInstance(transitions);
                            }
                        }
                        // Success and failure both continue to the remote groups, so they load
                        // even without presets; an empty result adds no preset group.
                        loadGroups();
                    }

                    @Override
                    public void onFailure(int pkgSource, String packId, int type, Throwable e) {
                        loadGroups();
                    }
                });
    }

    // -------------------------------------------------------------------------
    // 分组和条目加载
    // -------------------------------------------------------------------------

    public final void loadGroups() {
        PackageRequest request = new PackageRequest("https://resource-api.example/api/recorder_android/resource/lists?");
        request.setType(5);
        ResourceManager.getInstance().fetchRemoteList(5, request,
                new ResourceManager.ResultCallback<List<AssetCategory>>() {
                    @Override
                    public void onSuccess(int pkgSource, String packId, int type, List<AssetCategory> data) {
                        if (data != null) {
                            // Remote groups are appended after the preset and tabs rebuilt,
                            // keeping tab index equal to group index.
                            groups.addAll(data);
                            refreshTabLayout();
                            // The loop skips the preset group at index 0, if present, whose
                            // items are already in transitions.
                            for (int i = presetOffset(); i < groups.size(); i++) {
                                final int groupIndex = i;
                                AssetCategory category = groups.get(i);
                                loadTransitionList(category.getSlug(), groupIndex);
                            }
                        }
                    }

                    // On failure no group requests start, so buildTransitionList never runs and
                    // the list keeps only presets; an empty group list has the same result.
                    @Override
                    public void onFailure(int pkgSource, String packId, int type, Throwable e) {
                    }
                });
    }

    /**
     * Results may arrive in any order, so the captured groupIndex picks the category to update,
     * while the final item order comes from groups in buildTransitionList.
     */
    public final void loadTransitionList(String packId, final int groupIndex) {
        PackageRequest request = new PackageRequest("https://resource-api.example/api/recorder_android/package/detail?");
        request.setType(5);
        request.setPackId(packId);

        ResourceManager.getInstance().fetchWithRequest(5, request,
                new ResourceManager.ResultCallback<List<AssetItem>>() {
                    @Override
                    public void onSuccess(int pkgSource, String packId, int type, List<AssetItem> data) {
                        Logger.log(TAG, "loadTransitionList:packId" + packId + " size:" + data.size());
                        // Each result adds one. The list is built once the count reaches the
                        // number of remote groups. For example, with a preset and 4 groups it is
                        // built after the 3rd result.
                        loadedGroupCount++;
                        // Stored under the callback's packId, which buildTransitionList looks up
                        // by group slug; the group's sort index becomes its item count.
                        transitionsByPack.put(packId, data);
                        AssetCategory category = groups.get(groupIndex);
                        category.setSortIndex(data.size());

                        // With a preset and four remote groups, groups.size() is 5 and
                        // presetOffset() is 1, so the list is built when the fourth result
                        // arrives; without a preset the threshold is the full group count.
                        if (loadedGroupCount >= groups.size() - presetOffset()) {
                            buildTransitionList();
                        }
                    }

                    @Override
                    public void onFailure(int pkgSource, String packId, int type, Throwable e) {
                        // A failure also adds to loadedGroupCount, then checks the threshold.
                        loadedGroupCount++;
                        // A failed group leaves no entry in transitionsByPack, so it contributes
                        // no items.
                        if (loadedGroupCount >= groups.size() - presetOffset()) {
                            buildTransitionList();
                        }
                    }
                });
    }

    /**
     * Appends each remote group's items after the presets in group order, recording each start
     * before appending. A group without data still gets a start equal to the next group's: presets
     * of 10, a group of 8 and a failed group give starts 0, 10 and 18.
     */
    public final void buildTransitionList() {
        // sourcePath is refreshed from the clip's current transition, or cleared when it has none,
        // so the reselection below matches what is applied now.
        ClipTransition transition = TimelineEditor.getInstance().getTransition(clipPosition, true);
        if (null != transition) {
            sourcePath = transition.getSourcePath();
        } else {
            sourcePath = null;
        }

        for (int i = presetOffset(); i < groups.size(); i++) {
            AssetCategory category = groups.get(i);
            String slug = category.getSlug();
            List<AssetItem> data = transitionsByPack.get(slug);
            int startPosition = transitions.size();
            groupStartPositions.put(i, startPosition);
            if (data != null) {
                transitions.addAll(data);
            }
        }
        if (transitionAdapter != null) {
            transitionAdapter.setNewInstance(transitions);
            // The adapter reselects the item matching sourcePath, and the list scrolls to it.
            transitionAdapter.setSelectedKey(sourcePath);
            scrollToPosition(transitionAdapter.getSelectedPosition());
        }
    }

    private int presetOffset() {
        // 1 when the preset group was loaded at index 0, else 0; loops over remote groups start
        // here.
        return groupStartPositions.containsKey(0) ? 1 : 0;
    }

    /**
     * One tab per group in list order, so tab index equals group index; onTabSelected and
     * syncTabWithScroll depend on that.
     */
    public final void refreshTabLayout() {
        if (tlTransitionCategory == null) {
            return;
        }
        tlTransitionCategory.removeAllTabs();
        for (AssetCategory group : groups) {
            tlTransitionCategory.addTab(tlTransitionCategory.newTab().setText(group.getName()));
        }
    }

    /**
     * Returns the id of the first group whose slug equals slug, or an empty string when none
     * matches; startDownload passes an item's pack id here.
     */
    public final String getGroupName(String slug) {
        for (AssetCategory group : groups) {
            if (slug.equals(group.getSlug())) {
                return group.getId();
            }
        }
        return "";
    }

    // -------------------------------------------------------------------------
    // 下载
    // -------------------------------------------------------------------------

    public final void startDownload(final int position, final AssetItem item) {
        // The listener updates the item at the adapter position captured at tap time and redraws
        // only that row with the download_state payload.
        ResourceDownloader downloader = new ResourceDownloader(
                5,
                getGroupName(item.getPackId()),
                item.getPackId(), item.getId(), item.getSlug(), item.getName(),
                new DownloadListener<AssetItem>() {
                    @Override
                    public void onStart(DownloadTask task) {
                        // Kind is set to 2 while the download runs; error and cancel set it back
                        // to 1 with progress 0.
                        transitionAdapter.getItem(position).setKind(2);
                        transitionAdapter.notifyItemChanged(position, "download_state");
                    }

                    @Override
                    public void onProgress(DownloadTask task, int progress) {
                        AssetItem item = transitionAdapter.getItem(position);
                        item.setKind(2);
                        item.setProgress(progress);
                        transitionAdapter.notifyItemChanged(position, "download_state");
                    }

                    @Override
                    public void onSuccess(DownloadTask task, AssetItem downloadedItem) {
                        AssetItem item = transitionAdapter.getItem(position);
                        // The row's item takes the downloaded data; it is selected and applied
                        // with a 1.0 s duration only if its slug still equals selectedGroup.
                        item.initFromDownload(downloadedItem);
                        transitionAdapter.notifyItemChanged(position, "download_state");
                        if (TextUtils.equals(item.getSlug(), selectedGroup)) {
                            transitionAdapter.setSelectedPosition(position);
                            TransitionApplier.applyTransition(
                                    downloadedItem, clipPosition, trackIndex, 1.0F);
                        }
                    }

                    @Override
                    public void onError(DownloadTask task, Throwable err) {
                        AssetItem item = transitionAdapter.getItem(position);
                        item.setKind(1);
                        item.setProgress(0);
                        transitionAdapter.notifyItemChanged(position, "download_state");
                    }

                    @Override
                    public void onCancel(DownloadTask task) {
                        AssetItem item = transitionAdapter.getItem(position);
                        item.setKind(1);
                        item.setProgress(0);
                        transitionAdapter.notifyItemChanged(position, "download_state");
                    }
                });
        // The downloader is handed to ResourceManager with the same type 5.
        ResourceManager.getInstance().queryNetwork(5, downloader);
    }

    // -------------------------------------------------------------------------
    // TabLayout 监听
    // -------------------------------------------------------------------------

    @Override
    @SensorsDataInstrumented
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        // Tabs with no recorded start are ignored. Tab 0 scrolls to its start and later tabs one
        // past theirs, so a group starting at 12 scrolls to position 13.
        if (groupStartPositions != null && position < groupStartPositions.size()) {
            int startPosition = 0;
            if (position > 0) {
                startPosition = groupStartPositions.get(position) + 1;
            } else {
                startPosition = groupStartPositions.get(position);
            }
            scrollToPosition(startPosition);
            Logger.log(TAG, "current position:" + startPosition);
        }
        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    // -------------------------------------------------------------------------
    // RecyclerView 滚动
    // -------------------------------------------------------------------------

    public void scrollToPosition(int position) {
        // Does nothing before the views are bound or after unbind.
        if (rvTransition == null) {
            return;
        }
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) rvTransition.getLayoutManager();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

            // A target at or before the first visible item uses smoothScrollToPosition. A visible
            // target is found as the child offset from the first visible one and scrolled by its
            // left edge so it lands at the start: first 4 and target 6 use child 2.
            if (position <= firstVisibleItemPosition) {
                rvTransition.smoothScrollToPosition(position);
            } else if (position <= lastVisibleItemPosition) {
                View targetView = rvTransition.getChildAt(position - firstVisibleItemPosition);
                int left = targetView.getLeft();
                rvTransition.smoothScrollBy(left, 0);
            } else {
                // A target past the last visible item is scrolled into view, then pendingScroll
                // makes the scroll listener repeat this call to align it.
                rvTransition.smoothScrollToPosition(position);
                pendingScrollPosition = position;
                pendingScroll = true;
            }
        } catch (Exception e) {
            // Any exception is printed and the scroll is dropped.
            e.printStackTrace();
        }
    }

    public final void syncTabWithScroll() {
        try {
            if (rvTransition == null) {
                return;
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) rvTransition.getLayoutManager();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            // The middle visible item decides the tab; first 3 and last 8 give 5.
            int middle = firstVisibleItemPosition + (lastVisibleItemPosition - firstVisibleItemPosition) / 2;

            AssetItem item = transitionAdapter.getItem(middle);
            // The item's pack id is compared with each group's slug in tab order, and the first
            // match is selected.
            String itemSlug = item.getPackId();
            int tabCount = tlTransitionCategory.getTabCount();
            for (int i = 0; i < tabCount; i++) {
                TabLayout.Tab tab = tlTransitionCategory.getTabAt(i);
                String groupName = groups.get(i).getSlug();
                if (itemSlug != null && groupName != null) {
                    Log.d(TAG, "groupName:" + groupName + "  item:" + itemSlug);
                    if (groupName.equals(itemSlug)) {
                        // The listener is removed around selectTab so selecting the tab does not
                        // reach onTabSelected and scroll the list back.
                        tlTransitionCategory.removeOnTabSelectedListener(this);
                        tlTransitionCategory.selectTab(tab);
                        tlTransitionCategory.addOnTabSelectedListener(this);
                        return;
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure is printed and leaves the selected tab unchanged.
            e.printStackTrace();
        }
    }

}
