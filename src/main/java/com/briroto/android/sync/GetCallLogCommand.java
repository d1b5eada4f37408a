package com.briroto.android.sync;

import com.briroto.android.api.Invite;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.DataSource;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;

/**
 * Reads the local call log on the peer's request and sends the entries back as a call log command.
 */
class GetCallLogCommand implements Command {

    @Override
    public String getCommandName() {
        return StringUtil.literal("get_call_log");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 payload, Collection2<Object> args) {
        // A null first argument sends the request without a lookback, leaving the receiver's
        // default in force.
        Node lookback = (Node)args.get(0);
        Node call = CommandArgs.createMethodCall(getCommandName());
        if (null != lookback)
        {
            Node arguments = Builder.create(2);
            arguments.put(StringUtil.literal("lookback"), lookback.getLong());
            call.put(StringUtil.literal("arguments"), arguments);
        }
        sender.send(payload, call);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 payload, Node node, Collection2<Object> args) {
        BrirotoSession session = CommandArgs.getTicket(args);
        Node arguments = node.get(StringUtil.literal("arguments"));
        // Default lookback is 86400000 ms, which is 24 hours, used when the request gives none.
        long lookback = 86400000L;
        if (null != arguments)
        {
            Node lookbackNode = arguments.get(StringUtil.literal("lookback"));
            if (null != lookbackNode)
            {
                lookback = lookbackNode.getLong();
            }
        }
        DataSource source = HalFactory.createCallLogReader(session.getContextHolder().getContext());
        source.load(lookback);
        Collection2<Invite> invites = source.getInvites();
        CallLogCommand subCommand = new CallLogCommand();

        // The answer goes out as a separate call log request on the same payload.
        subCommand.sendRequest(sender, payload, CommandArgs.listOf(session, invites));
    }
}
