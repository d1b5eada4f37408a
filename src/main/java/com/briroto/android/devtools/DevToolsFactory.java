package com.briroto.android.devtools;

/**
 * Creates a DevToolsClient.
 */
public class DevToolsFactory {
    /**
     * Creates a DevToolsClient.
     * @return A new instance of the DevToolsClient.
     */
    public static DevToolsClient create() {
        // Each call returns a separate instance.
        return new DevToolsImpl();
    }
}
