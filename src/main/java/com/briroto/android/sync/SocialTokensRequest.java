package com.briroto.android.sync;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;

class SocialTokensRequest implements Command {
    @Override
    public String getCommandName() {
        return StringUtil.literal("get_social_tokens");
    }

    @Override
    public void sendRequest(MessageSender transport, Message2 session, Collection2<Object> args) {
        transport.send(session, CommandArgs.createMethodCall(getCommandName()));
    }

    @Override
    public void handleResponse(MessageSender transport, Message2 session, Node envelope, Collection2<Object> args) {
        BrirotoSession ticket = CommandArgs.getTicket(args);
        // The values 3 and 256 are passed unchanged to applyTokens.
        CommandArgs.getUpdateTarget(args).onEvent(ticket, 3, 256, session);
    }
}
