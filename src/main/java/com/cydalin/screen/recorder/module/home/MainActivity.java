/*
 * Runs the recorder's home screen, which holds a two-tab pager of video and screenshot lists, a
 * record button, a storage usage bar and a batch edit mode for selecting media. Record button
 * states become start, pause, resume or stop intents for ScreenRecorderService. A broadcast
 * receiver feeds recording state back through onRecordStateChanged to redraw the button and the
 * float view. The list fragments report selections through updateSelection and
 * updateItemSelection, which keep selectedMedia, the count text, the select-all box and the batch
 * buttons in step. LiveEventBus events and onResume refresh the storage info and the float view
 * service.
 */
package com.cydalin.screen.recorder.module.home;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.common.mvp.BaseMvpActivity;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.bean.MediaInfo;
import com.cydalin.screen.recorder.module.edit.VideoEditActivity;
import com.cydalin.screen.recorder.module.settings.SettingsActivity;
import com.cydalin.screen.recorder.service.FloatViewService;
import com.cydalin.screen.recorder.service.ScreenRecorderService;
import com.cydalin.screen.recorder.service.StartScreenRecordingActivity;
import com.cydalin.screen.recorder.view.RecordButton;

import app.core.common.mvp.BasePresenter;
import app.ui.CustomToast;
import app.ui.FileUtils2;
import d.h.g.a.dialog.ConfirmDialog;
import d.h.g.a.dialog.RecordGuideDialog;
import d.h.g.a.storage.IndexedValue;
import app.dialog.FloatViewManager;
import app.album.model.MediaResource;
import app.album.presenter.MediaTimeline;
import app.gallery.list.ScreenshotListFragment;
import app.gallery.list.VideoListFragment;
import app.media.view.MediaCallback;
import app.media.view.ProgressView;
import app.settings.SettingsStore;
import app.track.events.HomeTrack;
import app.util.ConfigPrefs;
import app.util.OverlayPermission;
import app.util.ServiceUtils;
import app.util.StorageStats;
import app.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 录屏App主页
 */
public class MainActivity extends BaseMvpActivity implements View.OnClickListener
        , RecordButton.RecordStateListener, ScreenRecorderService.RecordStateListener {

    public View layoutEditTop;
    public View layoutEditBottom;
    public ImageView ivBatchEdit;
    public ImageView ivSettings;
    public TextView tvSelectedCount;
    public CheckBox ckbSelectAll;
    public TabLayout tlVideoShot;
    public ViewPager2 vpVideoShot;
    public RecordButton recordButton;
    public View layoutStorageCapacity;
    public TextView tvStorageCapacity;
    public ProgressBar pbStorageCapacity;
    public TextView btnBatchDelete;
    public TextView btnBatchEdit;
    public boolean editMode = false; // 批量编辑模式
    /**
     * Created lazily by the first updateSelection or updateItemSelection call, so it is null until
     * a list reports a selection. Every reader in this class checks for null.
     */
    public List<MediaInfo> selectedMedia;
    /**
     * Constructed in initData with this activity as its listener, and registered for the record
     * state action and the prepare start and prepare end actions.
     */
    public ScreenRecorderService.ActionReceiver recordStateReceiver;

    // 录屏状态
    private ScreenRecorderService.RecordState mCurrentRecordState = ScreenRecorderService.RecordState.None;
    // 录屏时长
    public long recordTimeSeconds = 0;


    /**
     * Starts the home screen with an explicit intent that carries no extras or flags.
     * FloatViewGuideActivity calls it just before finishing itself.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Looks up the views and wires the click handlers. setupTabs runs last because it needs
     * vpVideoShot and tlVideoShot already assigned.
     */
    @Override
    public void initView() {
        HomeTrack.trackAuthorization(MainActivity.this, "home_window");
        layoutEditTop = findViewById(R.id.layout_edit_mode_top);
        layoutEditBottom = findViewById(R.id.layout_edit_mode_bottom);
        ivBatchEdit = findViewById(R.id.iv_batch_edit);
        ivSettings = findViewById(R.id.iv_settings);
        tvSelectedCount = findViewById(R.id.tv_selected_count);
        ckbSelectAll = findViewById(R.id.ckb_select_all);
        tlVideoShot = findViewById(R.id.tl_video_shot);
        vpVideoShot = findViewById(R.id.vp_video_shot);
        recordButton = findViewById(R.id.btn_record);

        layoutStorageCapacity = findViewById(R.id.layout_storage_capacity);
        tvStorageCapacity = findViewById(R.id.tv_storage_capacity);
        pbStorageCapacity = findViewById(R.id.pb_storage_capacity);

        btnBatchDelete = findViewById(R.id.btn_batch_delete);
        btnBatchEdit = findViewById(R.id.btn_batch_edit);

        findViewById(R.id.iv_exit_edit_mode).setOnClickListener(this);
        findViewById(R.id.iv_settings).setOnClickListener(this);
        findViewById(R.id.iv_batch_edit).setOnClickListener(this);
        btnBatchDelete.setOnClickListener(this);
        btnBatchEdit.setOnClickListener(this);

        recordButton.setOnRecordControllerListener(this);
        ckbSelectAll.setOnCheckedChangeListener(selectAllListener);

        setupTabs();
    }

    /**
     * Uses tvStorageCapacity and pbStorageCapacity, so those views must already be looked up. On
     * the first open, the float service sync waits until the guide dialog is dismissed.
     */
    @Override
    public void initData() {
        updateStorageInfo();
        observeLiveEvents();

        // 注册录屏状态接收器
        recordStateReceiver = new ScreenRecorderService.ActionReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ScreenRecorderService.ACTION_RECORD_STATE);
        filter.addAction(StartScreenRecordingActivity.startPrepareAction);
        filter.addAction(StartScreenRecordingActivity.endPrepareAction);
        // Android 14 refuses a receiver that doesn't say whether other apps may reach it.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
            registerReceiver(recordStateReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(recordStateReceiver, filter);
        }

        // 启动录屏服务
        startRecorderService();

        // 是否首次打开
        boolean firstOpened = ConfigPrefs.getConfigBoolean(this, "is_first_open", true);
        // is_first_open defaults to true and is cleared here straight away, so the guide dialog
        // shows only on the first run. FloatViewGuideActivity reads the same flag.
        if (firstOpened) {
            ConfigPrefs.setConfigBoolean(this, "is_first_open", false);
            // 首次打开时显示引导弹窗
            RecordGuideDialog guideDialog = new RecordGuideDialog();
            // On the first open, the float service sync is deferred until the guide dialog closes.
            guideDialog.setDismissListener(() -> {
                syncFloatService();
            });
            guideDialog.show(getSupportFragmentManager(), "");
        } else {
            syncFloatService();
        }
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    /**
     * Back first leaves batch edit mode; it closes the activity only when edit mode is off.
     */
    @Override
    public void onBackPressed() {
        if (editMode) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls return the newest launch intent
        // rather than the one that created the activity.
        setIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to FloatViewManager, whatever its request code.
        FloatViewManager.getInstance().handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both refreshes run on every resume. Any exception is printed and swallowed, so the
        // resume itself still completes.
        try {
            updateStorageInfo();
            syncFloatService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 录屏按钮状态回调
     */
    @Override
    public void onStateChanged(int state) {
        Intent intent;
        // State codes are 1 to start, 3 to pause and 2 to resume. Any other value stops recording.
        if (state == 1) {
            HomeTrack.trackHomePage("home_record_start");
            long availableStorage = StorageStats.getAvailableStorage();
            // Starting needs more than 100 * 1024 * 1024 = 104,857,600 bytes free. At that amount
            // or below, a toast is shown and nothing starts. The product fits in an int, so it
            // does not overflow.
            if (availableStorage <= 100 * 1024 * 1024) {
                CustomToast.showToast(getApplication(), R.string.disk_space_not_available, Toast.LENGTH_SHORT);
                return;
            }
            openRecordingScreen();
            syncFloatService();
            // The capture itself begins in StartScreenRecordingActivity, not through a service
            // intent here. The button stays disabled until onRecordReady enables it again.
            recordButton.setEnabled(false);
            return;
        } else if (state == 3) {
            intent = new Intent(getApplication(), ScreenRecorderService.class);
            intent.setAction(ScreenRecorderService.ACTION_PAUSE);
        } else if (state == 2) {
            intent = new Intent(getApplication(), ScreenRecorderService.class);
            intent.setAction(ScreenRecorderService.ACTION_RESUME);
        } else {
            HomeTrack.trackHomePage("home_record_end");
            intent = new Intent(getApplication(), ScreenRecorderService.class);
            intent.setAction(ScreenRecorderService.ACTION_STOP);
        }
        // Pause, resume and stop all reach the service through startService. A failure is printed
        // and ignored.
        try {
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-enables the button that onStateChanged disabled after a start request.
     */
    @Override
    public void onRecordReady() {
        recordButton.setEnabled(true);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // Any exception in a handler is printed and swallowed, so the trackViewOnClick call below
        // still runs.
        try {
            int id = view.getId();
            if (id == R.id.iv_settings) {
                HomeTrack.trackHomePage("home_setting");
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            } else if (id == R.id.iv_exit_edit_mode) {
                exitEditMode();
            } else if (id == R.id.iv_batch_edit) {
                HomeTrack.trackHomePage("home_batch");
                enterEditMode();
            } else if (id == R.id.btn_batch_edit) {
                HomeTrack.trackBatchManagement("batch_import");
                // The import must come before exitEditMode, which clears selectedMedia.
                importSelectedToEdit();
                exitEditMode();
            } else if (id == R.id.btn_batch_delete) {
                HomeTrack.trackBatchManagement("batch_delete");
                confirmBatchDelete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Supplies the two pages. Position 1 gets a ScreenshotListFragment, and every other position
     * (only 0, since getItemCount is 2) gets a VideoListFragment. A new fragment is created each
     * time the pager asks for one.
     */
    public class TabPagerAdapter extends FragmentStateAdapter {
        public TabPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            if (1 == position) {
                return new ScreenshotListFragment();
            }
            return new VideoListFragment();
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

    /**
     * 启动录屏服务
     */
    public final void startRecorderService() {
        try {
            Intent intent = new Intent(this, ScreenRecorderService.class);
            intent.setAction(ScreenRecorderService.ACTION_START);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启录屏页面
     */
    public final void openRecordingScreen() {
        startActivity(new Intent(this, StartScreenRecordingActivity.class));
    }

    public final void setupTabs() {
        vpVideoShot.setAdapter(new TabPagerAdapter(this));
        // With only two pages, an offscreen limit of 2 keeps both list fragments alive. This lets
        // notifyFragmentsEditMode reach the tab that is not showing.
        vpVideoShot.setOffscreenPageLimit(2);

        // Selected tabs are drawn at 24sp in #222222 and unselected tabs at 20sp in #999999. Both
        // handlers cast the custom view to a TextView, so they rely on the mediator below setting
        // one on each tab.
        tlVideoShot.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public int selectedColor = Color.parseColor("#222222");
            public int unselectedColor = Color.parseColor("#999999");

            @SensorsDataInstrumented
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView tabTitle = (TextView) tab.getCustomView();
                tabTitle.setTextSize(24);
                tabTitle.setTextColor(selectedColor);
                if (tab.getPosition() == 0) {
                    HomeTrack.trackHomePage("home_video");
                } else {
                    HomeTrack.trackHomePage("home_photo");
                }
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView();
                textView.setTextSize(20);
                textView.setTextColor(unselectedColor);
            }
        });

        // Builds each tab's title view at 20sp bold, using add_resource_video for position 0 and
        // add_resource_image for position 1.
        new TabLayoutMediator(tlVideoShot, vpVideoShot, (tab, position) -> {
            TextView tabTitle = new TextView(this);
            tabTitle.setTextSize(20);
            if (position == 0) {
                tabTitle.setText(getString(R.string.add_resource_video));
            } else if (position == 1) {
                tabTitle.setText(getString(R.string.add_resource_image));
            }
            tabTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tab.setCustomView(tabTitle);
        }).attach();
    }

    /**
     * Each observer is tied to this activity's lifecycle through observe(this, ...).
     */
    public final void observeLiveEvents() {
        LiveEventBus.get("event_overlay_changed", Boolean.class).observe(this, aBoolean -> {
            // 悬浮窗发生变化，更新悬浮按钮
            updateOverlayView();
        });

        LiveEventBus.get("event_refresh_list", IndexedValue.class).observe(this, integerIndexedValue -> {
            updateStorageInfo();
        });

        // A count update event resets the whole selection: the list is emptied and select-all is
        // unticked before the count text is redrawn. The Integer payload is ignored. Unticking
        // goes through selectAllListener, so it is tracked and, in edit mode, checked against the
        // lists.
        LiveEventBus.get("event_update_select_count", Integer.class).observe(this, integer -> {
            if (selectedMedia != null) {
                selectedMedia.clear();
            }
            if (ckbSelectAll != null) {
                ckbSelectAll.setChecked(false);
            }
            updateSelectCount();
        });
    }

    public final void updateStorageInfo() {
        long totalStorage = StorageStats.getTotalStorage();
        long availableStorage = StorageStats.getAvailableStorage();
        String storageCapacity = String.format(getString(R.string.storage_capacity),
                StorageStats.formatStorageSize(availableStorage),
                StorageStats.formatStorageSize(totalStorage));
        tvStorageCapacity.setText(storageCapacity);
        // Used percentage, for example with a total of 64 GB and 16 GB available: (64 - 16) * 100
        // / 64 = 75. The float multiply avoids integer truncation. If the total is 0 the result is
        // NaN, which Math.round turns into 0.
        int progress = Math.round((totalStorage - availableStorage) * 100f / totalStorage);
        pbStorageCapacity.setProgress(progress);
    }

    /**
     * Always refreshes the in-app float view first. Then, if the float setting is on, a running
     * FloatViewService is sent ACTION_UPDATE, while a stopped one is started only when storage
     * permission is granted.
     */
    public final void syncFloatService() {
        // 同步悬浮窗
        updateOverlayView();

        // 悬浮窗是否启用
        boolean floatEnabled = SettingsStore.getInstance().isFloatViewEnabled();
        if (!floatEnabled) {
            return;
        }

        // 同步悬浮窗Service
        if (ServiceUtils.isServiceRunning(this, FloatViewService.class.getName())) {
            // 同步悬浮窗
            Intent intent = new Intent(this, FloatViewService.class);
            intent.setAction(FloatViewService.ACTION_UPDATE);
            ServiceUtils.startServiceSafely(this, intent);
        } else {
            if (SystemUtils.hasStoragePermission(this)) {
                // 启动悬浮窗
                Intent intent = new Intent(this, FloatViewService.class);
                ServiceUtils.startServiceSafely(this, intent);
            }
        }
    }

    /**
     * With overlay permission granted, the in-app float view is removed. Without it,
     * FloatViewManager is bound to this activity, given layout_float_view and told to add its
     * view. This runs on every record state broadcast and every overlay change event.
     */
    public final void updateOverlayView() {
        if (OverlayPermission.hasPermission(this)) {
            FloatViewManager.getInstance().removeFloatView(this);
        } else {
            FloatViewManager.getInstance().bindContent(this);
            FloatViewManager manager = FloatViewManager.getInstance();
            manager.setLayoutId(R.layout.layout_float_view);
            manager.addFloatView(this);
        }
    }

    /**
     * Tells the list fragments through setLoading(true), hides the storage bar, record button and
     * header icons, and shows the edit bars. Both batch buttons start disabled, and
     * updateBatchButtons enables them only if selectedMedia is not empty.
     */
    public final void enterEditMode() {
        editMode = true;
        notifyFragmentsEditMode(true);

        layoutStorageCapacity.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        ivBatchEdit.setVisibility(View.GONE);
        ivSettings.setVisibility(View.GONE);

        btnBatchDelete.setEnabled(false);
        btnBatchEdit.setEnabled(false);

        layoutEditTop.setVisibility(View.VISIBLE);
        layoutEditBottom.setVisibility(View.VISIBLE);
        updateSelectCount();
        updateBatchButtons();
    }

    public final void exitEditMode() {
        editMode = false;
        if (selectedMedia != null) {
            selectedMedia.clear();
        }
        notifyFragmentsEditMode(false);

        layoutStorageCapacity.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.VISIBLE);
        ivBatchEdit.setVisibility(View.VISIBLE);
        ivSettings.setVisibility(View.VISIBLE);

        layoutEditTop.setVisibility(View.GONE);
        layoutEditBottom.setVisibility(View.GONE);

        // editMode is already false at this point, so the selectAllListener call this triggers
        // skips the fragment check.
        ckbSelectAll.setChecked(false);
    }

    /**
     * Both batch buttons are enabled exactly when at least one item is selected. A null list
     * counts as empty.
     */
    public final void updateBatchButtons() {
        boolean selected = selectedMedia != null && selectedMedia.size() > 0;
        if (btnBatchDelete != null) {
            btnBatchDelete.setEnabled(selected);
        }
        if (btnBatchEdit != null) {
            btnBatchEdit.setEnabled(selected);
        }
    }

    /**
     * Formats select_count with the selection size, using 0 when selectedMedia is null.
     */
    public void updateSelectCount() {
        if (tvSelectedCount != null) {
            tvSelectedCount.setText(String.format(getString(R.string.select_count), selectedMedia != null ? selectedMedia.size() : 0));
        }
    }

    /**
     * Copies the fragment list into an array before looping. Every ProgressView fragment, visible
     * or not, gets setLoading with the edit flag.
     */
    public final void notifyFragmentsEditMode(boolean startEdit) {
        Fragment[] fragments = getSupportFragmentManager().getFragments().toArray(new Fragment[0]);
        for (Fragment fragment : fragments) {
            if (fragment instanceof ProgressView) {
                ((ProgressView) fragment).setLoading(startEdit);
            }
        }
    }

    /**
     * Fires on user taps and on programmatic setChecked calls alike. In edit mode, if
     * checkFragmentsSelection returns false, the box is flipped back. The listener is detached
     * around that setChecked so the revert does not re-enter this method.
     */
    public CompoundButton.OnCheckedChangeListener selectAllListener = new CompoundButton.OnCheckedChangeListener() {
        @SensorsDataInstrumented
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            HomeTrack.trackBatchManagement("select_all");
            if (editMode) {
                // 列表无法完成全选或取消全选时恢复勾选状态
                if (!checkFragmentsSelection(isChecked)) {
                    buttonView.setOnCheckedChangeListener(null);
                    buttonView.setChecked(!isChecked);
                    buttonView.setOnCheckedChangeListener(this);
                }

            }
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    /**
     * Sets the box without triggering selectAllListener by detaching and then reattaching it.
     * Outside edit mode it does nothing.
     */
    public void setSelectAllChecked(boolean checked) {
        if (editMode) {
            if (ckbSelectAll != null) {
                ckbSelectAll.setOnCheckedChangeListener(null);
                ckbSelectAll.setChecked(checked);
                ckbSelectAll.setOnCheckedChangeListener(selectAllListener);
            }
        }
    }

    /**
     * Looks only at resumed ProgressView fragments, and if several match, the last one in the list
     * decides. Ticking asks isEmpty() and unticking asks isAttached(). With no resumed
     * ProgressView it returns false, which makes the listener revert the box.
     */
    public final boolean checkFragmentsSelection(boolean checked) {
        boolean result = false;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment.isResumed()) {
                if (fragment instanceof ProgressView) {
                    result = checked ?
                            ((ProgressView) fragment).isEmpty() : (((ProgressView) fragment).isAttached());
                }
            }
        }
        return result;
    }

    /**
     * Bulk form for a list of items. Select-all is set to the flag first. Each item is then added
     * when checked and absent, or removed when unchecked and present, so equal items are never
     * added twice. A null list only updates select-all, the count and the buttons.
     */
    public void updateSelection(List<MediaInfo> mediaInfoList, boolean checked) {
        if (selectedMedia == null) selectedMedia = new ArrayList<>();
        setSelectAllChecked(checked);
        if (mediaInfoList != null) {
            for (MediaInfo mediaInfo : mediaInfoList) {
                if (checked && !selectedMedia.contains(mediaInfo)) {
                    selectedMedia.add(mediaInfo);
                } else if (!checked && selectedMedia.contains(mediaInfo)) {
                    selectedMedia.remove(mediaInfo);
                }
            }
        }
        updateSelectCount();
        updateBatchButtons();
    }

    /**
     * Unlike updateSelection, membership here follows the item's own isChecked() state, and the
     * checked argument only drives the select-all box. mediaInfo must not be null.
     */
    public void updateItemSelection(MediaInfo mediaInfo, boolean checked) {
        if (selectedMedia == null) selectedMedia = new ArrayList<>();
        if (mediaInfo.isChecked() && !selectedMedia.contains(mediaInfo)) {
            selectedMedia.add(mediaInfo);
        } else if (!mediaInfo.isChecked() && selectedMedia.contains(mediaInfo)) {
            selectedMedia.remove(mediaInfo);
        }
        setSelectAllChecked(checked);
        updateSelectCount();
        updateBatchButtons();
    }

    /**
     * Does nothing when the selection is null or empty. On confirm, the whole selectedMedia list
     * is handed to every MediaCallback fragment through onMediaLoaded. This method itself does not
     * clear selectedMedia.
     */
    public final void confirmBatchDelete() {
        if (selectedMedia != null && selectedMedia.size() != 0) {
            ConfirmDialog confirmDialog = new ConfirmDialog(MainActivity.this);
            confirmDialog.setConfirmListener(v -> {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof MediaCallback) {
                        ((MediaCallback) fragment).onMediaLoaded(selectedMedia);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            confirmDialog.setMessage(getString(R.string.confirm_delete));
            confirmDialog.show();
        }
    }

    /**
     * Builds editor resources from the selection, skipping files no longer on disk. Images get
     * type 1 and everything else gets type 2. endUs is set to the full duration, so each item
     * spans its whole length.
     */
    public final void importSelectedToEdit() {
        if (null != selectedMedia && selectedMedia.size() != 0) {
            List<MediaResource> importFiles = new ArrayList<>(selectedMedia.size());
            for (MediaInfo mediaInfo : selectedMedia) {
                if (!FileUtils2.isFileExists(mediaInfo.getFilePath())) {
                    continue;
                }

                MediaResource media = new MediaResource();
                if (mediaInfo.isImage()) {
                    media.type = 1;
                } else {
                    media.type = 2;
                }
                media.path = mediaInfo.getFilePath();
                media.name = mediaInfo.getFileName();
                media.duration = mediaInfo.getDuration();
                media.mimeType = mediaInfo.getMineType();

                // 时长相关
                media.endUs = mediaInfo.getDuration();
                importFiles.add(media);
            }

            // If every selected file is gone, a toast is shown and the editor is not opened.
            if (importFiles.size() == 0) {
                CustomToast.showMessage(this, R.string.file_not_exist);
                return;
            }

            // The timeline size is taken from selectedMedia.get(0), the first selected item,
            // before the resource list is handed to MediaTimeline.
            MediaInfo selectedInfo = selectedMedia.get(0);
            MediaTimeline.getInstance().setSize(selectedInfo.getMediaWidth(), selectedInfo.getMediaHeight());
            MediaTimeline.getInstance().setItems(importFiles);

            VideoEditActivity.startEditor(this);
        }
    }

    /**
     * paused takes priority: paused=true shows the paused state even when recording is also true,
     * and neither flag means stopped. The float view is refreshed first with its exceptions
     * printed, and the elapsed time is passed to the button last.
     */
    @Override
    public void onRecordStateChanged(boolean recording, boolean paused, long recordTime) {
        this.recordTimeSeconds = recordTime;
        try {
            updateOverlayView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (paused) {
            mCurrentRecordState = ScreenRecorderService.RecordState.Paused;
            if (recordButton != null) {
                recordButton.showPausedState();
            }
        } else if (recording) {
            mCurrentRecordState = ScreenRecorderService.RecordState.Recording;
            if (recordButton != null) {
                recordButton.showRecordingState();
            }
        } else {
            mCurrentRecordState = ScreenRecorderService.RecordState.Stopped;
            if (recordButton != null) {
                recordButton.showStoppedState();
            }
        }
        recordButton.setRecordTimeSeconds(recordTimeSeconds);
    }

    @Override
    public void disableRecordButton() {
        recordButton.setEnabled(false);
    }

}
