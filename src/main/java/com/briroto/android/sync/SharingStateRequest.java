package com.briroto.android.sync;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

class SharingStateRequest implements Command {
    @Override
    public String getCommandName() {
        return StringUtil.literal("get_sharing_state");
    }

    @Override
    public void sendRequest(MessageSender transport, Message2 session, Collection2<Object> args) {
        transport.send(session, CommandArgs.createMethodCall(getCommandName()));
    }

    @Override
    public void handleResponse(MessageSender transport, Message2 session, Node envelope, Collection2<Object> args) {
        // The envelope is not read; the handler produces the reply.
        new SharingStateHandler().sendRequest(transport, session, args);
    }
}
