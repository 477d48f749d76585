/*
 * Worker-thread job queued by ResourceManager.fetchRemoteList. It keeps the request, its key and
 * page, and asks the repository to load categories, with the results routed through a LoadCallback
 * that wraps this task.
 */
package app.asset.cache;

public class LoadTask implements Runnable {
    public final int type;
    public final Request2 request;
    public final ResourceManager.ResultCallback callback;
    public final ResourceManager manager;
    public final String key;
    public final int page;

    public LoadTask(ResourceManager mgr, int assetType, Request2 request, ResourceManager.ResultCallback callback, String key, int pageNumber) {
        this.manager = mgr;
        this.type = assetType;
        this.request = request;
        this.callback = callback;
        this.key = key;
        this.page = pageNumber;
    }

    @Override
    public void run() {
        ResourceManager.getApi(manager).loadCategories(type, request, new LoadCallback(this));
    }
}
