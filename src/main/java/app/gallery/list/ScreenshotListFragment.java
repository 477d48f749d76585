/*
 * Shows screenshots (image MediaInfo items) in a three-column grid through ScreenshotAdapter and a
 * ListPresenter. The presenter's refreshMedias or loadMedias reports back through onResult, which
 * fills the adapter and swaps between the empty layout and the list. An event-bus observer on
 * event_refresh_list either inserts a newly added image directly or triggers a full refresh. Row
 * taps open a preview, and check changes are forwarded to MainActivity so its selection state
 * stays in step.
 */
package app.gallery.list;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.bean.MediaInfo;
import com.cydalin.screen.recorder.module.home.MainActivity;
import com.cydalin.screen.recorder.module.home.PreviewActivity;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import app.core.common.mvp.BaseFragment;
import app.ui.CustomToast;
import app.ui.FileUtils2;
import app.ui.ScreenUtil;
import d.h.g.a.storage.IndexedValue;
import app.ui.media.adapter.ScreenshotAdapter;
import app.media.presenter.ListPresenter;
import app.media.view.ListView;
import app.media.view.MediaCallback;
import app.media.view.ProgressView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * desc : 截图列表界面
 */
public class ScreenshotListFragment extends BaseFragment<ListPresenter> implements ListView, ProgressView, MediaCallback {

    public Group emptyLayout;
    public TextView emptyText;
    public RecyclerView recyclerView;
    public ScreenshotAdapter adapter;

    /**
     * Returns the result of the adapter's selectAll, or false before initView has created the
     * adapter.
     */
    @Override
    public boolean isEmpty() {
        return null != adapter && adapter.selectAll();
    }

    /**
     * Same pattern with the adapter's deselectAll: false until the adapter exists.
     */
    @Override
    public boolean isAttached() {
        return null != adapter && adapter.deselectAll();
    }

    @Override
    public ListPresenter createPresenter() {
        return new ListPresenter();
    }

    @Override
    public void initView(View root) {
        emptyLayout = root.findViewById(R.id.layout_empty);
        emptyText = root.findViewById(R.id.tv_empty);
        emptyText.setText(getString(R.string.screenshot_list_empty));
        recyclerView = root.findViewById(R.id.rv_list);
        adapter = new ScreenshotAdapter(getContext());
        // Opens the preview only for an item with a non-empty path whose file is still on disk; a
        // missing file shows a toast instead.
        adapter.setOnItemClickListener((OnItemClickListener) (adapter, v, position) -> {
            MediaInfo appFile = (MediaInfo) adapter.getItem(position);
            if (appFile == null || TextUtils.isEmpty(appFile.getFilePath())) {
                return;
            }
            if (!FileUtils2.exists(appFile.getFilePath())) {
                CustomToast.showMessage(getContext(), R.string.file_not_exist);
                return;
            }
            PreviewActivity.start2(getActivity(), appFile);
        });
        // A null info means the change applies to the whole list, so the full adapter data is
        // forwarded; otherwise only the single item is.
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
        // Each cell gets 2 dp on all four sides, so neighbouring thumbnails end up 4 dp apart
        // while the grid edge keeps 2 dp.
        int spacing = ScreenUtil.dpToPx(getContext(), 2.0F);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = spacing;
                outRect.left = spacing;
                outRect.right = spacing;
                outRect.bottom = spacing;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_screen_shot;
    }

    @Override
    public void onMediaLoaded(Collection<MediaInfo> images) {
        List<MediaInfo> medias = new ArrayList<>(images.size());
        for (MediaInfo media : images) {
            if (media.isImage()) {
                medias.add(media);
            }
        }
        if (presenter != null && medias.size() > 0) {
            ((ListPresenter) presenter).loadMedias(medias);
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
        ((ListPresenter) presenter).refreshMedias();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is bound to this fragment's lifecycle. An event with index 1 carrying a
        // MediaInfo is inserted without a reload, but only if it is an image, so an index-1 video
        // is ignored here. Any other event, including null, reloads the whole list.
        LiveEventBus.get("event_refresh_list", IndexedValue.class).observe(this, event -> {
            if (null != event && event.index == 1 && event.value instanceof MediaInfo) {
                // 新增的截图直接添加到 adapter
                MediaInfo appFile = (MediaInfo) event.value;
                if (null != adapter && appFile.isImage()) {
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
        // Syncs MainActivity's select-all control with the adapter each time the fragment returns
        // to the foreground.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.setSelectAllChecked(adapter.isAllChecked());
        }
    }

    public final void refreshData() {
        if (null != presenter) {
            ((ListPresenter) presenter).refreshMedias();
        }
    }

    @Override
    public void onResult(List<MediaInfo> items, Throwable err) {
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
    public void onError(Throwable err) {
        if (presenter != null) {
            ((ListPresenter) presenter).refreshMedias();
        }
        LiveEventBus.get("event_update_select_count").post(null);
        LiveEventBus.get("event_refresh_list").post(null);
    }
}
