package com.briroto.android.sync;

import com.briroto.android.request.BrirotoSession;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

/**
 * On a request from the peer, starts a ticket sync for the session instead of replying directly.
 */
class GetCalendarEventsCommand implements Command {

    @Override
    public String getCommandName() {
        return StringUtil.literal("get_calendar_events");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 payload, Collection2<Object> args) {
        Node call = CommandArgs.createMethodCall(getCommandName());
        sender.send(payload, call);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 payload, Node node, Collection2<Object> args) {
        BrirotoSession ticket = CommandArgs.getTicket(args);
        TicketSyncTask.start(sender, payload, ticket);
    }
}
