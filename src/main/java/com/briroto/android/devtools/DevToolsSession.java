/*
 * Declares connect, disconnect and flush for a DevTools session, which also extends Identity.
 */
package com.briroto.android.devtools;

import com.briroto.android.core.Identity;

public interface DevToolsSession extends Identity {
    void connect();
    void disconnect();
    void flush();
}
