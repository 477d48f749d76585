/*
 * Once its stub layout is inflated, wires a color selector with no "none" choice, so every picked
 * color goes to TextEditor.setFillColor for the current getPosition() value.
 */
package app.text.panel;

import android.view.View;

import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.view.ColorSelector;

import app.util.IntProvider;

public class ColorPanel extends ViewStubToggleListener {
    public ColorSelector colorSelector;

    public ColorPanel(View stub, IntProvider positionProvider) {
        super(stub, positionProvider);
    }

    @Override
    public void onInflated(View root) {
        colorSelector = root.findViewById(R.id.color_picker);
        colorSelector.setEnableNone(false);
        colorSelector.setOnColorChangedListener((c, cnt) -> {
            TextEditor.setFillColor(getPosition(), c, 1.0f);
        });
    }

    /**
     * colorSelector is only assigned in onInflated, so call this after inflation.
     */
    public void setColor(int color) {
        colorSelector.setEnableNone(false);
        colorSelector.setCurrentColor(color);
    }
}
