package com.briroto.android.request;

import java.util.Enumeration;

import com.briroto.android.api.Attribute;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.ProfileList;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Location;
import com.briroto.android.hal.StringUtil;

/**
 * The session's shares as attributes (Briroto.getShares): it makes named places, holds keyed
 * values and listeners like any Container, and keeps the ticket and slot listeners it reports to
 * while connected.
 */
class PlaceSearcher implements ClientSettings
{
    public PlaceSearcher()
    {
        _hub = new CommonSink(StringUtil.literal("PlaceSearcher"));
    }

    @Override
    public void setListener(BrirotoSession session)
    {
        _session = session;
    }

    /** Listens to the session's events, which reach this searcher's own listeners. */
    @Override
    public void connect()
    {
        if (null != _session)
        {
            _connected = _session.addListener(this);
        }
    }

    @Override
    public void setTicketListener(Attribute listener)
    {
        _ticketListener = listener;
    }

    @Override
    public void setSlotListener(ProfileList listener)
    {
        _slotListener = listener;
    }

    @Override
    public void stop()
    {
        if (_connected)
        {
            _session.removeListener(this);
        }
        _connected = false;
        _ticketListener = null;
        _slotListener = null;
        _session = null;
    }

    /** A place: the name and location given, with the owner as its value. */
    @Override
    public Attribute createAttribute(String name, Location location, Object owner)
    {
        return new PlaceAttribute(name, location, owner);
    }

    @Override
    public boolean addListener(EventListener listener)
    {
        return _hub.addListener(listener);
    }

    @Override
    public boolean removeListener(EventListener listener)
    {
        return _hub.removeListener(listener);
    }

    @Override
    public Collection2<EventListener> getListeners()
    {
        return _hub.getListeners();
    }

    @Override
    public boolean containsListener(EventListener listener)
    {
        return _hub.containsListener(listener);
    }

    @Override
    public void onEvent(Briroto briroto, int category, int type, Object payload)
    {
        _hub.eventsOccurred(this, briroto, category, type, payload);
    }

    @Override
    public boolean containsKey(long key)
    {
        return _hub.hasAttribute(key);
    }

    @Override
    public void put(long key, Object value)
    {
        _hub.setAttribute(key, value);
    }

    @Override
    public Object get(long key)
    {
        return _hub.getAttribute(key);
    }

    @Override
    public void remove(long key)
    {
        _hub.removeAttribute(key);
    }

    @Override
    public Enumeration<Long> keys()
    {
        return _hub.getAttributeKeys();
    }

    @Override
    public void putAll(Container source)
    {
        _hub.copyAttributesFrom(source);
    }

    private static class PlaceAttribute implements Attribute
    {
        public PlaceAttribute(String name, Location location, Object value)
        {
            _name = name;
            _location = location;
            _value = value;
        }

        @Override
        public String getName()
        {
            return _name;
        }

        @Override
        public Location getLocation()
        {
            return _location;
        }

        @Override
        public Object getValue()
        {
            return _value;
        }

        private String _name;
        private Location _location;
        private Object _value;
    }

    private CommonSink _hub;
    private BrirotoSession _session;
    private boolean _connected;
    private Attribute _ticketListener;
    private ProfileList _slotListener;
}
