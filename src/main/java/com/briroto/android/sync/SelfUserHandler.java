/*
 * Exchanges the local user's identity as the self_user command. Sending reads the session's self
 * Arrival and puts its getName() under id and its remove() result under name. Receiving reads
 * those two strings back into a new active TicketGroup, with id as the label and name as the
 * description, and hands it to the target container as an event.
 */
package com.briroto.android.sync;

import com.briroto.android.api.Arrival;
import com.briroto.android.api.Container;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;
import com.briroto.android.request.ModelFactory;
import com.briroto.android.request.TicketGroup;

class SelfUserHandler implements Command {

    @Override
    public String getCommandName() {
        return StringUtil.literal("self_user");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 message, Collection2<Object> args) {
        BrirotoSession session = CommandArgs.getTicket(args);
        Node result = CommandArgs.createMethodCall(getCommandName());
        // The session comes from args through CommandArgs.getTicket, and the user manager must
        // have a self entry, since it is used without a null check.
        Arrival owner = session.getUserManager().getSelf();
        Node body = Builder.create(2);
        Node idNode = Builder.create(owner.getName());
        body.put(StringUtil.literal("id"), idNode);
        Node nameNode = Builder.create(owner.remove());
        body.put(StringUtil.literal("name"), nameNode);
        result.put(StringUtil.literal("body"), body);
        sender.send(message, result);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 message, Node cmd, Collection2<Object> args) {
        Container target = CommandArgs.getTarget(args);
        TicketGroup group = ModelFactory.createTicketGroup();
        Node body = cmd.get(StringUtil.literal("body"));
        String id = body.getString(StringUtil.literal("id"));
        String name = body.getString(StringUtil.literal("name"));
        group.setActive(true);
        group.setLabel(id);
        group.setDescription(name);
        target.onEvent(null, 2, 128, group);
    }
}
