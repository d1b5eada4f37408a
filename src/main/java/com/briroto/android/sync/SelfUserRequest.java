package com.briroto.android.sync;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

class SelfUserRequest implements Command {
    @Override
    public String getCommandName() {
        return StringUtil.literal("get_self_user");
    }

    @Override
    public void sendRequest(MessageSender transport, Message2 session, Collection2<Object> options) {
        transport.send(session, CommandArgs.createMethodCall(getCommandName()));
    }

    @Override
    public void handleResponse(MessageSender transport, Message2 session, Node message, Collection2<Object> options) {
        // These results are discarded, and the options are passed on whole.
        CommandArgs.getTicket(options);
        CommandArgs.getUpdateTarget(options);

        // Handle the response
        new SelfUserHandler().sendRequest(transport, session, options);
    }
}
