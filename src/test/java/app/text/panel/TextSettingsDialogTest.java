package app.text.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.text.TextClip;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.bean.MediaInfo;
import com.cydalin.screen.recorder.module.edit.VideoEditActivity;
import com.cydalin.screen.recorder.module.home.MainActivity;
import com.cydalin.screen.recorder.view.ColorSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import app.edit.menu.EditMenuAdapter;
import app.ui.font.TextFontHelper;
import d.h.g.a.storage.StoragePaths;
import editor.storyboard.TimelineEditor;

/** A text clip added, coloured, edited and deleted from the editor's text menu. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TextSettingsDialogTest {

    @Test
    public void textIsAddedWithItsFontAndColoursThenEditedAndDeleted() throws Exception {
        // the system fonts as the app copies them on a device
        for (String font : new String[]{"Roboto-Regular.ttf", "NotoSansCJK-Regular.ttc"}) {
            File dir = new File(StoragePaths.getFontsDir(), font.substring(0, font.lastIndexOf('.')));
            dir.mkdirs();
            new FileOutputStream(new File(dir, font)).close();
        }
        VideoEditActivity edit = openEditor();
        TextFontHelper.getInstance().init();

        tapMenu(edit.rvFirstBottomNavigation, 1005);
        TextSettingsDialog dialog = edit.textDialog;
        EditText input = dialog.getView().findViewById(R.id.et_text_input);
        input.setText("Hello");
        TextClip text = (TextClip) TimelineEditor.getInstance().getClipById2(edit.getPlaybackState());
        assertEquals(5, text.getType());
        assertEquals("Hello", text.getText());
        assertEquals("Roboto-Regular", text.getFontName());

        click(dialog.getView().findViewById(R.id.iv_text_color));
        ColorSelector fill = dialog.getView().findViewById(R.id.layout_text_color).findViewById(R.id.color_picker);
        pick(fill, 7);
        assertEquals(ColorSelector.PRESET_COLORS[7], text.getFillColor());
        click(dialog.getView().findViewById(R.id.rb_text_border));
        ColorSelector border = (ColorSelector) ((View) dialog.getView().findViewById(R.id.sb_border_width).getParent()).findViewById(R.id.color_picker);
        pick(border, 3);
        assertTrue(text.getBorder().isEnable());
        assertEquals(ColorSelector.PRESET_COLORS[2], text.getBorder().getColor());
        click(dialog.getView().findViewById(R.id.iv_complete));
        assertTrue(!dialog.isShowing());

        tapMenu(edit.rvSecondBottomNavigation, 2502);
        EditText again = edit.textDialog.getView().findViewById(R.id.et_text_input);
        assertEquals("Hello", again.getText().toString());
        again.setText("你好");
        assertEquals("你好", text.getText());
        assertEquals("NotoSansCJK-Regular", text.getFontName());
        click(edit.textDialog.getView().findViewById(R.id.iv_complete));

        int mid = text.getMid();
        tapMenu(edit.rvSecondBottomNavigation, 2003);
        assertNull(TimelineEditor.getInstance().getClipById2(mid));
    }

    /** Opens the editor from the home screen's import with a 2 s video and a photo. */
    public static VideoEditActivity openEditor() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectedMedia = new ArrayList<>();
        main.selectedMedia.add(media(video("clip.mp4", 2000), false));
        main.selectedMedia.add(media(picture("photo.png"), true));
        main.importSelectedToEdit();
        Intent intent = shadowOf(main).getNextStartedActivity();
        VideoEditActivity edit = Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
        idle();
        return edit;
    }

    /** Taps the menu item of the given type, as the user does. */
    public static void tapMenu(RecyclerView menu, int type) {
        EditMenuAdapter adapter = (EditMenuAdapter) menu.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getType() == type) {
                menu.scrollToPosition(i);
                idle();
                click(menu.findViewHolderForAdapterPosition(i).itemView);
                return;
            }
        }
        throw new AssertionError("no menu item " + type);
    }

    public static void click(View view) {
        assertNotNull(view);
        view.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void pick(ColorSelector selector, int position) {
        selector.scrollToPosition(position);
        idle();
        click(selector.findViewHolderForAdapterPosition(position).itemView);
    }

    private static MediaInfo media(File file, boolean image) {
        MediaInfo info = new MediaInfo(file.getPath());
        info.setFileName(file.getName());
        info.setMineType(image ? "image/png" : "video/mp4");
        info.setDuration(image ? 0 : 2000);
        info.setMediaWidth(640);
        info.setMediaHeight(360);
        return info;
    }

    private static File video(String name, long durationMs) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        return file;
    }

    private static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
