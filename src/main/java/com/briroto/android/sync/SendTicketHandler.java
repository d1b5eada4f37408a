/*
 * Sends a ticket as the send_ticket command and, on receipt, checks its invites against local
 * account states before adding it as a share. Decoding works as in send_request: a missing body or
 * a readTicketChecked error is answered with an error-response command, and nothing is added.
 * Invites that pass are added back to the same decoded ticket, stamped with the message's sender
 * id when one is set.
 */
package com.briroto.android.sync;

import com.briroto.android.api.ExtendedShareKeys;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Location2;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;
import com.briroto.android.request.ModelFactory;
import com.briroto.android.request.PointListSink;
import com.briroto.android.request.PointSink;
import com.briroto.android.request.TicketPrivate;

class SendTicketHandler implements Command {

    @Override
    public String getCommandName() {
        return StringUtil.literal("send_ticket");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 message, Collection2<Object> args) {
        Ticket ticket = (Ticket) args.at(0);
        Node result = CommandArgs.createMethodCall(getCommandName());
        Node body = Builder.create(2);
        TicketCodec.writeTicket(ticket, body);
        result.put(StringUtil.literal("body"), body);
        sender.send(message, result);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 message, Node cmd, Collection2<Object> args) {
        BrirotoSession session = CommandArgs.getTicket(args);
        PointListSink contacts = session.getSessionManagerImpl();
        Node body = cmd.get(StringUtil.literal("body"));
        if (body == null) {
            Node bodyError = Builder.create(ErrorMessages.getInvalidBody());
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
        // The loop walks a copy taken before cancel(), and each kept invite is added back to the
        // same ticket with addInvite.
        Collection2<Invite> copy = invites.copy();
        inviteTicket.cancel();

        int N = copy.length();
        // With no invites nothing is added to the session; otherwise addShare is called once, even
        // if every invite was filtered out.
        if (0 != N) {
            String myId = message.getSenderId();
            for (int i = 0; i < N; ++i) {
                Invite invite = copy.at(i);
                // these invite types are only kept while the matching account is verified
                switch (invite.getType()) {
                    case 4:
                        Location2 phone = contacts.findAccount(ExtendedShareKeys.twitter());
                        // continue drops only this invite, and the loop goes on with the next one.
                        if (!isActive(phone)) { continue; }
                        break;

                    case 5:
                        Location2 email = contacts.findAccount(ExtendedShareKeys.facebook());
                        if (!isActive(email)) { continue; }
                        break;

                    case 10:
                        Location2 ake = contacts.findAccount(ExtendedShareKeys.evernote());
                        if (!isActive(ake)) { continue; }
                        break;
                }
                // A null sender id leaves the invite's sender name as it was decoded.
                if (null != myId) {
                    invite.setSenderName(myId);
                }
                inviteTicket.addInvite(invite);
            }
            session.addShare((com.briroto.android.api.Share) inviteTicket);
        }
    }

    /**
     * Active means the account was found and, cast to PointSink, reports state 2; a missing
     * account counts as inactive.
     */
    private boolean isActive(Location2 location) {
        return (null != location) && (2 == ((PointSink) location).getState());
    }
}
