package com.briroto.android.sync;

import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.core.Collection2;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.CommonSink;
import com.briroto.android.request.ObjectCache;
import com.briroto.android.request.ModelFactory;

import java.util.Enumeration;

/**
 * One command channel for a single consumer at a time, holding the responder, event listeners and
 * attributes.
 */
class CommandSession
    implements CommandChannel
{
    private MessageSender sender;
    private Message2 consumer;
    private Collection2<Object> listener;
    private ObjectCache policy;
    private CommonSink handlerList;

    public CommandSession()
    {
        // The config sink is created once and cleared on start and cancel rather than replaced.
        policy = ModelFactory.createLruCache(24, 32);
        handlerList = new CommonSink(StringUtil.literal("Consumer"));
    }

    @Override
    public void addListener(Briroto runtime)
    {
        // The wrapped channel becomes the argument list passed to every incoming command.
        listener = CommandArgs.listOf(StringUtil.wrap(this));
    }

    @Override
    public void start()
    {
        policy.clear();
        // start clears the listener arguments, so addListener must run again afterwards to restore
        // them.
        listener = null;
    }

    @Override
    public void setResponder(MessageSender sender)
    {
        this.sender = sender;
    }

    @Override
    public void sendRequest(Message2 session)
    {
        // The new message replaces any earlier consumer, and findCommand returns it for every id.
        consumer = session;

        CommandSet header = CommandRegistry.createDefault();
        // A fresh registry holds only the session handlers; more are added once a version is
        // accepted.
        consumer.setPayload(header);
        // Sent only if a responder is already set, since dispatchCommand checks for it.
        dispatchCommand(StringUtil.literal("session_request"), null);
    }

    @Override
    public void cancelRequest(Message2 session)
    {
        // The consumer is dropped before the event, so later commands are ignored until a new
        // request.
        consumer = null;
        policy.clear();
        onEvent(null, 1, 2, null);
    }

    @Override
    public void stop()
    {
        onEvent(null, 1, 4, null);
    }

    @Override
    public Message2 findCommand(String remoteId)
    {
        return consumer;
    }

    @Override
    public void sendRequestWithId(Message2 session, String id)
    {
        // Incoming data is ignored until both a responder and a consumer exist.
        if ((sender != null) && (consumer != null))
        {
            session.getPayload().receiveCommand(sender, consumer, id, listener);
        }
    }

    @Override
    public void dispatchCommand(String type, Collection2<Object> args)
    {
        // Outgoing commands are silently skipped without a responder or consumer.
        if ((sender != null) && (consumer != null))
        {
            consumer.getPayload().sendCommand(sender, consumer, type, args);
        }
    }

    @Override
    public void sendRequestWithArgs(Message2 session, String type, Collection2<Object> args)
    {
        dispatchCommand(type, args);
    }

    @Override
    public ObjectCache getResult(Message2 session)
    {
        return policy;
    }

    @Override
    public boolean addListener(EventListener listener)
    {
        return handlerList.addListener(listener);
    }

    @Override
    public boolean containsListener(EventListener listener)
    {
        return handlerList.containsListener(listener);
    }

    @Override
    public boolean removeListener(EventListener listener)
    {
        return handlerList.removeListener(listener);
    }

    @Override
    public Collection2<EventListener> getListeners()
    {
        return handlerList.getListeners();
    }

    @Override
    public void onEvent(Briroto briroto, int type, int subtype, Object arg)
    {
        handlerList.dispatchEvents(briroto, type, subtype, arg);
    }

    @Override
    public boolean containsKey(long code)
    {
        return handlerList.hasAttribute(code);
    }

    @Override
    public void put(long code, Object attr)
    {
        handlerList.setAttribute(code, attr);
    }

    @Override
    public Object get(long code)
    {
        return handlerList.getAttribute(code);
    }

    @Override
    public void remove(long code)
    {
        handlerList.removeAttribute(code);
    }

    @Override
    public Enumeration<Long> keys()
    {
        return handlerList.getAttributeKeys();
    }

    @Override
    public void putAll(Container container)
    {
        handlerList.copyAttributesFrom(container);
    }
}
