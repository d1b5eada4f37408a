package com.briroto.android.sync;

class CancelPairingCommand implements Command
{
    /// Command
    @Override
    public String getCommandName()
    {
        return com.briroto.android.hal.StringUtil.literal("cancel_pairing");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 message, com.briroto.android.core.Collection2<Object> arguments)
    {
        //  Initiate method call
        String code = (String)arguments.get(0);
        com.briroto.android.core.Node node = CommandArgs.createMethodCall(getCommandName());
        com.briroto.android.core.Node args = com.briroto.android.core.Builder.newNode(2);
        args.put(com.briroto.android.hal.StringUtil.literal("code"), code);
        node.put(com.briroto.android.hal.StringUtil.literal("arguments"), args);
        sender.send(message, node);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 message, com.briroto.android.core.Node node, com.briroto.android.core.Collection2<Object> arguments)
    {
        com.briroto.android.request.BrirotoSession session = CommandArgs.getTicket(arguments);
        com.briroto.android.api.Container container = CommandArgs.getUpdateTarget(arguments);

        //  Check that we have extra args and tease out the code, use null if missing
        String code = null;
        com.briroto.android.core.Node args = node.get(com.briroto.android.hal.StringUtil.literal("arguments"));
        if (null != args)
        {
            code = args.getString(com.briroto.android.hal.StringUtil.literal("code"));
        }

        // A missing arguments node, a missing code and an empty code all take the error path.
        if (!com.briroto.android.hal.StringUtil.isEmpty(code))
        {
            //  Dispatch the cancellation with the parsed code
            container.onEvent(session, 3, 16384, CommandArgs.listOf(message, code));
        }
        else
        {
            //  We've failed to parse out an arg, so we can't do anything.
            String errorName = ErrorMessages.getPairingCodeNotFound();

            //  Respond with an error
            com.briroto.android.core.Node error = com.briroto.android.core.Builder.create(errorName);
            // The error reply goes back through the message's own payload, named after this
            // command.
            message.getPayload().sendCommand(sender, message, ErrorResponseCommand.getErrorName(), CommandArgs.listOf(getCommandName(), error, null));
        }
    }
}
