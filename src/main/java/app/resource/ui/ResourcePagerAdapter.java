/*
 * Feeds a view pager one fragment and title per tab entry, in list order, with the page count
 * equal to the tab count.
 */
package app.resource.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.album.model.FragmentTab;

import java.util.List;

public class ResourcePagerAdapter extends FragmentPagerAdapter {
    public final List<FragmentTab> tabs;

    public ResourcePagerAdapter(FragmentManager fm, int behavior, List<FragmentTab> tabs) {
        super(fm, behavior);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager calls this when it needs a fragment for a position, and the tab supplies its
        // own fragment.
        return tabs.get(position).getBaseMvpFragment();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }
}
