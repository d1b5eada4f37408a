package com.briroto.android.sync;

import com.briroto.android.api.Container;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

/*package*/ class PairingResponseHandler implements Command
{
    @Override
    public String getCommandName()
    {
        return StringUtil.literal("pairing_response");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 msg, Collection2<Object> data)
    {
        // output request
        String code = (String)data.get(1);
        // The action is either a long code (type 8) mapped to a word or a node (type 32) passed
        // through; any other type sends no action at all.
        Node action = (Node)data.get(2);

        Node root = CommandArgs.createMethodCall(getCommandName());
        Node arguments = Builder.createNode(2);
        arguments.put(StringUtil.literal("code"), code);

        int type = action.getType();
        if (8 == type)
        {
            switch ((int)action.getLongValue())
            {
                // Codes 1 to 3 map to accepted, declined and denied; every other long becomes
                // unknown.
                case 1:
                    arguments.put(StringUtil.literal("action"), StringUtil.literal("accepted"));
                    break;
                case 2:
                    arguments.put(StringUtil.literal("action"), StringUtil.literal("declined"));
                    break;
                case 3:
                    arguments.put(StringUtil.literal("action"), StringUtil.literal("denied"));
                    break;
                default:
                    arguments.put(StringUtil.literal("action"), StringUtil.literal("unknown"));
                    break;
            }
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
        Container container = CommandArgs.getTarget(data);
        Node arguments = args.getNode(StringUtil.literal("arguments"));

        if (arguments != null)
        {
            String code = arguments.getString(StringUtil.literal("code"));
            String action = arguments.getString(StringUtil.literal("action"));
            // Any action word other than accepted, declined or denied, including a missing one,
            // dispatches state 0, so the handler mirrors the codes used when sending.
            int state = 0;

            if (StringUtil.isEqual(StringUtil.literal("accepted"), action))
                state = 1;
            else if (StringUtil.isEqual(StringUtil.literal("declined"), action))
                state = 2;
            else if (StringUtil.isEqual(StringUtil.literal("denied"), action))
                state = 3;

            // send response
            Node info = Builder.ofLong(state);
            // The code may be null here; it is dispatched alongside the state without a check.
            container.onEvent(null, 2, 4194304, CommandArgs.listOf(code, info));
        }
    }
}
