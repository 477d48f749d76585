/*
 * Declares lifecycle callbacks for a drawing surface: created or resized with its dimensions,
 * updated, and destroyed.
 */
package app.surface;

public interface SurfaceCallback {
    void onSurfaceCreated(int width, int height);

    void onSurfaceChanged(int width, int height);

    void onSurfaceUpdate();

    void onSurfaceDestroy();
}
