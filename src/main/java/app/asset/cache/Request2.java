/*
 * A paged asset request: its key, page, endpoint, body and built form.
 */
package app.asset.cache;

import okhttp3.RequestBody;

public interface Request2 {
    String getKey();

    int getPageNumber();

    String getEndpoint();

    RequestBody body();

    String build();
}
