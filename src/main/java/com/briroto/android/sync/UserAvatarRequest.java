package com.briroto.android.sync;

import com.briroto.android.api.Arrival;
import com.briroto.android.api.Sender;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;
import com.briroto.android.request.UserController;

class UserAvatarRequest implements Command {
    @Override
    public String getCommandName() {
        return StringUtil.literal("get_user_avatar");
    }

    @Override
    public void sendRequest(MessageSender transport, Message2 session, Collection2<Object> args) {
        // args.get(0) must be the user id String.
        String userId = (String) args.get(0);

        // Create the outgoing request
        Node envelope = CommandArgs.createMethodCall(getCommandName());
        Node arguments = Builder.create(2);
        arguments.put(StringUtil.literal("id"), userId);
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
        // A missing arguments node is dropped silently.
        if (arguments != null) {
            // Use the id to retrieve the current arrival
            String id = arguments.getString(StringUtil.literal("id"));
            // id takes priority over code, the same order as in the recent ticket request.
            if (id != null) {
                user = users.findGroup(id, false);
                if (user == null) {
                    Node error_code = Builder.create(ErrorMessages.getUserIdNotFound());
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
                user = users.findArrival(code);
                if (user == null) {
                    Node error_code = Builder.create(ErrorMessages.getInviteCodeNotFound());
                    session.getPayload().sendCommand(transport, session, ErrorResponseCommand.getErrorName(), CommandArgs.listOf(getCommandName(), error_code, code));
                    return;
                }
            }
            // The reply is sent only once the user's sender reports a result, so the avatar is
            // available when the handler runs.
            ResultListener.attachListener(user.getSender(), new AvatarResponseHandler(transport, session, ticket, user));
        }
    }

    /**
     * Holds the request context until the avatar result arrives.
     */
    private static class AvatarResponseHandler implements ResultListener.Callback2 {
        public AvatarResponseHandler(MessageSender transport_, Message2 session_, BrirotoSession ticket_, Arrival user_) {
            session = session_;
            transport = transport_;
            ticket = ticket_;
            user = user_;
        }

        @Override
        public void onResult(Sender avatar) {
            // Send the response
            sendAvatar();
        }

        private void sendAvatar() {
            new UserAvatarHandler().sendRequest(transport, session, CommandArgs.listOf(ticket, user));
        }

        private Arrival user;
        private BrirotoSession ticket;
        private MessageSender transport;
        private Message2 session;
    }

}
