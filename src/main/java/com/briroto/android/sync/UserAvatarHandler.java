package com.briroto.android.sync;

import com.briroto.android.api.Arrival;
import com.briroto.android.api.Container;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.ContactInfo;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.PermissionModel;
import com.briroto.android.request.ModelFactory;
import com.briroto.android.request.TicketGroup;

/**
 * Sends a user's avatar as encoded image data and rebuilds received avatars into a group.
 */
class UserAvatarHandler
    implements Command
{
    @Override
    public String getCommandName()
    {
        return StringUtil.literal("user_avatar");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 session, Collection2<Object> args)
    {
        // The arrival is read from index 1 of the arguments.
        Arrival arrival = (Arrival) args.get(1);
        String avatar = ImageEncoder.readText(arrival.getSender().getContact());
        // Nothing is sent when the avatar cannot be encoded.
        if (avatar != null)
        {
            Node request = CommandArgs.createMethodCall(getCommandName());
            Node params = Builder.newNode(2);
            params.put(StringUtil.literal("id"), arrival.getName());

            Node avatarNode = Builder.newNode(2);
            ImageEncoder.writeImage(avatar, avatarNode);
            params.put(StringUtil.literal("avatar"), avatarNode);
            
            request.put(StringUtil.literal("body"), params);

            sender.send(session, request);
        }
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 session, Node response, Collection2<Object> args)
    {
        Container target = CommandArgs.getTarget(args);

        Node params = response.getNode(StringUtil.literal("body"));
        // Each level must be present: body, id, avatar node and decodable data, or the reply is
        // dropped.
        if (params != null)
        {
            String id = params.getString(StringUtil.literal("id"));
            if (id != null)
            {
                Node avatarNode = params.getNode(StringUtil.literal("avatar"));
                if (avatarNode != null)
                {
                    String data = avatarNode.getString(StringUtil.literal("data"));
                    ContactInfo bytes = ImageEncoder.decodeText(data);
                    if (bytes != null)
                    {
                        // The avatar is carried to listeners in a new group labelled with the user
                        // id.
                        TicketGroup group = ModelFactory.createTicketGroup();
                        group.setLabel(id);
                        PermissionModel image = (PermissionModel) group.getSender();
                        image.setImage(bytes);
                        // State 2 is set on the image as given before dispatch.
                        image.setType(2);
                        target.onEvent(null, 2, 262144, group);
                    }
                }
            }
        }
    }
}
