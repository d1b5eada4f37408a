/*
 * Sends one group's fields to the peer and raises a group from the reply as an event. sendRequest
 * looks the group up through the session's group provider, using the id in argument slot 1, and
 * sends nothing when the id is unknown. The flags in slots 2 and 3 are handed to
 * GroupSerializer.writeGroupFields. handleResponse reads the body into a new owner list and raises
 * it with codes 2 and 16777216, but only when a body exists.
 */
package com.briroto.android.sync;

import com.briroto.android.request.ModelFactory;

class CardDetailsCommand implements Command
{
    /// Command
    @Override
    public String getCommandName()
    {
        return com.briroto.android.hal.StringUtil.literal("card_details");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 message, com.briroto.android.core.Collection2<Object> arguments)
    {
        com.briroto.android.request.BrirotoSession session = CommandArgs.getTicket(arguments);

        // Slots 1 to 3 must hold Node values, or the casts fail.
        String id = ((com.briroto.android.core.Node)arguments.get(1)).asString();
        boolean create_if_unknown = ((com.briroto.android.core.Node)arguments.get(2)).asBool();
        boolean add = ((com.briroto.android.core.Node)arguments.get(3)).asBool();
        com.briroto.android.request.AccountSink group = (com.briroto.android.request.AccountSink)session.getGroupProvider().findById(id);
        // An unknown id sends no message.
        if (group != null)
        {
            com.briroto.android.core.Node node = CommandArgs.createMethodCall(getCommandName());
            com.briroto.android.core.Node body = com.briroto.android.core.Builder.newNode(2);

            GroupSerializer.writeGroupFields(group, body, create_if_unknown, add);
            node.put(com.briroto.android.hal.StringUtil.literal("body"), body);

            sender.send(message, node);
        }
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 message, com.briroto.android.core.Node node, com.briroto.android.core.Collection2<Object> arguments)
    {
        com.briroto.android.api.Container container = CommandArgs.getTarget(arguments);
        com.briroto.android.request.AccountSink group = ModelFactory.createOwnerList();

        com.briroto.android.core.Node body = node.get(com.briroto.android.hal.StringUtil.literal("body"));
        // Without a body, no event is raised at all, so the empty owner list created above is
        // never passed on.
        if (null != body)
        {
            GroupSerializer.readGroup(group, body);
            container.onEvent(null, 2, 16777216, group);
        }
    }
}
