package app.track.support;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Holds String items, bound with BaseViewHolder.
 */
public class TrackAdapter extends d.b.a.a.a.a_2<String, BaseViewHolder> {

    protected TrackAdapter() {
        super(0);
    }

}
