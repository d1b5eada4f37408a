/*
 * Carries a session id in the brand field of the session_init command. Sending puts args[0] under
 * arguments.brand. Receiving copies that brand string into the message with setId, so later
 * getSenderId calls return it, and does nothing when arguments or brand is absent.
 */
package com.briroto.android.sync;

import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

class SessionInitHandler implements Command {

    @Override
    public String getCommandName() {
        return StringUtil.literal("session_init");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 message, Collection2<Object> args) {
        // SessionResponseHandler calls this with the message's sender id as the only arg.
        String brand = (String) args.at(0);
        Node result = CommandArgs.createMethodCall(getCommandName());
        Node arguments = Builder.create(2);
        arguments.put(StringUtil.literal("brand"), brand);
        result.put(StringUtil.literal("arguments"), arguments);
        sender.send(message, result);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 message, Node cmd, Collection2<Object> args) {
        Node arguments = cmd.get(StringUtil.literal("arguments"));
        if (arguments != null) {
            String sessionId = arguments.getString(StringUtil.literal("brand"));
            if (sessionId != null) {
                message.setId(sessionId);
            }
        }
    }
}
