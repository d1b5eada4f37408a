package com.briroto.android.sync;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

/**
 * Answers a request from the peer by sending the session's destination list.
 */
class GetDestinationsCommand implements Command {

    @Override
    public String getCommandName() {
        return StringUtil.literal("get_destinations");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 payload, Collection2<Object> args) {
        Node call = CommandArgs.createMethodCall(getCommandName());
        sender.send(payload, call);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 payload, Node node, Collection2<Object> args) {
        CommandArgs.getTicket(args);
        CommandArgs.getUpdateTarget(args);
        DestinationsListCommand subCommand = new DestinationsListCommand();
        // The incoming args are passed on unchanged, since the list command reads the session from
        // them too.
        subCommand.sendRequest(sender, payload, args);
    }
}
