package com.briroto.android.sync;

import com.briroto.android.api.Arrival;
import com.briroto.android.api.Sender;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;
import com.briroto.android.request.UserController;

class UserSnapshotRequest implements Command {
    @Override
    public String getCommandName() {
        return StringUtil.literal("get_user_snapshot");
    }

    @Override
    public void sendRequest(MessageSender transport, Message2 session, Collection2<Object> args) {
        // The arguments are, in order, the id String and then the width, height and follow Nodes.
        String userId = (String) args.get(0);
        Node width = (Node) args.get(1);
        Node height = (Node) args.get(2);
        Node follow = (Node) args.get(3);

        // Create the outgoing request
        Node envelope = CommandArgs.createMethodCall(getCommandName());
        Node arguments = Builder.create(2);
        arguments.put(StringUtil.literal("id"), userId);
        // Snapshot parameters go in a nested node under arguments.
        Node snapshot = Builder.create(2);
        snapshot.put(StringUtil.literal("width"), width);
        snapshot.put(StringUtil.literal("height"), height);
        snapshot.put(StringUtil.literal("follow"), follow);
        arguments.put(StringUtil.literal("snapshot"), snapshot);
        envelope.put(StringUtil.literal("arguments"), arguments);
        transport.send(session, envelope);
    }

    @Override
    public void handleResponse(MessageSender transport, Message2 session, Node envelope, Collection2<Object> args) {
        BrirotoSession ticket = CommandArgs.getTicket(args);
        Arrival user;
        String code = null;
        UserController users = ticket.getTicketListManager();

        // Extract id or code from the message
        Node arguments = envelope.get(StringUtil.literal("arguments"));
        if (arguments != null) {
            // Use the code, or else the id, to retrieve the arrival
            code = arguments.getString(StringUtil.literal("code"));
            if (code != null) {
                user = users.findArrival(code);
                if (user == null) {
                    Node error_code = Builder.create(ErrorMessages.getInviteCodeNotFound());
                    session.getPayload().sendCommand(transport, session, ErrorResponseCommand.getErrorName(), CommandArgs.listOf(getCommandName(), error_code, code));
                    return;
                }
            } else {
                String id = arguments.getString(StringUtil.literal("id"));
                if (id == null) {
                    Node error_code = Builder.create(ErrorMessages.getCodeOrIdRequired());
                    // Here id is always null, so the reply's value field is null.
                    session.getPayload().sendCommand(transport, session, ErrorResponseCommand.getErrorName(), CommandArgs.listOf(getCommandName(), error_code, id));
                    return;
                }
                user = users.findGroup(id, false);
                if (user == null) {
                    Node error_code = Builder.create(ErrorMessages.getUserIdNotFound());
                    session.getPayload().sendCommand(transport, session, ErrorResponseCommand.getErrorName(), CommandArgs.listOf(getCommandName(), error_code, id));
                    return;
                }
                Ticket user_ticket = user.getDest();
                // When the user has no current ticket, code stays null and the request ends with
                // no reply.
                code = (user_ticket != null) ? user_ticket.getId() : code;
            }
            // Here user is always non-null, because every failed lookup has already returned.
            if (user != null && code != null) {
                // Wait for the snapshot to be retrieved
                Node snapshot = arguments.get(StringUtil.literal("snapshot"));
                // A missing snapshot node also ends the request with no reply.
                if (snapshot != null) {
                    // Ensure the snapshot params are valid
                    Node width = snapshot.get(StringUtil.literal("width"));
                    Node height = snapshot.get(StringUtil.literal("height"));
                    Node follow = snapshot.get(StringUtil.literal("follow"));
                    // follow must be present to pass this check, even though only width and height
                    // are forwarded.
                    if (width != null && height != null && follow != null) {
                        Node properties = Builder.create(2);
                        properties.put(StringUtil.literal("width"), width);
                        properties.put(StringUtil.literal("height"), height);
                        // requestSnapshot is keyed by code, which on the id path is the current
                        // ticket's id.
                        Sender target = ticket.createSender(code, properties, null);
                        // A null target means no listener is attached, and no reply or error is
                        // sent.
                        if (target != null) {
                            ResultListener.attachListener(target, new SnapshotResponseHandler(transport, session, ticket, user));
                        }
                    } else {
                        Node error_code = Builder.create(ErrorMessages.getInvalidSnapshot());
                        session.getPayload().sendCommand(transport, session, ErrorResponseCommand.getErrorName(), CommandArgs.listOf(getCommandName(), error_code, null));
                    }
                }
            }
        }
    }

    /**
     * Carries the request context until the snapshot result arrives, then passes the resulting
     * sender to the handler.
     */
    private static class SnapshotResponseHandler implements ResultListener.Callback2 {
        public SnapshotResponseHandler(MessageSender transport_, Message2 session_, BrirotoSession ticket_, Arrival user_) {
            session = session_;
            transport = transport_;
            ticket = ticket_;
            user = user_;
        }

        @Override
        public void onResult(Sender sender_) {
            // Send the response
            sendSnapshot(sender_);
        }

        private void sendSnapshot(Sender sender_) {
            new UserSnapshotHandler().sendRequest(transport, session, CommandArgs.listOf(ticket, user, sender_));
        }

        private Arrival user;
        private BrirotoSession ticket;
        private MessageSender transport;
        private Message2 session;
    }
}
