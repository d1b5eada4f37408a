package com.lanrovio.android.socketconnect.socket;

import android.app.Application;

/**
 * Stand-in for the HUD maker's socket-connect module, which the tree does not hold: a singleton
 * that keeps the Application it is initialised with. The app only creates it and stores it.
 */
public class SocketManager {
    private static SocketManager instance;

    private Application application;

    public static synchronized SocketManager getInstance() {
        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }
}
