package app.bridge;

/** An event that HostBridge reports to the host. */
public class BridgeEvent {
}
