package com.briroto.android.sync;

import com.briroto.android.api.Container;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;

/**
 * Handler for the start pairing command: sends a pairing code out and turns an incoming code into
 * a pairing event.
 */
class StartPairingHandler
    implements Command
{
    @Override
    public String getCommandName()
    {
        return StringUtil.literal("start_pairing");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 session, Collection2<Object> args)
    {
        // Expects the pairing code as the first argument; a non-String there fails the cast.
        String code = (String) args.get(0);

        Node request = CommandArgs.createMethodCall(getCommandName());
        Node params = Builder.newNode(2);
        params.put(StringUtil.literal("code"), code);
        request.put(StringUtil.literal("arguments"), params);

        sender.send(session, request);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 session, Node response, Collection2<Object> args)
    {
        BrirotoSession ticket = CommandArgs.getTicket(args);
        Container target = CommandArgs.getUpdateTarget(args);

        // read the pairing code from the response
        Node params = response.getNode(StringUtil.literal("arguments"));
        // A missing arguments node is treated the same as a missing code, so both paths reach the
        // error reply below.
        String code = (params == null)
            ? null : params.getString(StringUtil.literal("code"));
        // An empty code counts as missing, so no event is dispatched for it.
        if (StringUtil.isEmpty(code))
        {
            Node errNode = Builder.create(ErrorMessages.getPairingCodeNotFound());
            // The error reply names this command so the peer can match it to its request.
            session.getPayload().sendCommand(sender, session, ErrorResponseCommand.getErrorName(), CommandArgs.listOf(getCommandName(), errNode, null));
            return;
        }

        // success, dispatch start pairing event
        target.onEvent(ticket, 3, 8192, CommandArgs.listOf(session, code));
    }
}
