/*
 * Wraps a caller's callback for asset-item loads (fetchWithRequest uses it). On success, each
 * returned item takes its local path, local name, kind, timestamp and version from the cached item
 * whose id equals the item's slug. The same list is then posted to the wrapped callback on the
 * main thread. Failures are posted unchanged.
 */
package app.asset.cache;

import java.util.List;

public class MainThreadCallback implements ResourceManager.ResultCallback<List<AssetItem>> {
    public final ResourceManager manager;
    public final ResourceManager.ResultCallback callback;

    public MainThreadCallback(ResourceManager mgr, ResourceManager.ResultCallback cb) {
        this.manager = mgr;
        this.callback = cb;
    }

    @Override
    public void onSuccess(final int category, final String cacheKey, final int pageNum, final List<AssetItem> assets) {

        // The overlay runs on the thread that delivered the result, before posting, so the wrapped
        // callback only sees items that are already updated.
        for (final AssetItem item : assets) {
            // The cached list is looked up for each item, and a match stops the inner scan.
            List<AssetItem> cachedItems = ResourceManager.getItemCache(this.manager).get(category);
            for (AssetItem cached : cachedItems) {
                if (cached.getId().equals(item.getSlug())) {
                    item.setId(cached.getId());
                    item.setLocalPath(cached.getLocalPath());
                    item.setLocalName(cached.getLocalName());
                    item.setKind(cached.resolveStatus());
                    item.setTimestamp(cached.getTimestamp());
                    item.setVersion(cached.getVersion());
                    break;
                }
            }
        }

        ResourceManager.runOnMainThread(manager, new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(category, cacheKey, pageNum, assets);
            }
        });
    }

    @Override
    public void onFailure(final int assetType, final String cacheKey, final int pageNum, final Throwable throwable) {
        ResourceManager.runOnMainThread(manager, new Runnable() {
            @Override
            public void run() {
                callback.onFailure(assetType, cacheKey, pageNum, throwable);
            }
        });
    }
}
