/*
 * Shows a titled list of choices, each a pair of an integer setting value and a label. Callers may
 * set the title, subtitle, items, selection and listener before or after creation. Each setter
 * stores its value and, once initViews has run, also pushes it to the view. Tapping an item
 * reports its position and pair to the listener, then posts a dismiss 200 ms later. dismiss()
 * clears the handler first, so no delayed dismiss is left pending.
 */
package d.h.g.a.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.view.SettingsListView;

import java.util.List;

// 设置列表弹窗
public class SettingsListDialog extends Dialog {
    public String title;
    public String subtitle;
    public TextView titleView;
    public TextView subtitleView;
    public SettingsListView listView;
    public List<Pair<Integer, String>> items;
    public OnSettingSelectedListener listener;
    /**
     * Stays on the first row unless selectItemByValue finds a matching value.
     */
    public int selectedIndex = 0;
    /**
     * Uses the looper of the thread that builds the dialog. It holds the delayed dismiss posted
     * after an item tap.
     */
    public Handler handler = new Handler();

    public SettingsListDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public void initViews() {
        titleView = findViewById(R.id.tv_title);
        subtitleView = findViewById(R.id.tv_subtitle);
        listView = findViewById(R.id.settings_list_view);
        findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        // A null or empty title hides the title view instead of leaving a blank row.
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        } else {
            subtitleView.setVisibility(View.GONE);
        }

        listView.setListData(items);
        listView.setSelectedItemPosition(selectedIndex);
        listView.setOnItemClickListener((parent, view, position) -> {
            if (listener != null) {
                // items must be set before a tap arrives, because the clicked pair is looked up by
                // position in it.
                listener.onItemSelected(position, items.get(position));
            }
            // The dialog closes 200 ms after the tap, so the new selection stays on screen
            // briefly.
            handler.postDelayed(() -> dismiss(), 200);
        });
    }

    @Override
    public void dismiss() {
        // Clearing callbacks first means that closing by any other route cancels a delayed dismiss
        // still queued from an item tap.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_settings_list);
        initViews();
    }

    public void setTitleText(String title) {
        this.title = title;
        if (titleView != null) {
            if (!TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    public void setOnItemSelectedListener(OnSettingSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Does not reset selectedIndex. Call selectItemByValue after replacing the items if the
     * selection should follow.
     */
    public void setItems(List<Pair<Integer, String>> items) {
        this.items = items;
        if (this.listView != null) {
            this.listView.setListData(items);
        }
    }

    public void setSubtitleText(String subtitleText) {
        this.subtitle = subtitleText;
        if (this.subtitleView != null) {
            if (!TextUtils.isEmpty(subtitleText)) {
                this.subtitleView.setVisibility(View.VISIBLE);
                this.subtitleView.setText(subtitleText);
            } else {
                this.subtitleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Searches linearly for the first item whose Integer value, once unboxed, equals settingValue.
     * If nothing matches, selectedIndex keeps its previous value. Example: items (0, a) and (30,
     * b) with value 30 give selectedIndex 1.
     */
    public void selectItemByValue(int settingValue) {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).first == settingValue) {
                selectedIndex = i;
                break;
            }
        }
        if (listView != null) {
            listView.setSelectedItemPosition(selectedIndex);
        }
    }

    public interface OnSettingSelectedListener {
        void onItemSelected(int position, Pair<Integer, String> item);
    }
}
