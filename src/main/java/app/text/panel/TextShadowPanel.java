/*
 * Shadow controls for a text clip, built when the panel's view stub inflates: a colour selector
 * and a ten-step offset bar. Values set before inflation are kept in fields and pushed into the
 * widgets in onInflated. User changes go through applyShadow to TextEditor.setTextShadow, at the
 * position that the base class supplies.
 */
package app.text.panel;

import android.view.View;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.Group;

import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.view.ColorSelector;
import com.cydalin.screen.recorder.view.ShowValueSeekBar;

import app.util.IntProvider;

public class TextShadowPanel extends ViewStubToggleListener {

    public ColorSelector colorSelector;
    public ShowValueSeekBar shadowRadiusBar;
    public Group shadowGroup;

    /**
     * These fields hold state that outlives the views. shadowRadius seeds the bar, and shadowRatio
     * is derived from the bar's progress.
     */
    public boolean shadowEnabled = false;
    public int shadowColor = 0;
    public int shadowRadius = 5;
    public double shadowRatio = 0.5;

    public TextShadowPanel(View contentView, IntProvider positionProvider) {
        super(contentView, positionProvider);
    }

    @Override
    public void onInflated(View inflated) {
        colorSelector = inflated.findViewById(R.id.color_picker);
        shadowRadiusBar = inflated.findViewById(R.id.sb_shadow_radius);
        shadowGroup = inflated.findViewById(R.id.text_shadow_group);

        colorSelector.setOnColorChangedListener((color, type) -> {
            // Colour type 0 clears the shadow: the state resets and the shadow is written as
            // disabled with drop true.
            if (type == 0) {
                reset();
                applyShadow(false, true);
                return;
            }
            if(shadowGroup.getVisibility() != View.VISIBLE) {
                shadowGroup.setVisibility(View.VISIBLE);
            }
            applyShadow(true, true);
        });
        colorSelector.setCurrentColor(shadowColor);
        shadowGroup.setVisibility(shadowEnabled ? View.VISIBLE : View.INVISIBLE);

        shadowRadiusBar.setMax(10);
        shadowRadiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0..10 maps to a ratio of 0.0..1.0. Programmatic setProgress calls
                // update the ratio but write nothing to the clip.
                shadowRatio = progress * 1.0 / seekBar.getMax();
                if (fromUser) {
                    applyShadow(true, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Fires onProgressChanged with fromUser false, so shadowRatio matches the stored radius
        // before any user edit.
        shadowRadiusBar.setProgress(shadowRadius);
    }

    /**
     * The offsets scale with the ratio and are truncated, so a ratio of 0.5 gives offsetX 5 and
     * offsetY 17. Alpha is fixed at 255.
     */
    public final void applyShadow(boolean enable, boolean drop) {
        int pos = getPosition();
        int color = colorSelector.getCurrentColor();
        int alpha = 255;
        int offsetX = (int) (shadowRatio * 10);
        int offsetY = (int) (shadowRatio * 34);
        TextEditor.setTextShadow(pos, enable, color, alpha,
                offsetX, offsetY, drop);
    }

    /**
     * May be called before inflation. The null checks then skip the widgets, and onInflated
     * applies the stored colour and visibility later.
     */
    public void setShadowColor(int color) {
        shadowEnabled = true;
        shadowColor = color;
        if (colorSelector != null) {
            colorSelector.setCurrentColor(color);
        }
        if(shadowGroup != null) {
            shadowGroup.setVisibility(View.VISIBLE);
        }
    }

    public void reset() {
        shadowEnabled = false;
        shadowRatio = 0.5;
        shadowColor = 0;
        // Resetting the ratio to 0.5 makes shadowRadius 5, the middle of the ten-step bar.
        shadowRadius = (int) (shadowRatio * 10);
        if (shadowRadiusBar != null) {
            shadowRadiusBar.setProgress(shadowRadius);
        }
        if(shadowGroup != null) {
            shadowGroup.setVisibility(View.INVISIBLE);
        }
    }

    public void setShadowRadius(int value) {
        shadowRadius = value;
        if (shadowRadiusBar != null) {
            shadowRadiusBar.setProgress(value);
        }
    }
}
