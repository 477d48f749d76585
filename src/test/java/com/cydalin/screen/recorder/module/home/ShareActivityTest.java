/*
 * Opens the share page with a recording's path and checks that tapping its first target sends the
 * video to that target's package. The test first points external storage at the parent of the
 * public folders and writes a 2048-byte file in the recorder's save folder. It then installs a
 * package under the first target's id. The send intent is read from the EXTRA_INTENT extra of the
 * activity the page starts, so the checks look inside that outer intent.
 */
package com.cydalin.screen.recorder.module.home;

import static com.cydalin.screen.recorder.AppSteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import app.settings.SettingsStore;
import app.share.ShareTarget;

/** A tap on an installed app's target hands that app the video the page was opened with. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void installedTargetGetsTheVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as on a device, the public folders lie in external storage, which the file provider shares
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // a recording where the recorder saves its files
        File video = new File(SettingsStore.getInstance().getSaveDirectory(), "clip.mp4");
        video.getParentFile().mkdirs();
        // 2048 zero bytes make the file at the path non-empty.
        Files.write(video.toPath(), new byte[2048]);
        String path = video.getPath();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra("filePath", path)).setup().get();
        // Takes the first target from the adapter, so the installed package matches whichever app
        // the list shows first.
        ShareTarget first = ((ShareActivity.ShareAdapter) share.recyclerView.getAdapter()).getItem(0);
        PackageInfo installed = new PackageInfo();
        installed.packageName = first.getPackageId();
        // Registers the target's package with the shadow PackageManager, so the package counts as
        // installed when the row is tapped.
        shadowOf(app.getPackageManager()).installPackage(installed);

        click(share.recyclerView.findViewHolderForAdapterPosition(0).itemView);

        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(first.getPackageId(), send.getPackage());
        // The check covers only that EXTRA_STREAM is present, not its value.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
