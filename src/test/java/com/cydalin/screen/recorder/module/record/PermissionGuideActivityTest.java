/*
 * Tests how PermissionGuideActivity handles a storage-permission result. setUp starts the guide
 * through its static start() from a plain caller activity and builds it from the intent the caller
 * started. It then keeps the request code of the permission request the guide made during setup
 * and clears the started-activity queue. Each test feeds onRequestPermissionsResult directly. When
 * both permissions are granted, the guide opens MainActivity and finishes. When one is denied, the
 * page stays open, starts nothing, and shows a rationale dialog whose settings button opens the
 * app-details page.
 */
package com.cydalin.screen.recorder.module.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import d.h.g.a.dialog.PermissionRationaleDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionGuideActivityTest {
    /**
     * Both storage permissions, in the order that the result arrays below follow.
     */
    private final String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Application app;
    private PermissionGuideActivity activity;
    private int requestCode;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionGuideActivity.start(caller, perms, "Storage please", true);
        // start() launches the guide from the caller, so the guide's intent is taken from the
        // caller's shadow.
        activity = Robolectric.buildActivity(PermissionGuideActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // Kept so that the results below are sent back under the code the activity itself used.
        requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Without this, activities started during setup would show up in the checks below.
        shadowOf(app).clearNextStartedActivities();
    }

    @Test
    public void allGrantedOpensHome() {
        // The shadow's permissions are granted as well as reported in the result array, so a check
        // of the current permission state also passes.
        shadowOf(app).grantPermissions(perms);
        activity.onRequestPermissionsResult(requestCode, perms, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedForGoodExplainsAndLeadsToAppSettings() {
        // Only the first of the two permissions is denied, and that alone keeps the page from
        // going home.
        activity.onRequestPermissionsResult(requestCode, perms, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        assertFalse(activity.isFinishing());
        // Null means no activity was started after setUp cleared the queue.
        assertNull(shadowOf(app).getNextStartedActivity());
        PermissionRationaleDialog dialog = (PermissionRationaleDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_setting).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
