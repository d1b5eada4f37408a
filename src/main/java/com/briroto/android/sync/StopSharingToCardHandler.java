package com.briroto.android.sync;

import com.briroto.android.api.Account;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;

/**
 * Handler for stopping sharing to a card, identified by the account name sent as card_id.
 */
class StopSharingToCardHandler
    implements Command
{
    @Override
    public String getCommandName()
    {
        return StringUtil.literal("stop_sharing_to_card");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 session, Collection2<Object> args)
    {
        // Expects the Account as the first argument; its name becomes the card_id.
        Account account = (Account) args.get(0);

        Node request = CommandArgs.createMethodCall(getCommandName());
        Node params = Builder.newNode(2);
        params.put(StringUtil.literal("card_id"), account.getName());
        request.put(StringUtil.literal("body"), params);

        sender.send(session, request);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 session, Node response, Collection2<Object> args)
    {
        BrirotoSession ticket = CommandArgs.getTicket(args);

        // read the card id from the body
        Node params = response.getNode(StringUtil.literal("body"));
        // Assumes the body node is present; a response without one fails here.
        String cardId = params.getString(StringUtil.literal("card_id"));
        Account account = ticket.getGroupProvider().findById(cardId);
        // An unknown card id is answered with a failure response rather than an exception.
        if (account == null)
        {
            Node errNode = Builder.create(StringUtil.literal("invalid_access"));
            session.getPayload().sendCommand(sender, session, StopSharingToCardResponseHandler.getName(), CommandArgs.listOf(errNode));
            return;
        }

        account.clearStatus();

        // send ack
        session.getPayload().sendCommand(sender, session, StopSharingToCardResponseHandler.getName(), null);
    }
}
