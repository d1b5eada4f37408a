/*
 * Reports the location-sharing state as the sharing_state command. Sending puts the session's
 * sharing flag, the current time and the latest expiry among active tickets into arguments.
 * Receiving forwards the arguments node to the target container as an event and ignores a command
 * without one.
 */
package com.briroto.android.sync;

import com.briroto.android.api.Container;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;

class SharingStateHandler implements Command {

    public static String getSharingStateName() {
        return StringUtil.literal("sharing_state");
    }

    @Override
    public String getCommandName() {
        return getSharingStateName();
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 message, Collection2<Object> args) {
        BrirotoSession session = CommandArgs.getTicket(args);
        Ticket latestTicket = null;
        long latestExpireTime = 0L;
        Collection2<Ticket> tickets = session.getMessageManager().getTickets();
        int N = tickets.length();
        // scan the leading active tickets for the latest expire time
        for (int i = 0; i < N; ++i) {
            Ticket ticket = tickets.at(i);
            // The scan stops at the first inactive ticket, so no ticket after it is read. With
            // active expiries of 100 and 300 followed by an inactive ticket, 300 is reported.
            if (!ticket.isActive()) {
                break;
            }
            final long expire = ticket.getExpireTime();
            // Because the scan starts from 0 and the comparison is strict, an expiry of 0 or less
            // never selects a ticket, and on equal expiries the first ticket is kept.
            if (latestExpireTime < expire) {
                latestExpireTime = expire;
                latestTicket = ticket;
            }
        }
        Node result = CommandArgs.createMethodCall(getCommandName());
        Node arguments = Builder.create(2);
        arguments.put(StringUtil.literal("sharing"), session.getSessionStateImpl().isSharingLocation());
        arguments.put(StringUtil.literal("current_time"), session.getCurrentTime());
        // expire_time is left out when no ticket was selected.
        if (latestTicket != null) {
            arguments.put(StringUtil.literal("expire_time"), latestExpireTime);
        }
        result.put(StringUtil.literal("arguments"), arguments);
        sender.send(message, result);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 message, Node cmd, Collection2<Object> args) {
        Container target = CommandArgs.getTarget(args);
        Node arguments = cmd.get(StringUtil.literal("arguments"));
        if (arguments != null) {
            target.onEvent(null, 2, 1024, arguments);
        }
    }
}
