package com.briroto.android.sync;

import com.briroto.android.api.Container;
import com.briroto.android.api.StateController;
import com.briroto.android.api.Status;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;

/**
 * Reports network and battery health and dispatches health data received from the peer.
 */
class SystemHealthHandler
    implements Command
{
    public static String getName()
    {
        return StringUtil.literal("system_health");
    }

    @Override
    public String getCommandName()
    {
        return getName();
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 session, Collection2<Object> args)
    {
        // Expects the session in the argument list where CommandArgs.getTicket reads it.
        BrirotoSession ticket = CommandArgs.getTicket(args);

        // status
        Status status = ticket.getMessages();
        // state controller
        StateController stateCtrl = ticket.getAccount();

        // get request
        Node request = CommandArgs.createMethodCall(getCommandName());
        Node params = Builder.newNode(2);

        // network - ok or failure
        String value = (0 != status.getCode()) ?
                StringUtil.literal("failure") : StringUtil.literal("ok");
        params.put(StringUtil.literal("network"), value);

        // battery - ok, low or force
        if (stateCtrl.isEnabled())
        {
            value = StringUtil.literal("ok");
        }
        else
        {
            // remove() is called only on this branch, so it runs only when the controller is
            // disabled.
            value = (stateCtrl.remove()) ?
                    StringUtil.literal("force") :
                    StringUtil.literal("low");
        }
        params.put(StringUtil.literal("battery"), value);
        // add params
        request.put(StringUtil.literal("arguments"), params);
        // now that we have zeCommand - we send it
        sender.send(session, request);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 session, Node response, Collection2<Object> args)
    {
        Container target = CommandArgs.getTarget(args);
        Node data = response.getNode(StringUtil.literal("arguments"));
        if (data != null)
        {
            // Health data is dispatched only when the arguments node exists.
            target.onEvent(null, 2, 512, data);
        }
    }
}
