package app.editor.timeline.listener;

/** A view or adapter that reports clip selection to a ClipSelectListener. */
public interface ClipSelectionProvider {
    void setOnSelectClipListener(ClipSelectListener listener);
}
