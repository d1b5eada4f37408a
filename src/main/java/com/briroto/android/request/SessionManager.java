package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.api.Container;
import com.briroto.android.api.Briroto;

/**
 * Container for sessions.
 */
public interface SessionManager extends Container {
    /**
     * Starts the manager.
     */
    void start();

    /**
     * Stops the manager.
     */
    void stop();

    /**
     * Sets the callback.
     * @param callback The callback.
     */
    void setCallback(Briroto callback);

    /**
     * Enables or disables the manager.
     * @param value true to enable.
     */
    void setEnabled(boolean value);

    /**
     * Gets all sessions.
     */
    Collection2<Session> getSessions();

}
