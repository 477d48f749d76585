/*
 * Controls the border of the selected text. A color picker turns the border on or off, and a seek
 * bar from 0 to 50 sets its width. Values given through setColor and setBorderWidth before the
 * stub is inflated are held in fields and copied to the widgets in onInflated. Each change goes to
 * TextEditor.setBorder for the text at getPosition().
 */
package app.text.panel;

import android.view.View;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.Group;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.view.ColorSelector;
import com.cydalin.screen.recorder.view.ShowValueSeekBar;

import app.util.IntProvider;

public class TextBorderPanel extends ViewStubToggleListener {

    public Group borderGroup ;
    public ColorSelector colorSelector ;
    public ShowValueSeekBar seekBar ;
    public boolean hasColor = false ;
    public int color = 0 ;
    /**
     * Width in seek-bar steps, 0 to 50.
     */
    public int borderWidth = 5 ;
    /**
     * Width as a fraction of the seek-bar maximum; applyBorder turns it back into steps, e.g. 0.1
     * × 50 = 5.
     */
    public double borderRatio = 1.0 ;

    public TextBorderPanel(View view, IntProvider callback) {
        super(view, callback);
    }


    /**
     * The widgets are null until inflation, so before that only the fields are reset. INVISIBLE
     * hides the width row but keeps its space in the layout.
     */
    public void reset() {
        hasColor = false ;
        color = 0 ;
        borderWidth = 5 ;
        borderRatio = 1.0 ;
        if (null != seekBar) {
            seekBar.setProgress(0);
        }
        if (null != borderGroup) {
            borderGroup.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onInflated(View inflatedView) {
        colorSelector = inflatedView.findViewById(R.id.color_picker);
        seekBar = inflatedView.findViewById(R.id.sb_border_width) ;
        borderGroup = (Group) inflatedView.findViewById(R.id.border_width_group);
        colorSelector.setOnColorChangedListener((position, color) -> {
            // Color 0 removes the border.
            if (color == 0) {
                reset();
                applyBorder(false, true);
                return;
            }
            if (borderGroup.getVisibility() != View.VISIBLE) {
                borderGroup.setVisibility(View.VISIBLE);
            }
            // Reuses the last width: with borderWidth 5 and a maximum of 50 the ratio is 0.1.
            borderRatio = (borderWidth * 1.0 / seekBar.getMax());
            applyBorder( true, true);
        });
        colorSelector.setCurrentColor(color);
        borderGroup.setVisibility(hasColor ? View.VISIBLE : View.INVISIBLE);
        // The maximum is set before the width is restored so the progress stays within range. If
        // the value changes, setProgress runs onProgressChanged with fromUser false, which
        // recomputes borderRatio without applying it.
        seekBar.setMax(50);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                borderRatio = (progress * 1.0 / seekBar.getMax());
                // While dragging, changes are shown without saving; onStopTrackingTouch then
                // applies and saves once.
                if (fromUser) {
                    applyBorder(true, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyBorder(true, true);
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });
        seekBar.setProgress(borderWidth);
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        if (null != seekBar) {
            seekBar.setProgress(borderWidth);
        }
    }

    /**
     * Needs the inflated color selector, which each caller here has. Example: a ratio of 0.4 gives
     * (int)(0.4 × 50) = 20, which is stored in borderWidth and passed as both width arguments.
     */
    public final void applyBorder(boolean update, boolean save) {
        int borderWidth = (int)(borderRatio * 50) ;
        int color = colorSelector.getCurrentColor() ;
        this.borderWidth = (int) (borderRatio * 50) ;
        TextEditor.setBorder(getPosition(), update, borderWidth, color, 255, borderWidth, save) ;
    }

    public void setColor(int color) {
        hasColor = true ;
        this.color = color ;
        if (null != colorSelector) {
            colorSelector.setCurrentColor(color);
        }
        if (null != borderGroup) {
            borderGroup.setVisibility(View.VISIBLE);
        }
    }
}
