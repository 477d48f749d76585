/*
 * Shows one page of media in a three-column grid, filled from the activity-scoped AlbumViewModel:
 * type 1 pages observe getFavoriteMedia and type 2 pages observe getRecentMedia. A tap validates
 * the item (file present, supported mime type, and for videos a positive duration and a supported
 * resolution). It then adds the item to or removes it from the hosting AddResourceActivity's
 * selection, with limits of 50 checked against counts mirrored from the view model. A long press
 * opens PreviewResourceDialog. The resources list is shared with the adapter, so observers refill
 * it in place and notify the adapter.
 */
package com.cydalin.screen.recorder.module.resource;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.cydalin.screen.recorder.R;

import app.core.common.mvp.BaseFragment;

import app.resource.ui.ResourceAdapter;
import app.ui.tip.CommonTipDialog;
import app.album.model.MediaResource;
import app.album.presenter.AlbumViewModel;
import app.album.presenter.MediaLibrary;
import app.album.presenter.ShowResourcePresenter;
import app.album.presenter.ShowResourceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowResourceFragment extends BaseFragment<ShowResourcePresenter> implements ShowResourceView {
    public ResourceAdapter adapter;
    public int fragmentType;
    /**
     * Mirrors the view model's getMediaCount and is checked against the 50-image limit.
     */
    public int imageCount;
    public Context mContext;
    public PreviewResourceDialog previewDialog;
    public RecyclerView rvShowResource;
    /**
     * Row of the last item added; for source 4 the album count observer redraws only this row.
     */
    public int selectedPosition;
    /**
     * Mirrors the view model's getSelectedCount and is checked against the 50-video limit.
     */
    public int videoCount;
    public int resourceFrom = 0;
    public List<MediaResource> resources = null;
    public AlbumViewModel viewModel;

    public static ShowResourceFragment newInstance(int flag, int fromType) {
        Bundle bundle = new Bundle();
        // A flag other than 1 or 2 stores no fragment_type, so initView reads 0 and initViewModel
        // observes no media list.
        if (flag == 2) {
            bundle.putInt("fragment_type", 2);
        } else if (flag == 1) {
            bundle.putInt("fragment_type", 1);
        }
        bundle.putInt("add_resource_from", fromType);
        ShowResourceFragment fragment = new ShowResourceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_resoure_show;
    }

    @Override
    public ShowResourcePresenter createPresenter() {
        return new ShowResourcePresenter();
    }

    @Override
    public void initView(View view) {
        this.mContext = getContext();
        // May be null; the click listener checks it before using it.
        AddResourceActivity activity = (AddResourceActivity) getActivity();
        if (getArguments() != null) {
            this.fragmentType = getArguments().getInt("fragment_type");
            this.resourceFrom = getArguments().getInt("add_resource_from");
        }
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) this.rvShowResource.getItemAnimator();
        if (itemAnimator != null) {
            // Turning off change animations stops the cross-fade each time notifyItemChanged
            // redraws a row's selection state.
            itemAnimator.setSupportsChangeAnimations(false);
        }
        this.resources = new ArrayList<>();
        GridLayoutManager layoutManager = new GridLayoutManager(this.mContext, 3);
        this.rvShowResource.setLayoutManager(layoutManager);
        // The adapter holds this same list, so updates must clear and refill it rather than assign
        // a new list.
        this.adapter = new ResourceAdapter(this.mContext, this.resources, this.resourceFrom, true);
        this.rvShowResource.setAdapter(this.adapter);
        this.adapter.setDownloadListener((position, itemView) -> {
            MediaResource resource = this.resources.get(position);
        });
        this.adapter.setItemClickListener(position -> {
            if (activity == null) {
                return;
            }
            MediaResource resource = this.resources.get(position);
            String path = resource.path;
            // Checks run in order and the first failure shows a tip and stops; mime and duration
            // failures also set isNotSupport, so later taps stop at that check, but a resolution
            // failure is not flagged and is checked again on each tap.
            if (!new File(path).exists()) {
                showTipDialog(this.mContext.getResources().getString(R.string.file_not_exist));
                return;
            }
            if (resource.isNotSupport) {
                showTipDialog(this.mContext.getResources().getString(R.string.unsupported_format));
                return;
            }
            if (resource.type == 1 && !MediaLibrary.isImageMime(resource.mimeType)) {
                showTipDialog(this.mContext.getResources().getString(R.string.unsupported_format));
                resource.isNotSupport = true;
                return;
            }
            if (resource.type == 2) {
                if (!MediaLibrary.isVideoMime(resource.mimeType)) {
                    showTipDialog(this.mContext.getResources().getString(R.string.unsupported_format));
                    resource.isNotSupport = true;
                    return;
                }
                // A duration of zero or less is treated as an unsupported file.
                if (resource.duration <= 0L) {
                    showTipDialog(this.mContext.getResources().getString(R.string.unsupported_format));
                    resource.isNotSupport = true;
                    return;
                }
                if (!MediaLibrary.isResolutionSupported(resource.path)) {
                    showTipDialog(this.mContext.getResources().getString(R.string.unsupported_4k));
                    return;
                }
            }
            // Sources 5 and 6 skip the toggle and the limits: each tap calls addSelectedItem,
            // ignores its result and redraws nothing.
            if (this.resourceFrom != 6 && this.resourceFrom != 5) {
                // An index of -1 means not selected. addSelectedItem returns the index to store.
                if (resource.index == -1) {
                    // At most 50 videos and 50 images can be selected.
                    if (resource.type == 2 && this.videoCount >= 50) {
                        showTipDialog(this.mContext.getResources().getString(R.string.tip_resource_limit));
                        return;
                    }
                    if (resource.type == 1 && this.imageCount >= 50) {
                        showTipDialog(this.mContext.getResources().getString(R.string.tip_resource_limit_image));
                        return;
                    }
                    // A stored index marks the item as selected, so its next tap takes the removal
                    // branch.
                    resource.index = activity.addSelectedItem(resource);
                    this.selectedPosition = position;
                } else {
                    // resource.index is not reset here; the album count observer in initViewModel
                    // turns an index of 0 back into -1.
                    activity.removeSelectedItem(resource);
                }
                // Only the tapped row is redrawn so it shows its new selection state.
                this.adapter.notifyItemChanged(position);
            } else {
                activity.addSelectedItem(resource);
            }
        });
        this.adapter.setItemLongClickListener(new ResourceAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                MediaResource resource = ShowResourceFragment.this.resources.get(position);
                // Type 4 items get no preview on long press, even though showPreview would draw
                // them as images.
                if (resource.type == 4) {
                    return;
                }
                ShowResourceFragment.this.previewDialog = new PreviewResourceDialog();
                // showNow commits at once, so the dialog's views and player exist before
                // showPreview uses them; a plain show would commit later.
                ShowResourceFragment.this.previewDialog
                        .showNow(ShowResourceFragment.this.getChildFragmentManager(), "PreviewResourceDialog");
                ShowResourceFragment.this.previewDialog.showPreview(resource);
            }
        });
        // Items of view type 2 take up the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (ShowResourceFragment.this.adapter.getItemViewType(position) == 2) {
                    // With three columns this returns 3.
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
    }

    @Override
    public void initViewModel() {
        this.viewModel = new ViewModelProvider(requireActivity()).get(AlbumViewModel.class);
        // A type of 0 observes neither list, so the grid stays empty.
        switch (this.fragmentType) {
            case 1:
                // Each emission replaces the shared list's contents in place and redraws the whole
                // grid.
                this.viewModel.getFavoriteMedia().observe(this, mediaResources -> {
                    this.resources.clear();
                    this.resources.addAll(mediaResources);
                    this.adapter.notifyDataSetChanged();
                });
                break;
            case 2:
                this.viewModel.getRecentMedia().observe(this, recentResources -> {
                    this.resources.clear();
                    this.resources.addAll(recentResources);
                    this.adapter.notifyDataSetChanged();
                });
                break;
        }
        // For source 4 only the last added row is redrawn; otherwise each item with index 0 or
        // more is redrawn, and an index of 0 becomes -1, so indexes -1, 0, 2 turn into -1, -1, 2
        // with the last two rows redrawn.
        this.viewModel.getAlbumCount().observe(this, integer -> {
            if (this.resourceFrom == 4) {
                this.adapter.notifyItemChanged(this.selectedPosition);
                return;
            }
            for (int i = 0; i < this.resources.size(); i++) {
                MediaResource resource = this.resources.get(i);
                if (resource.index >= 0) {
                    if (resource.index == 0) {
                        resource.index = -1;
                    }
                    this.adapter.notifyItemChanged(i);
                }
            }
        });
        // Keeps the limit counters in step: getMediaCount feeds imageCount and getSelectedCount
        // feeds videoCount.
        this.viewModel.getMediaCount().observe(this, integer -> this.imageCount = integer);
        this.viewModel.getSelectedCount().observe(this, integer -> this.videoCount = integer);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes an open preview when the page pauses; getDialog can be null once the dialog
        // fragment is gone, so both are checked.
        PreviewResourceDialog previewResourceDialog = this.previewDialog;
        if (previewResourceDialog != null) {
            Dialog dialog = previewResourceDialog.getDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public final void showTipDialog(String content) {
        // Each call builds and shows a new tip dialog; none is reused.
        CommonTipDialog tipDialog = new CommonTipDialog(this.mContext);
        tipDialog.show();
        tipDialog.setTipText(content);
    }
}
