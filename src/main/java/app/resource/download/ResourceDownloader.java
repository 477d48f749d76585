/*
 * Fetches, unpacks and registers one item of a pack. onError must run first, since it sets the
 * download and resource dirs that onReady uses. onReady starts a DownloadTask for
 * <downloadDir>/<slug>.zip, then, on ResourceManager's worker, asks the API for the pack's
 * download URLs and picks this item's. It downloads the zip, unpacks it into <resourceDir>/<slug>,
 * deletes the zip and passes the item from addLocalItem to task.success. Any exception along the
 * way goes to task.fail instead.
 */
package app.resource.download;

import android.text.TextUtils;

import com.cydalin.screen.recorder.business.asset.AssetsDownloadUrlResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import app.asset.cache.AssetItem;
import app.asset.cache.AssetRepository;
import app.asset.cache.ResourceManager;
import app.asset.cache.StateListener;
import app.ui.FileUtils;
import download.DownloadListener;
import download.DownloadTask;

/**
 * Downloads one item of a pack: asks the API for the pack's download URLs, downloads the item's
 * zip into the download dir, unpacks it to <resource dir>/<item slug> and registers it with
 * ResourceManager (and so the assets table) under its slug.
 */
public class ResourceDownloader implements StateListener<AssetRepository> {
    public final int type;
    public final String categoryId;
    public final String packId;
    public final String id;
    public final String slug;
    public final String name;
    public final DownloadListener<AssetItem> listener;
    public String downloadDir;
    public String resourceDir;

    public ResourceDownloader(int type, String categoryId, String packId, String id, String slug, String name,
                              DownloadListener<AssetItem> listener) {
        this.type = type;
        this.categoryId = categoryId;
        this.packId = packId;
        this.id = id;
        this.slug = slug;
        this.name = name;
        this.listener = listener;
    }

    // queryNetwork hands in the download dir and the category's resource dir.
    @Override
    public void onError(String downloadDir, String resourceDir) {
        this.downloadDir = downloadDir;
        this.resourceDir = resourceDir;
    }

    @Override
    public void onReady(AssetRepository api) {
        final ResourceManager manager = ResourceManager.getInstance();
        // The task is started on the calling thread before the worker job is queued. Its file is
        // where download writes and where unzip reads.
        final DownloadTask task = new DownloadTask(api.httpClient, new File(downloadDir, slug + ".zip"), listener);
        task.start();
        manager.runOnWorker(() -> {
            try {
                PackageRequest request = new PackageRequest("https://resource-api.example/api/recorder_android/package/download");
                request.setType(type);
                request.setPackId(packId);
                String url = null;
                // The first entry that matches by slug, or by item_id compared as text with id,
                // wins. No match throws, which ends in task.fail.
                for (AssetsDownloadUrlResponse.AssetsDownloadUrlItem item : api.fetchDownloadUrls(request)) {
                    if (TextUtils.equals(slug, item.item_slug) || TextUtils.equals(id, String.valueOf(item.item_id))) {
                        url = item.download_url;
                        break;
                    }
                }
                if (url == null) {
                    throw new IOException("no download url for " + slug);
                }
                task.download(url);
                File dir = new File(resourceDir, slug);
                // Strip 0 keeps entry paths whole under dir; unzip closes this FileInputStream
                // itself.
                if (!FileUtils.unzip(new FileInputStream(task.file), dir, 0)) {
                    throw new IOException("unzip failed: " + task.file);
                }
                // Reached only after a successful unzip; on any failure the zip stays in
                // downloadDir.
                task.file.delete();
                task.success(manager.addLocalItem(type, dir.getPath(), slug, name));
            } catch (Exception e) {
                task.fail(e);
            }
        });
    }
}
