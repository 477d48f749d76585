/*
 * A list adapter over plain strings, built with layout id 0 and a convert that binds nothing.
 * TrackLogger appends its numbered lines to it.
 */
package app.track.support;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class TrackAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    protected TrackAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
    }

}
