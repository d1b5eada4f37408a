package com.briroto.android.sync;

import com.briroto.android.request.BrirotoSession;
import com.briroto.android.api.Account;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

/**
 * Requests details of one card, by account id, with member and invite nodes, and answers by
 * sending card details.
 */
class GetCardDetailsCommand implements Command {

    @Override
    public String getCommandName() {
        return StringUtil.literal("get_card_details");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 payload, Collection2<Object> args) {
        Account account = (Account)args.get(0);
        Node members = (Node)args.get(1);
        Node invites = (Node)args.get(2);
        Node call = CommandArgs.createMethodCall(getCommandName());
        Node arguments = Builder.create(2);
        arguments.put(StringUtil.literal("id"), account.getId());
        arguments.put(StringUtil.literal("members"), members);
        arguments.put(StringUtil.literal("invites"), invites);
        call.put(StringUtil.literal("arguments"), arguments);
        sender.send(payload, call);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 payload, Node node, Collection2<Object> args) {
        BrirotoSession ticket = CommandArgs.getTicket(args);
        // The update target is fetched but not used here.
        CommandArgs.getUpdateTarget(args);
        Node arguments = node.get(StringUtil.literal("arguments"));
        if (null != arguments)
        {
            Node id_node = arguments.get(StringUtil.literal("id"));
            // Without an id nothing is sent back.
            if (null != id_node)
            {
                Node members_node = arguments.get(StringUtil.literal("members"));
                Node invites_node = arguments.get(StringUtil.literal("invites"));
                // Missing member or invite nodes become false nodes, so the reply always carries
                // both fields.
                if (null == members_node) members_node = Builder.create(false);
                if (null == invites_node) invites_node = Builder.create(false);
                CardDetailsCommand subCommand = new CardDetailsCommand();
                subCommand.sendRequest(sender, payload, CommandArgs.listOf(ticket, id_node, members_node, invites_node));
            }
        }
    }
}
