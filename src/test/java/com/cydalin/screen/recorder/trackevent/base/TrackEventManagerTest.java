/*
 * Tests that start the app at BeforeSplashActivity through AppStart, click continue on the privacy
 * dialog, and then wait for the resulting events in two places. awaitEvent polls the JSON-lines
 * file events.log for an event by name. The second test runs a local HTTP server at
 * localhost:8106/sa, forces the analytics SDK to flush, and decodes each posted form body with
 * decode until the click appears. Both waits poll with a bounded number of retries instead of one
 * fixed sleep.
 */
package com.cydalin.screen.recorder.trackevent.base;

import android.app.Dialog;

import com.cydalin.screen.recorder.AppStart;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.BeforeSplashActivity;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Events sent by the splash screen reach the local tracking cache and the analytics server that MyApplication sets up. */
@RunWith(RobolectricTestRunner.class)
public class TrackEventManagerTest {

    @Test
    public void splashPrivacyChoiceAndExposureReachTheLocalCacheWithTheirProperties() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        AppStart.run(BeforeSplashActivity.class);
        // Assumes the latest shown dialog is the privacy prompt that holds btn_continue; otherwise
        // findViewById returns null and the click throws.
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.btn_continue).performClick();

        JSONObject click = awaitEvent("privacy_protection_click");
        // params is stored as a JSON string, not as an object, so it is compared as text, and its
        // key order and spacing must match exactly.
        assertEquals("{\"button\":\"continue\"}", click.getString("params"));
        assertEquals("UA-inScrn-Android", click.getJSONObject("basic").getString("trackid"));
        // The splash screen's exposure is sent once it has stayed resumed for a second.
        assertEquals("open_screen", awaitEvent("authorization_data").getString("params"));
    }

    /** The SDK keeps its queue through its content provider and posts it to the server set by sensors_server_url. */
    @Test
    public void privacyChoiceReachesTheAnalyticsServerAsTheSdksPost() throws Exception {
        LinkedBlockingQueue<String> posts = new LinkedBlockingQueue<>();
        // The port is fixed, so the app's server URL must point here, and the test fails at bind
        // if another process holds 8106. A backlog of 0 lets the system choose its default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8106), 0);
        // Each request body is kept whole. Passing -1 as the length answers 200 with no body, and
        // the exchange is then closed so that the SDK's request ends.
        server.createContext("/sa", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            ShadowSettings.setCanDrawOverlays(true);
            AppStart.run(BeforeSplashActivity.class);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
            String events = "";
            // Runs up to 30 rounds of a flush plus a wait of at most one second, so about 30 s in
            // the worst case. Bodies are appended, so an event carried by any earlier post still
            // counts.
            for (int i = 0; i < 30 && !events.contains("privacy_protection_click"); i++) {
                // What the SDK's timer does every flush interval; the event is queued on the SDK's own thread
                SensorsDataAPI.sharedInstance().flush();
                String post = posts.poll(1, TimeUnit.SECONDS);
                // A poll that times out returns null and adds nothing.
                events += post == null ? "" : decode(post);
            }
            // The collected text serves as the failure message, so a failure shows what the server
            // did receive.
            assertTrue(events, events.contains("\"event\":\"privacy_protection_click\""));
            assertTrue(events, events.contains("\"button\":\"continue\""));
        } finally {
            // stop(0) frees the port at once, so another test can bind it again.
            server.stop(0);
        }
    }

    /** The SDK's form body: data_list, gzip (gzip=1) and base64 encoded. */
    private static String decode(String body) throws Exception {
        String data = "";
        boolean gzip = false;
        // Splitting at the first '=' only keeps any '=' inside a value, and a field with no '='
        // gets an empty value. For example, data_list=ab%3D&gzip=0 gives data ab= and gzip false.
        for (String field : body.split("&")) {
            String[] kv = field.split("=", 2);
            String value = URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8");
            if (kv[0].equals("data_list")) data = value;
            if (kv[0].equals("gzip")) gzip = value.equals("1");
        }
        // The MIME decoder skips any line breaks inside the base64 text instead of failing on
        // them.
        byte[] bytes = Base64.getMimeDecoder().decode(data);
        return new String(gzip ? new GZIPInputStream(new ByteArrayInputStream(bytes)).readAllBytes() : bytes, StandardCharsets.UTF_8);
    }

    private static JSONObject awaitEvent(String event) throws Exception {
        // TrackEventManager keeps the cache in <external cache dir>/data_api.
        File log = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "data_api/events.log");
        // 200 tries 25 ms apart give about five seconds. The file is reread in full on each try,
        // and the first line with a matching event name wins; a line that is not JSON throws and
        // ends the wait.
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
