package com.cydalin.screen.recorder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.screen.recorder.bean.MediaInfo;
import com.cydalin.screen.recorder.module.edit.VideoEditActivity;
import com.cydalin.screen.recorder.module.home.MainActivity;
import com.milelia.app.main.module.editor.PlayerController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.edit.menu.EditMenuAdapter;
import app.ui.ClickUtils;
import butterknife.internal.DebouncingOnClickListener;

/** The steps the tests share, as the user takes them: open the editor from the home screen, tap, wait. */
public final class AppSteps {
    private static ActivityController<VideoEditActivity> editor;

    private AppSteps() {
    }

    /** Opens the editor from the home screen's import of a video of this length, and a photo after it if asked. */
    public static VideoEditActivity openEditor(long videoMs, boolean photo) throws Exception {
        // As on a device, a file that is no picture decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Robolectric restarts the clock and drops queued messages for each test; the click guards must not keep
        // a time, or a "disabled" whose re-enable message was dropped, from the last test.
        Field lastClick = ClickUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        // Nor may the player singleton still hold the clip of the last test's editor (a new process has none).
        PlayerController.getInstance().releaseClip();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectedMedia = new ArrayList<>();
        main.selectedMedia.add(media(video("clip.mp4", videoMs), "video/mp4", videoMs));
        if (photo) {
            main.selectedMedia.add(media(picture("photo.png"), "image/png", 0));
        }
        main.importSelectedToEdit();
        editor = Robolectric.buildActivity(VideoEditActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        return editor.get();
    }

    /** Leaves the editor as the user does, so that it stops following the shared timeline. */
    public static void closeEditor() {
        if (editor != null) {
            editor.pause().stop().destroy();
            editor = null;
            idle();
        }
    }

    /** The home list's entry for a file, as the import hands it to the editor. */
    private static MediaInfo media(File file, String mimeType, long durationMs) {
        MediaInfo info = new MediaInfo(file.getPath());
        info.setFileName(file.getName());
        info.setMineType(mimeType);
        info.setDuration(durationMs);
        info.setMediaWidth(640);
        info.setMediaHeight(360);
        return info;
    }

    /** A 64x48 PNG the run writes. */
    public static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A video file the run writes, with the size and length the platform would read from it. */
    public static File video(String name, long durationMs) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        return file;
    }

    /** The item of this type in one of the editor's menu rows, scrolled into view. */
    public static View menuItem(RecyclerView menu, int type) {
        EditMenuAdapter adapter = (EditMenuAdapter) menu.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getType() == type) {
                menu.scrollToPosition(i);
                idle();
                return menu.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no menu item " + type);
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    /** Lets the main looper and its clock run for a second. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lets the app's threads and the main looper (its clock too) run until done holds, at most ~20 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }
}
