package com.renrovel.cast.BLL.ShareLocation;

import android.content.Context;
import android.net.Uri;

import com.briroto.android.api.ApiFactory;
import com.briroto.android.request.BrirotoSession;

/**
 * Keeps the one instance of the location-sharing SDK for the whole process. The instance is created
 * and started on first use, with the server address and the key that setup gave.
 */
public class BrirotoWrapper {
    private static BrirotoWrapper instance;

    private Context context;
    private String serverAddress;
    private String apiKey;
    private BrirotoSession platform;

    public static synchronized BrirotoWrapper getInstance() {
        if (instance == null) {
            instance = new BrirotoWrapper();
        }
        return instance;
    }

    /**
     * Gives the context, server address and key that the SDK instance is created with. A running
     * instance made for another context or server is stopped and made again on next use.
     */
    public synchronized void setup(Context context, String serverAddress, String apiKey) {
        if (platform != null && (this.context != context.getApplicationContext() || !serverAddress.equals(this.serverAddress))) {
            platform.stop();
            platform = null;
        }
        this.context = context.getApplicationContext();
        this.serverAddress = serverAddress;
        this.apiKey = apiKey;
    }

    /**
     * The running SDK instance, created and started on first use; null until setup ran.
     */
    public synchronized BrirotoSession getPlatform() {
        if (platform == null && context != null) {
            // The address is a URL; the SDK takes its host and port, and its scheme as the secure flag
            Uri server = Uri.parse(serverAddress);
            platform = (BrirotoSession) ApiFactory.createBriroto(context, server.getEncodedAuthority(), apiKey);
            platform.setSecure("https".equals(server.getScheme()));
            platform.start();
            // The app drives the head-up display in the foreground: the session stays active
            platform.getCount(true);
        }
        return platform;
    }
}
