/*
 * Stores string response bodies in a size-bounded DiskLruCache with one value per entry. Each
 * entry is keyed by the MD5 hex of its URL after the app_ver, ts and app_sign query parameters are
 * removed. Errors are printed and swallowed: get then returns null and put does nothing.
 */
package app.asset.cache;

import android.text.TextUtils;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.Closeable;
import java.io.File;
import java.io.Flushable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.HttpUrl;

import okio.ByteString;

public final class HttpDiskCache implements Closeable, Flushable {

    public DiskLruCache cache;

    /**
     * Opens the cache with one value per entry. If opening throws, the cache field stays null, and
     * later calls fail inside their own try blocks without reaching the caller.
     */
    public HttpDiskCache(File directory, long maxSize) {
        try {
            cache = DiskLruCache.open(directory, 202101, 1, maxSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips empty values and URLs that give no key. The old entry is removed first. A new editor
     * then writes value index 0 and commits, and a failed write aborts the editor so that no
     * partial entry remains.
     */
    public void put(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        String entryKey = keyFor(key);
        if (TextUtils.isEmpty(entryKey)) {
            return;
        }

        DiskLruCache.Editor editor = null;
        try {
            cache.remove(entryKey);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            editor = cache.edit(entryKey);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            editor.set(0, value);
            editor.commit();
        } catch (Exception e) {
            abortEditor(editor);
            e.printStackTrace();
        }
    }

    @Override
    public void close() throws IOException {
        if (cache != null) {
            cache.close();
        }
    }

    /**
     * Returns null for an empty key, a cache miss or any error, which callers treat the same as no
     * cached data.
     */
    public String get(String key) {
        try {
            String entryKey = keyFor(key);
            if (TextUtils.isEmpty(entryKey)) {
                return null;
            }

            DiskLruCache.Value value = cache.get(entryKey);
            if (value != null) {
                return value.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * HttpUrl.parse returns null for a string that is not an http or https URL, and buildKey turns
     * that into a null key.
     */
    public String keyFor(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        HttpUrl httpUrl = HttpUrl.parse(url);
        return buildKey(httpUrl);
    }

    @Override
    public void flush() throws IOException {
        if (cache != null) {
            cache.flush();
        }
    }

    public final void abortEditor(DiskLruCache.Editor editor) {
        if (editor != null) {
            try {
                editor.abort();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the URL from scheme, host, port, path segments and the remaining query parameters.
     * For example, .../list?page=2&ts=1&app_sign=a and .../list?page=2&ts=9&app_sign=b give the
     * same key. Parameters keep their original order, so the same parameters in another order give
     * a different key. The MD5 hex is always 32 lowercase characters.
     */
    public String buildKey(HttpUrl httpUrl) {
        if (httpUrl == null) {
            return null;
        }

        // 去掉易变的参数（app_ver、ts、app_sign）后再组成key
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme(httpUrl.scheme()).host(httpUrl.host()).port(httpUrl.port());
        List<String> segments = httpUrl.pathSegments();
        if (segments != null) {
            for (String segment : segments) {
                builder.addPathSegment(segment);
            }
        }
        Set<String> names = httpUrl.queryParameterNames();
        List<String> parameters = new ArrayList<>(names);
        if (parameters.contains("app_ver")) {
            parameters.remove("app_ver");
        }
        if (parameters.contains("ts")) {
            parameters.remove("ts");
        }
        if (parameters.contains("app_sign")) {
            parameters.remove("app_sign");
        }
        for (String name : parameters) {
            for (String parameterValue : httpUrl.queryParameterValues(name)) {
                builder.addQueryParameter(name, parameterValue);
            }
        }

        // 用到编码时，就别用平台默认编码
        return ByteString.encodeUtf8(builder.build().toString()).md5().hex();
    }

}
