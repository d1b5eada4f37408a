/*
 * Sends an invite together with the avatar image of the participant's sender contact, and turns a
 * reply carrying an invite and an avatar into a participant event. On the way out, the invite
 * fields and the encoded image share one body node. On the way in, the decoded image becomes a
 * ticket that is cached under the URI from buildInviteUri before the channel is notified.
 */
package com.briroto.android.sync;

import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.ContactInfo;
import com.briroto.android.core.Node;
import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.CodeConverter;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Sender;
import com.briroto.android.request.ParticipantSink;
import com.briroto.android.request.PermissionModel;
import com.briroto.android.hal.StringUtil;

class InviteAvatarMessage implements Command
{
    @Override
    public String getCommandName()
    {
        return StringUtil.literal("invite_avatar");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 message, Collection2<Object> list)
    {
        // The participant at index 1 must also be an Invite, because it is cast for
        // TicketCodec.writeInvite; nothing is sent if there is no sender or no readable photo
        // text.
        ParticipantSink participant = (ParticipantSink) list.get(1);
        Sender target = participant.getSender();
        if (target != null)
        {
            String photo = ImageEncoder.readText(target.getContact());
            if (photo != null)
            {
                Node method = CommandArgs.createMethodCall(getCommandName());
                Node arguments = Builder.createNode(2);
                TicketCodec.writeInvite((Invite) participant, arguments);

                // add photo bytes
                Node avatar = Builder.createNode(2);
                ImageEncoder.writeImage(photo, avatar);
                arguments.put(StringUtil.literal("avatar"), avatar);
                method.put(StringUtil.literal("body"), arguments);
                sender.send(message, method);
            }
        }
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 message, Node response, Collection2<Object> list)
    {
        CommandChannel channel = (CommandChannel) CommandArgs.getTarget(list);

        Node body = response.get(StringUtil.literal("body"));
        if (body != null)
        {
            // A fresh participant is filled from the body, but the event fires only when the
            // avatar's "data" string decodes to contact info.
            ParticipantSink participant = (ParticipantSink) ApiFactory.newEvent(6, (String) null, (String) null);
            TicketCodec.readInvite(participant, body);

            Node photo = body.get(StringUtil.literal("avatar"));
            if (photo != null)
            {
                String _photo = photo.getString(StringUtil.literal("data"));
                ContactInfo data = ImageEncoder.decodeText(_photo);
                if (data != null)
                {
                    PermissionModel ticket = (PermissionModel) ApiFactory.newTicket(data);
                    ticket.setType(2);
                    participant.setSender((Sender) ticket);
                    channel.getResult(message).cache(buildInviteUri(participant), ticket);
                    channel.onEvent(null, 2, 32, participant);
                }
            }
        }
    }

    public static String buildInviteUri(Invite invite)
    {
        StringBuilder builder = new StringBuilder(128);
        builder.append("invite://");
        builder.append(CodeConverter.describeCode(invite.getType()));

        String name = invite.getName();
        if (!StringUtil.isEmpty(name))
        {
            builder.append('/');
            builder.append(name);
        }
        builder.append('/');
        builder.append("avatar");
        return builder.toString();
    }
}
