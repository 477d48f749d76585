/*
 * Launches the app from its pre-splash activity as on a first start and follows the path to the
 * home screen. The privacy dialog must be the latest dialog and still showing. Its continue button
 * is then clicked, and the activity reached must be MainActivity, whose tab layout and pager each
 * hold two entries.
 */
package com.cydalin.screen.recorder;

import android.app.Activity;
import android.app.Dialog;

import androidx.viewpager2.widget.ViewPager2;

import com.cydalin.screen.recorder.module.home.MainActivity;
import com.google.android.material.tabs.TabLayout;

import d.h.g.a.dialog.PrivacyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import com.cydalin.screen.recorder.module.BeforeSplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartAsksPrivacyConsentThenReachesHomeWithTwoTabs() {
        ShadowSettings.setCanDrawOverlays(true);
        AppStart.run(BeforeSplashActivity.class);

        // Robolectric keeps the most recently created dialog, so the check needs both its type and
        // that it is still on screen.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy instanceof PrivacyDialog && privacy.isShowing());
        privacy.findViewById(R.id.btn_continue).performClick();
        Activity top = AppStart.follow(null);

        assertTrue(top instanceof MainActivity);
        TabLayout tabs = top.findViewById(R.id.tl_video_shot);
        ViewPager2 pages = top.findViewById(R.id.vp_video_shot);
        assertEquals(2, tabs.getTabCount());
        assertEquals(2, pages.getAdapter().getItemCount());
    }
}
