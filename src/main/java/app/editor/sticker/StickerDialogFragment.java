/*
 * Sliding sticker panel that lists sticker categories as tabs over a ViewPager, one
 * StickerListFragment per category. show adds it over the activity content with a slide animation
 * under a fixed tag. When the enter animation ends while showing, loadCategories fetches the
 * remote list, and populateCategories rebuilds categories with a local preset entry first and
 * notifies the pager, whose observer rebuilds the tab views. applySticker creates or replaces the
 * clip being edited. dismiss removes the panel and, through onDismissed, saves that clip to
 * TimelineEditor with an undo label and posts a seek event.
 */
package app.editor.sticker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.screen.recorder.R;

import app.asset.cache.AssetCategory;
import app.asset.cache.AssetItem;
import app.asset.cache.ResourceManager;
import app.resource.download.PackageRequest;
import app.event.ClipSeekEvent;
import editor.storyboard.TimelineEditor;
import editor.playback2.PlaybackControl;
import app.track.events.EditTrack;
import app.ui.ResourceUtils;
import app.ui.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class StickerDialogFragment extends Fragment implements TabLayout.OnTabSelectedListener {

    public TabLayout tabLayout;

    public ViewPager viewPager;

    public StickerPagerAdapter stickerPagerAdapter;

    public DialogInterface.OnDismissListener dismissListener;
    public DialogInterface.OnShowListener showListener;

    /**
     * Backing list for the pager: getCount and getSticker read it, and index 0 is always the local
     * preset entry after populateCategories.
     */
    public List<AssetCategory> categories = new ArrayList<>();

    // 当前选中的category
    public String category;
    /**
     * Index of the current tab, used both as a categories index and as a pager position; it is
     * reset to 0 whenever categories are rebuilt.
     */
    public int selectedTab = 0;

    /**
     * Set right after the add transaction is committed and cleared on dismiss, so it can be true
     * before the fragment is attached. It blocks a second show and gates loading at the end of the
     * enter animation.
     */
    public boolean showing = false;

    /**
     * The clip this panel is editing. It is cleared on every show, so the first applySticker
     * creates a new clip.
     */
    public Clip clip = null;

    public StickerDialogFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PlaybackControl) {
            PlaybackControl playbackControl = (PlaybackControl) context;
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Exit uses the default animation. On enter, the listener starts loadCategories only after
        // the slide-in ends; if the animation cannot be loaded, null is returned and no remote
        // list is requested from here.
        if (!enter) {
            return super.onCreateAnimation(transit, false, nextAnim);
        }
        Animation anim = null;
        try {
            anim = AnimationUtils.loadAnimation(requireContext(), nextAnim);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        if (anim != null) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (showing) {
                        loadCategories();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        return anim;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_stickers, container, false);
        ViewGroup.LayoutParams lp = root.getLayoutParams();
        // The panel height is 49% of the screen height, truncated: a 2000-pixel screen gives 980.
        lp.height = (int) (ScreenUtil.getScreenHeight(requireContext()) * 0.49f);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Detaches the observer and the tab listener so the adapter and tabs no longer call into
        // this fragment after its views are gone.
        if (this.stickerPagerAdapter != null) {
            this.stickerPagerAdapter.unregisterDataSetObserver(pagerObserver);
        }
        TabLayout tabLayout = this.tabLayout;
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(this);
        }
        super.onDestroyView();
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = view.findViewById(R.id.tl_stickers_category);
        viewPager = view.findViewById(R.id.vp_stickers);

        View btnDone = view.findViewById(R.id.iv_done);
        btnDone.setOnClickListener(v -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // setupViewPager must run first, since populateCategories notifies the adapter it creates.
        // The null argument leaves only the preset tab until the remote list arrives.
        setupViewPager();

        populateCategories(null);
        com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    public void show(FragmentManager fm) {
        // Refuses a second show while added or already showing, or when the manager already holds
        // a fragment under the tag that dismiss looks up.
        if (isAdded() || showing) {
            return;
        }
        if (fm.findFragmentByTag("sticker_dialog") != null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out);
        try {
            ft.add(android.R.id.content, StickerDialogFragment.this, "sticker_dialog");
            ft.commit();
            // commit only schedules the transaction, so showing and onShown run before the
            // fragment is actually attached.
            showing = true;

            onShown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        androidx.fragment.app.FragmentActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        try {
            // 支持动画
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out);
            ft.remove(fm.findFragmentByTag("sticker_dialog"));
            // Removal is allowed after state has been saved, so dismissing from a late callback
            // does not throw. onDismissed then commits the sticker edit.
            ft.commitAllowingStateLoss();
            showing = false;
            onDismissed();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return this.category;
    }

    public final void setupViewPager() {
        stickerPagerAdapter = new StickerPagerAdapter(getChildFragmentManager());
        stickerPagerAdapter.registerDataSetObserver(pagerObserver);
        // Keeps one page on each side of the current one alive.
        this.viewPager.setOffscreenPageLimit(1);
        this.viewPager.setAdapter(stickerPagerAdapter);
        this.tabLayout.setupWithViewPager(viewPager);
    }

    public DataSetObserver pagerObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Runs on every adapter change and rebuilds each tab's custom view, reusing the view
            // the tab already has.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                tab.setCustomView(stickerPagerAdapter.createTabView(i, tab.getCustomView()));
            }
        }
    };

    @Override
    @SensorsDataInstrumented
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab position indexes categories. A failure while reading the name or tracking is
        // printed and does not stop the selection.
        selectedTab = tab.getPosition();
        try {
            EditTrack.trackStickerTab(categories.get(selectedTab).getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    public boolean isVisibleOrShowing() {
        return showing || isVisible();
    }

    public void refreshCurrentPage() {
        try {
            // getItem returns the cached page for the tab, creating it if needed, and the current
            // category is pushed to it.
            Fragment fragment = stickerPagerAdapter.getItem(selectedTab);
            if (fragment instanceof StickerListFragment) {
                ((StickerListFragment) fragment).updateCategory(category);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDismissed() {
        // Runs after the removal is committed. It clears the category, notifies the dismiss
        // listener and commits any sticker edit, then forwards the dismiss to the current page if
        // that page listens for it.
        category = null;

        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(null);
        }
        commitStickerEdit();

        Fragment fragment = stickerPagerAdapter.getItem(selectedTab);
        if (fragment instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) fragment).onDismiss(null);
        }
    }

    public void onShown() {
        clip = null;

        if (this.showListener != null) {
            this.showListener.onShow(null);
        }
    }

    public void applySticker(int lv, AssetItem stickerItem) {
        // An existing type 2 media clip is replaced with the chosen sticker's file; otherwise a
        // new clip is created. Either result becomes the clip that commitStickerEdit saves.
        if (clip != null && clip instanceof MediaClip && clip.getType() == 2) {
            clip = ClipFactory2.replaceClip(clip, stickerItem.getLocalPath(), stickerItem.getLocalName(), lv);
        } else {
            clip = ClipFactory2.createClip2(stickerItem.getLocalPath(), stickerItem.getLocalName(), lv);
        }
    }

    public final void commitStickerEdit() {
        // Only a type 2 media clip is committed: the edit is saved, an undo entry labelled for
        // adding a sticker is pushed, and a seek event for the clip is posted.
        if (clip instanceof MediaClip && clip.getType() == 2) {
            TimelineEditor.getInstance().saveEdit();
            TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getString(R.string.edit_operation_add_sticker));
            // 发出更新seek
            LiveEventBus.get(ClipSeekEvent.class).post(new ClipSeekEvent(clip, false));
        }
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

    ///////////////////////////////////////////////////////////////////////////
    // adapter
    ///////////////////////////////////////////////////////////////////////////

    public class StickerPagerAdapter extends FragmentPagerAdapter {
        /**
         * Pages are cached by position and survive notifyDataSetChanged, so a position keeps its
         * fragment and only receives the new category through onEvent.
         */
        public SparseArray<Fragment> fragments = new SparseArray<>();

        public StickerPagerAdapter(FragmentManager fm) {
            // Behavior 1 resumes only the current page.
            super(fm, 1);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            try {
                super.restoreState(state, loader);
            } catch (Exception ex) {
                // 忽略恢复状态时的异常
            }
        }

        public View createTabView(int position, View view) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_tab_stickers, null);
            }
            View icon = view.findViewById(R.id.icon);
            // Tab 0 uses the bundled preset drawable. Other tabs load their image with Glide from
            // the category id and show the loading placeholder on error.
            if (position == 0) {
                ((ImageView) icon).setImageResource(R.drawable.ic_preset_sticker);
            } else {
                AssetCategory category = getSticker(position);
                Glide.with(requireActivity()).load(category.getCategoryId())
                        .error(R.drawable.ic_placeholder_loading)
                        .into((ImageView) icon);
            }
            return view;
        }

        @Override
        public Fragment getItem(int position) {
            final AssetCategory category = getSticker(position);
            // The first request for a position builds its list fragment, and later requests reuse
            // the cached one. Position 0 gets the preset flag and a null id, pack and slug.
            if (fragments.indexOfKey(position) < 0) {
                String categoryId = null;
                String packId = null;
                String categorySlug = null;
                if (position > 0 && category != null) {
                    categoryId = category.getId();
                    packId = category.getPackId();
                    categorySlug = category.getSlug();
                }

                StickerListFragment fragment = StickerListFragment.newInstance(position == 0, categoryId, packId, categorySlug, 4);
                fragment.onEvent(category);
                fragments.put(position, fragment);

                return fragment;
            }
            StickerListFragment fragment = (StickerListFragment) fragments.get(position);
            fragment.onEvent(category);
            return fragment;
        }

        public final AssetCategory getSticker(int position) {
            return categories.get(position);
        }

        @Override
        public int getCount() {
            return categories.size();
        }
    }

    public final void loadCategories() {
        // Requests the remote category list for resource type 4. On success the categories are
        // rebuilt; on failure nothing changes, which leaves only the preset tab.
        PackageRequest request = new PackageRequest("https://assets-api.example/api/inScrn_Android/resource/lists?");
        request.setType(4);

        ResourceManager.getInstance().fetchRemoteList(4, request, new ResourceManager.ResultCallback<List<AssetCategory>>() {
            @Override
            public void onSuccess(int type, String source, int pn, List<AssetCategory> assetCategories) {
                populateCategories(assetCategories);
            }

            @Override
            public void onFailure(int type, String source, int pn, Throwable e) {
            }
        });
    }

    public final void populateCategories(List<AssetCategory> categoriesIn) {
        // The tab listener is removed while rebuilding so the page reset does not fire
        // onTabSelected tracking, and it is added back at the end. Three remote categories give
        // four tabs, with preset at 0.
        tabLayout.removeOnTabSelectedListener(this);
        categories.clear();
        AssetCategory preset = new AssetCategory();
        preset.setSlug("preset");
        preset.setName("preset");
        this.categories.add(preset);
        if (categoriesIn != null && categoriesIn.size() > 0) {
            this.categories.addAll(categoriesIn);
        }
        this.stickerPagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0);
        selectedTab = 0;
        tabLayout.addOnTabSelectedListener(this);
    }
}
