/*
 * Sends the location track of one ticket, and forwards a reply that carries a track to the update
 * target. sendRequest takes the ticket from argument slot 0, does nothing when it is null, and
 * otherwise sends the output of LocationCodec.writeLocations under body.track. handleResponse
 * passes the whole body, not just the track, to onEvent with codes 3 and 4096, and only when both
 * the body and its track exist.
 */
package com.briroto.android.sync;

class ConsumerLocationCommand implements Command
{
    /// Command
    @Override
    public String getCommandName()
    {
        return com.briroto.android.hal.StringUtil.literal("consumer_location_data");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 message, com.briroto.android.core.Collection2<Object> arguments)
    {
        com.briroto.android.api.Ticket ticket = (com.briroto.android.api.Ticket)arguments.get(0);
        if (null != ticket)
        {
            // Because the track node is created here before writing, the call is sent even when
            // writeLocations adds nothing to it.
            com.briroto.android.core.Node track = com.briroto.android.core.Builder.newNode(1);
            LocationCodec.writeLocations(ticket, track);
            if (null != track)
            {
                //  Begin our envelope for creating the method call with given args/body
                com.briroto.android.core.Node node = CommandArgs.createMethodCall(getCommandName());

                //  Tack on our track
                com.briroto.android.core.Node body = com.briroto.android.core.Builder.newNode(2);
                body.put(com.briroto.android.hal.StringUtil.literal("track"), track);
                node.put(com.briroto.android.hal.StringUtil.literal("body"), body);

                //  Send our method call
                sender.send(message, node);
            }
        }
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 message, com.briroto.android.core.Node call, com.briroto.android.core.Collection2<Object> arguments)
    {
        // This uses the update target, not the plain target that the list commands use.
        com.briroto.android.api.Container container = CommandArgs.getUpdateTarget(arguments);

        com.briroto.android.core.Node body = call.get(com.briroto.android.hal.StringUtil.literal("body"));
        if (null != body && null != body.get(com.briroto.android.hal.StringUtil.literal("track")))
        {
            container.onEvent(null, 3, 4096, body);
        }
    }
}
