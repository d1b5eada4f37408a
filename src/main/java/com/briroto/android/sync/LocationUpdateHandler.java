package com.briroto.android.sync;

import com.briroto.android.api.Container;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

/*package*/ class LocationUpdateHandler implements Command
{
    @Override
    public String getCommandName()
    {
        return StringUtil.literal("location_update");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 msg, Collection2<Object> data)
    {
        // output request
        Ticket ticket = (Ticket)data.get(1);
        // Reads indexes 1 to 3 of the data list; index 0 is never read here.
        String code = (String)data.get(2);
        String path = (String)data.get(3);

        if (ticket != null)
        {
            Node track = Builder.createNode(1);
            LocationCodec.writeLocationStrings(ticket, track);

            // Only reached with a ticket; the track node is freshly created and never null here.
            if (track != null)
            {
                Node body = Builder.createNode(2);
                // Code and id are each optional, but a track is always written, so a sent body
                // always carries a track.
                if (code != null)
                    body.put(StringUtil.literal("code"), code);
                if (path != null)
                    body.put(StringUtil.literal("id"), path);
                body.put(StringUtil.literal("track"), track);

                Node root = CommandArgs.createMethodCall(getCommandName());
                root.put(StringUtil.literal("body"), body);

                sender.send(msg, root);
            }
        }
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 msg, Node args, Collection2<Object> data)
    {
        // output response
        Container container = CommandArgs.getTarget(data);
        Node body = args.getNode(StringUtil.literal("body"));

        if (body != null)
        {
            String path = body.getString(StringUtil.literal("id"));
            String code = body.getString(StringUtil.literal("code"));

            // A body is dispatched only if it holds a track and at least one of id or code, so
            // half-formed updates are dropped silently.
            if ((path != null || code != null) && body.getNode(StringUtil.literal("track")) != null)
                container.onEvent(null, 2, 524288, body);
        }
    }
}
