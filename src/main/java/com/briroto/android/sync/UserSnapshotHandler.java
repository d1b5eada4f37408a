package com.briroto.android.sync;

import com.briroto.android.api.Arrival;
import com.briroto.android.api.Container;
import com.briroto.android.api.Sender;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.ContactInfo;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.ModelFactory;
import com.briroto.android.request.TicketGroup;

/**
 * Sends a user's snapshot image with an optional name and rebuilds received snapshots into a
 * group.
 */
class UserSnapshotHandler
    implements Command
{
    @Override
    public String getCommandName()
    {
        return StringUtil.literal("user_snapshot");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 session, Collection2<Object> args)
    {
        // Expects the arrival at index 1 and the Sender whose avatar is the snapshot at index 2.
        Arrival arrival = (Arrival) args.get(1);
        Sender consumer = (Sender) args.get(2);
        
        // remove() is called before encoding, so it runs even when no request is sent.
        String name = arrival.remove();
        String snapshot = ImageEncoder.readText(consumer.getContact());
        // Nothing is sent when the snapshot cannot be encoded.
        if (snapshot != null)
        {
            Node request = CommandArgs.createMethodCall(getCommandName());
            Node params = Builder.newNode(2);
            params.put(StringUtil.literal("id"), arrival.getName());
            // The name key is left out when there is no name.
            if (name != null) {
            	params.put(StringUtil.literal("name"), name);
            }
            
            Node snapshotNode = Builder.newNode(2);
            ImageEncoder.writeImage(snapshot, snapshotNode);
            params.put(StringUtil.literal("snapshot"), snapshotNode);
            
            request.put(StringUtil.literal("body"), params);

            sender.send(session, request);
        }
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 session, Node response, Collection2<Object> args)
    {
        Container target = CommandArgs.getTarget(args);

        Node params = response.getNode(StringUtil.literal("body"));
        if (params != null)
        {
            String id = params.getString(StringUtil.literal("id"));
            if (id != null)
            {
                // The name may be absent; a null description is then set on the group.
                String name = params.getString(StringUtil.literal("name"));
                
                Node snapshotNode = params.getNode(StringUtil.literal("snapshot"));
                if (snapshotNode != null)
                {
                    String data = snapshotNode.getString(StringUtil.literal("data"));
                    ContactInfo bytes = ImageEncoder.decodeText(data);
                    // Undecodable snapshot data drops the reply without notifying anyone.
                    if (bytes != null)
                    {
                        TicketGroup group = ModelFactory.createTicketGroup();
                        group.setLabel(id);
                        group.setDescription(name);
                        // The decoded bytes are stored on the group under this fixed contact key.
                        group.put(983041L, bytes);
                        target.onEvent(null, 2, 131072, group);
                    }
                }
            }
        }
    }
}
