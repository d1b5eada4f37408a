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
    public void send(Message2 session);

    /**
     * Sends a body with message
     */
    public void send(Message2 session, Node body);

    /**
     * Sends a body with message
     */
    public void send(Message2 session, String body);

    /**
     * Closes the connection the message came over
     */
    public void close(Message2 session);
}
