/*
 * Two-step listener: queryNetwork calls onError with locale and type, then onReady.
 */
package app.asset.cache;

public interface StateListener<T> {
    void onReady(T t);
    void onError(String locale, String type);
}
