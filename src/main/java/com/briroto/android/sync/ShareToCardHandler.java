/*
 * Shares a ticket to a card as the share_to_card command. Sending puts the card id and the
 * envelope-encoded ticket in the body. Receiving looks up the card, decodes the ticket, adds it to
 * the card through an editor status and always answers with a share_to_card_response. Errors are
 * sent as a one-element list holding a string node, and success as a null list.
 */
package com.briroto.android.sync;

import com.briroto.android.api.Account;
import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Editor;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;
import com.briroto.android.request.ModelFactory;
import com.briroto.android.request.TicketPrivate;

class ShareToCardHandler implements Command {

    @Override
    public String getCommandName() {
        return StringUtil.literal("share_to_card");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 message, Collection2<Object> args) {
        Account card = (Account) args.at(0);
        Ticket ticket = (Ticket) args.at(1);
        Node ticketNode = Builder.create(2);
        GroupSerializer.writeEnvelope(ticket, ticketNode);
        Node result = CommandArgs.createMethodCall(getCommandName());
        Node body = Builder.create(2);
        // The card id goes under card_id and the GroupSerializer envelope under ticket, which are
        // the keys the receiving side reads.
        body.put(StringUtil.literal("card_id"), card.getId());
        body.put(StringUtil.literal("ticket"), ticketNode);
        result.put(StringUtil.literal("body"), body);
        sender.send(message, result);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 message, Node cmd, Collection2<Object> args) {
        BrirotoSession session = CommandArgs.getTicket(args);
        Node body = cmd.get(StringUtil.literal("body"));
        String cardId = body.getString(StringUtil.literal("card_id"));
        Account card = session.getGroupProvider().findById(cardId);
        // An unknown card id is answered with invalid_access before the ticket field is examined,
        // so a request that fails both checks reports invalid_access.
        if (card == null) {
            Node bodyError = Builder.create(StringUtil.literal("invalid_access"));
            message.getPayload().sendCommand(sender, message, ShareToCardResponse.getResponseName(),
                    CommandArgs.listOf(bodyError));
            return;
        }

        Node nodeTicket = body.get(StringUtil.literal("ticket"));
        if (nodeTicket == null) {
            Node bodyError = Builder.create(StringUtil.literal("invalid_arguments"));
            message.getPayload().sendCommand(sender, message, ShareToCardResponse.getResponseName(),
                    CommandArgs.listOf(bodyError));
            return;
        }
        com.briroto.android.request.Ticket newTicket = ModelFactory.createTicket(false);
        GroupSerializer.readEnvelope(newTicket, nodeTicket);
        // The decoded ticket becomes the point of an editor made by ApiFactory.newSlot(1), and the
        // editor's current status is what the card stores.
        Editor editor = ApiFactory.newSlot(1);
        editor.setPoint(newTicket);
        // addStatus returning false gives failed_to_create_ticket, and returning true gives a
        // success response.
        if (!card.addStatus(editor.getCurrentStatus())) {
            Node bodyError = Builder.create(StringUtil.literal("failed_to_create_ticket"));
            message.getPayload().sendCommand(sender, message, ShareToCardResponse.getResponseName(),
                    CommandArgs.listOf(bodyError));
        } else {
            message.getPayload().sendCommand(sender, message, ShareToCardResponse.getResponseName(), null);
        }
    }
}
