package app.kit.core.frame;

/**
 * A view that shows timeline thumbnails; FrameRequestManager tells it when new ones are ready.
 */
public interface TimelineHost {
    void onReady();

    void invalidate();

    void showMessage(String message);

    boolean isDragging();

    boolean isLoading();

    void refreshTimeline();
}
