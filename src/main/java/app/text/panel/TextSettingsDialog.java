/*
 * Bottom panel for editing a text clip, added over android.R.id.content under the tag
 * "text_dialog" and removed again by dismiss. selectTab creates each of the four tab fragments on
 * first selection, and showTabFragment then hides or shows them in the child container.
 * selectedButton tracks the highlighted tab icon, and the window's soft input mode follows the
 * tab: visible for editing, hidden otherwise. The clip is shared with the tabs through getClip and
 * setClip, and onCreate makes a placeholder clip when none was set. Callers choose the opening tab
 * through showDialog before the fragment is added, because onViewCreated reads pendingTab. Closing
 * pushes an undo label, saves the edit and drops the tab fragments.
 */
package app.text.panel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.Clip;
import com.cydalin.screen.recorder.R;

import app.ui.ResourceUtils;
import editor.playback2.PlaybackControl;
import editor.storyboard.TimelineEditor;

public class TextSettingsDialog extends Fragment {

    public ImageView editButton;
    public ImageView colorButton;
    public ImageView fancyButton;
    public ImageView animationButton;
    public ImageView completeButton;
    /**
     * Tab icon currently marked selected; null after clearFragments, and compared with editButton
     * to tell whether the edit tab is active.
     */
    public ImageView selectedButton;

    public TextEditFragment editFragment = null;
    public TextColorFragment colorFragment = null;
    public TextStyleFragment fancyFragment = null;
    public TextAnimationFragment animationFragment = null;
    /**
     * Tab fragment last shown by showTabFragment; the next different tab hides it.
     */
    public Fragment currentFragment = null;

    public PlaybackControl host;
    public DialogInterface.OnDismissListener dismissListener;
    public DialogInterface.OnShowListener showListener;

    /**
     * 0 is edit, 1 color, 2 fancy, 3 animation; any other value opens no tab in onViewCreated and
     * is handled like a non-edit tab for the keyboard.
     */
    public int pendingTab = 0;
    /**
     * Set as soon as the add transaction is committed, before the view exists, so isShowing is
     * true in between.
     */
    public boolean showing = false;
    public Clip clip = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_text_settings, container, false);
    }

    /**
     * Ids that match no tab icon are ignored. Only the fragment changes here; callers update the
     * icon selection themselves.
     */
    public final void selectTab(int id) {
        if (R.id.iv_text_edit == id) {
            if (editFragment == null) {
                editFragment = new TextEditFragment();
            }
            showTabFragment(editFragment, "text_edit");
        } else if (R.id.iv_text_color == id) {
            if (colorFragment == null) {
                colorFragment = new TextColorFragment();
            }
            showTabFragment(colorFragment, "text_color");
        } else if (R.id.iv_text_fancy == id) {
            if (fancyFragment == null) {
                fancyFragment = new TextStyleFragment();
            }
            showTabFragment(fancyFragment, "text_fancy");
        } else if (R.id.iv_text_animation == id) {
            if (animationFragment == null) {
                animationFragment = new TextAnimationFragment();
            }
            showTabFragment(animationFragment, "text_anim");
        }
    }

    /**
     * The panel is found in the activity's fragment manager by its tag. If building or committing
     * the removal throws, showing stays true and no dismiss work runs.
     */
    public void dismiss() {
        AppCompatActivity act = (AppCompatActivity) getActivity();
        if (act == null) {
            return;
        }

        FragmentManager fm = act.getSupportFragmentManager();
        try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out);
            ft.remove(fm.findFragmentByTag("text_dialog"));
            ft.commitAllowingStateLoss();
            showing = false;
            notifyDismissed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to the color tab only while the edit tab is selected; from any other tab it just
     * hides the keyboard, which also sets the window to always hidden.
     */
    public void selectColorTab() {
        hideKeyboard(getActivity());
        if (selectedButton == editButton) {
            selectTab(R.id.iv_text_color);
            if (selectedButton != null) {
                selectedButton.setSelected(false);
            }
            colorButton.setSelected(true);
            selectedButton = colorButton;
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    /**
     * The finally block drops all tab references even if the removal fails, so the next opening
     * creates fresh tab fragments and starts with no selected icon.
     */
    public final void clearFragments() {
        FragmentManager fm = getChildFragmentManager();
        if (fm != null) {
            FragmentTransaction ft = fm.beginTransaction();
            try {
                if (editFragment != null) {
                    ft.remove(editFragment);
                }

                if (colorFragment != null) {
                    ft.remove(colorFragment);
                }

                if (fancyFragment != null) {
                    ft.remove(fancyFragment);
                }

                if (animationFragment != null) {
                    ft.remove(animationFragment);
                }
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                editFragment = null;
                colorFragment = null;
                fancyFragment = null;
                animationFragment = null;
                currentFragment = null;
                selectedButton = null;
            }
        }
    }

    public Clip getClip() {
        return clip;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PlaybackControl) {
            // Without a PlaybackControl activity, host stays null and getTabIndex returns -1.
            host = (PlaybackControl) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to this fragment's lifecycle, so back dismisses the panel only while it is
        // started, and the callback goes away when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                dismiss();
            }
        });

        // A clip given through setClip before creation is kept; otherwise a new clip with the
        // placeholder text is made.
        if (clip == null) {
            clip = TextEditor.createTextClip(TextEditor.fontPath, getString(R.string.please_input_text));
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before any tab is shown, choosing the keyboard mode from pendingTab.
        updateSoftInputMode();

        editButton = (ImageView) view.findViewById(R.id.iv_text_edit);
        colorButton = (ImageView) view.findViewById(R.id.iv_text_color);
        fancyButton = (ImageView) view.findViewById(R.id.iv_text_fancy);
        animationButton = (ImageView) view.findViewById(R.id.iv_text_animation);

        completeButton = (ImageView) view.findViewById(R.id.iv_complete);
        completeButton.setOnClickListener(b -> {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(b);
        });

        editButton.setOnClickListener(tabClickListener);
        colorButton.setOnClickListener(tabClickListener);
        fancyButton.setOnClickListener(tabClickListener);
        animationButton.setOnClickListener(tabClickListener);

        // Opens the pending tab without going through tabClickListener, so the window mode set by
        // updateSoftInputMode above stays in place.
        switch (pendingTab) {
            case 0: {
                selectTab(R.id.iv_text_edit);
                editButton.setSelected(true);
                selectedButton = editButton;
                break;
            }
            case 1: {
                selectTab(R.id.iv_text_color);
                colorButton.setSelected(true);
                selectedButton = colorButton;
                break;
            }
            case 2: {
                selectTab(R.id.iv_text_fancy);
                fancyButton.setSelected(true);
                selectedButton = fancyButton;
                break;
            }
            case 3: {
                selectTab(R.id.iv_text_animation);
                animationButton.setSelected(true);
                selectedButton = animationButton;
                break;
            }
        }
        com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * Every tab icon shares this listener. The cast to ImageView holds because the listener is
     * only set on the four ImageView icons.
     */
    public View.OnClickListener tabClickListener = (v) -> {
        final int id = v.getId();
        selectTab(id);
        if (selectedButton != null) {
            selectedButton.setSelected(false);
        }
        v.setSelected(true);
        selectedButton = (ImageView) v;

        // Example: tapping the color icon after the edit tab hides the keyboard and sets the state
        // to hidden; tapping edit again asks for a visible keyboard.
        if (id == R.id.iv_text_edit) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } else {
            hideKeyboard(getActivity());
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    };

    /**
     * The undo label is pushed before saveEdit, and the tab fragments are removed before the
     * listener hears of it; the listener gets null for the dialog.
     */
    public void notifyDismissed() {
        hideKeyboard(getActivity());
        TimelineEditor.getInstance().pushUndoLabel(ResourceUtils.getString(R.string.edit_operation_add_edit));
        TimelineEditor.getInstance().saveEdit();
        clearFragments();
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
        }
    }

    public void notifyShown() {
        if (showListener != null) {
            showListener.onShow(null);
        }
    }

    public int getTabIndex() {
        // Returns the host's getPlaybackState() result, which TextColorFragment uses as its clip
        // lookup value.
        return host == null ? -1 : host.getPlaybackState();
    }

    public boolean isShowing() {
        return showing || isVisible();
    }

    public void updateSoftInputMode() {
        // Same mapping as tab clicks, except that non-edit tabs use always hidden rather than
        // hidden.
        if (pendingTab == 0) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } else {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    public void showDialog(FragmentManager fm, int tab) {
        // pendingTab changes even when the panel is already shown; it then only affects the next
        // onViewCreated.
        pendingTab = tab;
        if (!isAdded() && !showing) {
            // Another fragment already under "text_dialog" prevents adding a second panel.
            if (fm.findFragmentByTag("text_dialog") != null) {
                return;
            }
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.bottom_in, R.anim.bottom_out);
            try {
                ft.add(android.R.id.content, this, "text_dialog");
                // commit, unlike the commitAllowingStateLoss used elsewhere, throws after the
                // activity state is saved; the catch then leaves showing false and skips
                // notifyShown.
                ft.commit();
                showing = true;
                notifyShown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void hideKeyboard(Activity activity) {
        // Hides the keyboard for whatever view has focus, then sets the window to always hidden; a
        // null activity is ignored.
        if (activity != null) {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            Window window = activity.getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
        }
    }

    public final void showTabFragment(Fragment fragment, String tag) {
        if (null == fragment) return;
        FragmentManager fm = getChildFragmentManager();

        try {
            FragmentTransaction ft = fm.beginTransaction();
            // Example: going from edit to color the first time hides edit and adds color; going
            // back to edit hides color and shows edit.
            if (currentFragment != null && currentFragment != fragment) {
                ft.hide(currentFragment);
            }

            // Checking the tag as well avoids adding a second copy when a fragment with that tag
            // is already in the child manager.
            if (!fragment.isAdded() && fm.findFragmentByTag(tag) == null) {
                ft.add(R.id.container, fragment, tag);
            } else {
                ft.show(fragment);
            }
            ft.commitAllowingStateLoss();
            // Only updated after a successful commit, so a failure keeps the previous tab as
            // current.
            currentFragment = fragment;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setClip(Clip clip) {
        this.clip = clip;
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
