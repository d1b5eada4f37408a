/*
 * Lists social sign-in tokens as the social_tokens_list command. Sending turns each entry of the
 * collection at args index 1 into a node with type, signed_in and an optional account_name, and
 * appends it to the body. Receiving passes the body to the target container as an event.
 */
package com.briroto.android.sync;

import com.briroto.android.api.Container;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

class SocialTokensListHandler implements Command {

    @Override
    public String getCommandName() {
        return StringUtil.literal("social_tokens_list");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 message, Collection2<Object> args) {
        Node result = CommandArgs.createMethodCall(getCommandName());
        Node body = Builder.create(1);
        Collection2<VectorList> tokens = (Collection2<VectorList>) args.at(1);
        // Each token is a VectorList whose nodes at 0, 1 and 2 hold the type string, the signed-in
        // flag and the account name.
        for (int i = 0, N = tokens.length(); i < N; ++i) {
            VectorList token = tokens.at(i);
            addToken(body, ((Node) token.at(0)).getStringValue(),
                           ((Node) token.at(1)).getBoolValue(),
                           ((Node) token.at(2)).getStringValue());
        }
        result.put(StringUtil.literal("body"), body);
        sender.send(message, result);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 message, Node cmd, Collection2<Object> args) {
        Container target = CommandArgs.getTarget(args);
        Node body = cmd.get(StringUtil.literal("body"));
        if (body != null) {
            target.onEvent(null, 2, 16, body);
        }
    }

    public static void addToken(Node list, String type, boolean enabled, String account) {
        Node node = Builder.create(2);
        node.put(StringUtil.literal("type"), type);
        node.put(StringUtil.literal("signed_in"), enabled);
        // A null account leaves the account_name key out of the token node.
        if (account != null) {
            node.put(StringUtil.literal("account_name"), account);
        }
        list.append(node);
    }
}
