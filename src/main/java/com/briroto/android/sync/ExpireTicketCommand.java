package com.briroto.android.sync;

import com.briroto.android.api.Outbox;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;

/**
 * Expires one outgoing ticket, found by id or invite code, or every active one when no ticket is
 * named.
 */
class ExpireTicketCommand implements Command {

    @Override
    public String getCommandName() {
        return StringUtil.literal("expire_ticket");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 payload, Collection2<Object> args) {
        String ticketId = null;
        if (args != null && args.size() > 0)
        {
            ticketId = (String) args.get(0);
        }
        Node call = CommandArgs.createMethodCall(getCommandName());
        // Without an id the request carries no arguments, which the receiver treats as expire all.
        if (null != ticketId)
        {
            Node arguments = Builder.create(2);
            arguments.put(StringUtil.literal("id"), ticketId);
            call.put(StringUtil.literal("arguments"), arguments);
        }
        sender.send(payload, call);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 payload, Node node, Collection2<Object> args) {
        Ticket expired = null;
        BrirotoSession ticket = CommandArgs.getTicket(args);
        Outbox outbox = ticket.getTickets();
        Node arguments = node.get(StringUtil.literal("arguments"));
        if (null != arguments)
        {
            // The id takes precedence; the code is only consulted when no id is given.
            String id = arguments.getString(StringUtil.literal("id"));
            if (null != id)
            {
                expired = outbox.findTicket(id);
                // An unknown id is answered with an error response and nothing is expired.
                if (null == expired)
                {
                    Node error_code = Builder.create(ErrorMessages.getTicketIdNotFound());
                    payload.getPayload().sendCommand(sender, payload, ErrorResponseCommand.getErrorName(), CommandArgs.listOf(getCommandName(), error_code, id));
                    return;
                }
            }
            else
            {
                String code = arguments.getString(StringUtil.literal("code"));
                // An arguments node holding neither id nor code is rejected rather than taken as
                // expire all.
                if (null == code)
                {
                    Node error_code = Builder.create(ErrorMessages.getCodeOrIdRequired());
                    payload.getPayload().sendCommand(sender, payload, ErrorResponseCommand.getErrorName(), CommandArgs.listOf(getCommandName(), error_code, null));
                    return;
                }
                expired = outbox.getTicket(code);
                if (null == expired)
                {
                    Node error_code = Builder.create(ErrorMessages.getInviteCodeNotFound());
                    payload.getPayload().sendCommand(sender, payload, ErrorResponseCommand.getErrorName(), CommandArgs.listOf(getCommandName(), error_code, code));
                    return;
                }
            }
        }
        // Only a request with no arguments node at all reaches the expire-all branch.
        if (null != expired)
        {
            expireTicket(ticket, expired);
        }
        else
        {
            expireAllTickets(ticket);
        }
    }

    public static void expireTicket(BrirotoSession ticket, Ticket local) {
        local.expire();
    }

    /**
     * Stops at the first inactive ticket, so tickets after it are not expired even if active; this
     * relies on active tickets coming first in the outbox.
     */
    public static void expireAllTickets(BrirotoSession ticket) {
        Outbox outbox = ticket.getTickets();
        Collection2<Ticket> tickets = outbox.getTickets();
        int dim = tickets.size();
        for (int i=0; i<dim; ++i)
        {
            Ticket local = tickets.get(i);
            if (!local.isActive())
            {
                break;
            }
            local.expire();
        }
    }
}
