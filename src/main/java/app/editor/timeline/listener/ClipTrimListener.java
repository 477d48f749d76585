package app.editor.timeline.listener;

/** A clip edge was dragged: side 0 left, 1 right, by frames. */
public interface ClipTrimListener {
    void onTrim(int index, int side, int frames);
}
