package com.briroto.android.sync;

import com.briroto.android.api.Container;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

/**
 * Builds the result reply for stop sharing to card and dispatches received replies.
 */
class StopSharingToCardResponseHandler
    implements Command
{
    public static String getName()
    {
        return StringUtil.literal("stop_sharing_to_card_response");
    }

    @Override
    public String getCommandName()
    {
        return getName();
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 session, Collection2<Object> args)
    {
        // A null or empty argument list means success; any argument means failure.
        int count = (args != null) ? args.size() : 0;
        String errorDetails = null;
        if (count > 0)
        {
            // The error node is read from index 0 of the caller's one-element list.
            Node params = (Node) args.get(0);
            errorDetails = params.asString();
        }

        Node request = CommandArgs.createMethodCall(getCommandName());
        Node response = Builder.newNode(2);
        if (errorDetails != null)
        {
            response.put(StringUtil.literal("result"), StringUtil.literal("failed"));
            response.put(StringUtil.literal("reason"), errorDetails);
        }
        else
        {
            response.put(StringUtil.literal("result"), StringUtil.literal("success"));
        }
        request.put(StringUtil.literal("body"), response);

        sender.send(session, request);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 session, Node response, Collection2<Object> args)
    {
        Container target = CommandArgs.getTarget(args);

        Node data = response.getNode(StringUtil.literal("body"));
        // Replies without a body are dropped silently.
        if (data != null)
        {
            target.onEvent(null, 2, 33554432, data);
        }
    }
}
