/*
 * Builds and handles the session_response command that ends the version handshake. Sending copies
 * the result, and optionally the version and reason, from args into arguments. Receiving an ok
 * result starts session_init and signals the target. A failure signals the target only when its
 * reason is the version-not-supported error.
 */
package com.briroto.android.sync;

import com.briroto.android.api.Container;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

class SessionResponseHandler implements Command {

    @Override
    public String getCommandName() {
        return StringUtil.literal("session_response");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 message, Collection2<Object> args) {
        String result = (String) args.at(1);
        int N = args.length();
        // Version and reason are optional by position: with two args only the result is written,
        // with three the version is added, and null entries are skipped.
        String version = (N > 2) ? ((String) args.at(2)) : null;
        String reason = (N > 3) ? ((String) args.at(3)) : null;
        Node cmd = CommandArgs.createMethodCall(getCommandName());
        Node arguments = Builder.create(2);
        arguments.put(StringUtil.literal("result"), result);
        if (null != version) {
            arguments.put(StringUtil.literal("version"), version);
        }
        if (null != reason) {
            arguments.put(StringUtil.literal("reason"), reason);
        }
        cmd.put(StringUtil.literal("arguments"), arguments);
        sender.send(message, cmd);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 message, Node cmd, Collection2<Object> args) {
        Container target = CommandArgs.getTarget(args);
        Node arguments = cmd.get(StringUtil.literal("arguments"));
        if (null != arguments) {
            String result = arguments.getString(StringUtil.literal("result"));
            if ((null != result) && (result.equals("ok"))) {
                // The boolean this call returns is discarded; the call is made with the local
                // protocol version number before session_init is sent.
                message.getPayload().isVersionSupported(Constants.getProtocolVersionNumber());
                Command initSession = new SessionInitHandler();
                Collection2<Object> params = CommandArgs.listOf(message.getSenderId());
                // The message's current sender id goes out as the brand, which the receiver stores
                // with setId.
                initSession.sendRequest(sender, message, params);
                target.onEvent(null, 1, 1, null);
            } else {
                String reason = arguments.getString(StringUtil.literal("reason"));
                if ((null != reason) && (reason.equals(Constants.getVersionNotSupportedError()))) {
                    target.onEvent(null, 2, 1048576, null);
                }
            }
        }
    }
}
