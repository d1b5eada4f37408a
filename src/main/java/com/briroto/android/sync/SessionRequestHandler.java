/*
 * Handles the receiving side of the version handshake for the session_request command. Sending
 * offers the API version. Receiving checks the peer's version and answers with a session_response
 * that is either ok or failure with a reason. Every failure path also closes the message through
 * the sender after the response has been sent.
 */
package com.briroto.android.sync;

import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;

class SessionRequestHandler implements Command {

    @Override
    public String getCommandName() {
        return StringUtil.literal("session_request");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 message, Collection2<Object> args) {
        Node result = CommandArgs.createMethodCall(getCommandName());
        Node arguments = Builder.create(2);
        arguments.put(StringUtil.literal("version"), Constants.getApiVersion());
        result.put(StringUtil.literal("arguments"), arguments);
        sender.send(message, result);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 message, Node cmd, Collection2<Object> args) {
        BrirotoSession session = CommandArgs.getTicket(args);
        Node arguments = cmd.get(StringUtil.literal("arguments"));
        if (arguments == null) {
            sendFailure(sender, message, session, Constants.getInvalidArgumentsError());
            return;
        }
        String version = arguments.getString(StringUtil.literal("version"));
        if (version == null) {
            sendFailure(sender, message, session, Constants.getInvalidArgumentsError());
            return;
        }
        // The version string is parsed as a double, and NaN or anything below 1.0, such as 0.9, is
        // rejected with the invalid-version error before any support check.
        double versionNumber = StringUtil.parseDouble(version);
        if ((Double.isNaN(versionNumber)) || (1.0 > versionNumber)) {
            sendFailure(sender, message, session, Constants.getInvalidVersionError());
            return;
        }
        handleVersion(sender, message, session, versionNumber);
    }

    private static void handleVersion(MessageSender sender, Message2 message, BrirotoSession session,
                                      double version) {
        // The checks run in order. A version above the protocol version number gives
        // version-not-supported; otherwise the payload's isVersionSupported chooses between ok and
        // invalid-version. If the protocol number were 2.0, a peer version of 2.5 would take the
        // first branch and 1.5 would go to the payload check.
        if (version > Constants.getProtocolVersionNumber()) {
            sendFailure(sender, message, session, Constants.getVersionNotSupportedError());
        } else if (message.getPayload().isVersionSupported(version)) {
            sendOk(sender, message, session);
        } else {
            sendFailure(sender, message, session, Constants.getInvalidVersionError());
        }
    }

    private static void sendOk(MessageSender sender, Message2 message, BrirotoSession session) {
        String ok = StringUtil.literal("ok");
        Collection2<Object> params = CommandArgs.listOf(session, ok);
        Command responseCmd = new SessionResponseHandler();
        responseCmd.sendRequest(sender, message, params);
    }

    private static void sendFailure(MessageSender sender, Message2 message, BrirotoSession session,
                                     String reason) {
        String failure = StringUtil.literal("failure");
        String unknown = StringUtil.literal("unknown");
        // SessionResponseHandler reads index 1 as result, 2 as version and 3 as reason, so the
        // literal unknown goes into the version field; index 0 carries the session.
        Collection2<Object> params = CommandArgs.listOf(session, failure, unknown, reason);
        Command responseCmd = new SessionResponseHandler();
        responseCmd.sendRequest(sender, message, params);
        // The message is closed only after the failure response has been handed to the sender;
        // sendOk leaves it open.
        sender.close(message);
    }
}
