/*
 * Sends a ticket as the send_request command and, on receipt, turns each of its invites into a
 * share update. TicketCodec.writeTicket writes the outgoing body, and readTicketChecked reads the
 * incoming one back. A missing body or a decode error is answered with an error-response command
 * naming send_request, and nothing is applied.
 */
package com.briroto.android.sync;

import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Arrival;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;
import com.briroto.android.request.ModelFactory;
import com.briroto.android.request.TicketPrivate;

class SendRequestHandler implements Command {

    @Override
    public String getCommandName() {
        return StringUtil.literal("send_request");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 message, Collection2<Object> args) {
        // args must hold the api Ticket at index 0.
        Ticket ticket = (Ticket) args.at(0);
        Node body = Builder.create(2);
        TicketCodec.writeTicket(ticket, body);
        Node result = CommandArgs.createMethodCall(getCommandName());
        result.put(StringUtil.literal("body"), body);
        sender.send(message, result);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 message, Node cmd, Collection2<Object> args) {
        BrirotoSession session = CommandArgs.getTicket(args);
        Node body = cmd.get(StringUtil.literal("body"));
        if (body == null) {
            Node bodyError = Builder.create(ErrorMessages.getInvalidBody());
            // The error list is the command name, then the error node, then null.
            message.getPayload().sendCommand(sender, message, ErrorResponseCommand.getErrorName(),
                    CommandArgs.listOf(getCommandName(), bodyError, null));
            return;
        }

        com.briroto.android.request.Ticket inviteTicket = ModelFactory.createTicket(false);
        String error = TicketCodec.readTicketChecked(inviteTicket, body, session);
        if (error != null) {
            Node errorBody = Builder.create(error);
            message.getPayload().sendCommand(sender, message, ErrorResponseCommand.getErrorName(),
                    CommandArgs.listOf(getCommandName(), errorBody, null));
            return;
        }

        Collection2<Invite> invites = inviteTicket.getInvites();
        int i;
        // Each invite gets two tickets. The inner ticket carries the received message and duration
        // plus one type-1 invite built from the local self user, and is attached to the invite.
        // The outer ticket holds only that invite and is passed to updateShare. Three invites
        // therefore give three updateShare calls.
        for (i = 0; i < invites.length(); i++) {
            // The self user is read again on each pass.
            Arrival arrival = session.getUserManager().getSelf();
            Invite userInvite = ApiFactory.newEvent(1, arrival.remove(), arrival.getName());
            TicketPrivate newTicket = ModelFactory.createTicket(false);
            newTicket.setName(inviteTicket.getMessage());
            newTicket.setDuration(inviteTicket.getDuration());
            newTicket.addInvite(userInvite);
            Invite invite = invites.at(i);
            invite.setTicket(newTicket);
            TicketPrivate newTicketWrapper = ModelFactory.createTicket(false);
            newTicketWrapper.addInvite(invite);
            session.updateShare((com.briroto.android.api.Share) newTicketWrapper);
        }
    }
}
