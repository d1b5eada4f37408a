package com.briroto.android.sync;

import com.briroto.android.request.BrirotoSession;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

/**
 * Leaves answering to the update target, which receives the session and the request payload as an
 * event.
 */
class GetFavoritesCommand implements Command {

    @Override
    public String getCommandName() {
        return StringUtil.literal("get_favorites");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 payload, Collection2<Object> args) {
        Node call = CommandArgs.createMethodCall(getCommandName());
        sender.send(payload, call);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 payload, Node node, Collection2<Object> args) {
        BrirotoSession ticket = CommandArgs.getTicket(args);
        CommandArgs.getUpdateTarget(args).onEvent(ticket, 3, 32, payload);
    }
}
