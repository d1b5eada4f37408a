package com.briroto.android.sync;

import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;

/**
 * Interface exposes supported message sender methods
 */
public interface MessageSender extends Identity
{
    /**
     * Sends a message
     */
    public void send(Message session);

    /**
     * Sends a body with message
     */
    public void send(Message session, Node body);

    /**
     * Sends a body with message
     */
    public void send(Message session, String body);
}
