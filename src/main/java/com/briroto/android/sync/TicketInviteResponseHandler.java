package com.briroto.android.sync;

import com.briroto.android.api.Container;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;

/**
 * Handles invite replies for tickets, normalising the accept decision into one boolean.
 */
class TicketInviteResponseHandler
    extends RequestInviteResponseHandler
{
    @Override
    public String getCommandName()
    {
        return StringUtil.literal("ticket_invite_response");
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 session, Node response, Collection2<Object> args)
    {
        BrirotoSession ticket = CommandArgs.getTicket(args);
        Container target = CommandArgs.getUpdateTarget(args);

        Node params = response.getNode(StringUtil.literal("arguments"));
        // Replies without arguments or without a code are ignored without an error reply.
        if ((params != null) && (params.getString(StringUtil.literal("code")) != null))
        {
            // make sure we have action
            if (params.hasKey(StringUtil.literal("action")) ||
                params.hasKey(StringUtil.literal("accepted")))
            {
                // determine whether the invite was accepted
                boolean accepted = false;
                String action = params.getString(StringUtil.literal("action"));
                // A textual action wins over the boolean; only the exact text "accepted" counts as
                // accepted.
                if (action != null)
                {
                    accepted = action.equals("accepted");
                }
                else if (params.hasKey(StringUtil.literal("accepted")))
                {
                    accepted = params.getBoolean(StringUtil.literal("accepted"));
                }

                // Overwrites accepted so listeners always find a boolean, whichever form was sent.
                params.put(StringUtil.literal("accepted"), accepted);
                target.onEvent(ticket, 3, 2, params);
            }
            else
            {
                // no action received. sending generic error response
                Node errNode = Builder.create(ErrorMessages.getInvalidAction());
                session.getPayload().sendCommand(sender, session, ErrorResponseCommand.getErrorName(), CommandArgs.listOf(getCommandName(), errNode, null));
            }
        }
    }
}
