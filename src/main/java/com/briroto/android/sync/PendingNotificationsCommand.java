package com.briroto.android.sync;

import com.briroto.android.api.Container;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;

/**
 * Asks for pending notifications and then raises event 3 with code 4 on the update target, passing
 * the sink along.
 */
class PendingNotificationsCommand implements Command
{
    @Override
    public String getCommandName()
    {
        return StringUtil.staticString("get_pending_notifications");
    }

    @Override
    public void sendRequest(MessageSender connection, Message2 sink, Collection2<Object> args)
    {
        // Construct request
        Node request = CommandArgs.createMethodCall(getCommandName());
        connection.send(sink, request);
    }

    @Override
    public void handleResponse(MessageSender connection, Message2 sink, Node response, Collection2<Object> args)
    {
        // Extract arguments
        BrirotoSession session = CommandArgs.getTicket(args);
        // The args list must hold the session at index 0 and the container at index 1.
        Container group = CommandArgs.getUpdateTarget(args);

        // Update group
        group.onEvent(session, 3, 4, sink);
    }
}
