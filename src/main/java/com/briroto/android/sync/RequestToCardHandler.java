package com.briroto.android.sync;

import com.briroto.android.api.Account;
import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Editor;
import com.briroto.android.api.Identity;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;
import com.briroto.android.request.ShareSink;
import com.briroto.android.request.ModelFactory;

/*package*/ class RequestToCardHandler implements Command
{
    @Override
    public String getCommandName()
    {
        return StringUtil.literal("request_to_card");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 msg, Collection2<Object> data)
    {
        // output request
        Account card = (Account)data.get(0);
        Ticket invite = (Ticket)data.get(1);
        Collection2<Identity> members = (Collection2<Identity>)data.get(2);

        Node inviteInfo = Builder.createNode(2);
        GroupSerializer.writeEnvelope(invite, inviteInfo);

        // The members key is left out entirely for a null or empty list rather than sent empty.
        Node membersList = null;
        if (null != members && members.size() > 0)
        {
            membersList = Builder.createNode(1);

            for (int i = 0, len = members.size(); i < len; ++i)
            {
                Identity member = members.get(i);
                Node memberInfo = Builder.createNode(2);
                memberInfo.put(StringUtil.literal("member_id"), member.getAddress());
                membersList.add(memberInfo);
            }
        }

        Node root = CommandArgs.createMethodCall(getCommandName());
        Node body = Builder.createNode(2);
        body.put(StringUtil.literal("card_id"), card.getName());
        if (null != membersList)
        {
            body.put(StringUtil.literal("members"), membersList);
        }
        body.put(StringUtil.literal("ticket"), inviteInfo);

        root.put(StringUtil.literal("body"), body);

        sender.send(msg, root);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 msg, Node args, Collection2<Object> data)
    {
        BrirotoSession session = CommandArgs.getTicket(data);

        Node body = args.getNode(StringUtil.literal("body"));

        // The body is read with no null check, unlike the card and ticket lookups that follow.
        String cardId = body.getString(StringUtil.literal("card_id"));
        Account card = session.getSender().findById(cardId);

        // Errors here go back as a request-to-card response carrying only a reason, not as a
        // generic error response.
        if (null == card)
        {
            Node details = Builder.create(StringUtil.literal("invalid_access"));
            msg.getPayload().sendCommand(sender, msg, RequestToCardResponse.getResponseName(), CommandArgs.listOf(getCommandName(), details));
            return;
        }

        Editor editor = ApiFactory.newSlot(2);
        Node inviteInfo = body.getNode(StringUtil.literal("ticket"));
        if (null == inviteInfo)
        {
            Node details = Builder.create(StringUtil.literal("invalid_arguments"));
            msg.getPayload().sendCommand(sender, msg, RequestToCardResponse.getResponseName(), CommandArgs.listOf(getCommandName(), details));
            return;
        }

        com.briroto.android.request.Ticket invite = ModelFactory.createTicket(false);
        GroupSerializer.readEnvelope(invite, inviteInfo);
        // The decoded envelope is set on the editor before the members, then each member id is
        // added in list order.
        editor.setPoint(invite);

        // get members list
        Node membersList = body.getNode(StringUtil.literal("members"));
        if (null != membersList)
        {
            for (int i = 0, len = membersList.size(); i < len; ++i)
            {
                Node memberInfo = membersList.get(i);
                ShareSink member = ModelFactory.createAccountSet();
                member.setName(memberInfo.getString(StringUtil.literal("member_id")));
                editor.setParticipant(member);
            }
        }

        // The request counts as created only if the card starts joining with the editor's current status;
        // success is a response with no arguments.
        if (!card.hasStatus(editor.getCurrentStatus()))
        {
            Node details = Builder.create(StringUtil.literal("failed_to_create_request"));
            msg.getPayload().sendCommand(sender, msg, RequestToCardResponse.getResponseName(), CommandArgs.listOf(getCommandName(), details));
            return;
        }

        // request created
        msg.getPayload().sendCommand(sender, msg, RequestToCardResponse.getResponseName(), null);
    }
}
