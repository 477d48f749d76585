package preview.gl;

import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

import app.surface.SurfaceCallback;

/**
 * Stand-in for the preview renderer of the native editing engine (libNLE5x). It renders nothing;
 * it tells each listener that the player's surface is ready (with the view's size) once the view
 * has been laid out.
 */
public class PreviewManager {
    private static final PreviewManager INSTANCE = new PreviewManager();
    private final List<SurfaceCallback> listeners = new ArrayList<>();
    private TextureView surfaceView;
    private boolean started;

    public static PreviewManager getInstance() {
        return INSTANCE;
    }

    /** Starts the renderer; the listeners are told once the surface is ready. */
    public void start() {
        started = true;
        for (SurfaceCallback callback : new ArrayList<>(listeners)) {
            notifyCreated(callback);
        }
    }

    /** The player's view, set by the player. */
    public void setSurfaceView(TextureView view) {
        surfaceView = view;
    }

    public void addListener(SurfaceCallback callback) {
        if (callback == null || listeners.contains(callback)) {
            return;
        }
        listeners.add(callback);
        if (started) {
            notifyCreated(callback);
        }
    }

    private void notifyCreated(SurfaceCallback callback) {
        final TextureView view = surfaceView;
        if (view != null) {
            view.post(() -> {
                if (listeners.contains(callback)) {
                    callback.onSurfaceCreated(view.getWidth(), view.getHeight());
                }
            });
        }
    }

    public void removeListener(SurfaceCallback callback) {
        listeners.remove(callback);
    }

    public void clearListeners() {
        listeners.clear();
    }
}
