/*
 * Drives a media-picking screen whose behaviour depends on the request type passed in the launch
 * intent: it returns a single path, imports one item, or collects an ordered multi-item selection
 * and hands it to the transcode queue. initData creates the presenter and view model, installs
 * observers and starts the presenter's loads; the show* callbacks copy results into local lists
 * and push them into view-model live data for the fragments. addSelectedItem and
 * removeSelectedItem keep selectedItems, each item's 1-based index and the per-type counters in
 * step with the bottom strip and import button. The first tab's text view is built by initView
 * through setupViewPager, and the folder selectors and observers write to it, so initView has to
 * run before folder results arrive.
 */
package com.cydalin.screen.recorder.module.resource;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.common.mvp.BaseMvpActivity;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.view.TabChangeViewPager;

import app.core.AppDelegate;
import app.album.model.AlbumBucket;
import app.album.model.FragmentTab;
import app.album.model.MediaResource;
import app.album.presenter.AlbumPresenter;
import app.album.presenter.AlbumView;
import app.album.presenter.AlbumViewModel;
import app.album.presenter.MediaTimeline;
import app.album.presenter.ResourceImportManager;
import app.album.touch.ItemTouchCallback;
import app.dialog.LoadingDialog;
import app.log.Logger;
import app.media.ImportResult;
import app.resource.ui.ClipSelectAdapter;
import app.resource.ui.ResourcePagerAdapter;
import app.transcode.TranscodeQueue;
import app.track.events.EditTrack;
import app.ui.ClickUtils;
import app.ui.CustomToast;
import app.ui.ResourceUtils;
import app.ui.tip.CommonTipDialog;

import java.util.ArrayList;
import java.util.List;

public class AddResourceActivity extends BaseMvpActivity<AlbumPresenter> implements AlbumView {
    public TextView firstTabTextView;
    public TextView secondTabTextView;
    public TabLayout tabLayout;
    public TabChangeViewPager viewPager;
    public ArrayList<FragmentTab> tabs;
    public ContentObserver mediaObserver;
    public FrameLayout fl_file_layout;
    public AlbumViewModel viewModel;
    public TranscodeQueue mediaLoader;

    public AlbumPresenter presenter;

    /**
     * Tab type 2 selects the video folder list and folder name; any other value selects the image
     * ones, both here and in the checked-count observer.
     */
    public int currentTabType;
    public String videoFolderName, imageFolderName;

    public ArrayList<MediaResource> videoList, imageList;
    public ArrayList<AlbumBucket> videoFolders, imageFolders;
    /**
     * Index of the video folder currently shown. showFolderFragment passes it to the folder panel
     * so the panel can mark the current choice.
     */
    public int selectedFolderIndex = 0;
    /**
     * Start positions used when folder lists arrive. Nothing in this class assigns them after
     * construction, so the first folder is picked on each load.
     */
    public int selectedVideoFolderIndex = 0;
    /**
     * Index of the image folder currently shown, set by selectImageFolder and passed to the folder
     * panel when the image tab is active.
     */
    public int selectedAlbumIndex = 0;
    public int selectedImageFolderIndex = 0;
    /**
     * Running counts published to the view model: types 2 and 16 count as video, types 1 and 4 as
     * image. They go up in addSelectedItem and down in removeSelectedItem.
     */
    public int selectedVideoCount;
    public int selectedImageCount;
    public FolderFragment folderFragment;
    public LoadingDialog progressDialog;
    public ClipSelectAdapter bottomAdapter;
    public RecyclerView rv_bottom_select;
    public TextView tvTipSelect;
    public AppCompatButton btn_import_go;
    /**
     * Ordered selection shared with bottomAdapter, which receives this same list. Each item's
     * index field holds its 1-based position in the list.
     */
    public ArrayList<MediaResource> selectedItems;
    /**
     * Request type read from the launch intent. 4 replaces the selection and imports at once; 5
     * and 6 hide the bottom bar; 7 returns the tapped item's path immediately; any other value
     * builds the multi-select strip.
     */
    public int fromSource;
    public ConstraintLayout cl_bottom_layout;
    public AppCompatImageView ivClose;

    public String tag = AddResourceActivity.class.getSimpleName();

    /**
     * Uses type 3, the only type for which submitSelectedMedia hands the selection to the
     * transcode queue.
     */
    public static void launch(Activity launcher) {
        launchForResult(launcher, 3);
    }

    /**
     * The type is both the intent extra and the request code, so the caller's result handler can
     * match it against the result code set on return. The method always returns true.
     */
    public static boolean launchForResult(Activity activity, int type) {
        Intent intent = new Intent(activity, AddResourceActivity.class);
        intent.putExtra("add_resource_from", type);
        activity.startActivityForResult(intent, type);
        return true;
    }


    public AddResourceActivity() {
        // Starts on the video tab until the view model reports another tab type.
        currentTabType = 2;
    }


    /**
     * Swaps each tab's default view for an inflated custom view. It stops quietly if a tab is
     * missing, which leaves that tab's text view unassigned.
     */
    public final void setupTabViews() {
        TabLayout.Tab firstTab = tabLayout.getTabAt(0);
        if (firstTab == null) {
            return;
        }
        FragmentTab tab1 = tabs.get(0);
        // Inflated without a parent because the tab adopts the view through setCustomView; the
        // lint suppression covers that null root.
        @SuppressLint("InflateParams") final View firstCustomTabView = LayoutInflater.from(this).inflate(R.layout.tab_resource_custom_view, null);
        firstTabTextView = firstCustomTabView.findViewById(R.id.tv_tab_item);
        firstTabTextView.setText(tab1.getTitle());
        firstTabTextView.setAllCaps(true);
        firstTab.setCustomView(firstCustomTabView);

        TabLayout.Tab secondTab = tabLayout.getTabAt(1);
        if (secondTab == null) {
            return;
        }
        String materialLibrary = getResources().getString(R.string.material_library);
        @SuppressLint("InflateParams") final View secondCustomTabView = LayoutInflater.from(this).inflate(R.layout.tab_resource_custom_view, null);
        secondTabTextView = secondCustomTabView.findViewById(R.id.tv_tab_item);
        secondTabTextView.setText(tab1.getTitle());
        secondTabTextView.setBackground(null);
        secondTabTextView.setAllCaps(true);
        // Type 3 clears the compound drawables, so the library tab shows no arrow; its text is
        // then replaced by the library title.
        setTabArrow(secondTabTextView, 3);
        secondTabTextView.setText(materialLibrary);
        secondTab.setCustomView(secondCustomTabView);
    }

    /**
     * Flips the arrow up, shows the container and builds a fresh folder panel from the list that
     * matches currentTabType. If that list holds no album files, the panel is created without
     * folders.
     */
    public final void showFolderFragment() {
        setTabArrow(firstTabTextView, 1);
        fl_file_layout.setVisibility(View.VISIBLE);
        folderFragment = new FolderFragment();
        if (currentTabType == 2 && presenter.hasAlbumFiles(videoFolders)) {
            folderFragment.setFolders(videoFolders, currentTabType, selectedFolderIndex);
        } else if (currentTabType == 1 && presenter.hasAlbumFiles(imageFolders)) {
            folderFragment.setFolders(imageFolders, currentTabType, selectedAlbumIndex);
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Uses the same slide animations as hideFolderFragment, so the panel enters and leaves
        // from the top.
        fragmentTransaction.setCustomAnimations(R.anim.top_slide_in, R.anim.top_slide_out, R.anim.top_slide_in, R.anim.top_slide_out);
        // Replace rather than add, so the container holds at most one folder panel.
        fragmentTransaction.replace(R.id.fl_file_layout, folderFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void initView() {
        // Created before setupBottomSelectList so the adapter and this activity share one list
        // instance.
        selectedItems = new ArrayList<>();
        fromSource = getIntent().getIntExtra("add_resource_from", 0);
        tabs = new ArrayList<>();
        String recentProjects = getResources().getString(R.string.recent_projects);
        String materialLibrary = getResources().getString(R.string.material_library);
        // Only the default branch builds the bottom strip, so bottomAdapter stays null for types
        // 4, 5, 6 and 7.
        if (fromSource == 4) {
            tabs.add(new FragmentTab(recentProjects, LocalAlbumFragment.newInstance(fromSource)));
            cl_bottom_layout.setVisibility(View.GONE);
        } else if (fromSource == 6 || fromSource == 5) {
            tabs.add(new FragmentTab(recentProjects, LocalAlbumFragment.newInstance(fromSource)));
            cl_bottom_layout.setVisibility(View.GONE);
        } else if (fromSource == 7) {
            tabs.add(new FragmentTab(recentProjects, LocalAlbumFragment.newInstance(fromSource)));
        } else {
            tabs.add(new FragmentTab(recentProjects, LocalAlbumFragment.newInstance(fromSource)));
            setupBottomSelectList();
        }
        progressDialog = new LoadingDialog(this);

        setupViewPager();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_resource;
    }

    /**
     * Close acts like the back button; the import button disables itself and shows the loading
     * dialog before submitting.
     */
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.iv_resource_close:
                onBackPressed();
                break;
            case R.id.btn_import_go:
                long start = System.currentTimeMillis();
                // Disabled so repeated taps cannot submit twice; updateSelectionUi turns it back
                // on when the selection changes.
                btn_import_go.setEnabled(false);
                // Dismissed first so an already open dialog is reshown with the new message.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog.setMessage(ResourceUtils.getString(R.string.loading));
                progressDialog.show();
                submitSelectedMedia();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the observer added in setupObservers and detaches the callbacks held by the
        // import and transcode singletons, so they stop calling into a destroyed activity.
        getContentResolver().unregisterContentObserver(mediaObserver);
        ResourceImportManager.getInstance().setCallback(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        mediaLoader.setListener(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back cancels any running single-item import before the default key handling
                // runs.
                ResourceImportManager.getInstance().cancel();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void initData() {
        // Keeps the presenter in a field; createPresenter builds a new one on each call, so this
        // is the instance the loads below use.
        presenter = createPresenter();
        viewModel = new ViewModelProvider(this).get(AlbumViewModel.class);
        videoFolders = new ArrayList<>();
        imageFolders = new ArrayList<>();
        videoList = new ArrayList<>();
        imageList = new ArrayList<>();
        // Runs before the loads start, so the transcode listener and the content observer exist
        // before any result comes back.
        setupObservers();
        presenter.loadAlbums();
        presenter.loadMedia();
        presenter.loadFavoriteAlbums();
        presenter.loadMediaList();
    }

    /**
     * Always resets the arrow to down, even when no panel is open. Clearing folderFragment is what
     * onTabReselected reads as the panel being closed. Any Throwable is printed and swallowed.
     */
    public void hideFolderFragment() {
        try {
            setTabArrow(firstTabTextView, 0);
            if (folderFragment == null) {
                return;
            }

            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.setCustomAnimations(R.anim.top_slide_in, R.anim.top_slide_out, R.anim.top_slide_in, R.anim.top_slide_out);
            beginTransaction.remove(folderFragment);
            beginTransaction.commit();
            folderFragment = null;

            // Waits 500 ms so the slide-out can play before the container is set to GONE;
            // visibility is checked again because it may have changed in the meantime.
            new Handler().postDelayed(() -> {
                if (null != fl_file_layout && fl_file_layout.getVisibility() == View.VISIBLE) {
                    fl_file_layout.setVisibility(View.GONE);
                }
            }, 500);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * 以请求码 3 打开时，把所选条目交给转码队列处理
     */
    public final void submitSelectedMedia() {
        if (fromSource == 3) {
            // Completion arrives through the listener installed in setupObservers, which dismisses
            // the dialog and finishes the activity.
            mediaLoader.start(selectedItems, 3);
        }
    }


    /**
     * 导入第一个所选资源，完成后返回结果
     */
    public final void importMedia() {
        // Ignores taps that come too soon after the previous one.
        if (ClickUtils.isFastClick()) {
            return;
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.show();
        // Every dismissal cancels the import, including the ones done by the completion, error and
        // cancel callbacks below.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ResourceImportManager.getInstance().cancel();
            }
        });
        // Only the first item is imported; for type 4, addSelectedItem keeps the list at exactly
        // one item. An empty list would throw here.
        MediaResource mediaResource = selectedItems.get(0);

        ResourceImportManager.ImportCallback importCallback = new ResourceImportManager.ImportCallback() {
            @Override
            public void onProgress(float progress) {
                if (null != progressDialog) {
                    // Progress arrives as a fraction; the cast truncates, so 0.429 becomes 42.
                    progressDialog.setProgress((int) (progress * 100));
                }
                Logger.log(tag, "progress:" + progress);
            }

            @Override
            public void onComplete(ImportResult result) {
                AppDelegate.getInstance().getExecutor().execute(() -> {
                });
                if (null != progressDialog) {
                    progressDialog.setProgress(100);
                }
                // The 300 ms delay lets the 100% state show before the dialog closes. The result
                // code is fromSource rather than RESULT_OK, with the path, duration and name as
                // extras.
                new Handler().postDelayed(() -> {
                    if (null != progressDialog) {
                        progressDialog.dismiss();
                    }
                    Intent data = new Intent();
                    data.putExtra("select_resource_path", result.getPath());
                    data.putExtra("select_resource_duration", result.getDuration());
                    data.putExtra("select_resource_name", result.getName());
                    setResult(fromSource, data);
                    finish();
                }, 300);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onError(String error) {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }
                CommonTipDialog commonTipDialog = new CommonTipDialog(AddResourceActivity.this);
                commonTipDialog.show();
                commonTipDialog.setTipText(error);
                // Dropping the failed item resets the selection count and the bottom UI.
                removeSelectedItem(mediaResource);
            }

            @Override
            public void onCancelled() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                removeSelectedItem(mediaResource);
            }
        };
        // The import runs on the app executor rather than on the calling thread.
        AppDelegate.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ResourceImportManager.getInstance().importResource(AddResourceActivity.this, mediaResource, importCallback);
            }
        });
    }

    public void setupObservers() {
        // The value observed is treated as the tab type and picks which stored folder name the
        // first tab shows.
        viewModel.getCheckedCount().observe(this, tabType -> {
            currentTabType = tabType;
            firstTabTextView.setText((tabType == 2) ? videoFolderName : imageFolderName);
        });

        registerMediaObserver();
        mediaLoader = TranscodeQueue.getInstance();
        mediaLoader.setListener(new TranscodeQueue.QueueListener() {
            @Override
            public void onSuccess(int from) {
                // The 300 ms delay lets the final progress text show before stats are logged and
                // the dialog closes.
                new Handler().postDelayed(() -> {
                    trackSelectionStats(selectedItems);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // When setItems returns true, a toast is shown and the activity stays open.
                    // Otherwise it finishes with result code fromSource and no data.
                    if (MediaTimeline.getInstance().setItems(selectedItems)) {
                        CustomToast.showMessage(AddResourceActivity.this, R.string.file_not_exist);
                        return;
                    }
                    setResult(fromSource);
                    finish();
                }, 300);
            }

            @Override
            public void onFailure(int result) {
                EditTrack.trackImportFail("");
                // The failed items are already out of the list: the rest are imported.
                onSuccess(result);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(boolean isVideoCurrently, String loadingText) {
                if (null != progressDialog) {
                    // Both prefixed labels are built, and the flag picks the video or image one.
                    String videoText = ResourceUtils.getString(R.string.add_resource_video) + " " + loadingText;
                    String imageText = ResourceUtils.getString(R.string.add_resource_image) + " " + loadingText;
                    progressDialog.setMessage(isVideoCurrently ? videoText : imageText);
                }
            }
        });


    }

    public final void setupBottomSelectList() {
        // Long-press drag is turned on so clips in the bottom strip can be reordered.
        ItemTouchCallback callback = new ItemTouchCallback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }
        };
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(rv_bottom_select);
        bottomAdapter = new ClipSelectAdapter(this, selectedItems);
        rv_bottom_select.setAdapter(bottomAdapter);
        bottomAdapter.setActionListener(new ClipSelectAdapter.ClipActionListener() {
            @Override
            public void onClipLongClick(ClipSelectAdapter.ClipViewHolder viewHolder) {
                // Starts the drag from the adapter's own long-click callback.
                touchHelper.startDrag(viewHolder);
            }

            @Override
            public void onClipSelected() {
                // Renumbers every item from 1 in list order. For example, if the third clip moves
                // to the front it becomes 1 and the others shift to 2 and 3; the count is then
                // republished.
                for (int i = 0; i < selectedItems.size(); i++) {
                    MediaResource mediaResource = selectedItems.get(i);
                    mediaResource.index = i + 1;
                }
                viewModel.getAlbumCount().setValue(selectedItems.size());
            }
        });

        bottomAdapter.setClickListener(new ClipSelectAdapter.ClipClickListener() {
            @Override
            public void onCoverClick(int index, int coverResId) {
                int size = selectedItems.size();
                // Out-of-range indexes are ignored, so a stale position never removes the wrong
                // item.
                if (index >= 0 && index < size) {
                    MediaResource mediaResource = selectedItems.get(index);
                    removeSelectedItem(mediaResource);
                }
            }

            @Override
            public void onItemClick(int index) {
            }
        });
    }

    /**
     * Define tabs and adapters for fragments
     */
    public final void setupViewPager() {
        ResourcePagerAdapter pagerAdapter = new ResourcePagerAdapter(getSupportFragmentManager(), 1, tabs);
        // Swiping is disabled, so pages change only through the tabs.
        viewPager.setCanScroll(false);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side alive instead of recreating them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (folderFragment != null) {
                    hideFolderFragment();
                    return;
                }

                if (tab.getPosition() == 0) {
                    showFolderFragment();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            @SensorsDataInstrumented
            public void onTabSelected(TabLayout.Tab tab) {
                // Leaving for the second tab closes the folder panel and removes the first tab's
                // arrow.
                if (tab.getPosition() == 1) {
                    hideFolderFragment();
                    setTabArrow(firstTabTextView, 3);
                    firstTabTextView.setBackground(null);
                } else {
                    setTabArrow(firstTabTextView, 0);
                    secondTabTextView.setBackground(null);
                }
                SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
            }
        });

        setupTabViews();
    }

    /**
     * Register Media Observer
     */
    public final void registerMediaObserver() {
        // Watches the external video content URI; false means changes under descendant URIs are
        // not reported.
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        mediaObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
            }
        };
        getContentResolver().registerContentObserver(uri, false, mediaObserver);
    }


    /**
     * Type 4 marks the item with index -1 and renumbers. Otherwise the adapter is notified at
     * position index-1, the item's index and segmentation flag are reset, and the counters drop.
     * For example, removing B from [A1, B2, C3] notifies position 1 and leaves A1, C2 with a count
     * of 2.
     */
    public void removeSelectedItem(MediaResource mediaResource) {
        if (fromSource == 4) {
            mediaResource.index = -1;
            selectedItems.remove(mediaResource);
            for (int i = 0; i < selectedItems.size(); i++) {
                selectedItems.get(i).index = i + 1;
            }
            int size = selectedItems.size();
            viewModel.getAlbumCount().setValue(size);
            updateSelectionUi(size);
        } else {
            int position = mediaResource.index - 1;
            bottomAdapter.notifyItemRemoved(position);
            bottomAdapter.notifyItemChanged(position);
            mediaResource.index = 0;
            mediaResource.isNeedSegmentation = false;
            selectedItems.remove(mediaResource);
            for (int i = 0; i < selectedItems.size(); i++) {
                MediaResource nextMedia = selectedItems.get(i);
                nextMedia.index = i + 1;
            }
            int size = selectedItems.size();
            viewModel.getAlbumCount().setValue(size);
            // The type groups match addSelectedItem, so the counters go back to the values they
            // had before this item was added.
            if (mediaResource.type == 2 || mediaResource.type == 16) {
                viewModel.getSelectedCount().setValue(--selectedVideoCount);
            }

            if (mediaResource.type == 1 || mediaResource.type == 4) {
                viewModel.getMediaCount().setValue(--selectedImageCount);
            }
            updateSelectionUi(size);
        }
    }

    @Override
    public void showRecentMedia(ArrayList<MediaResource> arrayList) {
        // The same list instance is cleared, refilled and posted each time, so observers always
        // receive imageList itself.
        imageList.clear();
        imageList.addAll(arrayList);
        viewModel.getAlbumList().setValue(imageList);
    }

    /**
     * 显示图片目录
     */
    @Override
    public void showFavoriteAlbums(ArrayList<AlbumBucket> favoriteAlbumArray) {
        imageFolders.clear();
        imageFolders.addAll(favoriteAlbumArray);
        // Requires the favorite list to be non-empty with the stored index in range; otherwise get
        // throws IndexOutOfBoundsException.
        selectImageFolder(selectedImageFolderIndex);
    }

    /**
     * 选择图片文件夹
     */
    public void selectImageFolder(int position) {
        // Publishes the folder's files, retitles the first tab, remembers the name for tab
        // switches and closes the panel.
        selectedAlbumIndex = position;
        AlbumBucket albumBucket = imageFolders.get(position);
        String folderName = albumBucket.getBucketName();
        ArrayList<MediaResource> list = albumBucket.getAlbumFiles();
        viewModel.getFavoriteMedia().setValue(list);
        firstTabTextView.setText(folderName);
        imageFolderName = folderName;
        hideFolderFragment();
    }

    /**
     * 选择视频文件夹
     */
    public void selectVideoFolder(int position) {
        // Video counterpart of selectImageFolder: it sets selectedFolderIndex and posts the
        // folder's files to the recent-media live data.
        selectedFolderIndex = position;
        AlbumBucket albumBucket = videoFolders.get(position);
        String folderName = albumBucket.getBucketName();
        ArrayList<MediaResource> list = albumBucket.getAlbumFiles();
        viewModel.getRecentMedia().setValue(list);
        firstTabTextView.setText(folderName);
        videoFolderName = folderName;
        hideFolderFragment();
    }

    /**
     * The argument is the current selection size: above 0 it shows the strip, enables import and
     * formats the count into the tip; 0 hides the strip and asks for at least one clip.
     */
    public final void updateSelectionUi(int action) {
        if (action > 0) {
            rv_bottom_select.setVisibility(View.VISIBLE);
            btn_import_go.setEnabled(true);
            String chooseStr = ResourceUtils.getString(R.string.choose_at_clip, action);
            tvTipSelect.setText(chooseStr);
        } else {
            rv_bottom_select.setVisibility(View.GONE);
            btn_import_go.setEnabled(false);
            String chooseStr = ResourceUtils.getString(R.string.choose_at_least_one);
            tvTipSelect.setText(chooseStr);
        }
    }

    @Override
    public AlbumPresenter createPresenter() {
        return new AlbumPresenter(this);
    }


    /**
     * Type 1 shows an up arrow, 0 a down arrow and 3 none; other values leave the view unchanged.
     * The bounds are set because setCompoundDrawables draws nothing without them.
     */
    public final void setTabArrow(TextView resource, int type) {
        switch (type) {
            case 1:
                final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_white_up);
                upArrow.setBounds(0, 0, upArrow.getMinimumWidth(), upArrow.getMinimumHeight());
                resource.setCompoundDrawables(null, null, upArrow, null);
                break;
            case 0:
                final Drawable downArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_white_down);
                downArrow.setBounds(0, 0, downArrow.getMinimumWidth(), downArrow.getMinimumHeight());
                resource.setCompoundDrawables(null, null, downArrow, null);
                break;
            case 3:
                resource.setCompoundDrawables(null, null, null, null);
                break;
        }

    }


    public int addSelectedItem(MediaResource mediaResource) {
        // Sets the clip end to the full duration, so a newly added item spans the whole media.
        mediaResource.endUs = mediaResource.duration;
        int count = 0;
        // For type 4 the old item gets index -1 and the list is cleared, so the count is always 1
        // before importMedia starts. Type 7 returns the path at once and the method returns 0.
        if (fromSource == 4) {
            if (selectedItems.size() > 0) {
                MediaResource media = selectedItems.get(0);
                media.index = -1;
                selectedItems.clear();
            }

            selectedItems.add(mediaResource);
            count = selectedItems.size();
            viewModel.getAlbumCount().setValue(count);
            updateSelectionUi(count);
            importMedia();
        } else if (fromSource == 7) {
            Intent data = new Intent();
            data.putExtra("select_resource_path", mediaResource.path);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            selectedItems.add(mediaResource);
            count = selectedItems.size();
            viewModel.getAlbumCount().setValue(count);
            if (mediaResource.type == 2 || mediaResource.type == 16) {
                viewModel.getSelectedCount().setValue(++selectedVideoCount);
            }

            if (mediaResource.type == 1 || mediaResource.type == 4) {
                viewModel.getMediaCount().setValue(++selectedImageCount);
            }
            updateSelectionUi(count);
            if (bottomAdapter != null) {
                // Notifies and scrolls to the new last slot; adding a third item targets position
                // 2.
                bottomAdapter.notifyItemInserted(count - 1);
                bottomAdapter.notifyItemChanged(count - 1);
                rv_bottom_select.smoothScrollToPosition(count - 1);
            }
        }

        return count;
    }

    @Override
    public void showMedia(ArrayList<MediaResource> arrayList) {
        videoList.clear();
        videoList.addAll(arrayList);
        viewModel.getSelectedMedia().setValue(videoList);
    }

    /**
     * Only type 2 counts as video and type 1 as image, so [2, 16, 1] logs a total of 3 with one
     * video and one image.
     */
    public final void trackSelectionStats(List<MediaResource> selectedItems) {
        if (selectedItems == null || selectedItems.size() == 0) {
            return;
        }
        int total = selectedItems.size();
        int videoCount = 0;
        int imageCount = 0;
        for (MediaResource item : selectedItems) {
            if (item.type == 2) {
                videoCount++;
            } else if (item.type == 1) {
                imageCount++;
            }
        }
        EditTrack.trackImportSuccess(total, videoCount, imageCount);
    }

    @Override
    public void showAlbums(ArrayList<AlbumBucket> videoFolderArray) {
        videoFolders.clear();
        videoFolders.addAll(videoFolderArray);
        // Since selectedVideoFolderIndex stays 0, each video folder load selects the first folder
        // and closes the panel.
        selectVideoFolder(selectedVideoFolderIndex);
    }
}
