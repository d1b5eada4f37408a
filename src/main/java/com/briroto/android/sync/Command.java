package com.briroto.android.sync;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Common;
import com.briroto.android.core.Node;

/**
 * One named request/response pair. The same args list reaches both sendRequest and handleResponse.
 */
public interface Command extends Common
{
    /**
     * Get the command name
     *
     * @return The name of the command
     */
    public String getCommandName();

    /**
     * Send the command request
     *
     * @param connection The message sender
     * @param sink The message context
     * @param args Any specific function arguments
     */
    public void sendRequest(MessageSender connection, Message2 sink, Collection2<Object> args);

    /**
     * Handle a response to this command
     *
     * @param connection The message sender
     * @param sink The message context
     * @param response The command response
     * @param args Any specific function arguments
     */
    public void handleResponse(MessageSender connection, Message2 sink, Node response, Collection2<Object> args);
}
