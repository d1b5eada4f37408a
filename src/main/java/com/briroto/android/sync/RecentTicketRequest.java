package com.briroto.android.sync;

import com.briroto.android.api.Outbox;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;

class RecentTicketRequest implements Command {
    @Override
    public String getCommandName() {
        return StringUtil.literal("get_recent_ticket");
    }

    @Override
    public void sendRequest(MessageSender transport, Message2 session, Collection2<Object> args) {
        // args must be the id String followed by the stats Node, in that order.
        String invite_id = (String) args.get(0);
        Node enable_stats = (Node) args.get(1);

        // Create the outgoing request
        Node envelope = CommandArgs.createMethodCall(getCommandName());
        // Kind 2 is the object node that holds the named arguments.
        Node arguments = Builder.create(2);
        arguments.put(StringUtil.literal("id"), invite_id);
        arguments.put(StringUtil.literal("stats"), enable_stats);
        envelope.put(StringUtil.literal("arguments"), arguments);
        transport.send(session, envelope);
    }

    @Override
    public void handleResponse(MessageSender transport, Message2 session, Node message, Collection2<Object> options) {
        BrirotoSession ticket = CommandArgs.getTicket(options);
        Outbox outbox = ticket.getTickets();
        Ticket target;

        // Extract id and stats from the message
        Node arguments = message.get(StringUtil.literal("arguments"));
        // A message without arguments is dropped with no error reply.
        if (arguments != null) {
            // Use the ID to retrieve the current ticket
            String id = arguments.getString(StringUtil.literal("id"));
            String code = null;
            // id takes priority, and code is looked up only when id is absent.
            if (id != null) {
                target = outbox.findTicket(id);
                if (target == null) {
                    Node error_code = Builder.create(ErrorMessages.getTicketIdNotFound());
                    // Every error reply names this command, an error code and the value that
                    // failed; it is null when neither id nor code was given.
                    session.getPayload().sendCommand(transport, session, ErrorResponseCommand.getErrorName(), CommandArgs.listOf(getCommandName(), error_code, id));
                    return;
                }
            } else {
                code = arguments.getString(StringUtil.literal("code"));
                if (code == null) {
                    Node error_code = Builder.create(ErrorMessages.getCodeOrIdRequired());
                    session.getPayload().sendCommand(transport, session, ErrorResponseCommand.getErrorName(), CommandArgs.listOf(getCommandName(), error_code, null));
                    return;
                }
                target = outbox.getTicket(code);
                if (target == null) {
                    Node error_code = Builder.create(ErrorMessages.getInviteCodeNotFound());
                    session.getPayload().sendCommand(transport, session, ErrorResponseCommand.getErrorName(), CommandArgs.listOf(getCommandName(), error_code, code));
                    return;
                }
            }

            // Determine what our default stats are
            Collection2<Object> args;
            // Stats default to false when the field is omitted.
            Node enable_stats = arguments.get(StringUtil.literal("stats"));
            if (enable_stats == null) {
                enable_stats = Builder.ofBoolean(false);
            }
            args = CommandArgs.listOf(ticket, target, enable_stats);
            new RecentTicketHandler().sendRequest(transport, session, args);
        }
    }
}
