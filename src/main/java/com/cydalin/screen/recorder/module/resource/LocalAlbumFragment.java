/*
 * Builds a tabbed pager of ShowResourceFragment pages for local media: a video page and, unless
 * the fragment was opened with source 4, an image page. newInstance stores the source in the
 * arguments; initView reads it, builds the tab list and calls setupViewPager. setupViewPager
 * attaches the adapter, replaces each tab with a custom view, and on page changes writes the
 * page's media type into the activity-scoped AlbumViewModel. Because that view model comes from
 * the activity, sibling fragments read the same value.
 */
package com.cydalin.screen.recorder.module.resource;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cydalin.screen.recorder.R;

import app.core.common.mvp.BaseFragment;

import app.resource.ui.ResourcePagerAdapter;
import app.album.model.FragmentTab;
import app.album.presenter.AlbumViewModel;
import app.album.presenter.MediaPresenter;
import app.album.presenter.MediaPresenterView;

import java.util.ArrayList;

public class LocalAlbumFragment extends BaseFragment<MediaPresenter> implements MediaPresenterView {
    public TabLayout tabLocalLayout;
    public ViewPager vpLocalList;
    public AlbumViewModel viewModel;
    public ArrayList<FragmentTab> tabItems = null;
    /**
     * Stays 0 when the fragment was created without arguments.
     */
    public int resourceFrom = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lcoal_album;
    }

    public static LocalAlbumFragment newInstance(int fromType) {
        Bundle bundle = new Bundle();
        // ShowResourceFragment reads its own copy of the source under this same key.
        bundle.putInt("add_resource_from", fromType);
        LocalAlbumFragment fragment = new LocalAlbumFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView(View view) {
        if (getArguments() != null) {
            this.resourceFrom = getArguments().getInt("add_resource_from");
        }
        this.tabItems = new ArrayList<>();
        String videoTitle = getResources().getString(R.string.add_resource_video);
        String imageTitle = getResources().getString(R.string.add_resource_image);
        // Source 4 gets only the video tab; otherwise video is page 0 and image page 1, matching
        // the codes set in onPageSelected.
        if (this.resourceFrom == 4) {
            this.tabItems.add(new FragmentTab(videoTitle, ShowResourceFragment.newInstance(2, this.resourceFrom)));
        } else {
            this.tabItems.add(new FragmentTab(videoTitle, ShowResourceFragment.newInstance(2, this.resourceFrom)));
            this.tabItems.add(new FragmentTab(imageTitle, ShowResourceFragment.newInstance(1, this.resourceFrom)));
        }
        setupViewPager();
    }

    @Override
    public MediaPresenter createPresenter() {
        return new MediaPresenter();
    }

    @Override
    public void initViewModel() {
        this.viewModel = new ViewModelProvider(requireActivity()).get(AlbumViewModel.class);
    }

    public final void setupViewPager() {
        // Linked before the adapter is set, so TabLayout fills its tabs from the adapter's page
        // titles once setAdapter runs.
        this.tabLocalLayout.setupWithViewPager(this.vpLocalList);
        ResourcePagerAdapter adapter = new ResourcePagerAdapter(getChildFragmentManager(), 1, this.tabItems);
        this.vpLocalList.setAdapter(adapter);
        // With at most two pages, a limit of 2 keeps both page fragments alive while the other is
        // shown.
        this.vpLocalList.setOffscreenPageLimit(2);
        this.vpLocalList.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 stores 2 and page 1 stores 1, the same video and image codes passed to
                // ShowResourceFragment.newInstance.
                if (position == 0) {
                    LocalAlbumFragment.this.viewModel.getCheckedCount().setValue(2);
                } else if (position == 1) {
                    LocalAlbumFragment.this.viewModel.getCheckedCount().setValue(1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        setupTabViews();
    }

    /**
     * Runs after the adapter is set, so the tabs already exist; getTabAt returns null past the
     * last tab and such positions are skipped.
     */
    public final void setupTabViews() {
        for (int pos = 0; pos < this.tabItems.size(); pos++) {
            TabLayout.Tab mTab = this.tabLocalLayout.getTabAt(pos);
            if (mTab != null) {
                View tabView = LayoutInflater.from(getContext()).inflate(R.layout.tab_resource_second_view, null);
                TextView tabText = (TextView) tabView.findViewById(R.id.tv_tab_content);
                // The custom view replaces the default tab look, so the title is copied into it by
                // hand.
                tabText.setText(mTab.getText());
                mTab.setCustomView(tabView);
            }
        }
    }
}
