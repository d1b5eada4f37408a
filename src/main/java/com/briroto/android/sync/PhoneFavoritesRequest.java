package com.briroto.android.sync;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;

class PhoneFavoritesRequest implements Command {
    @Override
    public String getCommandName() {
        return StringUtil.literal("get_phone_favorites");
    }

    @Override
    public void sendRequest(MessageSender transport, Message2 session, Collection2<Object> args) {
        // The method call carries no arguments.
        transport.send(session, CommandArgs.createMethodCall(getCommandName()));
    }

    @Override
    public void handleResponse(MessageSender transport, Message2 session, Node envelope, Collection2<Object> args) {
        BrirotoSession ticket = CommandArgs.getTicket(args);
        // The response is not read; receiving it triggers the pending-request step for this
        // ticket.
        PendingRequestCallback.start(transport, session, ticket);
    }
}
