package com.briroto.android.sync;

import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;

class RecentTicketsRequest implements Command {
    @Override
    public String getCommandName() {
        return StringUtil.literal("get_recent_tickets");
    }

    @Override
    public void sendRequest(MessageSender transport, Message2 session, Collection2<Object> args) {
        // Position 0 holds the expired flag and position 1 holds the stats flag.
        Node expired = (Node) args.get(0);
        Node stats = (Node) args.get(1);

        // Create the outgoing request
        Node envelope = CommandArgs.createMethodCall(getCommandName());
        Node arguments = Builder.create(2);
        arguments.put(StringUtil.literal("expired"), expired);
        arguments.put(StringUtil.literal("stats"), stats);
        envelope.put(StringUtil.literal("arguments"), arguments);
        transport.send(session, envelope);
    }

    @Override
    public void handleResponse(MessageSender transport, Message2 session, Node message, Collection2<Object> options) {
        BrirotoSession ticket = CommandArgs.getTicket(options);

        // Extract parameters from the message
        Node expired = null;
        Node stats = null;
        Node arguments = message.get(StringUtil.literal("arguments"));
        // Missing arguments are not an error here; defaults are used instead.
        if (arguments != null) {
            expired = arguments.get(StringUtil.literal("expired"));
            stats = arguments.get(StringUtil.literal("stats"));
        }
        if (expired == null) {
            // By default expired tickets are included, unlike stats, which default to false.
            expired = Builder.ofBoolean(true);
        }
        if (stats == null) {
            stats = Builder.ofBoolean(false);
        }

        Collection2<Object> args = CommandArgs.listOf(ticket, expired, stats);
        new RecentTicketsListHandler().sendRequest(transport, session, args);
    }
}
