/*
 * Bridges a running session to a remote DevTools-style debugger over a persisted WebSocket
 * channel. addRequest attaches to the session and connects the channel. onOpen registers the
 * device and marks the link connected. onText answers the debugger's requests: console commands,
 * DOM queries and page resources. onEvent forwards session events to the debugger console. The
 * page and channel fields are set and cleared together, and the send paths check for them or rely
 * on them; open() tears both down so that a later addRequest can attach again.
 */
package com.briroto.android.devtools;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Participant;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Node;
import com.briroto.android.hal.PlatformIo;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import com.briroto.android.request.BrirotoSession;
import com.briroto.android.request.PersistedChannel;
import com.briroto.android.b.json.JsonUtil;
import com.briroto.android.websocket.WebSocket;
import com.briroto.android.websocket.WebSocketListener;

/* package */ class DebuggerSession
        implements DevToolsClient, WebSocketListener
{
    public DebuggerSession()
    {
    }

    /**
     * Attaches only when nothing is attached, so a second call while attached is ignored. The
     * Briroto passed in must be a BrirotoSession, because it is cast once the channel has been
     * created.
     */
    @Override
    public void addRequest(Briroto hBriroto, String url, String secret)
    {
        if (null == page)
        {
            // Each attach resets the filter to threshold 7 with event forwarding off, so
            // addMessage passes only levels 7 and up until a logging command lowers the threshold.
            this.logLevel = 7;
            this.eventsEnabled = false;

            // The channel is created and connected before page is assigned, so whenever page is
            // non-null the channel already exists, which the page-and-channel checks in onText and
            // onEvent rely on.
            channel = new PersistedChannel( hBriroto.getScheduler() );
            channel.connect( url, StringUtil.wrap(this) );

            // Registering as a session listener is what starts the onEvent callbacks.
            page = (BrirotoSession) hBriroto;
            page.addListener( StringUtil.wrap(this) );
        }
    }

    /**
     * Detaches rather than opens: it clears the connected flag, unregisters from the session,
     * closes the channel, then nulls both fields so addRequest can attach again. With nothing
     * attached it only clears the flag.
     */
    @Override
    public void open()
    {
        connected = false;
        if (null != page)
        {
            page.removeListener( StringUtil.wrap(this) );
            page = null;

            channel.close();
            channel = null;
        }
    }

    /**
     * This object receives connect, flush and disconnect from onOpen, onStatus and onClose; it may
     * stay null, and each of those callbacks checks for that.
     */
    @Override
    public void setSession(DevToolsSession session)
    {
        listener = session;
    }


    /**
     * Reports the socket state: true only between onOpen and the next onClose or open call.
     */
    @Override
    public boolean isEnabled()
    {
        return connected;
    }

    /**
     * Sets the minimum level that addMessage forwards; the console command logging=N also calls
     * this.
     */
    @Override
    public void setLevel(int logLevel)
    {
        this.logLevel = logLevel;
    }

    /**
     * Controls whether onEvent forwards every session event as a formatted console line; the
     * ticket notifications are sent either way.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        this.eventsEnabled = enabled;
    }

    /**
     * Sends on the channel, so it must be called between addRequest and open.
     */
    @Override
    public void addMessage(int logLevel, String text, boolean forceShow)
    {
        // The filter uses the caller's level: with threshold 5, level 4 is dropped and level 6 is
        // sent. forceShow doesn't bypass this check; it only makes the sent message carry level 5.
        if (logLevel >= this.logLevel)
        {
            String message = JsonUtil.toJson(ConsoleNotifications.consoleMessageAdded(ConsoleMessages.consoleLogMessage(text, (forceShow ? 5 : logLevel))));
            channel.sendText(message);
        }
    }


    @Override
    public void onOpen(WebSocket hSocket)
    {
        // The device registration is the first message sent after each opening, before the link is
        // marked connected and the session object is told.
        String deviceInfo = JsonUtil.toJson( RegisterDeviceRequest.wrapRegisterDevice( DeviceInfoBuilder.buildDeviceInfo(page) ) );
        channel.sendText( deviceInfo );

        connected = true;

        if (null != listener)
        {
            listener.connect();
        }
    }

    @Override
    public void onBinary(WebSocket hSocket, byte[] m_memBuffer)
    {
        // No implementation necessary.
    }

    /**
     * Handles one debugger request. Messages are ignored while detached or when empty, and a null
     * parse result drops the message with no reply. Console Runtime.evaluate requests get no
     * direct reply. DOM and Page requests and unknown methods each get one reply on the socket
     * that delivered the message.
     */
    @Override
    public void onText(WebSocket hSocket, String rdgMessage)
    {
        // Send response to the console
        if( (null != page)
                && (null != channel)
                && !StringUtil.isEmpty( rdgMessage ) )
        {
            // Every received message is echoed to the platform output before it is handled.
            PlatformIo.printLine( false, StringUtil.literal("------Debugger messageReceived-------"));
            PlatformIo.printLine( false, rdgMessage );

            Node response;
            Node hMessage = JsonUtil.parse(rdgMessage);

            if( null != hMessage )
            {
                // Determine what is being requested.
                String methodName = hMessage.getString(StringUtil.literal("method"));

                if( !StringUtil.isEmpty(methodName) )
                {
                    if( methodName.equals( "Runtime.evaluate" ) )
                    {
                        // First see if it is DevTool Console message
                        Node hParams = hMessage.getNode(StringUtil.literal("params"));
                        // Only expressions typed in the debugger console are treated as commands;
                        // other evaluate requests go unanswered.
                        if( hParams.getString(StringUtil.literal("objectGroup")).equals( "console" ) )
                        {
                            // Extract Command/Key/Value.
                            String strKeyVal = hParams.getString(StringUtil.literal("expression"));
                            // An '=' after the first character marks a key=value command. For
                            // example, logging=3 splits into logging and 3 and sets the threshold
                            // to 3. events=yes turns forwarding on, and any value other than true,
                            // 1 or yes turns it off. Other keys are ignored.
                            if( strKeyVal.indexOf('=') > 0 )
                            {
                                VectorList<String> aCommands = StringUtil.split( strKeyVal, "=" );
                                if( aCommands.at(0).equalsIgnoreCase( "logging" ) )
                                {
                                    // "=". Changes the log level.
                                    setLevel((int)StringUtil.parseLong( aCommands.at(1) ));
                                }
                                else if( aCommands.at(0).equalsIgnoreCase( "events" ) )
                                {
                                    // "=". Changes the event logging flag. True = all, False = Non-data events only.
                                    setEnabled(aCommands.at(1).equals( "true" ) || aCommands.at(1).equals( "1" ) || aCommands.at(1).equals( "yes" ));
                                }
                            }
                            else
                            {
                                // "" Refresh the DOM
                                if( strKeyVal.equalsIgnoreCase("refreshdom") )
                                {
                                    // Force a repaint.
                                    hSocket.sendText( JsonUtil.toJson(DomMessages.documentUpdatedEvent()) );
                                }
                                else if( strKeyVal.equalsIgnoreCase("help") )
                                {
                                    // "help" Show Commands.
                                    String strHelpText = StringUtil.literal("Commands:\n"
                                                       + "    events=(true|false)\n"
                                                       + "            Toggles event logging. ex: events=true\n"
                                                       + "    refreshdom\n"
                                                       + "            Causes the Elements tab to refresh its contents.\n"
                                                       + "    logging=(0 - 7)\n"
                                                       + "            Changes text logging level displayed in this Console. 0 displays all log levels, 7 displays none. ex: logging=5\n"
                                                       + "    help\n"
                                                       + "            Displays this text.");
                                    // Level 100 is above every threshold the help text lists, so
                                    // the help text passes the addMessage filter at any of those
                                    // settings.
                                    addMessage(100, strHelpText, false);
                                }
                            }
                        }
                    }
                    else if( methodName.equals( "DOM.getDocument" ) )
                    {
                        // Create response for getDocument
                        response = DomMessages.getDocumentResponse( hMessage, page);
                        hSocket.sendText(JsonUtil.toJson(response));
                    }
                    else if( methodName.equals( "Page.getResourceTree" ) )
                    {
                        // Create response for getFrameTree
                        response = PageResponses.getFrameTree(hMessage, page);

                        // Page responses are also printed locally in full before they are sent.
                        String jsonResponse = JsonUtil.toJson(response);
                        PlatformIo.printLine(false, jsonResponse);
                        hSocket.sendText(jsonResponse);
                    }
                    else if( methodName.equals( "Page.getResourceContent" ) )
                    {
                        // Create response for getResourceContent
                        response = PageResponses.getResourceContent(hMessage, page);

                        String jsonResponse = JsonUtil.toJson(response);
                        PlatformIo.printLine(false, jsonResponse);
                        hSocket.sendText(jsonResponse);
                    }
                    else
                    {
                        // No known response, reply with the request id and an empty error.
                        response = Builder.create( 2 );
                        // The reply echoes the request id so the debugger can match it to its
                        // request.
                        long requestId = hMessage.getLong( StringUtil.literal("id") );
                        response.put( StringUtil.literal("id"), requestId );
                        response.putNull( StringUtil.literal("error") );

                        hSocket.sendText(JsonUtil.toJson(response));
                    }
                }
            }
        }
    }

    /**
     * Every socket status change reaches the session object as a flush; the flags are not
     * examined.
     */
    @Override
    public void onStatus(WebSocket hSocket, int flags)
    {
        if (null != listener)
        {
            listener.flush();
        }
    }

    /**
     * Marks the link down but leaves page and channel attached; only open() releases them.
     */
    @Override
    public void onClose(WebSocket hSocket)
    {
        connected = false;
        if (null != listener)
        {
            listener.disconnect();
        }
    }


    /**
     * Events are dropped while detached. With diff 1, one event can trigger both the added and the
     * removed notification when level has both bits 0x400000 and 0x800000 set; context must then
     * be a Participant, because it is cast.
     */
    @Override
    public void onEvent(Briroto hBriroto, int diff, int level, Object context)
    {
        if( (null != page)
            && (null != channel) )
        {
            if( 1 == diff )
            {
                if( (0x400000 & level) != 0 )
                {
                    notifyTicketAdded((Participant) context);
                }
                if( (0x800000 & level) != 0 )
                {
                    notifyTicketRemoved((Participant) context);
                }
            }

            // Forwarding of each event, including diffs other than 1, depends only on
            // eventsEnabled and skips the logLevel filter that addMessage applies.
            if( eventsEnabled )
            {
                // Format the data into a message for the console.
                String consoleMessage = JsonUtil.toJson( ConsoleNotifications.consoleMessageAdded(
                        ConsoleMessages.consoleFormattedMessage( diff, level, context )));

                channel.sendText( consoleMessage );
            }
        }
    }

    /**
     * Builds the console line with consoleTicketMessage and sends it straight on the channel,
     * bypassing the logLevel filter.
     */
    private void notifyTicketAdded(Participant participant )
    {
        // Format the data into a message for the console.
        String consoleMessage = JsonUtil.toJson( ConsoleNotifications.consoleMessageAdded(
                ConsoleMessages.consoleTicketMessage( participant, true, page )));

        channel.sendText( consoleMessage );
    }

    /**
     * Builds its console line with consoleRequestMessage, passing the same true flag and page as
     * the added case, and sends it without level filtering.
     */
    private void notifyTicketRemoved(Participant participant )
    {
        // Format the data into a message for the console.
        String consoleMessage = JsonUtil.toJson( ConsoleNotifications.consoleMessageAdded(
                ConsoleMessages.consoleRequestMessage( participant, true, page )));

        channel.sendText( consoleMessage );
    }


    /**
     * Non-null exactly while attached; set and cleared together with channel.
     */
    private BrirotoSession page;
    private PersistedChannel channel;
    private DevToolsSession listener;
    /**
     * Set by onOpen and cleared by onClose and open.
     */
    private boolean connected = false;
    /**
     * Minimum level that addMessage forwards; reset to 7 on each attach.
     */
    private int logLevel;
    /**
     * Whether onEvent sends every event to the console; reset to false on each attach.
     */
    private boolean eventsEnabled;
}
