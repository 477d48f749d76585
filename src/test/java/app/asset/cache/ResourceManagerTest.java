package app.asset.cache;

import android.os.Looper;

import com.cydalin.screen.recorder.business.db.AppDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.asset.db.entity.ResourceRecord;
import app.resource.download.PackageRequest;
import app.resource.download.ResourceDownloader;
import download.DownloadListener;
import download.DownloadTask;
import server.AssetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Online assets through ResourceManager, which MyApplication initialises, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {
    private AssetServer server;

    @Before
    public void startServer() throws Exception {
        server = new AssetServer(0, RuntimeEnvironment.getApplication().getString(com.cydalin.screen.recorder.R.string.asset_api_key));
        server.start();
        System.setProperty("asset.api.base", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("asset.api.base");
    }

    @Test
    public void stickerPackListComesFromTheServerAndFromTheCacheWhenTheServerIsDown() {
        assertEquals("[cute, party]", slugs(fetchStickerPacks()));
        server.stop();
        assertEquals("[cute, party]", slugs(fetchStickerPacks()));
    }

    @Test
    public void downloadedItemIsUnpackedStoredAndMarkedLocalInThePackDetail() throws Exception {
        Object[] done = new Object[1];
        ResourceManager.getInstance().queryNetwork(4, new ResourceDownloader(4, "101", "cute", "10101", "cat", "cat",
                new DownloadListener<AssetItem>() {
                    public void onStart(DownloadTask task) { }
                    public void onProgress(DownloadTask task, int progress) { }
                    public void onSuccess(DownloadTask task, AssetItem item) { done[0] = item; }
                    public void onError(DownloadTask task, Throwable error) { done[0] = error; }
                    public void onCancel(DownloadTask task) { done[0] = "cancelled"; }
                }));
        AssetItem item = (AssetItem) await(done);
        assertTrue(item.getLocalPath().endsWith("cat/Data/cat.mp4") && new File(item.getLocalPath()).isFile());
        List<String> stored = new ArrayList<>();
        Thread query = new Thread(() -> {
            for (ResourceRecord r : AppDatabase.getInstance(RuntimeEnvironment.getApplication()).assetsDao().getByType(4, false)) {
                stored.add(r.getId() + "=" + r.getLocalPath());
            }
        });
        query.start();
        query.join();
        assertEquals("[cat=" + item.getLocalPath() + "]", stored.toString());

        PackageRequest detail = new PackageRequest("https://api.example/api/app_android/package/detail?");
        detail.setType(4);
        detail.setPackId("101");
        Object[] list = new Object[1];
        ResourceManager.getInstance().fetchWithRequest(4, detail, callback(list));
        @SuppressWarnings("unchecked") List<AssetItem> items = (List<AssetItem>) await(list);
        assertEquals(3, items.size());
        assertEquals(item.getLocalPath(), items.get(0).getLocalPath());
        assertTrue(items.get(0).isAvailable() && !items.get(1).isAvailable());
    }

    private List<AssetCategory> fetchStickerPacks() {
        PackageRequest request = new PackageRequest("https://assets-api.example/api/inScrn_Android/resource/lists?");
        request.setType(4);
        Object[] result = new Object[1];
        ResourceManager.getInstance().fetchRemoteList(4, request, callback(result));
        @SuppressWarnings("unchecked") List<AssetCategory> categories = (List<AssetCategory>) await(result);
        return categories;
    }

    private static <T> ResourceManager.ResultCallback<T> callback(Object[] slot) {
        return new ResourceManager.ResultCallback<T>() {
            public void onSuccess(int type, String key, int page, T result) { slot[0] = result; }
            public void onFailure(int type, String key, int page, Throwable throwable) { slot[0] = throwable; }
        };
    }

    private static Object await(Object[] slot) {
        for (int i = 0; i < 400 && slot[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no answer", slot[0]);
        if (slot[0] instanceof Throwable) {
            throw new AssertionError((Throwable) slot[0]);
        }
        return slot[0];
    }

    private static String slugs(List<AssetCategory> categories) {
        List<String> slugs = new ArrayList<>();
        for (AssetCategory c : categories) {
            slugs.add(c.getSlug());
        }
        return slugs.toString();
    }
}
