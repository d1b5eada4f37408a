package com.briroto.android.sync;

import com.briroto.android.api.Container;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

/**
 * Asks the peer to dismiss a ticket or request invite identified by its code.
 */
class DismissNotificationCommand implements Command {

    @Override
    public String getCommandName() {
        return StringUtil.literal("dismiss_notification");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 payload, Collection2<Object> args) {
        Node node = (Node)args.get(1);
        // The type arrives as a numeric node; only 1 and 2 map to a wire name.
        int type = (int)node.getLong();
        String code = (String)args.get(2);
        String stype;
        switch (type) {
            case 1:
                stype = StringUtil.literal("ticket_invite");
                break;
            case 2:
                stype = StringUtil.literal("request_invite");
                break;
            // Any other type sends nothing at all, so no response will follow for it.
            default:
                // Ignore unsupported messages
                return;
        }

        Node call = CommandArgs.createMethodCall(getCommandName());
        Node arguments = Builder.create(2);
        arguments.put(StringUtil.literal("type"), stype);
        arguments.put(StringUtil.literal("code"), code);
        call.put(StringUtil.literal("arguments"), arguments);
        sender.send(payload, call);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 payload, Node node, Collection2<Object> args) {
        Container updateTarget = CommandArgs.getTarget(args);
        Node argsNode = node.get(StringUtil.literal("arguments"));
        if (null != argsNode)
        {
            // A reply without an arguments node raises no event.
            updateTarget.onEvent(null, 2, 32768, argsNode);
        }
    }
}
