/*
 * Declares operations to open a client, attach a DevToolsSession, add requests and leveled
 * messages, and set or query the enabled state and level, on top of EventListener.
 */
package com.briroto.android.devtools;

import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;

public interface DevToolsClient extends EventListener {
    void open();
    void setSession(DevToolsSession session);
    void addRequest(Briroto system, String first, String second);
    void setEnabled(boolean enabled);
    void setLevel(int level);
    void addMessage(int level, String value, boolean newMessage);
    boolean isEnabled();
}
