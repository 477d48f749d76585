package com.cydalin.screen.recorder.module.edit.export;

import static com.cydalin.screen.recorder.module.resource.AddResourceActivityTest.await;
import static com.cydalin.screen.recorder.module.resource.AddResourceActivityTest.openEditor;
import static com.cydalin.screen.recorder.module.resource.AddResourceActivityTest.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.module.edit.VideoEditActivity;
import com.cydalin.screen.recorder.service.ResultService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import app.gallery.list.VideoListFragment;
import d.h.g.a.g.c.export.ExportManager;
import app.gallery.list.VideoListFragmentTest;

/** Export from the editor writes the video file at the canvas ratio's size, which the home list then shows. */
@RunWith(RobolectricTestRunner.class)
public class ExportShareActivityTest {

    @Test
    public void exportWritesFileThatHomeListShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VideoEditActivity edit = openEditor(video("opened.mp4", 2000));
        await(() -> edit.playFragment.canvasWidth > 0);
        edit.project.setProportion(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        edit.findViewById(R.id.btn_export).performClick();
        ExportShareActivity export = Robolectric.buildActivity(ExportShareActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        await(() -> export.recyclerView.getAlpha() == 1f);

        assertEquals(1280, ExportManager.getInstance().width);
        assertEquals(720, ExportManager.getInstance().height);
        File file = new File(export.outputPath);
        assertTrue(file.length() > 0);
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!ResultService.class.getName().equals(service.getComponent().getClassName()));
        assertEquals(export.outputPath, service.getStringExtra("filePath"));
        VideoListFragment home = VideoListFragmentTest.startHome(app);
        Robolectric.buildService(ResultService.class, service).create().startCommand(0, 1);
        await(() -> home.adapter.getData().size() == 1);
        assertEquals(file.getName().replace(".mp4", ""), home.adapter.getData().get(0).getFileName());
    }
}
