/*
 * Builds one signed request to the asset API for a type, pack and page. getEndpoint moves the
 * given url onto the configured base scheme, host and port and drops its query. signedParams
 * collects the parameters in a name-sorted map and adds app_sign over their joined text. body puts
 * those parameters into a POST form, and build appends them to the endpoint as a query. Each call
 * to signedParams reads the clock again, so body and build sign separately and their ts may
 * differ.
 */
package app.resource.download;

import android.content.Context;

import com.cydalin.screen.recorder.R;

import java.util.Map;
import java.util.TreeMap;

import app.asset.cache.AssetRepository;
import app.asset.cache.HmacUtils;
import app.asset.cache.Request2;
import app.asset.cache.ResourceManager;
import app.track.support.SystemInfoUtils;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;

/**
 * One signed request to the asset API. The host written in the url is replaced by the base URL
 * setting: system property "asset.api.base", else the string resource asset_api_base. The query
 * (and the POST form) carries type, pack_id, page, app_ver, ts and app_sign, the HMAC-SHA256 of
 * the other parameters joined as "k=v&k=v" in name order.
 */
public class PackageRequest implements Request2 {
    public final String url;
    public int type;
    public String packId;
    public int page = 1;

    public PackageRequest(String url) {
        this.url = url;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    @Override
    public String getKey() {
        return packId;
    }

    @Override
    public int getPageNumber() {
        return page;
    }

    @Override
    public String getEndpoint() {
        Context context = ResourceManager.getInstance().context;
        // The system property wins over the string resource. HttpUrl.get throws
        // IllegalArgumentException if the base or url isn't a valid http or https URL.
        HttpUrl base = HttpUrl.get(System.getProperty("asset.api.base", context.getString(R.string.asset_api_base)));
        return HttpUrl.get(url).newBuilder().scheme(base.scheme()).host(base.host()).port(base.port())
                .query(null).build().toString();
    }

    @Override
    public RequestBody body() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : signedParams().entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        return form.build();
    }

    @Override
    public String build() {
        HttpUrl.Builder builder = HttpUrl.get(getEndpoint()).newBuilder();
        for (Map.Entry<String, String> e : signedParams().entrySet()) {
            builder.addQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }

    public final Map<String, String> signedParams() {
        Context context = ResourceManager.getInstance().context;
        // TreeMap keeps the keys sorted, which fixes the order join signs in: app_ver, pack_id,
        // page, ts, type. For example: "app_ver=2.0&pack_id=p1&page=1&ts=100&type=5".
        Map<String, String> params = new TreeMap<>();
        params.put("type", String.valueOf(AssetRepository.resolveType(type)));
        if (packId != null) {
            params.put("pack_id", packId);
        }
        params.put("page", String.valueOf(page));
        params.put("app_ver", String.valueOf(SystemInfoUtils.getVersionName(context)));
        params.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        // The signature is computed before app_sign itself is put in, so it covers only the other
        // parameters. With packId null, pack_id is left out of both the signature and the request.
        params.put("app_sign", HmacUtils.hmacSha256(join(params), context.getString(R.string.asset_api_key)));
        return params;
    }

    /**
     * Values are joined raw, not URL-encoded; an empty map gives "".
     */
    public static String join(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
