package com.briroto.android.request;

import java.util.Enumeration;

import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Collection2;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

/**
 * Holds a named listener list and a map of long-keyed attributes. Listener changes requested
 * during dispatch are queued and applied once dispatch ends, so the list is never altered while it
 * is being walked.
 */
public class CommonSink implements Identity
{
    /**
     * Queued operation kinds for ListenerOp. They are compared in dispatchEvents to decide whether
     * to add or remove.
     */
    private static final int ADD_ACTION     = 1;
    private static final int REMOVE_ACTION  = 2;

    /**
     * Replays one eventsOccurred call later through the handler, with the same container, target,
     * type, flags and extra.
     */
    private static class EventRunnable implements Runnable
    {
        public EventRunnable(Container sink, Briroto target, int type, int flags, Object extra)
        {
            _sink = sink;
            _target = target;
            _type = type;
            _flags = flags;
            _extra = extra;
        }

        @Override
        public void run()
        {
            _sink.onEvent(_target, _type, _flags, _extra);
        }

        private Container   _sink;
        private Briroto     _target;
        private int         _type;
        private int         _flags;
        private Object      _extra;
    }

    /**
     * Starts with no listeners, no queued operations, no attributes and dispatch off.
     */
    public CommonSink(String name)
    {
        _name = name;
        _listeners = new com.briroto.android.hal.VectorList<EventListener>();
        _dispatching = false;
        _pendingOps = new com.briroto.android.hal.VectorList<ListenerOp>();
        _attributes = new com.briroto.android.hal.HashtableMap<Long, Object>();
    }

    /**
     * Adds specified listener object interested in receiving events.
     * @param listener  Listener to add.  Should not be null.
     * @return  true if the listener was added, false otherwise
     */
    public boolean addListener(EventListener listener)
    {
        // A null listener is refused here, so null never reaches the list or the queue.
        if(null == listener) return false;
        // During dispatch the add is only queued and true is returned at once. A duplicate is
        // found only later, when addListenerCore runs, and that result is not reported to the
        // caller.
        if(_dispatching) _pendingOps.addElement(new ListenerOp(listener, ADD_ACTION));
        else return addListenerCore(listener);
        return true;
    }

    /**
     * Remove specified listener object from receiving events.
     * @param  listener  Listener to remove.
     * @return  true if the listener was removed, false otherwise
     */
    public boolean removeListener(EventListener listener)
    {
        if(null == listener) return false;
        // During dispatch the removal is queued and reports true even if the listener is not
        // subscribed.
        if(_dispatching)
        {
            _pendingOps.addElement(new ListenerOp(listener, REMOVE_ACTION));
        }
        else
        {
            return _listeners.removeElement(listener);
        }
        return true;
    }

    /**
     * Remove all listener objects from receiving events.
     * @return  true
     */
    public boolean removeAllListeners()
    {
        // During dispatch a REMOVE is queued for each listener subscribed right now. ADDs already
        // queued still run afterwards.
        if(_dispatching)
        {
            int count = _listeners.size();
            for (int ii=0; ii<count; ++ii)
            {
                EventListener listener = _listeners.elementAt(ii);
                _pendingOps.addElement(new ListenerOp(listener, REMOVE_ACTION));
            }
        }
        else
        {
            _listeners.removeAllElements();
        }
        return true;
    }

    /**
     * Returns the live list itself, so callers see later additions and removals.
     */
    public Collection2<EventListener> getListeners()
    {
        return _listeners;
    }

    /**
     * Delivers events to all subscribed listeners.
     * @param group      Container that fired the events.
     * @param briroto    Briroto on which the events occurred.
     */
    public void eventsOccurred(Container group, Briroto briroto, int eventId, int flags, Object extra)
    {
        // Check for any listeners
        if (0 == _listeners.size())
            return;

        // If we aren't on the background thread, we'll have to forward the events
        if (!briroto.getScheduler().isCurrentThread())
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[CommonSink.eventsOccurred] Listener fired event on background " + Integer.toString(eventId));
            briroto.getScheduler().post(new EventRunnable(group, briroto, eventId, flags, extra));
            return;
        }

        // check for reentrancy
        if (_dispatching)
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[CommonSink.eventsOccurred] Reentrant event was detected on " +
                    _name + " listener: " + Integer.toString(eventId) + " events: " + Integer.toString(flags));
            briroto.getScheduler().post(new EventRunnable(group, briroto, eventId, flags, extra));
            return;
        }

        // Dispatch the event to all listeners sequentially
        dispatchEvents(briroto, eventId, flags, extra);
    }

    /**
     * Dispatch events
     */
    public void dispatchEvents(Briroto briroto, int eventId, int flags, Object extra)
    {
        _dispatching = true;
        int count = _listeners.size();
        for(int i = 0; i < count; i++)
        {
            EventListener listener = _listeners.elementAt(i);
            // An exception from one listener is logged and does not stop delivery to the rest.
            try
            {
                listener.onEvent(briroto, eventId, flags, extra);
            }
            catch(Exception exception)
            {
                Logger2.log(Logger2.LEVEL_VERBOSE, "[CommonSink.eventsOccurred] " + listener.toString() + ".eventsOccurred trown an exception");
            }
        }

        // Dispatch is cleared before the queue is drained, so addListenerCore and removeElement
        // act directly on the list.
        _dispatching = false;

        // Queued operations are applied in the order they were requested. For example, an ADD
        // followed by a REMOVE of the same listener leaves it unsubscribed.
        count = _pendingOps.size();
        for (int ii=0; ii<count; ++ii)
        {
            ListenerOp op = _pendingOps.elementAt(ii);
            if (ADD_ACTION == op.getAction())
            {
                addListenerCore(op.getListener());
            }
            else if (REMOVE_ACTION == op.getAction())
            {
                _listeners.removeElement(op.getListener());
            }
        }
        _pendingOps.removeAllElements();
    }

    /**
     * Check whether an attribute is stored for the given key.
     * @param key
     */
    public boolean hasAttribute(long key)
    {
        return _attributes.containsKey(key);
    }

    /**
     * Set custom attribute stored in the sink.
     * @param key
     * @param value Attribute may be any type of object.
     */
    public void setAttribute(long key, Object value)
    {
        _attributes.put(key, value);
    }

    /**
     * Get the custom attribute for the given key.
     * @param key
     * @return  Attribute may be any type of object.
     */
    public Object getAttribute(long key)
    {
        return _attributes.get(key);
    }

    /**
     * Remove the attribute associated with this key
     * @param key
     */
    public void removeAttribute(long key)
    {
        _attributes.remove(key);
    }

    /**
     * Return enumeration of all attribute keys
     * @return Enumeration of attribute keys
     */
    public Enumeration<Long> getAttributeKeys()
    {
        return _attributes.keys();
    }

    /**
     * Copy all of the entries in the source container to this sink.
     * @param source Source container from which to copy entries
     */
    public void copyAttributesFrom(Container source)
    {
        // Entries from the source overwrite any existing attributes with equal keys. Keys not
        // present in the source are kept.
        Enumeration<Long> myEnum = source.keys();
        while (myEnum.hasMoreElements())
        {
            Long key = myEnum.nextElement();
            _attributes.put(key, source.get(key));
        }
    }

    /**
     * Function to remove all listeners dynamically based on the listeners returned by the container interface.
     *
     * @param container Container interface.
     */
    public static void clearSinkListeners(Container container)
    {
        // Removes listeners through the container, not the sink, so removal goes through the
        // container's own path.
        Collection2<EventListener> iter = container.getListeners();
        for (int ii=0, count=iter.length(); ii<count; ++ii)
        {
            EventListener listener = iter.at(ii);
            container.removeListener(listener);
        }
    }

    /**
     * Refuses a listener already present, comparing by hashCode first and then by equals. Returns
     * false and logs when it finds a duplicate.
     */
    private boolean addListenerCore(EventListener listener)
    {
        boolean result = true;
        int hashCode = listener.hashCode();
        int count = _listeners.size();
        for (int i=0; i<count; ++i)
        {
            EventListener curListener = _listeners.elementAt(i);
            if ((curListener.hashCode() == hashCode) && curListener.equals(listener))
            {
                Logger2.log(Logger2.LEVEL_WARN, "[CommonSink.addListenerCore] Trying to subscribe the same listener " + listener.toString() + " on " + _name);
                result = false;
                break;
            }
        }
        if (result)
        {
            _listeners.addElement(listener);
        }
        return result;
    }

    /**
     * A single queued add or remove, stored until dispatch ends.
     */
    private static class ListenerOp implements Identity
    {
        public ListenerOp(EventListener listener, int action)
        {
            _listener = listener;
            _action = action;
        }

        public EventListener getListener()
        {
            return _listener;
        }

        public int getAction()
        {
            return _action;
        }

        public EventListener _listener;
        public int _action;
    }

    private String                                  _name;
    private VectorList<EventListener>               _listeners;
    private VectorList<ListenerOp>                  _pendingOps;
    private boolean                                 _dispatching;
    private HashtableMap<Long, Object>  _attributes;

    /**
     * Whether the listener is subscribed to this sink.
     */
    public boolean containsListener(EventListener listener)
    {
        return _listeners.contains(listener);
    }
}
