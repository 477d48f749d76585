/*
 * Declares the host calls for reporting events and fetching entries by ID.
 */
package app.bridge;

public interface HostBridge {
    void report(BridgeEvent event, String fileName, int width, String message, String tag);

    BridgeEntry findEntry(String entryId);

    BridgeEntry lookup(String fileId);
}
