package com.briroto.android.sync;

import com.briroto.android.api.Arrival;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;
import com.briroto.android.request.UserController;

/**
 * Handler for stop watching a user, looked up by participant id or else by invitation code.
 */
class StopWatchingUserHandler
    implements Command
{
    @Override
    public String getCommandName()
    {
        return StringUtil.literal("stop_watching_user");
    }

    @Override
    public void sendRequest(MessageSender sender, Message2 session, Collection2<Object> args)
    {
        // Expects the user id as the first argument.
        String id = (String) args.get(0);

        Node request = CommandArgs.createMethodCall(getCommandName());
        Node params = Builder.newNode(2);
        params.put(StringUtil.literal("id"), id);
        request.put(StringUtil.literal("arguments"), params);

        sender.send(session, request);
    }

    @Override
    public void handleResponse(MessageSender sender, Message2 session, Node response, Collection2<Object> args)
    {
        BrirotoSession ticket = CommandArgs.getTicket(args);
        UserController userController = ticket.getTicketListManager();

        Node params = response.getNode(StringUtil.literal("arguments"));
        // Responses without arguments are ignored without an error reply.
        if (params != null)
        {
            // participant id
            String id = params.getString(StringUtil.literal("id"));
            Arrival arrival;
           	// An id takes priority; the code is read only when no id is sent.
           	if (id != null)
        	{
        		// The false flag is passed through as given; the lookup result decides whether the
        		// error reply is sent.
        		arrival = userController.findGroup(id, false);
        		if (arrival == null)
           		{
        			// error
           			Node errNode = Builder.create(ErrorMessages.getUserIdNotFound());
                    // The unknown id goes back in the error reply so the peer can tell which
                    // request failed.
                    session.getPayload().sendCommand(sender, session, ErrorResponseCommand.getErrorName(), CommandArgs.listOf(getCommandName(), errNode, id));
                    return;
           		}
        	}
        	else
        	{
            	// look up by invitation code
        		String code = params.getString(StringUtil.literal("code"));
        		// With neither id nor code there is nothing to look up, so a request-format error
        		// is returned.
        		if (code == null)
        		{
        			Node errNode = Builder.create(ErrorMessages.getCodeOrIdRequired());
        	        session.getPayload().sendCommand(sender, session, ErrorResponseCommand.getErrorName(), CommandArgs.listOf(getCommandName(), errNode, null));
        	        return;
        		}
        		arrival = userController.findArrival(code);
        		if (arrival == null)
        		{
        			// error
        			Node errNode = Builder.create(ErrorMessages.getInviteCodeNotFound());
        			session.getPayload().sendCommand(sender, session, ErrorResponseCommand.getErrorName(), CommandArgs.listOf(getCommandName(), errNode, code));
        			return;
        		}
        	}
        	// kill whatever we received
        	arrival.isClosed();
        }
    }
}
