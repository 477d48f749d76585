/*
 * Drives the settings screen through its row pickers and checks both what SettingsStore keeps and
 * what each row shows. choose clicks a row, takes the latest SettingsListDialog, lays out its
 * RecyclerView so view holders exist, clicks the option with the matching label and checks that
 * the dialog has closed. The microphone test walks the runtime permission request, a denial, a
 * grant and a change posted on LiveEventBus, checking the store after each step.
 */
package com.cydalin.screen.recorder.module.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.screen.recorder.R;
import com.jeremyliao.liveeventbus.LiveEventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import app.settings.SettingsStore;
import app.settings.model.AudioSource;
import d.h.g.a.dialog.PermissionRationaleDialog;
import d.h.g.a.dialog.SettingsListDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SettingsActivity activity;

    @Before
    public void setUp() {
        // The countdown row opens no dialog without overlay permission (see
        // countdownPickerNeedsOverlayPermission), so choose would fail on it without this grant.
        ShadowSettings.setCanDrawOverlays(true);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Opens the picker of a row and taps the option labelled {@code label}. */
    private void choose(int rowId, String label) {
        activity.findViewById(rowId).performClick();
        SettingsListDialog dialog = (SettingsListDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.settings_list_view);
        // A RecyclerView creates no view holders until it is measured and laid out; 600 wide by up
        // to 2000 high gives the options room, so findViewHolderForAdapterPosition finds a holder
        // to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 600, 2000);
        for (int i = 0; i < dialog.items.size(); i++) {
            // Each item's second element is its shown label; a label that matches no option clicks
            // nothing, and the isShowing check below then fails.
            if (dialog.items.get(i).second.equals(label)) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        // Moves the main clock 300 ms so posted and delayed work, the dismissal included, runs
        // before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void choiceInDialogIsStoredAndShown() {
        choose(R.id.ll_fps, "30fps");
        assertEquals(30, SettingsStore.getInstance().getFps());
        assertEquals("30fps", activity.tvFps.getText().toString());

        choose(R.id.ll_countdown, "5s");
        assertEquals(5, SettingsStore.getInstance().getCountdown());
        assertEquals("5s", activity.tvCountdown.getText().toString());

        // The new values are what the screen shows when it opens again.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A new instance reads the values back from the SettingsStore singleton, so they outlast
        // the first activity.
        assertEquals("30fps", again.tvFps.getText().toString());
        assertEquals("5s", again.tvCountdown.getText().toString());
    }

    @Test
    public void countdownPickerNeedsOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(false);
        activity.findViewById(R.id.ll_countdown).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void microphoneIsStoredOnlyWhenGranted() {
        choose(R.id.ll_record_audio, activity.getString(R.string.audio_source_mic));
        // Choosing the microphone only requests RECORD_AUDIO; until an answer comes the store
        // keeps FROM_NONE.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(AudioSource.FROM_NONE.getValue(), SettingsStore.getInstance().getAudioSource());

        // Denied for good: the rationale dialog explains, the store keeps its value.
        String[] perms = {Manifest.permission.RECORD_AUDIO};
        // The answer is delivered straight to the activity with request code 1000.
        activity.onRequestPermissionsResult(1000, perms, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionRationaleDialog);
        assertEquals(AudioSource.FROM_NONE.getValue(), SettingsStore.getInstance().getAudioSource());

        // Granting in the shadow application as well keeps any self-check of the permission in
        // line with the GRANTED result below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(1000, perms, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(AudioSource.FROM_MIC.getValue(), SettingsStore.getInstance().getAudioSource());
        assertEquals(activity.getString(R.string.audio_source_mic), activity.tvRecordAudio.getText().toString());

        // A change made elsewhere (the recording start) is announced and shown.
        SettingsStore.getInstance().setAudioSource(AudioSource.FROM_MUTE.getValue());
        // The post makes the screen read the store again; idling lets the bus observer run on the
        // main looper.
        LiveEventBus.get("event_permission_changed").post(Manifest.permission.RECORD_AUDIO);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.audio_source_mute), activity.tvRecordAudio.getText().toString());
    }
}
