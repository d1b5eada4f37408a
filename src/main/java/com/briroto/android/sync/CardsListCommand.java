/*
 * Sends every group held by the session's group provider and raises the groups in a reply as an
 * event. sendRequest sends without checking whether the provider holds any groups. handleResponse
 * reads the body through GroupSerializer.readGroups and calls onEvent with codes 2 and 8388608,
 * but only when a body is present.
 */
package com.briroto.android.sync;

class CardsListCommand implements Command
{
    /// Command
    @Override
    public String getCommandName()
    {
        return com.briroto.android.hal.StringUtil.literal("cards_list");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 message, com.briroto.android.core.Collection2<Object> arguments)
    {
        com.briroto.android.request.BrirotoSession model = CommandArgs.getTicket(arguments);
        com.briroto.android.core.Collection2<com.briroto.android.api.Account> cards = model.getGroupProvider().getItems();

        com.briroto.android.core.Node node = CommandArgs.createMethodCall(getCommandName());
        com.briroto.android.core.Node body = com.briroto.android.core.Builder.newNode(1);
        GroupSerializer.writeGroups(cards, body);
        node.put(com.briroto.android.hal.StringUtil.literal("body"), body);

        sender.send(message, node);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 message, com.briroto.android.core.Node node, com.briroto.android.core.Collection2<Object> arguments)
    {
        com.briroto.android.api.Container container = CommandArgs.getTarget(arguments);
        com.briroto.android.hal.VectorList<com.briroto.android.api.Account> groups = new com.briroto.android.hal.VectorList<com.briroto.android.api.Account>();

        com.briroto.android.core.Node body = node.get(com.briroto.android.hal.StringUtil.literal("body"));
        // A reply without a body raises no event, so listeners get no empty list in that case.
        if (null != body)
        {
            GroupSerializer.readGroups(groups, body);
            container.onEvent(null, 2, 8388608, groups);
        }
    }
}
