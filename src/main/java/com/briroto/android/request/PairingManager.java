package com.briroto.android.request;

import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Message2;
import com.briroto.android.core.Collection2;
import com.briroto.android.hal.StringUtil;
import java.util.Enumeration;

public class PairingManager implements GroupControl
{
    private CommonSink _emitter;
    private BrirotoSession _listener;

    public PairingManager()
    {
        _emitter = new CommonSink(StringUtil.literal("PairingManager"));
    }

    /**
     * Returns false, and sends nothing, when no session is set or the session is not ready. True
     * means only that the confirm task was queued.
     */
    public boolean hasKey(String code)
    {
        boolean result = false;
        if (_listener != null && _listener.isReady()) {
            result = true;
            // The task holds a reference to this manager.
            _listener.getEventDispatcher().applyOption(new PairingConfirmTask(StringUtil.wrapThis(this), code), true);
        }
        return result;
    }

    //! GroupControl implementation
    public void setListener(BrirotoSession listener)
    {
        _listener = listener;
    }
    public void close()
    {
        // Drops every event listener and the session, but attributes stay on the emitter.
        _emitter.removeAllListeners();
        _listener = null;
    }
    public void removeByName(String code)
    {
        // Every group notification goes out as event type 17. The codes 1, 2, 4 and 8 are distinct
        // bits, one per kind of change, so a listener can test them with a mask.
        onEvent(_listener, 17, 1, code);
    }
    public void addMember(Message2 mem)
    {
        onEvent(_listener, 17, 2, mem);
    }
    public void setOwner(String owner)
    {
    	onEvent(_listener, 17, 4, owner);
    }
    public void removeMember(Message2 mem)
    {
    	onEvent(_listener, 17, 8, mem);
    }

    //! Container implementation
    public boolean addListener(final EventListener listener)
    {
        return _emitter.addListener(listener);
    }
    public boolean removeListener(EventListener listener)
    {
        return _emitter.removeListener(listener);
    }
    public boolean containsListener(EventListener listener)
    {
        return _emitter.containsListener(listener);
    }
    public Collection2<EventListener> getListeners()
    {
        return _emitter.getListeners();
    }
    public boolean containsKey(long key)
    {
        return _emitter.hasAttribute(key);
    }
    public void put(long key, Object obj)
    {
        _emitter.setAttribute(key, obj);
    }
    public Object get(long key)
    {
        return _emitter.getAttribute(key);
    }
    public void remove(long key)
    {
        _emitter.removeAttribute(key);
    }
    public Enumeration<Long> keys()
    {
        return _emitter.getAttributeKeys();
    }
    public void putAll(Container src)
    {
        _emitter.copyAttributesFrom(src);
    }
    /**
     * The event is sent by this manager, with the given origin; the origin may be null after
     * close.
     */
    public void onEvent(Briroto origin, int eventType, int eventCode, Object eventData)
    {
        _emitter.eventsOccurred(StringUtil.wrapThis(this), origin, eventType, eventCode, eventData);
    }
}
