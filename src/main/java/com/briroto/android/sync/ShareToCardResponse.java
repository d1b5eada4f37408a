/*
 * Builds and consumes the share_to_card_response command that reports the outcome of
 * share_to_card. Sending produces a body with result failed and a reason when an error node is
 * given, and result success otherwise. Receiving hands that body to the target container as an
 * event.
 */
package com.briroto.android.sync;

import com.briroto.android.api.Container;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

class ShareToCardResponse implements Command {

    public static String getResponseName() {
        return StringUtil.literal("share_to_card_response");
    }

    @Override
    public String getCommandName() {
        return getResponseName();
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 message, Collection2<Object> args) {
        String errorMessage = null;

        // The error node is read from index 0 of the callers' one-element lists;
        // only a null or empty list yields success.
        if ((args != null ? args.length() : 0) > 0) {
            Node errorNode = (Node) args.at(0);
            errorMessage = errorNode.getStringValue();
        }

        Node result = CommandArgs.createMethodCall(getCommandName());
        Node body = Builder.create(2);

        // A supplied node whose string value is null still produces success, because only a
        // non-null message adds the failed result and the reason.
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

        // A missing body raises no event, and the body node itself is the event payload.
        if (body != null) {
            target.onEvent(null, 2, 33554432, body);
        }
    }
}
