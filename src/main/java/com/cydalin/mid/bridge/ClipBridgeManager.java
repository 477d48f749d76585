package com.cydalin.mid.bridge;

/**
 * Holds the bridge between the data source and the engine's timeline.
 */
public class ClipBridgeManager {
    public final DataSourceBridge mDataSourceBridge;

    public ClipBridgeManager(int width, int height) {
        mDataSourceBridge = new DataSourceBridge(this, width, height);
    }

    public DataSourceBridge getDataSourceBridge() {
        return mDataSourceBridge;
    }
}
