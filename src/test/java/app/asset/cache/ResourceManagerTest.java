/*
 * Tests ResourceManager's online sticker assets against a local AssetServer that each test starts
 * and stops. Sticker-pack lists are fetched through fetchList, which blocks on a callback, and are
 * checked both while the server runs and after it stops. A second test drives the video editor's
 * sticker dialog to download an item, then checks where it lands on disk, on the timeline and in
 * the database. A third checks that an endpoint the server does not serve reaches the failure
 * callback.
 */
package app.asset.cache;

import com.cydalin.screen.recorder.business.db.AppDatabase;
import com.cydalin.screen.recorder.module.edit.VideoEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.asset.db.entity.ResourceRecord;
import app.editor.sticker.StickerDialogFragment;
import app.editor.sticker.StickerListFragment;
import app.resource.download.PackageRequest;
import editor.storyboard.TimelineEditor;
import server.AssetServer;

import static com.cydalin.screen.recorder.AppSteps.await;
import static com.cydalin.screen.recorder.AppSteps.click;
import static com.cydalin.screen.recorder.AppSteps.closeEditor;
import static com.cydalin.screen.recorder.AppSteps.menuItem;
import static com.cydalin.screen.recorder.AppSteps.openEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Online assets through ResourceManager, which MyApplication initialises, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {
    /**
     * Replaced before every test, so each test talks to a server of its own.
     */
    private AssetServer server;

    @Before
    public void startServer() throws Exception {
        // The server is given the app's asset API key string read from resources.
        server = new AssetServer(0, RuntimeEnvironment.getApplication().getString(com.cydalin.screen.recorder.R.string.asset_api_key));
        server.start();
        // The base URL is published before any request is made and cleared again in stopServer, so
        // nothing leaks into a later test.
        System.setProperty("asset.api.base", server.baseUrl());
    }

    @After
    public void stopServer() {
        // The editor is closed before the server stops, so nothing still open in it is left
        // talking to a stopped server.
        closeEditor();
        server.stop();
        System.clearProperty("asset.api.base");
    }

    @Test
    public void stickerPackListComesFromTheServerAndFromTheCacheWhenTheServerIsDown() throws Exception {
        assertEquals("[cute, party]", slugs(fetchStickerPacks()));
        // With the server gone, the second fetch can only be answered from what the first one
        // cached, and must give the same two slugs in the same order.
        server.stop();
        assertEquals("[cute, party]", slugs(fetchStickerPacks()));
    }

    @Test
    public void stickerOfAnOnlinePackIsDownloadedUnpackedStoredAndApplied() throws Exception {
        VideoEditActivity edit = openEditor(2000, true);
        click(menuItem(edit.rvFirstBottomNavigation, 1006));
        StickerDialogFragment dialog = edit.stickerDialog;
        // Three tabs are expected; tab 1 is the "cute" pack whose items the server lists.
        await(() -> dialog.tabLayout.getTabCount() == 3);
        click(dialog.tabLayout.getTabAt(1).view);
        StickerListFragment cute = (StickerListFragment) dialog.stickerPagerAdapter.getItem(1);
        // Its first item must not be available before the tap, so the download below is caused by
        // the tap itself.
        await(() -> cute.adapter.getItemCount() == 3 && !cute.adapter.getItem(0).isAvailable());
        click(cute.recyclerView.findViewHolderForAdapterPosition(0).itemView);

        await(() -> cute.adapter.getItem(0).isAvailable());
        String path = cute.adapter.getItem(0).getLocalPath();
        assertTrue(path.endsWith("cat/Data/cat.mp4") && new File(path).isFile());
        assertTrue(TimelineEditor.getInstance().getDataSource().getClips().stream()
                .anyMatch(clip -> clip.getType() == 2 && path.equals(clip.getPath())));
        List<String> stored = new ArrayList<>();
        // The query runs on its own thread, and join() both waits for it and makes the filled list
        // visible to the test thread.
        Thread query = new Thread(() -> {
            // Type 4 is the same type that fetchList requests, and false is passed as the second
            // argument of getByType.
            for (ResourceRecord r : AppDatabase.getInstance(RuntimeEnvironment.getApplication()).assetsDao().getByType(4, false)) {
                stored.add(r.getId() + "=" + r.getLocalPath());
            }
        });
        query.start();
        query.join();
        assertEquals("[cat=" + path + "]", stored.toString());
    }

    @Test
    public void listTheServerAnswersWith404ReachesTheCallerAsAFailure() throws Exception {
        // A list request the server does not serve ends in the failure callback, not in silence.
        Object result = fetchList("missing");
        // The result is passed as the message, so a failing run shows what came back instead.
        assertTrue(String.valueOf(result), result instanceof IOException);
    }

    private List<AssetCategory> fetchStickerPacks() throws InterruptedException {
        // The cast holds only on success; on failure fetchList returns a Throwable.
        @SuppressWarnings("unchecked") List<AssetCategory> categories = (List<AssetCategory>) fetchList("lists");
        return categories;
    }

    /** The categories, or the failure, that the sticker list at this endpoint brings. */
    private Object fetchList(String endpoint) throws InterruptedException {
        PackageRequest request = new PackageRequest("https://assets-api.example/api/inScrn_Android/resource/" + endpoint + "?");
        request.setType(4);
        Object[] result = new Object[1];
        // The callback writes into a one-element array because the lambda-free anonymous class can
        // only capture effectively final locals. A success stores the list and a failure stores
        // the throwable, so the caller tells them apart by type.
        ResourceManager.getInstance().fetchRemoteList(4, request, new ResourceManager.ResultCallback<List<AssetCategory>>() {
            public void onSuccess(int type, String key, int page, List<AssetCategory> categories) { result[0] = categories; }
            public void onFailure(int type, String key, int page, Throwable throwable) { result[0] = throwable; }
        });
        // This waits until either callback has run. A success that delivered a null list would
        // leave the slot empty and keep the wait going.
        await(() -> result[0] != null);
        return result[0];
    }

    /**
     * Keeps the list's order, so [cute, party] means cute came first.
     */
    private static String slugs(List<AssetCategory> categories) {
        List<String> slugs = new ArrayList<>();
        for (AssetCategory c : categories) {
            slugs.add(c.getSlug());
        }
        return slugs.toString();
    }
}
