/*
 * Keeps a set of outgoing command messages, one per message type, and routes commands to each
 * message's handler through a responder. addListener attaches to a session and to its account and
 * message collections, and setResponder supplies the sender. onEvent then turns session events
 * into named commands, which dispatchCommand hands to every stored message's handler before the
 * raw event is rebroadcast. start resends all stored messages and detaches from the session, so
 * addListener and setResponder must be called again before commands flow. Listeners and long-keyed
 * attributes are delegated to an internal sink.
 */
package com.briroto.android.sync;

import com.briroto.android.core.Collection2;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Participant;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import com.briroto.android.request.CommandResponse;
import com.briroto.android.request.CommonSink;
import com.briroto.android.request.BrirotoSession;
import java.util.Enumeration;

class GroupManager implements CommandChannel
{
    public GroupManager()
    {
        // Keyed by message type, so at most one message per type is held; a later message of the
        // same type replaces the earlier one.
        itemsByKey = new HashtableMap<String, Message2>();
        // Backs both the listener list and the long-keyed attributes this class exposes, and
        // rebroadcasts raw events at the end of onEvent.
        eventSource = new CommonSink(StringUtil.literal("Provider"));
    }

    @Override
    public void addListener(Briroto base_source)
    {
        // Cache
        if (null == session)
        {
            // Only the first call after construction or after start() takes effect; later calls,
            // even with another source, are ignored while a session is cached. The cast requires
            // the source to be a BrirotoSession.
            session = (BrirotoSession) base_source;

            // Listen for events
            EventListener handler = StringUtil.wrap(this);
            // One handler wrapping this object is registered on the session, its account and its
            // message collection, so onEvent sees events from all three.
            session.addListener(handler);
            session.getAccount().addListener(handler);
            // After registration, the session and handler are cached as the context list that
            // sendRequestWithId passes to each receiveCommand.
            session.getMessages().addListener(handler);

            // Cache context
            context = CommandArgs.listOf(session, handler);
        }
    }

    @Override
    public void start()
    {
        // Does nothing when no session is attached, so a second call in a row has no effect.
        if (null != session)
        {
            if (null != listener)
            {
                // Copy command collection and resend
                int count = itemsByKey.size();
                // Values are copied into a list before sending, so the sends work through a fixed
                // snapshot instead of the live map enumeration.
                VectorList<Message2> items = new VectorList<Message2>(count);
                for (Enumeration<String> en = itemsByKey.keys(); en.hasMoreElements();)
                {
                    String key = en.nextElement();
                    items.addElement(itemsByKey.get(key));
                }
                for (int ii = 0; ii < count; ++ii)
                {
                    Message2 cmd = items.elementAt(ii);
                    // Each message is sent raw through the responder, without going through its
                    // handler's receiveCommand.
                    listener.send(cmd);
                }
            }

            // Clear context
            context = null;

            // Unlisten for events
            EventListener handler = StringUtil.wrap(this);
            // Handlers are removed in the reverse order of registration; removal expects
            // wrap(this) to yield a handler that matches the one registered in addListener.
            session.getAccount().removeListener(handler);
            session.getMessages().removeListener(handler);
            session.removeListener(handler);

            // Clear out cached
            session = null;
            // The responder is dropped along with the session, so setResponder must be called
            // again after the next addListener; stored messages stay in the map.
            listener = null;
        }
    }

    @Override
    public void stop()
    {
    }

    @Override
    public void setResponder(MessageSender messageSender)
    {
        // Only stores the sender; events are still ignored until a session is also attached.
        listener = messageSender;
    }

    @Override
    public void sendRequest(Message2 message)
    {
        itemsByKey.put(message.getType(), message);

        // Attach the default command handler
        CommandSet handler = CommandRegistry.createDefault();
        // Each stored message gets its own fresh default handler. The send and dispatch methods
        // read it back with getPayload, so a message must pass through here before it is sent with
        // a handler.
        message.setPayload(handler);
    }

    @Override
    public void cancelRequest(Message2 message)
    {
        // Removes by type, so it drops whichever message is stored under that type, even if that
        // is a different instance from the one passed.
        itemsByKey.remove(message.getType());
    }

    @Override
    public Message2 findCommand(String commandName)
    {
        // The lookup key is the message type that sendRequest used.
        return itemsByKey.get(commandName);
    }

    @Override
    public void sendRequestWithId(Message2 message, String commandName)
    {
        // Needs both a session and a responder; otherwise the call does nothing.
        if ((null != session) && (null != listener))
        {
            // Send the message itself when the handler does not take the command
            CommandSet handler = message.getPayload();
            // The handler gets the first chance, with the cached context; only a false return from
            // receiveCommand leads to one plain send of the message.
            if (!handler.receiveCommand(listener, message, commandName, context))
            {
                listener.send(message);
            }
        }
    }

    @Override
    public void dispatchCommand(String commandName, Collection2<Object> commandArgs)
    {
        // Unlike sendRequestWithId, this needs only a responder, not a session.
        if (null != listener)
        {
            // Send this dispatched command to all command handlers
            for (Enumeration<String> en = itemsByKey.keys(); en.hasMoreElements();)
            {
                String key = en.nextElement();
                Message2 message = itemsByKey.get(key);
                CommandSet handler = message.getPayload();
                // Every stored message's handler receives the same command name and arguments, in
                // the map's enumeration order.
                handler.sendCommand(listener, message, commandName, commandArgs);
            }
        }
    }

    @Override
    public void sendRequestWithArgs(Message2 message, String commandName, Collection2<Object> commandArgs)
    {
        if (null != listener)
        {
            CommandSet handler = message.getPayload();
            handler.sendCommand(listener, message, commandName, commandArgs);
        }
    }

    @Override
    public boolean addListener(EventListener listener)
    {
        return eventSource.addListener(listener);
    }

    @Override
    public boolean containsListener(EventListener listener)
    {
        return eventSource.containsListener(listener);
    }

    @Override
    public boolean removeListener(EventListener listener)
    {
        return eventSource.removeListener(listener);
    }

    @Override
    public Collection2<EventListener> getListeners()
    {
        return eventSource.getListeners();
    }

    @Override
    public boolean containsKey(long key)
    {
        // Attributes live in the internal sink rather than in this object.
        return eventSource.hasAttribute(key);
    }

    @Override
    public void put(long key, Object obj)
    {
        eventSource.setAttribute(key, obj);
    }

    @Override
    public Object get(long key)
    {
        return eventSource.getAttribute(key);
    }

    @Override
    public void remove(long key)
    {
        eventSource.removeAttribute(key);
    }

    @Override
    public Enumeration<Long> keys()
    {
        return eventSource.getAttributeKeys();
    }

    @Override
    public void putAll(Container self)
    {
        eventSource.copyAttributesFrom(self);
    }

    @Override
    public CommandResponse getResult(Message2 message)
    {
        // No response is built here, so callers get null.
        CommandResponse rc = null;

        // Done
        return rc;
    }

    @Override
    public void onEvent(Briroto base_source, int type, int code, Object obj)
    {
        // Unless both a session and a responder are set, events are ignored entirely, including
        // the rebroadcast at the end.
        if ((null != session) && (null != listener))
        {
            // Type 1 is tested on its own and its bits are tested independently, so a code with
            // both 0x400000 and 0x800000 set runs the added command and then the removed command.
            if (1 == type)
            {
                // Notify handlers of an added participant
                if (0 != (0x400000 & code))
                {
                    onItemAdded((Participant)obj);
                }
                // Notify handlers of a removed participant
                if (0 != (0x800000 & code))
                {
                    onItemRemoved((Participant)obj);
                }
            }

            // Types 65538, 5 and 6 form one else-if chain; a type 1 event matches none of them and
            // goes straight to the rebroadcast.
            if (65538 == type)
            {
                if (0 != (code & 0x6000))
                {
                    // Dispatch the sharing state command
                    remove();
                }
            }
            else if (5 == type)
            {
                // Either bit 1 or bit 2 triggers the sync command, and because of the else-if a
                // code of 3 still triggers it only once.
                if (0 != (code & 1))
                {
                    // Dispatch the sync command
                    onSync();
                }
                else if (0 != (code & 2))
                {
                    // Dispatch the sync command
                    onSync();
                }
            }
            else if (6 == type)
            {
                // Type 6 reacts only to bit 1; a code of 2 sends no command but is still
                // rebroadcast.
                if (0 != (code & 1))
                {
                    // Dispatch the sync command
                    onSync();
                }
            }

            // Broadcast our raw events
            eventSource.dispatchEvents(base_source, type, code, obj);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void onItemAdded(Participant child)
    {
        // The arguments are the cached session followed by the participant.
        Collection2<Object> commandArgs = CommandArgs.listOf(session, child);

        String commandName = TicketInviteHandler.getName();
        dispatchCommand(commandName, commandArgs);
    }

    private void onItemRemoved(Participant child)
    {
        Collection2<Object> commandArgs = CommandArgs.listOf(session, child);

        String commandName = RequestInviteHandler.getInviteMessageName();
        dispatchCommand(commandName, commandArgs);
    }

    private void remove()
    {
        // Sharing-state and sync commands carry only the session as an argument.
        Collection2<Object> commandArgs = CommandArgs.listOf(session);

        String commandName = SharingStateHandler.getSharingStateName();
        dispatchCommand(commandName, commandArgs);
    }

    private void onSync()
    {
        Collection2<Object> commandArgs = CommandArgs.listOf(session);

        String commandName = SystemHealthHandler.getName();
        dispatchCommand(commandName, commandArgs);
    }

    /**
     * Non-null between addListener and start, and gates sendRequestWithId and onEvent.
     */
    private BrirotoSession session;
    /**
     * Set by setResponder and cleared by start; every send path checks it.
     */
    private MessageSender listener;
    /**
     * Set together with the session and cleared in start.
     */
    private Collection2<Object> context;
    private HashtableMap<String, Message2> itemsByKey;
    private CommonSink eventSource;
}
