package com.briroto.android.sync;

import com.briroto.android.request.BrirotoSession;
import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Container;
import com.briroto.android.api.Invite;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.ParticipantSink;

/**
 * Asks the peer for an invite's avatar and forwards the returned invite to the update target.
 */
class GetInviteAvatarCommand implements Command {
    @Override
    public String getCommandName() {
        return StringUtil.literal("get_invite_avatar");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 payload, Collection2<Object> args) {
        Invite invite = (Invite)args.get(0);
        Node call = CommandArgs.createMethodCall(getCommandName());
        Node arguments = Builder.create(2);
        // The invite is written without its full extras; the final false argument selects that.
        TicketCodec.writeInviteFull(invite, arguments, false);
        call.put(StringUtil.literal("arguments"), arguments);
        sender.send(payload, call);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 payload, Node node, Collection2<Object> args) {
        BrirotoSession ticket = CommandArgs.getTicket(args);
        Container updateTarget = CommandArgs.getUpdateTarget(args);
        Node arguments = node.get(StringUtil.literal("arguments"));
        if (null != arguments)
        {
            // Created as an invite of type 6 with no name or address; readInvite fills the rest
            // from the reply.
            ParticipantSink sink = (ParticipantSink)ApiFactory.newEvent(6, (String) null, (String) null);
            TicketCodec.readInvite(sink, arguments);
            // The event carries the original payload with the invite so the listener can match it
            // to its request.
            updateTarget.onEvent(ticket, 3, 16, CommandArgs.listOf(payload, sink));
        }
    }
}
