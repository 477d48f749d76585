/*
 * Receives the category list loaded for a LoadTask and delivers it to that task's callback on the
 * main thread. Before posting, it copies local download details into each incoming item from the
 * manager's in-memory cache for the same type. A cached item matches when its id equals the
 * incoming item's slug, and only the first match is used. Failures, including a null list, are
 * posted to the same callback on the main thread.
 */
package app.asset.cache;

import java.util.List;

/**
 * Runs on the repository's calling thread and holds its LoadTask, which supplies the manager, the
 * caller's callback and the request's key and page.
 */
public class LoadCallback implements ResourceManager.ResultCallback<List<AssetCategory>> {
    public final LoadTask task;

    public LoadCallback(LoadTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(final int type, final String key, final int pageNo, List<AssetCategory> assetCategories) {
        // With a null list, the caller's failure callback is posted instead.
        if (assetCategories != null) {
            for (AssetCategory category : assetCategories) {
                List<AssetItem> assetItems = category.getItems();
                if (assetItems != null && !assetItems.isEmpty()) {
                    for (AssetItem item : assetItems) {
                        // The cached list for `type` is looked up again for every incoming item.
                        // The loop below assumes `type` already has an entry in the manager's map.
                        List<AssetItem> cachedItems = ResourceManager.getItemCache(this.task.manager).get(type);
                        for (AssetItem cached : cachedItems) {
                            if (cached.getId().equals(item.getSlug())) {
                                item.setId(cached.getId());
                                item.setLocalPath(cached.getLocalPath());
                                item.setLocalName(cached.getLocalName());
                                // The kind comes from the cached item's resolveStatus() rather
                                // than a stored field.
                                item.setKind(cached.resolveStatus());
                                item.setTimestamp(cached.getTimestamp());
                                item.setVersion(cached.getVersion());
                                break;
                            }
                        }
                    }
                }
            }
            // The list is mutated in place above, so the callback receives the same objects that
            // were returned, now carrying the local details.
            final List<AssetCategory> finalDownloadItems = assetCategories;
            ResourceManager.runOnMainThread(this.task.manager, new Runnable() {
                @Override
                public void run() {
                    // The key and page reported are the ones the task stored when it was queued,
                    // not the `key` and `pageNo` passed to this method.
                    LoadCallback.this.task.callback.onSuccess(type, LoadCallback.this.task.key, LoadCallback.this.task.page, finalDownloadItems);
                }
            });
        } else {
            onFailure(type, key, pageNo, new IllegalStateException("No categories returned"));
        }
    }

    @Override
    public void onFailure(final int assetType, final String cacheKey, final int pageNum, final Throwable throwable) {
        ResourceManager.runOnMainThread(this.task.manager, new Runnable() {
            @Override
            public void run() {
                LoadCallback.this.task.callback.onFailure(assetType, cacheKey, pageNum, throwable);
            }
        });
    }
}
