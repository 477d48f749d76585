/*
 * Lets callers toggle a loading indicator and ask about emptiness and attachment.
 */
package app.media.view;

public interface ProgressView {
    void setLoading(boolean show);
    boolean isEmpty();
    public boolean isAttached();
}
