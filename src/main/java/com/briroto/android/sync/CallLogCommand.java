/*
 * Sends a list of invites as a call log and raises the reply's invites as an event. sendRequest
 * takes the invite collection from argument slot 1, writes each invite as a map node through
 * writeInvites and always sends the call, even for an empty list. handleResponse reads the body
 * back through readInvites and passes the list to onEvent with codes 2 and 2. The two static
 * helpers form the codec pair for invite lists and hand the per-item work to TicketCodec.
 */
package com.briroto.android.sync;

class CallLogCommand implements Command
{
    /// Command
    @Override
    public String getCommandName()
    {
        return com.briroto.android.hal.StringUtil.literal("call_log");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 message, com.briroto.android.core.Collection2<Object> arguments)
    {
        // Only slot 1 is read here, and it must hold the invite collection or the cast fails.
        com.briroto.android.core.Collection2<com.briroto.android.api.Invite> invites = (com.briroto.android.core.Collection2<com.briroto.android.api.Invite>)arguments.get(1);

        //  Begin our envelope for creating the method call with given args/body
        com.briroto.android.core.Node node = CommandArgs.createMethodCall(getCommandName());

        //  Push our body in
        com.briroto.android.core.Node body = com.briroto.android.core.Builder.newNode(1);
        writeInvites(invites, body);
        node.put(com.briroto.android.hal.StringUtil.literal("body"), body);

        //  Send our method call
        sender.send(message, node);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 message, com.briroto.android.core.Node node, com.briroto.android.core.Collection2<Object> arguments)
    {
        com.briroto.android.api.Container container = CommandArgs.getTarget(arguments);

        com.briroto.android.hal.VectorList<com.briroto.android.api.Invite> target = new com.briroto.android.hal.VectorList<com.briroto.android.api.Invite>();
        com.briroto.android.core.Node body = node.get(com.briroto.android.hal.StringUtil.literal("body"));
        // A reply without a body still raises the event, with an empty list.
        readInvites(target, body);
        container.onEvent(null, 2, 2, target);
    }

    /**
     * Appends one map node per invite, in order. writeInvite writes no details, so code and the
     * view fields are not sent from here.
     */
    public static void writeInvites(com.briroto.android.core.Collection2<com.briroto.android.api.Invite> receiver, com.briroto.android.core.Node destination)
    {
        //  Iterate over our calls and tack them on
        int count = receiver.size();
        for (int i=0; i<count; ++i)
        {
            com.briroto.android.api.Invite invite = receiver.get(i);

            com.briroto.android.core.Node node = com.briroto.android.core.Builder.newNode(2);
            TicketCodec.writeInvite(invite, node);
            destination.add(node);
        }
    }

    /**
     * A null receiver leaves destination unchanged, and each entry gets a fresh participant object
     * from ApiFactory.
     */
    public static void readInvites(com.briroto.android.hal.VectorList<com.briroto.android.api.Invite> destination, com.briroto.android.core.Node receiver)
    {
        if (null != receiver)
        {
            int count = receiver.size();
            for (int i=0; i<count; ++i)
            {
                com.briroto.android.core.Node node = receiver.get(i);

                com.briroto.android.request.ParticipantSink invite = (com.briroto.android.request.ParticipantSink)com.briroto.android.api.ApiFactory.newEvent(6, null, null);
                // readInvite sets type, subtype, name and address, and sets code and the view
                // fields only when their keys are present.
                TicketCodec.readInvite(invite, node);
                destination.addElement(invite);
            }
        }
    }
}
