/*
 * Fragment holding a text clip's size, character spacing, line spacing and alignment controls. The
 * clip is chosen by the parent TextSettingsDialog's tab index, which getValue returns and which
 * both reads and writes use. On view creation it binds the controls, copies the clip's values into
 * int fields and pushes them into the bars. User drags and alignment clicks write through
 * TextEditor, and clip updates from the data source refresh the controls. It listens to the shared
 * data source from onViewCreated until onDestroyView.
 */
package app.text.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.OnClipDataSourceListener;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.undo.ModifiedClipRecord;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.view.ShowValueSeekBar;

import editor.storyboard.TimelineEditor;
import app.util.IntProvider;

import java.util.List;

public class TextStyleFragment extends Fragment implements IntProvider, View.OnClickListener,
        OnClipDataSourceListener {

    public ShowValueSeekBar textSizeBar;
    public ImageView alignLeft;
    public ImageView alignCenter;
    public ImageView alignRight;
    public ShowValueSeekBar charSpaceBar;
    public ShowValueSeekBar lineSpaceBar;

    /**
     * Whole-number copies of the clip's settings, which refreshControls converts to bar progress.
     */
    public int charSpace;
    public int lineSpace;
    public int textSize = 0;
    public int align = 1;

    /**
     * Returns -1 when the parent fragment is not a TextSettingsDialog.
     */
    @Override
    public int getValue() {
        Fragment parent = getParentFragment();
        if(parent instanceof TextSettingsDialog) {
            return ((TextSettingsDialog) parent).getTabIndex();
        }
        return -1;
    }

    /**
     * Registers this fragment as a data source listener, then copies the clip's settings,
     * truncating the doubles so that 24.9 becomes 24. If no TextClip sits at that position, the
     * fields keep their current values.
     */
    public final void loadClipSettings() {
        TimelineEditor timelineEditor = TimelineEditor.getInstance();
        NonLinearEditingDataSource dataSource = timelineEditor.getDataSource();
        dataSource.addClipDataSourceListener(this);
        Clip clip = dataSource.getClipBy(getValue());
        if(clip instanceof TextClip) {
            TextClip textClip = (TextClip) clip;
            align = textClip.getAlign();
            textSize = (int) textClip.getTextSize();
            charSpace = (int) textClip.getCharSpace();
            lineSpace = (int) textClip.getLineSpace();
        }
    }

    /**
     * Needs the views bound in onViewCreated. Each setProgress call fires the bar's listener with
     * fromUser false, so the fields are re-derived from progress but nothing is written to the
     * clip.
     */
    public final void refreshControls() {
        alignLeft.setSelected(align == 0);
        alignCenter.setSelected(align ==  1);
        alignRight.setSelected(align == 2);
        textSizeBar.setProgress(textSizeToProgress(textSize));
        charSpaceBar.setProgress(charSpaceToProgress(charSpace));
        lineSpaceBar.setProgress(lineSpaceToProgress(lineSpace));
    }

    /**
     * Any other view leaves align unchanged, but the method still writes it and refreshes the
     * controls.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.iv_align_left) {
            align = 0;
        } else if(view.getId() == R.id.iv_align_center) {
            align = 1;
        } else if(view.getId() == R.id.iv_align_right) {
            align = 2;
        }
        TextEditor.setAlign(getValue(), align);
        refreshControls();
    }

    @Override
    public void onClipDataSourceChanged(NonLinearEditingDataSource dataSource, ModifiedClipRecord clipRecord) {

    }

    @Override
    public void onClipAdded(NonLinearEditingDataSource dataSource, List<Clip> clips) {

    }

    @Override
    public void onClipUpdated(NonLinearEditingDataSource dataSource, List<Clip> clips) {
        // The tab index is passed to getClipById2 as an id, and this runs for every update the
        // data source reports.
        Clip clip = TimelineEditor.getInstance().getClipById2(getValue());
        // 5: text clip, 12: text template clip
        if(clip != null && (clip.getType() == 5 || clip.getType() == 12)) {
            updateFromClip(clip);
        }
    }

    @Override
    public void onClipRemoved(NonLinearEditingDataSource dataSource, List<Integer> clipIDs) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_style, container, false);
    }

    @Override
    public void onDestroyView() {
        NonLinearEditingDataSource dataSource = TimelineEditor.getInstance().getDataSource();
        dataSource.removeClipDataSourceListener(this);
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textSizeBar = view.findViewById(R.id.sb_text_size);
        charSpaceBar = view.findViewById(R.id.sb_word_spacing);
        lineSpaceBar = view.findViewById(R.id.sb_line_spacing);
        alignLeft = view.findViewById(R.id.iv_align_left);
        alignCenter = view.findViewById(R.id.iv_align_center);
        alignRight = view.findViewById(R.id.iv_align_right);
        alignLeft.setOnClickListener(this);
        alignCenter.setOnClickListener(this);
        alignRight.setOnClickListener(this);

        // Must be set before loadClipSettings and refreshControls, because the size conversions
        // divide by getMax.
        textSizeBar.setMax(100);
        // While the user drags, writes pass drop false. onStopTrackingTouch then writes the final
        // progress once more with drop true, and the spacing bars follow the same pattern.
        textSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                textSize = progressToTextSize(progress);
                if(fromUser) {
                    TextEditor.setTextSize(getValue(), textSize, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                TextEditor.setTextSize(getValue(), progressToTextSize(seekBar.getProgress()), true);
            }
        });
        charSpaceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                charSpace = progressToCharSpace(progress);
                if(fromUser) {
                    TextEditor.setCharSpace(getValue(), charSpace, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                TextEditor.setCharSpace(getValue(), progressToCharSpace(seekBar.getProgress()), true);
            }
        });
        lineSpaceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lineSpace = progressToLineSpace(progress);
                if(fromUser) {
                    TextEditor.setLineSpace(getValue(), lineSpace, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                TextEditor.setLineSpace(getValue(), progressToLineSpace(seekBar.getProgress()), true);
            }
        });
        // The listeners are attached before these calls, so the first setProgress calls update the
        // fields through them.
        loadClipSettings();
        refreshControls();
    }

    // Text size spans 10..310 over the bar's range
    public final int progressToTextSize(int progress) {
        // With a max of 100, each step adds 3, so progress 50 gives 10 + 150 = 160.
        return (int) (10 + 300 * 1.0f / textSizeBar.getMax() * progress);
    }

    public final int textSizeToProgress(int value) {
        // Inverse of progressToTextSize: a size of 160 gives 150 * 100 / 300 = 50.
        return (int) ((value - 10) * textSizeBar.getMax() * 1.0f / 300);
    }

    public final int progressToCharSpace(int progress) {
        // Halves the progress and truncates, so 7 gives 3. charSpaceToProgress then maps 3 back to
        // 6.
        int value = (int) (0.5f * progress);
        return value;
    }

    public final int charSpaceToProgress(int value) {
        return value * 2;
    }

    // Line spacing spans -30 up to half the bar's maximum
    public final int progressToLineSpace(int progress) {
        int MIN = -30;
        float MAX = 0.5f * lineSpaceBar.getMax();
        // With a bar max of 100, MAX is 50 and the span is 80. Progress 50 then gives 0.8 * 50 -
        // 30 = 10, and progress 0 gives -30.
        return (int) ((MAX - MIN) / lineSpaceBar.getMax() * progress + MIN);
    }

    public final int lineSpaceToProgress(int value) {
        int MIN = -30;
        float MAX = 0.5f * lineSpaceBar.getMax();
        // Inverse of progressToLineSpace: with a max of 100, a value of 10 gives 40 * 100 / 80 =
        // 50.
        return (int) ((value - MIN) * lineSpaceBar.getMax() * 1.0f / (MAX - MIN));
    }

    /**
     * Unlike loadClipSettings, this rounds, so 24.6 becomes 25. It returns early while the views
     * are not yet bound, and a non-TextClip keeps the current fields and only refreshes.
     */
    public final void updateFromClip(final Clip clip) {
        if(clip == null) {
            return;
        }
        if(textSizeBar == null) {
            return;
        }
        if(clip instanceof TextClip) {
            TextClip textClip = (TextClip) clip;
            align = textClip.getAlign();
            textSize = (int) Math.round(textClip.getTextSize());
            charSpace = (int) Math.round(textClip.getCharSpace());
            lineSpace = (int) Math.round(textClip.getLineSpace());
        }
        // View.post queues the refresh on the UI thread to run after the current callback,
        // whichever thread delivered the update.
        textSizeBar.post(() -> {
            refreshControls();
        });
    }
}
