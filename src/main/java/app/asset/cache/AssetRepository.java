/*
 * Loads asset categories and asset lists from a remote endpoint over OkHttp, parses the JSON with
 * Gson and turns it into AssetCategory and AssetItem objects, with an on-disk response cache keyed
 * by request URL. Both loaders follow the same order. Offline, they answer from the cache only.
 * Online, they first deliver any parseable cached copy, then fetch, store the fresh body and call
 * back again only if the cache delivered nothing. Requests run synchronously through Call.execute,
 * so these methods block the calling thread. fetchDownloadUrls posts a body and returns the items
 * directly rather than through a callback.
 */
package app.asset.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cydalin.screen.recorder.business.asset.AssetsCategoryResponse;
import com.cydalin.screen.recorder.business.asset.AssetsDownloadUrlResponse;
import com.cydalin.screen.recorder.business.asset.AssetsListResponse;
import com.cydalin.screen.recorder.business.asset.Language;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AssetRepository {
    public static final String TAG = "s";

    public Context context;
    public OkHttpClient httpClient;
    public HttpDiskCache cache;
    public Gson gson;

    /**
     * Registers the Language adapter so Language fields in the responses are parsed by its own
     * rules. The cache directory sits under the external files dir and falls back to the internal
     * files dir when getExternalFilesDir returns null.
     */
    public AssetRepository(Context context, OkHttpClient httpClient) {
        this.context = context;
        this.httpClient = httpClient;

        // 自定义Gson解析的规则
        gson = new GsonBuilder().registerTypeAdapter(Language.class, new Language.LanguageTypeAdapter()).create();

        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            externalFilesDir = context.getFilesDir();
        }
        File cacheFile = new File(externalFilesDir, "cache");
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        // 磁盘缓存设置大小为10MB
        cache = new HttpDiskCache(cacheFile, 10 * 1024 * 1024);
    }

    /**
     * Returns true only when an active network exists and reports itself available; it does not
     * test whether the server can be reached.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * Both success and failure arrive through the callback with type, pack key and page echoed
     * back, so the caller can match replies to requests. When there is no client or no endpoint,
     * the callback receives an empty list as a success rather than a failure.
     */
    public void loadCategories(int type, Request2 request2, final ResourceManager.ResultCallback<List<AssetCategory>> callback) {
        final String packId = request2.getKey();
        final int page = request2.getPageNumber();
        if (httpClient == null || TextUtils.isEmpty(request2.getEndpoint())) {
            callback.onSuccess(type, packId, page, Collections.emptyList());
            return;
        }
        final String requestUrl = request2.build();
        // With no network the cache is the only source. A missing entry becomes an empty success,
        // and an entry that cannot be parsed becomes a failure.
        if (!isNetworkAvailable(context)) {
            String cacheData = cache.get(requestUrl);
            if (TextUtils.isEmpty(cacheData)) {
                callback.onSuccess(type, packId, page, Collections.emptyList());
                return;
            }
            try {
                AssetsCategoryResponse categoryResponse = gson.fromJson(cacheData, AssetsCategoryResponse.class);
                List<AssetCategory> data = toCategories(categoryResponse);
                callback.onSuccess(type, packId, page, data);
            } catch (Exception e) {
                callback.onFailure(type, packId, page, e);
                return;
            }
            return;
        }

        // Records whether cached data was already delivered. When it was, a fresh network body
        // only refreshes the cache, and network errors are not reported, since the caller already
        // holds data.
        boolean render = false;
        String cacheData = cache.get(requestUrl);
        if (!TextUtils.isEmpty(cacheData)) {
            List<AssetCategory> data = null;
            try {
                AssetsCategoryResponse categoryResponse = gson.fromJson(cacheData, AssetsCategoryResponse.class);
                data = toCategories(categoryResponse);
            } catch (Exception e) {
                // 缓存解析失败时继续走网络请求
            }
            if (data != null) {
                render = true;
                callback.onSuccess(type, packId, page, data);
            }
        }

        // The fetch uses the full URL, including volatile parameters, but the cache key drops
        // app_ver, ts and app_sign. A later request that differs only in ts or app_sign therefore
        // reads and overwrites the same entry.
        Request request = new Request.Builder().url(requestUrl).build();
        final Call call = httpClient.newCall(request);
        Response response = null;
        try {
            response = call.execute();
            if (response.isSuccessful()) {
                // Reads the whole body into memory. The raw JSON is cached before parsing, so the
                // next call can reuse it even if this parse throws.
                cacheData = response.body().string();
                cache.put(requestUrl, cacheData);

                if (!render) {
                    AssetsCategoryResponse categoryResponse = gson.fromJson(cacheData, AssetsCategoryResponse.class);
                    List<AssetCategory> data = toCategories(categoryResponse);
                    callback.onSuccess(type, packId, page, data);
                }
            } else if (!render) {
                callback.onFailure(type, packId, page, new IOException("HTTP " + response.code()));
            }
        } catch (Exception e) {
            Log.e(TAG, "loadSync：", e);
            if (!render) {
                callback.onFailure(type, packId, page, e);
            }
        } finally {
            // Releases the connection whether or not the body was read. When execute threw,
            // response is still null and is skipped.
            closeQuietly(response);
        }
    }

    /**
     * Same flow as loadCategories, but the pack id comes from the argument instead of the request
     * key, and the items are built with toAssets.
     */
    public void loadAssets(final int type, String packId, Request2 request2, final ResourceManager.ResultCallback<List<AssetItem>> callback) {
        final int page = request2.getPageNumber();
        if (httpClient == null || TextUtils.isEmpty(request2.getEndpoint())) {
            callback.onSuccess(type, packId, page, Collections.emptyList());
            return;
        }

        final String requestUrl = request2.build();
        if (!isNetworkAvailable(context)) {
            String cacheData = cache.get(requestUrl);
            if (TextUtils.isEmpty(cacheData)) {
                callback.onSuccess(type, packId, page, Collections.emptyList());
                return;
            }
            try {
                AssetsListResponse listResponse = gson.fromJson(cacheData, AssetsListResponse.class);
                List<AssetItem> data = toAssets(listResponse, packId);
                callback.onSuccess(type, packId, page, data);
            } catch (Exception e) {
                callback.onFailure(type, packId, page, e);
                return;
            }
            return;
        }

        boolean isRender = false;
        String cacheData = cache.get(requestUrl);
        if (!TextUtils.isEmpty(cacheData)) {
            List<AssetItem> data = null;
            try {
                AssetsListResponse assetsResponse = gson.fromJson(cacheData, AssetsListResponse.class);
                data = toAssets(assetsResponse, packId);
            } catch (Exception e) {
                // 缓存解析失败时继续走网络请求
            }
            if (data != null) {
                isRender = true;
                callback.onSuccess(type, packId, page, data);
            }
        }

        Request request = new Request.Builder().url(requestUrl).build();
        final Call call = httpClient.newCall(request);
        Response response = null;
        try {
            response = call.execute();
            if (response.isSuccessful()) {
                cacheData = response.body().string();
                cache.put(requestUrl, cacheData);
                if (!isRender) {
                    AssetsListResponse listResponse = gson.fromJson(cacheData, AssetsListResponse.class);
                    List<AssetItem> data = toAssets(listResponse, packId);
                    callback.onSuccess(type, packId, page, data);
                }
            } else if (!isRender) {
                callback.onFailure(type, packId, page, new IOException("HTTP " + response.code()));
            }
        } catch (Exception e) {
            Log.e(TAG, "loadSync：", e);
            if (!isRender) {
                callback.onFailure(type, packId, page, e);
            }
        } finally {
            closeQuietly(response);
        }
    }

    /**
     * Posts the request body to the bare endpoint and skips both the cache and the network check.
     * An HTTP error, an I/O error and a parse error all end in an empty list. When the response
     * data is present, its items list is returned as is.
     */
    public List<AssetsDownloadUrlResponse.AssetsDownloadUrlItem> fetchDownloadUrls(Request2 request2) {
        if (httpClient == null || TextUtils.isEmpty(request2.getEndpoint())) {
            return Collections.emptyList();
        }

        final String requestUrl = request2.getEndpoint();
        final Call call = httpClient.newCall(new Request.Builder().url(requestUrl).
                post(request2.body()).build());
        Response response = null;
        try {
            response = call.execute();
            if (response.isSuccessful()) {
                String resData = response.body().string();
                AssetsDownloadUrlResponse downloadResponse = gson.fromJson(resData, AssetsDownloadUrlResponse.class);
                if (downloadResponse != null && downloadResponse.data != null) {
                    return downloadResponse.data.items;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getDownloadUrl：", e);
        } finally {
            closeQuietly(response);
        }

        return Collections.emptyList();
    }

    /**
     * Maps each category entry to an AssetCategory. A null response, null data or an empty list
     * yields an immutable empty list. The locale check runs once before the loop, and the name
     * comes from the Language helper when one is present.
     */
    public final List<AssetCategory> toCategories(AssetsCategoryResponse response) {
        if (response == null || response.data == null) {
            return Collections.emptyList();
        }

        boolean isChinese = isChinese();
        List<AssetsCategoryResponse.Category> categories = response.data.data;
        if (categories == null || categories.size() == 0) {
            return Collections.emptyList();
        }
        List<AssetCategory> cateList = new ArrayList<>(categories.size());
        for (AssetsCategoryResponse.Category cat : categories) {
            AssetCategory category = new AssetCategory();

            category.setCategoryId(String.valueOf(cat.category_id));
            category.setId(cat.id);
            category.setPackId(cat.pack_id);
            category.setSlug(cat.slug);
            if (cat.language == null) {
                category.setName(cat.name);
            } else {
                category.setName(cat.language.getLocalizedString(cat.name, isChinese));
            }

            if (cat.thumbnail_url != null && cat.thumbnail_url.size() > 0) {
                category.setCategoryId(cat.thumbnail_url.get(0));
            } else if (cat.highlight_thumb != null && cat.highlight_thumb.size() > 0) {
                category.setCategoryId(cat.highlight_thumb.get(0));
            }

            cateList.add(category);
        }
        return cateList;
    }

    /**
     * Builds one AssetItem per entry with a stringified id, the slug, a localized name and the
     * thumbnail URL when present. A null or empty value at any level of the response yields an
     * immutable empty list.
     */
    public final List<AssetItem> toAssets(AssetsListResponse response, String assetId) {
        if (response == null || response.data == null || response.data.item == null ||
                response.data.item.size() == 0) {
            return Collections.emptyList();
        }

        boolean isChinese = isChinese();
        List<AssetItem> assets = new ArrayList<>();
        for (AssetsListResponse.Item item : response.data.item) {
            AssetItem asset = new AssetItem();
            asset.setId(String.valueOf(item.id));
            asset.setSlug(item.slug);
            if (item.language == null) {
                asset.setName(item.name);
            } else {
                asset.setName(item.language.getLocalizedString(item.name, isChinese));
            }

            if (item.thumbnail != null) {
                asset.setThumbnailUrl(item.thumbnail.url);
            }

            asset.setPackId(String.valueOf(response.data.pack_id));

            asset.setPackId(assetId);

            assets.add(asset);
        }

        return assets;
    }

    /**
     * Reads the language code of the current configuration's locale; for example "zh" gives true
     * and "en" gives false.
     */
    public boolean isChinese() {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    /**
     * Maps input 4 to 2 and passes 5 through unchanged. Any other value throws
     * IllegalArgumentException, so callers may pass only 4 or 5.
     */
    public static int resolveType(int type) {
        switch (type) {
            case 4:
                return 2;
            case 5:
                return 5;
            default:
                throw new IllegalArgumentException("Invalid passed type parameter");
        }
    }

    /**
     * Accepts null so it can sit in finally blocks where execute may have thrown. Close failures
     * are printed and swallowed, so they never replace the outcome already reported.
     */
    public final void closeQuietly(Closeable response) {
        if (response != null) {
            try {
                response.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
