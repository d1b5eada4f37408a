/*
 * Builds a get_users method call from a collection node and an expired node, and answers a
 * get_users response by starting a follow-up request through UsersListHandler, filling in defaults
 * for any values the response leaves out.
 */
package com.briroto.android.sync;

import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.request.BrirotoSession;
import com.briroto.android.hal.StringUtil;

class GetUsersMessage implements Command
{
    @Override
    public String getCommandName()
    {
        return StringUtil.literal("get_users");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 message, Collection2<Object> list)
    {
        // Expects the collection node at index 0 and the expired node at index 1; both go into the
        // arguments node unchanged.
        Node collection = (Node) list.get(0);
        Node expired = (Node) list.get(1);
        Node xmlCall = CommandArgs.createMethodCall(getCommandName());
        Node arguments = Builder.createNode(2);
        arguments.put(StringUtil.literal("collection"), collection);
        arguments.put(StringUtil.literal("expired"), expired);
        xmlCall.put(StringUtil.literal("arguments"), arguments);
        sender.send(message, xmlCall);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 message, Node response, Collection2<Object> list)
    {
        BrirotoSession session = CommandArgs.getTicket(list);

        Node collection = null;
        Node expired = null;

        Node arguments = response.get(StringUtil.literal("arguments"));
        if (arguments != null)
        {
            collection = arguments.get(StringUtil.literal("collection"));
            expired = arguments.get(StringUtil.literal("expired"));
        }
        // If arguments or either field is missing, collection falls back to "standalone" and
        // expired to true; the session and both values are then passed on.
        Node defaultCollection = collection != null ?
                collection : Builder.create(StringUtil.literal("standalone"));
        Node defaultExpired = expired != null ?
                expired : Builder.createBoolean(true);

        new UsersListHandler().sendRequest(sender, message,
                CommandArgs.listOf(session, defaultCollection, defaultExpired));
    }
}
