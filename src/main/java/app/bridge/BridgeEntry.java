package app.bridge;

/** An entry that the host holds for an id, as HostBridge finds or looks it up. */
public class BridgeEntry {
}
