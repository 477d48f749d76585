/*
 * Holds the fill, border and shadow panels of the text color tab, each bound to a radio button as
 * that button's check listener. onCreateView finds the buttons, and onViewCreated builds the
 * panels with this fragment as their IntProvider. updateFromClip then reads the clip found for
 * getValue() in the TimelineEditor data source and copies its fill color, border and shadow into
 * the panels. The border and shadow panels are reset when the clip has that effect missing or
 * disabled.
 */
package app.text.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.text.TextBorder;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextShadow;
import com.cydalin.screen.recorder.R;

import app.util.IntProvider;
import editor.storyboard.TimelineEditor;

public class TextColorFragment extends Fragment implements IntProvider {
    public ColorPanel colorPanel;
    public TextBorderPanel borderPanel;
    public TextShadowPanel shadowPanel;
    public RadioButton colorButton;
    public RadioButton borderButton;
    public RadioButton shadowButton;

    // Value supplied by the parent dialog, or -1 when there is none.
    @Override
    public int getValue() {
        // Any parent that is not a TextSettingsDialog, null included, is treated the same as
        // having no parent.
        Fragment f = getParentFragment();
        if (f instanceof TextSettingsDialog) {
            return ((TextSettingsDialog) f).getTabIndex();
        }
        return -1;
    }

    /**
     * Needs the panels built in onViewCreated; if getClipBy gives anything other than a TextClip,
     * including null, no panel is touched.
     */
    public final void updateFromClip() {
        Clip clip = TimelineEditor.getInstance().getDataSource().getClipBy(getValue());
        if (clip instanceof TextClip) {
            TextClip tc = (TextClip) clip;
            colorPanel.setColor(tc.getFillColor());
            TextBorder border = tc.getBorder();
            if (border != null && border.isEnable()) {
                borderPanel.setColor(border.getColor());
                // The border panel's width is filled from the border's getBlurRadius value.
                borderPanel.setBorderWidth(border.getBlurRadius());
            } else {
                borderPanel.reset();
            }

            TextShadow shadow = tc.getShadow();
            if (shadow != null && shadow.isEnable()) {
                shadowPanel.setShadowColor(shadow.getColor());
                shadowPanel.setShadowRadius(shadow.getBlurRadius());
            } else {
                shadowPanel.reset();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_text_color, container, false);
        colorButton = (RadioButton) root.findViewById(R.id.rb_text_color);
        borderButton = (RadioButton) root.findViewById(R.id.rb_text_border);
        shadowButton = (RadioButton) root.findViewById(R.id.rb_text_shadow);
        return root;
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each panel receives this fragment as its IntProvider, so all three read the same
        // getValue() result.
        colorPanel = new ColorPanel(view.findViewById(R.id.layout_text_color), this);
        borderPanel = new TextBorderPanel(view.findViewById(R.id.vs_text_border), this);
        shadowPanel = new TextShadowPanel(view.findViewById(R.id.vs_text_shadow), this);

        // The panels act as the buttons' check-change listeners, so toggling a radio button
        // reaches the matching panel.
        colorButton.setOnCheckedChangeListener(colorPanel);
        borderButton.setOnCheckedChangeListener(borderPanel);
        shadowButton.setOnCheckedChangeListener(shadowPanel);

        // Must follow the panel construction above, since updateFromClip dereferences all three
        // panels.
        updateFromClip();
        // Analytics SDK notification of the created view, made after this fragment's own setup.
        com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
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
}
