package com.cydalin.screen.recorder.module.settings;

/**
 * The settings screen in a dialog window (SettingsDialogTheme in the manifest), opened from the
 * floating ball's settings button.
 */
public class SettingsDialogActivity extends SettingsActivity {
}
