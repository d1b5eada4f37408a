/*
 * Delays an event until a listener can take it. post wraps the type, code and object in a callback
 * and hands a Runner to the Briroto scheduler, and the Runner calls onEvent only if Briroto is
 * still running. The callback reports its code as id and its type as key. It also tells an
 * attached LocationSinkListener when it is added or removed.
 */
package com.briroto.android.request;

import com.briroto.android.core.Identity;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;

class EventCallback implements LocationSink
{
    public EventCallback(EventListener owner, int type, int code, Identity obj)
    {
        _owner = owner;
        _type = type;
        _code = code;
        _obj = obj;
    }

    @Override
    public void dispatch(Briroto briroto)
    {
        _owner.onEvent(briroto, _type, _code, _obj);
    }

    public static void post(Briroto briroto, EventListener owner, int type, int code, Identity obj)
    {
        EventCallback callback = new EventCallback(owner, type, code, obj);
        briroto.getScheduler().post(new Runner(briroto, callback));
    }

    private int _type;
    private int _code;
    private Identity _obj;
    private EventListener _owner;

    private static class Runner implements Runnable
    {
        public Runner(Briroto briroto, LocationSink callback)
        {
            _briroto = briroto;
            _cb = callback;
        }

        @Override
        public void run()
        {
            // An event whose Runner runs after Briroto has stopped is dropped.
            if (_briroto.isRunning())
            {
                _cb.dispatch(_briroto);
            }
        }

        private Briroto _briroto;
        private LocationSink _cb;
    }

    /** The event code names this callback. */
    @Override
    public String getId()
    {
        return com.briroto.android.hal.StringUtil.fromInt(_code);
    }

    /** The event type is the key this callback is filed under. */
    @Override
    public String getKey()
    {
        return com.briroto.android.hal.StringUtil.fromInt(_type);
    }

    /** Disabling a callback detaches it from its listener. */
    @Override
    public void setEnabled(boolean isEnabled)
    {
        if (!isEnabled)
        {
            reset();
        }
    }

    @Override
    public void reset()
    {
        // The listener is told before it is cleared, so onRemoved still receives this callback; a
        // second reset does nothing.
        if (null != _listener)
        {
            _listener.onRemoved(this);
        }
        _listener = null;
    }

    @Override
    public void setPayload(Briroto target, LocationSinkListener listener)
    {
        // Replaces the listener without telling the previous one; passing null detaches it.
        _listener = listener;
        if (null != _listener)
        {
            _listener.onAdded(this);
        }
    }

    private LocationSinkListener _listener;
}
