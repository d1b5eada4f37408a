package com.briroto.android.sync;

import com.briroto.android.api.Invite;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;
import com.briroto.android.request.ModelFactory;
import com.briroto.android.request.ParticipantSink;

/*package*/ class ModifyTicketHandler implements Command
{
    @Override
    public String getCommandName()
    {
        return StringUtil.literal("modify_ticket");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 msg, Collection2<Object> data)
    {
        // output request
        Ticket ticket = (Ticket)data.get(0);
        // The changed node must be non-null; its long value is passed to the ticket writer
        // alongside the full ticket.
        Node changed = (Node)data.get(1);
        Node body = Builder.createNode(2);
        TicketCodec.writeTicketFull(ticket, body, false, changed.getLongValue());

        Node root = CommandArgs.createMethodCall(getCommandName());
        root.put(StringUtil.literal("body"), body);

        sender.send(msg, root);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 msg, Node args, Collection2<Object> data)
    {
        // output response
        BrirotoSession session = CommandArgs.getTicket(data);
        Node body = args.getNode(StringUtil.literal("body"));

        // A missing body, an unreadable ticket and an unknown ticket id each send an error
        // response and stop, so the stored ticket is never touched.
        if (body == null)
        {
            Node details = Builder.create(ErrorMessages.getInvalidBody());
            msg.getPayload().sendCommand(sender, msg, ErrorResponseCommand.getErrorName(), CommandArgs.listOf(getCommandName(), details, null));
            return;
        }

        com.briroto.android.request.Ticket ticketInfo = ModelFactory.createTicket(false);
        String error = TicketCodec.readTicket(ticketInfo, body);
        if (error != null)
        {
            Node details = Builder.create(error);
            msg.getPayload().sendCommand(sender, msg, ErrorResponseCommand.getErrorName(), CommandArgs.listOf(getCommandName(), details, null));
            return;
        }

        Ticket ticket = session.getTickets().findTicket(ticketInfo.getId());
        if (null == ticket)
        {
            Node details = Builder.create(ErrorMessages.getTicketIdNotFound());
            msg.getPayload().sendCommand(sender, msg, ErrorResponseCommand.getErrorName(), CommandArgs.listOf(getCommandName(), details, ticketInfo.getId()));
            return;
        }

        // Every entry listed in the incoming ticket that the stored ticket lacks is
        // added; entries it already holds (same type, subtype and address) are skipped.
        Collection2<Invite> sharedWith = ticketInfo.getInvites();
        Collection2<Invite> held = ticket.getInvites();
        for (int i = 0, len = sharedWith.size(); i < len; ++i)
        {
            Invite invite = sharedWith.get(i);
            boolean found = false;
            for (int j = 0, count = held.size(); (j < count) && !found; ++j)
                found = ((ParticipantSink)held.get(j)).isSameAs(invite);
            if (!found)
                ticket.addInvite(invite);
        }

        // An absent extend_for passes this check and reads as zero, falling through to a plain
        // update; only a present non-long value is rejected.
        if (!body.hasKey(StringUtil.literal("extend_for")) || body.getNode(StringUtil.literal("extend_for")).isLong())
        {
            long extendFor = body.getLong(StringUtil.literal("extend_for"));
            if (extendFor != 0)
            {
                // A non-zero extend_for only extends the ticket; duration, destination and label
                // in the body are then ignored.
                ((com.briroto.android.request.Ticket)ticket).extendDuration((int)extendFor);
            }
            else
            {
                long expires = ticketInfo.getDuration();
                if (expires == 0)
                {
                    // A zero duration is passed on as -1.
                    expires = -1;
                }

                // an unchanged destination is passed as null
                String destination = ticketInfo.getDestination();
                if (StringUtil.isEqual(destination, ticket.getDestination()))
                {
                    destination = null;
                }

                ((com.briroto.android.request.Ticket)ticket).updateProgress((int)expires, destination, ticketInfo.getDestinationLocation());
            }
        }
        else
        {
            Node details = Builder.create(ErrorMessages.getInvalidExtendFor());
            msg.getPayload().sendCommand(sender, msg, ErrorResponseCommand.getErrorName(), CommandArgs.listOf(getCommandName(), details, null));
            return;
        }
    }
}
