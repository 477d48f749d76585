package com.cydalin.screen.recorder;

import app.asset.cache.ResourceManager;

/**
 * MyApplication as the tests start it (robolectric.properties). Robolectric starts the application once a test
 * within one JVM; a device starts it once a process, when the asset cache's instance does not exist yet.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        ResourceManager.instance = null;
        super.onCreate();
    }
}
