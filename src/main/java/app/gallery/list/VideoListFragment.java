/*
 * Lists recorded videos vertically through VideoAdapter, loading and changing them through an
 * ItemPresenter. onListResult fills the adapter and swaps between the empty layout and the list,
 * while an event_refresh_list observer inserts a newly added video or reloads everything. Row taps
 * open a preview; the edit icon and the More popup's edit option both go through openVideoEditor,
 * which hands a single clip to the editor via the shared MediaTimeline. The popup also offers
 * share, delete with confirmation and rename, the last two delegating to the presenter, whose
 * failures come back through onItemError and onItemsError.
 */
package app.gallery.list;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.bean.MediaInfo;
import com.cydalin.screen.recorder.module.edit.VideoEditActivity;
import com.cydalin.screen.recorder.module.home.MainActivity;
import com.cydalin.screen.recorder.module.home.PreviewActivity;

import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import app.core.common.mvp.BaseFragment;
import app.ui.CustomToast;
import app.ui.FileUtils2;
import app.ui.ScreenUtil;
import d.h.g.a.dialog.ConfirmDialog;
import d.h.g.a.dialog.RenameDialog;
import d.h.g.a.storage.IndexedValue;
import app.dialog.MorePopupWindow;
import app.util.SystemUtils;
import app.track.events.HomeTrack;
import app.album.model.MediaResource;
import app.album.presenter.MediaTimeline;
import app.ui.media.adapter.VideoAdapter;
import app.media.presenter.ItemPresenter;
import app.media.view.ItemView;
import app.media.view.MediaCallback;
import app.media.view.ProgressView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * desc : 视频列表界面
 */
public class VideoListFragment extends BaseFragment<ItemPresenter> implements ItemView, ProgressView, MediaCallback {

    public Group emptyLayout;
    public TextView emptyText;
    public RecyclerView recyclerView;
    public VideoAdapter adapter;

    /**
     * Delegates to the adapter's selectAll and returns false before the adapter is created.
     */
    @Override
    public boolean isEmpty() {
        return null != adapter && adapter.selectAll();
    }

    /**
     * Delegates to the adapter's deselectAll in the same way.
     */
    @Override
    public boolean isAttached() {
        return null != adapter && adapter.deselectAll();
    }

    @Override
    public ItemPresenter createPresenter() {
        return new ItemPresenter();
    }

    @Override
    public void initView(View root) {
        emptyLayout = root.findViewById(R.id.layout_empty);
        emptyText = root.findViewById(R.id.tv_empty);
        emptyText.setText(getString(R.string.video_list_empty));
        recyclerView = root.findViewById(R.id.rv_list);
        adapter = new VideoAdapter(getContext());
        // Child clicks are told apart by view id: the edit icon opens the editor directly, and the
        // more icon opens the popup for that row.
        adapter.setOnItemChildClickListener((OnItemChildClickListener) (base, view, position) -> {
            if (view.getId() == R.id.iv_edit) {
                HomeTrack.trackHomePage("video_edit");
                openVideoEditor(position);
            } else if (view.getId() == R.id.iv_more) {
                showMoreMenu(adapter.getItem(position), view, position);
            }
        });
        // Logs the preview event before any check, then opens the preview only when the item has a
        // path that still exists on disk.
        adapter.setOnItemClickListener((OnItemClickListener) (base, v, position) -> {
            HomeTrack.trackHomePage("video_preview");
            MediaInfo appFile = (MediaInfo) base.getItem(position);
            if (appFile == null || TextUtils.isEmpty(appFile.getFilePath())) {
                return;
            }
            if (!FileUtils2.exists(appFile.getFilePath())) {
                CustomToast.showMessage(getContext(), R.string.file_not_exist);
                return;
            }
            PreviewActivity.start2(getActivity(), appFile);
        });
        // A null info stands for the whole list, so all adapter data is forwarded; otherwise just
        // the one item is.
        adapter.setOnCheckListener((info, state) -> {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null && adapter != null) {
                if (info == null) {
                    mainActivity.updateSelection(adapter.getData(), state);
                } else {
                    mainActivity.updateItemSelection(info, state);
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Every row gets 16 dp left and right and 12 dp above; only the last row also gets 12 dp
        // below, so rows stay 12 dp apart without doubling the gap. With 5 items, position 4 is
        // the one given bottom spacing.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private final int verticalSpacing = ScreenUtil.dpToPx(getContext(), 12);
            private final int horizontalSpacing = ScreenUtil.dpToPx(getContext(), 16);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                outRect.right = outRect.left = horizontalSpacing;
                outRect.top = verticalSpacing;
                if (position == state.getItemCount() - 1) {
                    outRect.bottom = verticalSpacing;
                } else {
                    outRect.bottom = 0;
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_list;
    }

    @Override
    public void onMediaLoaded(Collection<MediaInfo> images) {
        List<MediaInfo> medias = new ArrayList<>(images.size());
        for (MediaInfo media : images) {
            if (media.isVideo()) {
                medias.add(media);
            }
        }
        if (presenter != null && medias.size() > 0) {
            ((ItemPresenter) presenter).processItems(medias);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        if (adapter != null) {
            adapter.setEditMode(loading);
        }
    }

    @Override
    public void loadData() {
        ((ItemPresenter) presenter).refreshItems();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lifecycle-bound observer: an index-1 event carrying a video is appended in place and
        // reveals the list, an index-1 image is ignored, and every other event, null included,
        // reloads through refreshData.
        LiveEventBus.get("event_refresh_list", IndexedValue.class).observe(this, event -> {
            if (null != event && event.index == 1 && event.value instanceof MediaInfo) {
                // 新增的视频直接添加到 adapter
                MediaInfo appFile = (MediaInfo) event.value;
                if (null != adapter && appFile.isVideo()) {
                    adapter.addItem(appFile);
                    if (null != emptyLayout) {
                        emptyLayout.setVisibility(View.GONE);
                    }
                    if (null != recyclerView) {
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                refreshData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors the adapter's all-checked state into MainActivity's select-all control each time
        // the fragment resumes.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.setSelectAllChecked(adapter.isAllChecked());
        }
    }

    public final void refreshData() {
        if (null != presenter) {
            ((ItemPresenter) presenter).refreshItems();
        }
    }

    @Override
    public void onListResult(List<MediaInfo> items, Throwable err) {
        if (err == null && adapter != null) {
            adapter.setList(items);
            if (items == null || items.isEmpty()) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemError(int position, Throwable err) {
        if (null != adapter) {
            adapter.notifyNameChanged(position);
        }
    }

    @Override
    public void onItemsError(Throwable err) {
        if (presenter != null) {
            ((ItemPresenter) presenter).refreshItems();
        }
        LiveEventBus.get("event_update_select_count").post(null);
        LiveEventBus.get("event_refresh_list").post(null);
    }

    /**
     * Builds a one-item list holding a MediaResource of type 2 whose endUs equals the full
     * duration, so the whole video is used. The file must have a path and still exist.
     */
    public final void openVideoEditor(int position) {
        MediaInfo appFile = adapter.getItem(position);
        if (appFile == null || TextUtils.isEmpty(appFile.getFilePath())) {
            return;
        }
        if (!FileUtils2.exists(appFile.getFilePath())) {
            CustomToast.showMessage(getContext(), R.string.file_not_exist);
            return;
        }
        List<MediaResource> items = new ArrayList<>(1);
        MediaResource item = new MediaResource();
        item.type = 2;
        item.path = appFile.getFilePath();
        item.name = appFile.getFileName();
        item.duration = appFile.getDuration();
        item.mimeType = appFile.getMineType();
        item.endUs = appFile.getDuration();
        items.add(item);
        // No intent extras carry the clip; the MediaTimeline singleton is given its size and items
        // before the editor activity is started.
        MediaTimeline.getInstance().setSize(appFile.getMediaWidth(), appFile.getMediaHeight());
        // 直接跳到编辑页面
        MediaTimeline.getInstance().setItems(items);
        VideoEditActivity.startEditor(getActivity());
    }

    /**
     * Result codes from the popup are 1 edit, 2 share, 3 delete and 4 rename. Edit, share and
     * rename first check that the file exists, while delete asks for confirmation and then passes
     * the file to the presenter's processItem.
     */
    public final void showMoreMenu(MediaInfo appFile, View v, int position) {
        if (null == appFile || TextUtils.isEmpty(appFile.getFilePath())) {
            return;
        }
        MorePopupWindow mpw = new MorePopupWindow(requireContext());
        mpw.setOnItemClickListener((result, index) -> {
            if (4 == result) {
                HomeTrack.trackHomePage("video_more_rename");
                if (!FileUtils2.exists(appFile.getFilePath())) {
                    CustomToast.showMessage(getContext(), R.string.file_not_exist);
                    return;
                }
                renameVideo(appFile, position);
            } else if (3 == result) {
                HomeTrack.trackHomePage("video_more_delete");
                ConfirmDialog confirmDialog = new ConfirmDialog(requireActivity());
                confirmDialog.setMessage(getString(R.string.confirm_delete));
                confirmDialog.setConfirmListener(clickedView -> {
                    if (null != appFile) {
                        ((ItemPresenter) presenter).processItem(appFile);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(clickedView);
                });
                confirmDialog.show();
            } else if (2 == result) {
                HomeTrack.trackHomePage("video_more_share");
                if (!FileUtils2.exists(appFile.getFilePath())) {
                    CustomToast.showMessage(getContext(), R.string.file_not_exist);
                    return;
                }
                SystemUtils.shareFilePath(getContext(), appFile.getFilePath());
            } else if (1 == result) {
                HomeTrack.trackHomePage("video_more_edit");
                if (!FileUtils2.exists(appFile.getFilePath())) {
                    CustomToast.showMessage(getContext(), R.string.file_not_exist);
                    return;
                }
                openVideoEditor(position);
            }
        });
        mpw.showAt(v);
    }

    public final void renameVideo(MediaInfo appFile, int position) {
        // The dialog starts with the current file name, and the entered name goes to the
        // presenter's loadItem together with the file and the row position.
        RenameDialog dialog = new RenameDialog(getContext());
        dialog.setName(appFile.getFileName());
        dialog.setRenameListener(name -> {
            ((ItemPresenter) presenter).loadItem(appFile, name, position);
        });
        dialog.show();
    }
}
