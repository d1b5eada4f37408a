/*
 * Builds and consumes the request_to_card_response command. Sending turns an optional error node
 * into a body whose result is failed with a reason, or success when no arguments are given;
 * receiving forwards that body to the target container as an event.
 */
package com.briroto.android.sync;

import com.briroto.android.api.Container;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

class RequestToCardResponse implements Command {

    public static String getResponseName() {
        return StringUtil.literal("request_to_card_response");
    }

    @Override
    public String getCommandName() {
        return getResponseName();
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 message, Collection2<Object> args) {
        String errorMessage = null;

        // Any non-empty list is read as a failure report, with the reason taken from the node at
        // index 1; if that node's string value is null, the body still reports success.
        if ((args != null ? args.length() : 0) > 0) {
            Node errorNode = (Node) args.at(1);
            errorMessage = errorNode.getStringValue();
        }

        Node result = CommandArgs.createMethodCall(getCommandName());
        Node body = Builder.create(2);

        if (errorMessage != null) {
            String failedName = StringUtil.literal("failed");
            body.put(StringUtil.literal("result"), failedName);
            body.put(StringUtil.literal("reason"), errorMessage);
        } else {
            String successName = StringUtil.literal("success");
            body.put(StringUtil.literal("result"), successName);
        }

        result.put(StringUtil.literal("body"), body);
        sender.send(message, result);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 message, Node cmd, Collection2<Object> args) {
        Container target = CommandArgs.getTarget(args);
        Node body = cmd.get(StringUtil.literal("body"));

        // A command without a body raises no event.
        if (body != null) {
            target.onEvent(null, 2, 33554432, body);
        }
    }
}
