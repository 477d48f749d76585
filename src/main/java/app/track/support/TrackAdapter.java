package app.track.support;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Holds String items, bound with BaseViewHolder.
 */
public class TrackAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    protected TrackAdapter() {
        super(android.R.layout.simple_list_item_1);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        holder.setText(android.R.id.text1, item);
    }

}
