/*
 * Text entry tab of the text settings dialog. loadClipText fills the input from the parent's clip,
 * showing the placeholder string as empty, and then attaches this fragment as TextWatcher. Each
 * later edit updates that clip through TextEditor, or creates one when the parent has none. While
 * the fragment is resumed, KeyboardPopup reports keyboard heights: a tall report lifts the input
 * above the keyboard, and a later short one asks the parent to switch to the color tab.
 */
package app.text.panel;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.text.TextClip;
import com.cydalin.screen.recorder.R;

import app.ui.ScreenUtil;
import app.util.KeyboardPopup;

public class TextEditFragment extends Fragment implements TextWatcher,
        KeyboardPopup.KeyboardListener {
    public EditText textInput;
    public ImageView clearButton;
    public KeyboardPopup keyboardHelper;
    /**
     * Remembers that a height over 100 was seen, so the keyboard closing notifies the parent once
     * rather than on every small height report.
     */
    public boolean keyboardShown = false;
    /**
     * Set by every edit and cleared when the fragment is hidden or its view destroyed.
     */
    public boolean textChanged = false;

    public TextEditFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_edit, container, false);
        textInput = (EditText) view.findViewById(R.id.et_text_input);

        clearButton = (ImageView) view.findViewById(R.id.iv_clear);
        // Starts hidden; onTextChanged shows it once the input has text. Clearing goes through the
        // watcher, so an existing clip gets the placeholder text.
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(b -> {
            textInput.setText("");
            SensorsDataAutoTrackHelper.trackViewOnClick(b);
        });

        // Text is loaded here in onCreateView, before the fragment is resumed and before the
        // keyboard helper exists.
        loadClipText();
        keyboardHelper = new KeyboardPopup(getActivity());
        return view;
    }

    @Override
    public void onDestroyView() {
        clearChangedFlag();
        if (textInput != null) {
            textInput.clearFocus();
        }

        if (keyboardHelper != null) {
            keyboardHelper.dismissPopup();
        }
        super.onDestroyView();
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            hideKeyboard();
            clearChangedFlag();
        } else {
            textInput.requestFocus();
            showKeyboard();
        }
        com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (keyboardHelper != null) {
            // Stops height reports while paused; onResume registers this fragment again and shows
            // the popup.
            keyboardHelper.setKeyboardListener(null);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        if (keyboardHelper != null) {
            keyboardHelper.setKeyboardListener(this);
            keyboardHelper.showPopup();
        }

        // Focus is requested before asking for the keyboard, since showSoftInput acts on the
        // focused view.
        textInput.requestFocus();
        showKeyboard();
        com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s)) {
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        textChanged = true;
        Clip clip = getClip();
        if (clip != null) {
            // Empty text is stored as the placeholder string, so an existing clip never gets empty
            // text from an edit; loadClipText maps that placeholder back to an empty field.
            TextEditor.updateText(clip.getMid(),
                    !TextUtils.isEmpty(s) ? s.toString() : getString(R.string.please_input_text));
        } else {
            // Without a parent clip the raw text is used, even if empty, and the new clip is
            // handed to the parent; with no TextSettingsDialog parent it is not kept, so the next
            // edit creates another.
            clip = TextEditor.createTextClip(TextEditor.fontPath, s.toString());
            setClip(clip);
        }
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        // Example: a report of 800 gives bottomMargin 800 plus the pixel value of 50 dp from
        // ScreenUtil.dpToPx; a report of 100 or less counts as the keyboard being closed.
        if (height > 100) {
            keyboardShown = true;
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) (textInput.getLayoutParams());
            lp.bottomMargin = height + ScreenUtil.dpToPx(getContext(), 50);
            textInput.setLayoutParams(lp);
        } else {
            if (keyboardShown) {
                keyboardShown = false;
                // Closing the keyboard moves the dialog to the color tab, but selectColorTab only
                // does so while the edit tab is selected.
                notifyParentChanged();
            }
        }
    }

    public Clip getClip() {
        Fragment f = getParentFragment();
        if (f instanceof TextSettingsDialog) {
            return ((TextSettingsDialog) f).getClip();
        }
        return null;
    }

    /**
     * Leaves textChanged false either way; the early return only skips a write that would not
     * change it.
     */
    public final void clearChangedFlag() {
        if (!textChanged) {
            return;
        }
        textChanged = false;
    }

    public final void notifyParentChanged() {
        Fragment f = getParentFragment();
        if (null == f) {
            return;
        }

        if (f instanceof TextSettingsDialog) {
            ((TextSettingsDialog) f).selectColorTab();
        }
    }

    /**
     * Assumes the fragment is attached, since getContext() is dereferenced without a check.
     */
    public final void showKeyboard() {
        if (textInput == null) {
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(textInput, 0);
    }

    public void hideKeyboard() {
        if (textInput == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
    }

    public final void loadClipText() {
        // The watcher is removed first and added back at the end, so setText here does not fire
        // afterTextChanged and rewrite the clip.
        textInput.removeTextChangedListener(this);

        Clip clip = getClip();
        if (clip instanceof TextClip) {
            String text = ((TextClip) (clip)).getText();
            // A null or non-TextClip clip leaves the field as the layout gave it.
            if (!TextUtils.equals(getString(R.string.please_input_text), text)) {
                textInput.setText(text);
            } else {
                textInput.setText("");
            }
        }

        textInput.addTextChangedListener(this);
    }

    public void setClip(Clip clip) {
        Fragment f = getParentFragment();
        if (f instanceof TextSettingsDialog) {
            ((TextSettingsDialog) f).setClip(clip);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
