/*
 * A process-wide manager that keeps an in-memory list of asset items per category. It fills these
 * lists from packages bundled in the app's assets and from the database, writes them back through
 * the dao, and sends remote loads through AssetRepository. Blocking work runs on a cached thread
 * pool. Callbacks and loadStates updates are posted to the main thread. When an incoming item's id
 * is not cached yet, it is appended. Otherwise the cached entry is overwritten with copyFrom, but
 * only when the incoming version is higher.
 */
package app.asset.cache;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydalin.screen.recorder.R;
import com.cydalin.screen.recorder.business.asset.CfgInfo;
import com.cydalin.screen.recorder.business.asset.ConfigFileParser;
import com.cydalin.screen.recorder.business.db.AppDatabase;

import app.ui.FileUtils;
import app.ui.font.TextFontHelper;
import app.asset.db.dao.AssetsDao;
import app.asset.db.entity.ResourceRecord;
import d.h.g.a.storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class ResourceManager {
    /**
     * Set once by init(). getInstance() returns null until then.
     */
    public static ResourceManager instance;
    /**
     * The key is the category id. loadBundledAssets and loadFromDatabase create each value lazily
     * as a CopyOnWriteArrayList, so readers can iterate while workers append. findItem,
     * loadConfigFile and addLocalItem expect the entry to exist already.
     */
    public ConcurrentHashMap<Integer, List<AssetItem>> itemsByCategory = new ConcurrentHashMap<>();
    public AssetsDao dao;
    public AssetRepository api;
    /**
     * A cached pool, so queued tasks may run in parallel and their order is not guaranteed.
     */
    public ExecutorService executor = Executors.newCachedThreadPool();
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Bundled packages are unpacked under resourceDir/<category folder>/<slug>.
     */
    public final String resourceDir;
    public Context context;
    // per category: 1 = bundled assets loaded, 2 = database loaded, 3 = both
    public SparseIntArray loadStates = new SparseIntArray();

    /**
     * Picks a category's data file by its lowercased extension: category 4 accepts ".mp4" and
     * category 7 accepts ".xml". Every other category accepts nothing, so callers fall back to the
     * Data folder path itself.
     */
    public static class TypeFileFilter implements FilenameFilter {
        public int fileType;
        public TypeFileFilter(int type) {
            fileType = type;
        }

        @Override
        public boolean accept(File dir, String name) {
            if (TextUtils.isEmpty(name)) {
                return false;
            }
            name = name.toLowerCase();
            if (fileType == 4) {
                return name.endsWith(".mp4");
            } else if (fileType == 7) {
                return name.endsWith(".xml");
            }
            return false;
        }
    }

    /**
     * The constructor argument is ignored. It accepts ".png", ".jpg", ".gif" and ".jpeg" in any
     * letter case.
     */
    public static class ImageFileFilter implements FilenameFilter {
        public ImageFileFilter(int type) {
        }

        @Override
        public boolean accept(File dir, String name) {
            if (TextUtils.isEmpty(name)) {
                return false;
            }

            name = name.toLowerCase();
            return name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".gif") || name.endsWith(".jpeg");
        }
    }

    public static ResourceManager getInstance() {
        return instance;
    }

    /**
     * These static accessors let LoadTask, LoadCallback and MainThreadCallback reach the manager's
     * cache, repository and main handler.
     */
    public static ConcurrentHashMap<Integer, List<AssetItem>> getItemCache(ResourceManager manager) {
        return manager.itemsByCategory;
    }

    public static AssetRepository getApi(ResourceManager manager) {
        return manager.api;
    }

    public static void runOnMainThread(ResourceManager manager, Runnable task) {
        manager.postToMainThread(task);
    }

    public ResourceManager(Context context, Authenticator authenticator) {
        this.context = context;
        this.dao = AppDatabase.getInstance(context).assetsDao();
        this.resourceDir = new File(context.getExternalFilesDir(null), "resources").getPath();

        // 20 s connect timeout, 50 s read and write timeouts. BODY logging, in debuggable builds
        // only, writes full request and response bodies to the log. The authenticator is consulted
        // when a response is an authentication challenge.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(50, TimeUnit.SECONDS)
                .writeTimeout(50, TimeUnit.SECONDS)
                .addInterceptor(new HttpLoggingInterceptor().setLevel(
                        (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE))
                .authenticator(authenticator)
                .build();
        // The repository shares this client, so the timeouts, the logging level and the
        // authenticator apply to all of its calls.
        api = new AssetRepository(context, httpClient);
    }

    /**
     * Only the first call creates the instance, and later calls ignore their context and
     * authenticator. The category loads below still run again on every call. Fonts (6) are copied
     * out raw, while 7, 4, 5 and 8 are unpacked into the cache with no callback.
     */
    public static void init(Context context, Authenticator authenticator) {
        if (instance == null) {
            instance = new ResourceManager(context, authenticator);
        }
        getInstance().extractBundledCategory(6); // load font
        getInstance().refreshCategory(7);
        getInstance().refreshCategory(4);
        getInstance().refreshCategory(5);
        getInstance().refreshCategory(8);
        getInstance().runOnWorker(new Runnable() {
            @Override
            public void run() {
                TextFontHelper.getInstance().initDefaultFonts();
            }
        });
    }

    /**
     * With no callback, the results only update itemsByCategory and loadStates.
     */
    public void refreshCategory(int cat) {
        loadItems(cat, null);
    }

    /**
     * The key and page are read from the request on the calling thread and stored in the task.
     * LoadCallback reports these stored values.
     */
    public void fetchRemoteList(int type, Request2 request, ResultCallback<List<AssetCategory>> callback) {
        String cacheKey = request.getKey();
        int page = request.getPageNumber();
        runOnWorker(new LoadTask(this, type, request, callback, cacheKey, page));
    }

    /**
     * Fast path: if loadStates has the bundled bit (1 or 3) and the cache is non-empty, this posts
     * the bundled items without reading assets again. Otherwise, a worker parses the category
     * folder's config list, opens each listed asset, unpacks it and reads its cfg.json. Finally it
     * marks the category as loaded on the main thread.
     */
    public final void loadBundledAssets(final int category, ResultCallback<List<AssetItem>> callback) {
        List<AssetItem> itemCache = itemsByCategory.get(category);
        int state = loadStates.get(category, 0);
        if ((state == 1 || state == 3) && itemCache != null && itemCache.size() > 0) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(category, null, 1, getReadyItems(category));
                    }
                }
            });
            return;
        }
        if (itemCache == null) {
            itemCache = new CopyOnWriteArrayList<>();
            itemsByCategory.put(category, itemCache);
        }
        final AssetManager assetManager = context.getAssets();
        // Even without an AssetManager, the callback still gets whatever bundled items are cached,
        // and loadStates is left unchanged.
        if (assetManager == null) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(category, null, 1, getReadyItems(category));
                }
            });
            return;
        }
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                final String folder = getCategoryFolder(category);
                List<ConfigFileParser.ConfigInfo> configs = ConfigFileParser.parse(context, folder);
                // With no configs, the caller gets the current bundled items, and loadStates is
                // not touched, so a later call tries again.
                if (configs == null || configs.isEmpty()) {
                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                callback.onSuccess(category, null, 1, getReadyItems(category));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return;
                }
                Gson gson = new Gson();
                for (ConfigFileParser.ConfigInfo item : configs) {
                    if (item != null && !TextUtils.isEmpty(item.url)) {
                        String url = item.url;
                        InputStream in = null;
                        // Only the last path segment of the url is used. For url "x/y/p1" in
                        // category 4, the asset opened is "stickers/p1". If there is no separator,
                        // lastIndexOf gives -1 and the whole url is kept.
                        int idx = url.lastIndexOf(File.separator);
                        url = url.substring(idx + 1);
                        try {
                            in = assetManager.open(folder + File.separator + url);
                        } catch (IOException e) {
                            // A package that is missing from the assets is skipped, and the others
                            // still load.
                            continue;
                        }
                        File f = new File(resourceDir, folder + File.separator + item.slug);
                        // cfg.json is read only when FileUtils.unzip reports success.
                        // loadConfigFile merges the items into the cache and writes them to the
                        // dao on this worker thread.
                        if (FileUtils.unzip(in, f, 0)) {
                            File cfg = new File(f, "cfg.json");
                            loadConfigFile(category, item, cfg, gson);
                        }
                    }
                }

                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The state is updated on the main thread. Adding 1 turns 0 into 1 and 2
                        // into 3.
                        loadStates.put(category, loadStates.get(category, 0) + 1);
                        if (callback != null) {
                            callback.onSuccess(category, null, 1, getReadyItems(category));
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns a new list holding only the items flagged as bundled, or an immutable empty list
     * when the category has nothing cached.
     */
    public final List<AssetItem> getReadyItems(int category) {
        List<AssetItem> allItems = itemsByCategory.get(category);
        if (allItems == null || allItems.isEmpty()) {
            return Collections.emptyList();
        }
        List<AssetItem> ret = new ArrayList<>();
        for (AssetItem item : allItems) {
            if (item.isBundled()) {
                ret.add(item);
            }
        }
        return ret;
    }

    /**
     * Loads only the bundled assets. Database items come in separately through loadFromDatabase.
     */
    public void loadItems(int category, ResultCallback<List<AssetItem>> callback) {
        if (itemsByCategory == null) {
            return;
        }
        loadBundledAssets(category, callback);
    }

    /**
     * Fast path: if loadStates has the database bit (2 or 3) and the cache is non-empty, afterLoad
     * is queued and the callback gets the whole cached list, bundled items included. Otherwise, a
     * worker reads the non-bundled records (getByType(category, false)), builds items and merges
     * them. On success it adds 2 to the state and reports only the items just read.
     */
    public final void loadFromDatabase(int category, final Runnable afterLoad, ResultCallback<List<AssetItem>> callback) {
        List<AssetItem> itemCache = itemsByCategory.get(category);
        int state = loadStates.get(category, 0);
        if ((state == 2 || state == 3) && itemCache != null && itemCache.size() > 0) {
            if (afterLoad != null) {
                runOnWorker(afterLoad);
            }
            if (callback != null) {
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(category, null, 1, itemsByCategory.get(category));
                    }
                });
            }
            return;
        }
        if (itemCache == null) {
            itemCache = new CopyOnWriteArrayList<>();
            itemsByCategory.put(category, itemCache);
        }
        final ResultCallback<List<AssetItem>> finalCallback = callback;
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                final List<AssetItem> targetItems = new ArrayList<>();
                try {
                    List<ResourceRecord> records = dao.getByType(category, false);
                    if (records != null) {
                        for (ResourceRecord record : records) {
                            AssetItem item = new AssetItem();
                            item.setId(record.getId());
                            item.setCategoryId(record.getCategoryId());
                            item.setName(record.getName());
                            // The record's type is stored as the item's rank.
                            item.setRank(record.getType());
                            item.setPackId(record.getPackId());
                            item.setLocalName(record.getLocalName());
                            item.setLocalPath(record.getLocalPath());
                            item.setVersion(record.getVersion());
                            targetItems.add(item);
                        }
                    }

                    // Locking the category's list, the same object that loadConfigFile and
                    // addLocalItem lock, keeps the find-then-add step atomic, so concurrent merges
                    // cannot append the same id twice.
                    synchronized (itemsByCategory.get(category)) {
                        for (final AssetItem item : targetItems) {
                            AssetItem cached = findItem(category, item.getId());
                            if (cached == null) {
                                itemsByCategory.get(category).add(item);
                            } else {
                                // For example, cached version 1 and database version 2 gives
                                // copyFrom. If the versions are equal, or the cached one is newer,
                                // the cached entry is kept.
                                if (cached.getVersion() < item.getVersion()) {
                                    // update newer
                                    cached.copyFrom(item);
                                }
                            }
                        }
                    }
                } catch (final Throwable e) {
                    e.printStackTrace();
                    postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // afterLoad is queued even after a failure, so fetchWithRequest still
                            // starts its remote load. loadStates stays unchanged, so the next call
                            // reads the database again.
                            if (afterLoad != null) {
                                runOnWorker(afterLoad);
                            }
                            if (finalCallback != null) {
                                finalCallback.onFailure(category, null, 1, e);
                            }
                        }
                    });
                    return;
                }
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        loadStates.put(category, loadStates.get(category, 0) + 2);
                        if (afterLoad != null) {
                            runOnWorker(afterLoad);
                        }
                        if (finalCallback != null) {
                            callback.onSuccess(category, null, 1, targetItems);
                        }
                    }
                });
            }
        });
    }

    /**
     * Makes sure the database items are in the cache first, then starts the remote load from
     * afterLoad. The callback passed to loadFromDatabase is null, so the caller only gets the
     * remote results, delivered through MainThreadCallback with cached details overlaid.
     */
    public void fetchWithRequest(int category, Request2 request, ResultCallback<List<AssetItem>> callback) {
        String cacheKey = request.getKey();
        request.getPageNumber();
        loadFromDatabase(category, new Runnable() {
            @Override
            public void run() {
                api.loadAssets(category, cacheKey, request, new MainThreadCallback(ResourceManager.this, callback));
            }
        }, null);
    }

    /**
     * When there is no network, it shows a short toast and returns without calling the listener.
     * Otherwise, on the calling thread, it calls onError with getLocaleCode() and the category
     * path, and then calls onReady with the repository.
     */
    public void queryNetwork(int category, StateListener<AssetRepository> callback) {
        if (!AssetRepository.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        String locale = getLocaleCode();
        String key = getCategoryName(category);
        callback.onError(locale, key);
        callback.onReady(api);
    }

    public final String getCategoryName(int id) {
        return StoragePaths.getResourceTypePath(context, id);
    }
    
    /**
     * Checks the configuration locale's language code. "zh" gives true and "en" gives false. The
     * result picks zh-CN.json or en-US.json in loadLocalizedNames.
     */
    public boolean isChinese() {
        String lang = context.getResources().getConfiguration().locale.getLanguage();
        return lang.endsWith("zh");
    }

    /**
     * Recreates the pool if the field was cleared, then hands the task to it.
     */
    public final void runOnWorker(Runnable task) {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(task);
    }

    /**
     * Parses cfg.json into CfgInfo and returns null if the file is unreadable, holds no data, or
     * lists no items. Group and item names are replaced by their localized strings when the names
     * map has a non-empty entry. Each item's id and slug are both item.item.
     */
    public final List<AssetItem> loadConfigFile(final int category, ConfigFileParser.ConfigInfo packageInfo, File configFile, Gson gson) {
        CfgInfo info = null;
        try (FileReader reader = new FileReader(configFile)) {
            info = gson.fromJson(reader, CfgInfo.class);
            if (info == null) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }

        if (info.items == null || info.items.size() == 0) {
            return null;
        }

        ArrayMap<String, String> names = loadLocalizedNames(gson, configFile.getParentFile());
        String groupName = info.groupName;
        if (names != null && !TextUtils.isEmpty(info.groupName)
                && !TextUtils.isEmpty(names.get(info.groupName))) {
            groupName = names.get(info.groupName);
        }
        FilenameFilter dataFilter = new TypeFileFilter(category);
        List<AssetItem> results = new ArrayList<>(info.items.size());
        for (CfgInfo.CfgItemInfo item : info.items) {
            if (item == null) {
                continue;
            }
            AssetItem asset = new AssetItem();
            asset.setRank(category);
            asset.setId(item.item);
            asset.setSlug(item.item);
            if (names != null && !TextUtils.isEmpty(item.name)
                && !TextUtils.isEmpty(names.get(item.name))) {
                asset.setName(names.get(item.name));
            } else {
                asset.setName(item.name);
            }
            // The icon path is resolved against the config's folder. With cfg.json in
            // ".../stickers/p1" and icon "img/a.png", localName and the thumbnail become
            // ".../p1/img/a.png", and the data folder is ".../p1/img/Data".
            File managed = new File(configFile.getParent() + File.separator + item.icon);
            asset.setLocalName(managed.getAbsolutePath());
            asset.setThumbnailUrl(asset.getLocalName());
            try {
                File fdir = new File(managed.getParent() + File.separator + "Data");
                String[] files = fdir.list(dataFilter);
                if (files != null && files.length > 0) {
                    // The first name that File.list returns is used. Its order is unspecified when
                    // several files match.
                    asset.setLocalPath(fdir.getAbsolutePath() + File.separator + files[0]);
                } else {
                    asset.setLocalPath(fdir.getAbsolutePath());
                }
            } catch (Exception e) {
                // This fallback uses the config folder's Data directory, not the icon's.
                asset.setLocalPath(configFile.getParent() + File.separator + "Data");
            }
            asset.setPackId(packageInfo.slug);
            asset.setCategoryId(groupName);
            asset.setBundled(true);
            results.add(asset);
            // Each item is merged under the list lock, and it is also added to `results` whether
            // or not it was already cached.
            synchronized (itemsByCategory.get(category)) {
                AssetItem cached = findItem(category, asset.getId());
                if (cached == null) {
                    itemsByCategory.get(category).add(asset);
                } else {
                    if (cached.getVersion() < asset.getVersion()) {
                        cached.copyFrom(asset);
                    }
                }
            }
        }

        // Every parsed item is written, including ones that were already cached.
        saveItems(results, category);

        return results;
    }

    /**
     * The language file is chosen by isChinese(). Any exception, such as a missing file or bad
     * JSON, gives null, and the callers then keep the raw names.
     */
    public final ArrayMap<String, String> loadLocalizedNames(Gson gson, File folder) {
        try {
            File file = isChinese() ? new File(folder, "zh-CN.json") : new File(folder, "en-US.json");
            try (FileReader reader = new FileReader(file)) {
                return gson.fromJson(reader, new TypeToken<ArrayMap<String, String>>(){}.getType());
            }
        } catch (Exception e) {
            return null;
        }
    }

    public String getLocaleCode() {
        return StoragePaths.getDownloadDir();
    }

    /**
     * A linear scan that returns the first item whose id equals `id`. It expects the category's
     * list to exist.
     */
    public final AssetItem findItem(int category, String id) {
        List<AssetItem> assets = itemsByCategory.get(category);
        for (int i = 0; i < assets.size(); i++) {
            AssetItem item = assets.get(i);
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Does nothing for a null or empty list. Otherwise it maps each item to a ResourceRecord typed
     * with `category`, takes the version from getInstalledVersion(), and writes everything in a
     * single insertAll.
     */
    public void saveItems(List<AssetItem> items, int category) {
        if (items == null || items.size() == 0) {
            return;
        }
        List<ResourceRecord> records = new ArrayList<>(items.size());
        for (AssetItem item : items) {
            ResourceRecord record = new ResourceRecord();
            record.setId(item.getId());
            record.setType(category);
            record.setName(item.getName());
            record.setLocalPath(item.getLocalPath());
            record.setLocalName(item.getLocalName());
            record.setExtra(item.getExtra());
            record.setState(item.getState());
            record.setVersion(item.getInstalledVersion());
            record.setTimestamp(item.getTimestamp());
            record.setBundled(item.isBundled());
            record.setCategoryId(item.getCategoryId());
            record.setPackId(item.getPackId());
            records.add(record);
        }
        dao.insertAll(records);
    }

    /**
     * Builds one record the way saveItems does and writes it with dao.insert.
     */
    public void saveItem(AssetItem item, int category) {
        if (item == null) {
            return;
        }
        ResourceRecord record = new ResourceRecord();
        record.setId(item.getId());
        record.setType(category);
        record.setName(item.getName());
        record.setLocalPath(item.getLocalPath());
        record.setLocalName(item.getLocalName());
        record.setExtra(item.getExtra());
        record.setState(item.getState());
        record.setVersion(item.getInstalledVersion());
        record.setTimestamp(item.getTimestamp());
        record.setCategoryId(item.getCategoryId());
        record.setPackId(item.getPackId());
        dao.insert(record);
    }

    /**
     * Registers an existing folder as a non-bundled item whose id is the `type` string, with kind
     * 8 and progress 100. It returns null when the path is empty or does not exist. The data file
     * is searched for in <path>/Data, and the first image directly in the folder becomes
     * localName. The item is then merged into the cache and saved.
     */
    public AssetItem addLocalItem(int category, String path, String type, String name) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File off = new File(path);
        if (!off.exists()) {
            return null;
        }

        AssetItem item = new AssetItem();
        item.setRank(category);
        item.setId(type);
        item.setBundled(false);
        item.setKind(8);
        item.setProgress(100);
        item.setName(name);
        try {
            File fdir = new File(off, "Data");
            String[] filter = fdir.list(new TypeFileFilter(category));
            if (filter != null && filter.length > 0) {
                item.setLocalPath(fdir.getAbsolutePath() + File.separator + filter[0]);
            } else {
                item.setLocalPath(fdir.getAbsolutePath());
            }
        } catch (Exception e) {
            item.setLocalPath(off.getAbsolutePath() + File.separator + "Data");
        }

        try {
            String[] filter = off.list(new ImageFileFilter(category));
            if (filter != null && filter.length > 0) {
                item.setLocalName(off.getAbsolutePath() + File.separator + filter[0]);
            }
        } catch (Exception e) { }
        synchronized (itemsByCategory.get(category)) {
            AssetItem cached = findItem(category, item.getId());
            if (cached == null) {
                itemsByCategory.get(category).add(item);
            } else {
                if (cached.getVersion() < item.getVersion()) {
                    // update newer
                    cached.copyFrom(item);
                }
            }
        }
        saveItem(item, category);
        return item;
    }

    /**
     * Always copies into StoragePaths.getFontsDir(), whatever the category. init calls it with 6,
     * which maps to the "fonts" folder.
     */
    public void extractBundledCategory(int category) {
        final String folder = getCategoryFolder(category);
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                File dir = StoragePaths.getFontsDir();
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                copyAssetTree(folder, dir);
            }
        });
    }

    /**
     * Copies each entry listed directly under `path` into fdir one level deep, in 1 KB chunks,
     * overwriting existing files. Copy errors are ignored, and a file that fails may be left empty
     * or partly written.
     */
    public void copyAssetTree(String path, File fdir) {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        try {
            files = assetManager.list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (files != null && files.length > 0) {
            for (String filename : files) {
                File cacheFile = new File(fdir, filename);
                try {
                    if (!cacheFile.exists()) {
                        cacheFile.createNewFile();
                    }
                } catch (IOException e) {
                    continue;
                }
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = assetManager.open(path + File.separator + filename);
                    out = new FileOutputStream(cacheFile);
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Tasks run on the main looper in the order they were posted. The handler is recreated if the
     * field is null.
     */
    public final void postToMainThread(Runnable task) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(task);
    }

    /**
     * Maps a category id to its folder under the app's assets. Unknown ids give null.
     */
    public final String getCategoryFolder(int category) {
        switch (category) {
            case 6:
                return "fonts";
            case 4:
                return "stickers";
            case 5:
                return "transitions";
            case 8:
                return "effects";
            case 7:
                return "motions";
            default:
                return null;
        }
    }

    /**
     * Each result carries its type, key and page, so one callback can serve several requests.
     */
    public static abstract interface ResultCallback<T> {
        void onSuccess(int type, String key, int page, T result);
        void onFailure(int type, String key, int page, Throwable throwable);
    }
}
