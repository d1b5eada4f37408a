package com.briroto.android.sync;

import com.briroto.android.api.Container;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;

/*package*/ class RequestInviteResponseHandler implements Command
{
    @Override
    public String getCommandName()
    {
        return StringUtil.literal("request_invite_response");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 msg, Collection2<Object> data)
    {
        // output request
        String code = (String)data.get(0);
        Node action = (Node)data.get(1);

        Node root = CommandArgs.createMethodCall(getCommandName());
        Node arguments = Builder.createNode(2);
        arguments.put(StringUtil.literal("code"), code);
        
        int type = action.getType();
        if (16 == type)
        {
            boolean accepted = action.getBooleanValue();
            arguments.put(StringUtil.literal("accepted"), accepted);
        }
        else if (32 == type)
        {
            arguments.put(StringUtil.literal("action"), action);
        }
        
        // send
        root.put(StringUtil.literal("arguments"), arguments);
        sender.send(msg, root);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 msg, Node args, Collection2<Object> data)
    {
        // output response
        BrirotoSession session = CommandArgs.getTicket(data);
        // The session and a separate update target are used; the dispatch passes the session
        // along.
        Container container = CommandArgs.getUpdateTarget(data);
        Node arguments = args.getNode(StringUtil.literal("arguments"));
        if (null == arguments)
        {
            return;
        }

        // A missing code is reported before the action is checked.
        if (null == arguments.getString(StringUtil.literal("code")))
        {
            Node details = Builder.create(ErrorMessages.getInviteCodeNotFound());
            msg.getPayload().sendCommand(sender, msg, ErrorResponseCommand.getErrorName(), CommandArgs.listOf(getCommandName(), details, null));
            return;
        }

        // send response
        if (arguments.hasKey(StringUtil.literal("action")) || arguments.hasKey(StringUtil.literal("accepted")))
        {
            container.onEvent(session, 3, 1, arguments);
        }
        else
        {
            Node details = Builder.create(ErrorMessages.getInvalidAction());
            msg.getPayload().sendCommand(sender, msg, ErrorResponseCommand.getErrorName(), CommandArgs.listOf(getCommandName(), details, null));
            return;
        }
    }
}
