/*
 * Drives the editor's export button under Robolectric and checks what the export page produces. On
 * success the test checks the export size, the written file, and how ResultService hands that file
 * to the home video list. On failure it checks the error text and that the share list stays
 * dimmed. Both tests open the editor through AppSteps and then share the export helper, which
 * clicks export and builds the page from the intent the editor started. The page's controller is
 * kept in a field so the @After step can take it through the end of its lifecycle.
 */
package com.cydalin.screen.recorder.module.edit.export;

import static com.cydalin.screen.recorder.AppSteps.await;
import static com.cydalin.screen.recorder.AppSteps.openEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.edit.VideoEditActivity;
import com.cydalin.screen.recorder.service.ResultService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import app.gallery.list.VideoListFragment;
import d.h.g.a.g.c.export.ExportManager;
import app.gallery.list.VideoListFragmentTest;

/** Export from the editor writes the video file at the preview's ratio, which the home list then shows. */
@RunWith(RobolectricTestRunner.class)
public class ExportShareActivityTest {
    /**
     * Set by export() and left null when a test fails before the page is built, which is why
     * leavePage checks for null.
     */
    private ActivityController<ExportShareActivity> page;

    /** The user leaves the page, which ends the export (the next one starts afresh). */
    @After
    public void leavePage() {
        if (page != null) {
            page.pause().stop().destroy();
        }
    }

    @Test
    public void exportWritesFileThatHomeListShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VideoEditActivity edit = openEditor(2000, false);
        ExportShareActivity export = export(edit);
        // A fully opaque share list is the sign the test waits on for a finished export; the
        // failure test expects it to stay below 1.
        await(() -> export.recyclerView.getAlpha() == 1f);

        // the preview's ratio, the shorter side at 720
        assertEquals(720, ExportManager.getInstance().height);
        // The width follows the canvas aspect with the height fixed at 720, e.g. a 1280x720 canvas
        // gives 1280 * 720 / 720 = 1280; the delta lets the width differ by up to 16.
        assertEquals(edit.playFragment.canvasWidth * 720f / edit.playFragment.canvasHeight, ExportManager.getInstance().width, 16);
        File file = new File(export.outputPath);
        assertTrue(file.length() > 0);
        // Skips any other services the app started until the ResultService intent turns up; if
        // none is queued, getNextStartedService returns null and the loop throws a
        // NullPointerException.
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!ResultService.class.getName().equals(service.getComponent().getClassName()));
        assertEquals(export.outputPath, service.getStringExtra("filePath"));
        // Opens the home list first, then runs ResultService with the captured intent as the
        // system would start it; the list is then expected to hold exactly one entry.
        VideoListFragment home = VideoListFragmentTest.startHome(app);
        Robolectric.buildService(ResultService.class, service).create().startCommand(0, 1);
        await(() -> home.adapter.getData().size() == 1);
        // The entry's name is the file name without its .mp4 suffix, e.g. out.mp4 is listed as
        // out.
        assertEquals(file.getName().replace(".mp4", ""), home.adapter.getData().get(0).getFileName());
    }

    @Test
    public void failedExportSaysSoAndKeepsTheShareListOff() throws Exception {
        VideoEditActivity edit = openEditor(2000, false);
        // the video is gone by the time the export reads it
        assertTrue(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip.mp4").delete());
        ExportShareActivity export = export(edit);
        // contentEquals compares the string's characters with the TextView's CharSequence, which
        // need not be a String.
        await(() -> export.getString(R.string.export_failed).contentEquals(export.progressText.getText()));
        assertTrue(export.recyclerView.getAlpha() < 1f);
    }

    /**
     * Waits until the preview canvas has a width, because the export size is checked against it.
     * It then clicks export and builds the page from the intent the editor started; setup runs
     * create, start and resume.
     */
    private ExportShareActivity export(VideoEditActivity edit) throws Exception {
        await(() -> edit.playFragment.canvasWidth > 0);
        edit.findViewById(R.id.btn_export).performClick();
        page = Robolectric.buildActivity(ExportShareActivity.class, shadowOf(edit).getNextStartedActivity()).setup();
        return page.get();
    }
}
