package com.briroto.android.sync;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.b.json.JsonUtil;

/**
 * Maps command names to handlers and registers more as protocol versions are accepted.
 */
class CommandRegistry
    implements CommandSet
{
	private HashtableMap<String, Command> handlers;
    private double version;
	
    public CommandRegistry()
    {
        handlers = new HashtableMap<String, Command>();
        // Zero means no version has been accepted yet.
        version = 0;
    }

    public static CommandSet createDefault()
    {
    	CommandSet header = new CommandRegistry();
        header.registerCommand(new SessionRequestHandler());
        header.registerCommand(new SessionResponseHandler());
        return header;
    }

    @Override
    public void registerCommand(Command handler)
    {
        // register;
        handlers.put(handler.getCommandName(), handler);
    }

    /**
     * Registers the handlers for the given version and every earlier one; returns false for an
     * unknown version.
     */
    @Override
    public boolean isVersionSupported(double version)
    {
        // remember the highest version seen
        if (version > this.version)
        {
            this.version = version;
        }
        // Versions are matched by exact double equality, so only these literal values are
        // recognised.
        double v1_4 = 1.4; double v1_5 = 1.5; double v1_6 = 1.6; double v1_1 = 1.1;
        double v1_2 = 1.2; double v1_0 = 1.0; double v1_3 = 1.3;

    	boolean handled = true;
        if (v1_0 == version)
        {
            registerCommand(new SessionInitHandler());
            // favorites
            registerCommand(new GetFavoritesCommand());
            registerCommand(new FavoritesListCommand());
            // tokens
            registerCommand(new SocialTokensRequest());
            registerCommand(new SocialTokensListHandler());
            // calendar
            registerCommand(new GetCalendarEventsCommand());
            registerCommand(new CalendarEventsCommand());
            // call log
            registerCommand(new GetCallLogCommand());
            registerCommand(new CallLogCommand());
            // invite avatar
            registerCommand(new GetInviteAvatarCommand());
            registerCommand(new InviteAvatarMessage());
            // notifications
            registerCommand(new PendingNotificationsCommand());
            registerCommand(new DismissNotificationCommand());
            // status
            registerCommand(new SystemHealthRequest());
            registerCommand(new SystemHealthHandler());
            registerCommand(new SetBatteryForceHandler());
            // send ticket
            registerCommand(new RecentTicketsRequest());
            registerCommand(new RecentTicketsListHandler());
            registerCommand(new RecentTicketRequest());
            registerCommand(new RecentTicketHandler());
            registerCommand(new SharingStateRequest());
            registerCommand(new SharingStateHandler());
            registerCommand(new SendTicketHandler());
            registerCommand(new ModifyTicketHandler());
            registerCommand(new ExpireTicketCommand());
            registerCommand(new SendRequestHandler());
            registerCommand(new RequestInviteHandler());
            registerCommand(new RequestInviteResponseHandler());
            // watching
            registerCommand(new GetUsersMessage());
            registerCommand(new UsersListHandler());
            registerCommand(new UserAvatarRequest());
            registerCommand(new UserAvatarHandler());
            registerCommand(new UserSnapshotRequest());
            registerCommand(new UserSnapshotHandler());
            // watching via tickets (wraps tickets in group)
            registerCommand(new TicketInviteHandler());
            registerCommand(new TicketInviteResponseHandler());
        }
        else if(v1_1 == version) {
            // Each version first registers the one below, so 1.6 recurses all the way down to 1.0
            // and registers everything.
            isVersionSupported(v1_0); // includes everything from 1.0
            registerCommand(new ErrorResponseCommand());
            // destinations
            registerCommand(new GetDestinationsCommand());
            registerCommand(new DestinationsListCommand());
        }
        else if(v1_2 == version) {
            isVersionSupported(v1_1); // includes everything from 1.1
            registerCommand(new PhoneFavoritesRequest());
            registerCommand(new PhoneFavoritesListHandler());
            registerCommand(new StopWatchingUserHandler());
        }
        else if (v1_3 == version) {
            // The literal 1.2 works the same as v1_2 here.
            isVersionSupported(1.2);
            registerCommand(new LocationUpdateHandler());
            registerCommand(new LocationUpdateCommand());
            registerCommand(new SelfUserRequest());
            registerCommand(new SelfUserHandler());
        }
        else if (v1_4 == version) {
            isVersionSupported(v1_3);
            registerCommand(new ConsumerLocationCommand());
            registerCommand(new LocationUpdateMessage());
        }
        else if (v1_5 == version) {
        	isVersionSupported(v1_4);
        	registerCommand(new StartPairingHandler());
        	registerCommand(new CancelPairingCommand());
        	registerCommand(new PairingResponseHandler());
        }
        else if (v1_6 == version) {
        	isVersionSupported(v1_5);
            registerCommand(new GetCardsCommand());
            registerCommand(new CardsListCommand());
            registerCommand(new GetCardDetailsCommand());
            registerCommand(new CardDetailsCommand());
            // now share/request/stop
            registerCommand(new ShareToCardHandler());
            registerCommand(new ShareToCardResponse());
            registerCommand(new StopSharingToCardHandler());
            registerCommand(new StopSharingToCardResponseHandler());
            registerCommand(new RequestToCardHandler());
            registerCommand(new RequestToCardResponse());
        }
        else {
            // Unknown versions register nothing and report false.
            handled = false;
        }

        return handled;
    }

    @Override
    public boolean sendCommand(MessageSender sender, Message2 session, String type, Collection2<Object> args)
    {
    	// Unknown command types are reported as unhandled rather than raising an error.
    	Command handler = handlers.get(type);
        boolean handled = (handler != null);
        if (handled)
        {
            handler.sendRequest(sender, session, args);
        }

        return handled;
    }

    @Override
    public boolean receiveCommand(MessageSender sender, Message2 session, String data, Collection2<Object> args)
    {
    	// nothing is handled to start
        boolean handled = false;
        // sanity checks
        if (!StringUtil.isEmpty(data))
        {
            // parse string
            Node response = JsonUtil.parse(data);
            if (response != null)
            {
                // command
                String type = response.getString(StringUtil.literal("method"));
                if (!StringUtil.isEmpty(type))
                {
                	Command handler = handlers.get(type);
                    // is there a handler for this request?
                    handled = (handler != null);
                    if (handled)
                    {
                        handler.handleResponse(sender, session, response, args);
                    }
                }
            }
        }

        return handled;
    }

    @Override
    public double getVersion()
    {
        // The highest version passed in so far, even if unsupported.
        return version;
    }
}
