/*
 * Sends a location_update call carrying a ticket's location track plus an optional code and id. A
 * reply body is forwarded to the target container as an event only when it holds a track and at
 * least one of the two identifiers.
 */
package com.briroto.android.sync;

import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.api.Container;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.StringUtil;

class LocationUpdateMessage implements Command
{
    @Override
    public String getCommandName()
    {
        return StringUtil.literal("location_update");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 message, Collection2<Object> list)
    {
        // Index 0 is not read here; the ticket, code and id come from indices 1 to 3, and a null
        // ticket sends nothing.
        Ticket ticket = (Ticket) list.get(1);
        String code = (String) list.get(2);
        String id = (String) list.get(3);
        if (ticket != null)
        {
            Node track = Builder.createNode(1);
            LocationCodec.writeLocations(ticket, track);
            if (track != null)
            {
                Node method = CommandArgs.createMethodCall(getCommandName());
                Node body = Builder.createNode(2);
                // code and id are optional and each is written only when non-null, while track is
                // always included.
                if (code != null)
                {
                    body.putString(StringUtil.literal("code"), code);
                }
                if (id != null)
                {
                    body.putString(StringUtil.literal("id"), id);
                }
                body.put(StringUtil.literal("track"), track);
                method.put(StringUtil.literal("body"), body);
                sender.send(message, method);
            }
        }
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 message, Node response, Collection2<Object> list)
    {
        Container container = CommandArgs.getTarget(list);
        Node body = response.get(StringUtil.literal("body"));
        if (body != null)
        {
            String id = body.getString(StringUtil.literal("id"));
            String code = body.getString(StringUtil.literal("code"));
            if ((id != null || code != null) && (body.get(StringUtil.literal("track")) != null))
            {
                // The whole body node is passed on, so handlers read id, code and track from it
                // themselves.
                container.onEvent(null, 2, 524288, body);
            }
        }
    }
}
