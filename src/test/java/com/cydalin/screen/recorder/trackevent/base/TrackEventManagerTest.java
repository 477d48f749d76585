package com.cydalin.screen.recorder.trackevent.base;

import android.app.Dialog;

import com.cydalin.screen.recorder.AppStart;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.BeforeSplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.file.Files;

import datatrack.CommonUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Events sent by the splash screen reach the local tracking cache that MyApplication sets up. */
@RunWith(RobolectricTestRunner.class)
public class TrackEventManagerTest {

    @Test
    public void splashPrivacyChoiceAndExposureReachTheLocalCacheWithTheirProperties() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        AppStart.run(BeforeSplashActivity.class);
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.btn_continue).performClick();

        JSONObject click = awaitEvent("privacy_protection_click");
        assertEquals("{\"button\":\"continue\"}", click.getString("params"));
        assertEquals("UA-inScrn-Android", click.getJSONObject("basic").getString("trackid"));
        // The splash screen's exposure is sent once it has stayed resumed for a second.
        assertEquals("open_screen", awaitEvent("authorization_data").getString("params"));
    }

    private static JSONObject awaitEvent(String event) throws Exception {
        File log = new File(CommonUtils.getDataDir(), "events.log");
        for (int i = 0; i < 200; i++) {
            if (log.exists()) {
                for (String line : Files.readAllLines(log.toPath())) {
                    JSONObject json = new JSONObject(line);
                    if (event.equals(json.getString("event"))) {
                        return json;
                    }
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("not in the local cache: " + event);
    }
}
