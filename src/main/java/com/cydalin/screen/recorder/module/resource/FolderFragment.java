/*
 * Shows album folders in a RecyclerView and reports the user's choice back to the hosting
 * AddResourceActivity. setFolders copies the folder list and records an album type and a selected
 * index, and initAdapter hands these to the adapter when the view is created. A picked folder
 * index goes to selectVideoFolder for type 2 or to selectImageFolder for type 1. Tapping the outer
 * layout asks the activity to hide this fragment, and the lifecycle overrides forward to the
 * Sensors analytics tracker.
 */
package com.cydalin.screen.recorder.module.resource;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.screen.recorder.R;

import app.resource.ui.FolderAdapter;
import app.album.model.AlbumBucket;

import java.util.ArrayList;
import java.util.List;

public class FolderFragment extends Fragment {
    public int selectType;
    public int selectedIndex;
    public AddResourceActivity activity;
    public RecyclerView rvResourceFolder;
    public List<AlbumBucket> folders = new ArrayList<>();

    /**
     * Reached through FolderFragment_ViewBinding for clicks on cl_folder_layout; activity is
     * assigned in initAdapter, so it is null until the view has been created.
     */
    public void OnClick(View view) {
        if (view.getId() == R.id.cl_folder_layout) {
            this.activity.hideFolderFragment();
        }
    }

    /**
     * Copies the elements, so later changes to the caller's list don't show here; null or empty
     * input leaves the folder list empty.
     */
    public void setFolders(List<AlbumBucket> folders, int albumType, int selectIndex) {
        this.folders.clear();
        if (folders != null && folders.size() > 0) {
            this.folders.addAll(folders);
        }
        this.selectType = albumType;
        this.selectedIndex = selectIndex;
    }

    public void initAdapter() {
        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        this.activity = (AddResourceActivity) getActivity();
        // The adapter receives this fragment's own list and the index as they are at view
        // creation, so setFolders values reach it only if set before onCreateView.
        FolderAdapter adapter = new FolderAdapter(getContext(), this.folders, this.selectedIndex);
        this.rvResourceFolder.setAdapter(adapter);
        adapter.setFolderListener(index -> {
            if (this.activity != null) {
                int i = this.selectType;
                // Type 2 routes the index to video folders and type 1 to image folders; any other
                // type ignores the tap.
                if (i == 2) {
                    this.activity.selectVideoFolder(index);
                } else if (i == 1) {
                    this.activity.selectImageFolder(index);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params on the layout's root are not resolved against
        // a container.
        View view = inflater.inflate(R.layout.dialog_resource_folder, (ViewGroup) null, false);
        // Binding must come before initAdapter, because it is what assigns rvResourceFolder.
        ButterKnife.bind(this, view);
        initAdapter();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Lifecycle changes are forwarded to the Sensors analytics fragment tracker after the
        // normal handling.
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
