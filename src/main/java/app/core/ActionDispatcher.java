package app.core;

/**
 * Hands recorder actions (the ScreenRecorderService.ACTION_* names) to a listener.
 */
public class ActionDispatcher {

    public interface ActionListener {
        void onAction(String action);
    }
}
