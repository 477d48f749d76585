package app.resource.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import b.k.a.o;

import app.album.model.FragmentTab;

import java.util.List;

public class ResourcePagerAdapter extends o {
    /**
     * Each page position indexes this list directly for both the fragment and the title, so both
     * stay in tab order.
     */
    public final List<FragmentTab> tabs;

    public ResourcePagerAdapter(FragmentManager fm, int behavior, List<FragmentTab> tabs) {
        super(fm, behavior);
        this.tabs = tabs;
    }

    @Override
    public Fragment c(int position) {
        return tabs.get(position).getBaseMvpFragment();
    }

    @Override
    public int a() {
        return tabs.size();
    }

    @Override
    public CharSequence a(int position) {
        return tabs.get(position).getTitle();
    }
}
