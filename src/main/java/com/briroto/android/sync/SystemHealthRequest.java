package com.briroto.android.sync;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

class SystemHealthRequest implements Command {
    @Override
    public String getCommandName() {
        return StringUtil.literal("get_system_health");
    }

    @Override
    public void sendRequest(MessageSender transport, Message2 session, Collection2<Object> args) {
        transport.send(session, CommandArgs.createMethodCall(getCommandName()));
    }

    @Override
    public void handleResponse(MessageSender transport, Message2 session, Node envelope, Collection2<Object> args) {
        // The envelope is ignored, and the handler builds the reply from args.
        new SystemHealthHandler().sendRequest(transport, session, args);
    }
}
