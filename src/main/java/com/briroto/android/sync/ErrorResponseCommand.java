package com.briroto.android.sync;

import com.briroto.android.api.Container;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

/**
 * Carries an error back to the peer, naming the command it answers, an error code and optionally
 * the input that failed.
 */
class ErrorResponseCommand implements Command {

    public static String getErrorName() {
        return StringUtil.literal("error_response");
    }

    @Override
    public String getCommandName() {
        return getErrorName();
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 payload, Collection2<Object> args) {
        int dim = args.size();
        String response_to = (String)args.get(0);
        String error_code = ((Node)args.get(1)).getString();
        // The third argument is optional; with only two entries no invalid input is reported.
        String invalid_input = (dim > 2) ? (String)args.get(2) : null;

        Node call = CommandArgs.createMethodCall(getCommandName());
        // Null fields are left out instead of being written as nulls, so the peer sees only the
        // keys that have values.
        Node arguments = Builder.create(2);
        if (null != response_to)
        {
            arguments.put(StringUtil.literal("response_to"), response_to);
        }
        if (null != error_code)
        {
            arguments.put(StringUtil.literal("error_code"), error_code);
        }
        if (null != invalid_input)
        {
            arguments.put(StringUtil.literal("invalid_input"), invalid_input);
        }
        call.put(StringUtil.literal("arguments"), arguments);
        sender.send(payload, call);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 payload, Node node, Collection2<Object> args) {
        Container updateTarget = CommandArgs.getTarget(args);
        Node argsNode = node.get(StringUtil.literal("arguments"));
        if (null != argsNode)
        {
            updateTarget.onEvent(null, 2, 2097152, argsNode);
        }
    }
}
