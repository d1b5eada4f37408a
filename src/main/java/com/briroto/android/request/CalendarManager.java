package com.briroto.android.request;

import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.core.Collection2;
import com.briroto.android.hal.Clock;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.LocationProvider2;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.Timer2;
import com.briroto.android.hal.VectorList;
import java.util.Enumeration;

class CalendarManager implements SessionManager, Timer2
{
    //  Reference to parent.
    private BrirotoSession session;

    //  Contains list of entries.
    private VectorList<Session> entries;

    //  Support for event listeners.
    private CommonSink listeners;

    //  Task used to load calendar events.
    private LocationProvider2 loader;

    //  Time when calendar was last synced.
    private long lastLoadTime = 0;


    //  CalendarManager constructor.
    public CalendarManager()
    {
        entries = new VectorList<Session>();
        listeners = new CommonSink(StringUtil.literal("Calendar"));
    }


    //  Initialize this manager.
    public void setCallback(Briroto ticketCallback)
    {
        // The cast requires the passed object to be a BrirotoSession; any other Briroto
        // implementation fails here with a ClassCastException.
        session = (BrirotoSession)ticketCallback;
        loader = HalFactory.createCalendarProvider(session.getContextHolder().getContext());
        // The provider reports back through this manager's Timer2 side and posts on the session
        // handler, so results arrive on that handler's thread.
        loader.requestUpdates(asHalSource(), session.getListener());
    }


    //  Shutdown this manager.
    public void stop()
    {
        // Must run before the session is cleared; after this, start and getSessions skip the
        // loader because session is null.
        loader.stop();
        loader = null;
        session = null;
    }


    //  Forget the last sync time when disabled.
    public void setEnabled(boolean enable)
    {
        //  Resync if needed.
        if (!enable)
        {
            // Zeroing the timestamp makes the next getSessions call treat the data as stale and
            // reload.
            lastLoadTime = 0;
        }
    }


    //  Refresh the calendar manager.
    public void start()
    {
        //  Sync events.
        if (null != session)
        {
            loader.start();
        }
    }


    //  Returns list of entries.
    public Collection2<Session> getSessions()
    {
        //  If configured and need to sync, then trigger sync.
        if (null != session)
        {
            // Triggers a reload only when more than 600000 ms (10 minutes) have passed since the
            // last successful load; a lastLoadTime of 0 always counts as stale, so the first call
            // or a call after disabling reloads.
            if ((Clock.getTime() - lastLoadTime) > 600000)
            {
                //  Use task to load events.
                loader.start();
            }
        }
        // The current list is returned at once even while a reload is pending; callers see the new
        // entries only after setTask replaces the list.
        return entries;
    }


    //  Time span used when syncing (in milliseconds).
    public long getTime()
    {
        // 57600000 ms is 16 hours.
        return 57600000L;
    }


    //  Interval in milliseconds.
    public long getElapsed()
    {
        // 3600000 ms is one hour.
        return 3600000L;
    }


    //  Process results of a sync operation.
    public void setTask(LocationProvider2 task)
    {
        // Results that arrive after stop() or while the session is inactive are dropped, and
        // neither the entries nor the sync time change.
        if (null != session && session.isActive())
        {
            // The whole list is replaced by the provider's list, not merged, so entries that are
            // no longer reported disappear.
            entries = task.getUpdates();
            lastLoadTime = Clock.getTime();
            // The event is fired only after both the list and the timestamp are updated, so
            // listeners already see the new state.
            onEvent(session, 65540, 1, asListenerSource());
        }
    }


    public boolean addListener(EventListener listener)
    {
        return listeners.addListener(listener);
    }


    public boolean removeListener(EventListener listener)
    {
        return listeners.removeListener(listener);
    }


    public Collection2<EventListener> getListeners()
    {
        return listeners.getListeners();
    }


    public boolean containsListener(EventListener listener)
    {
        for (EventListener each : listeners.getListeners())
        {
            if (each == listener)
            {
                return true;
            }
        }
        return false;
    }


    public void onEvent(Briroto source, int type, int reason, Object info)
    {
        listeners.eventsOccurred(asListenerSource(), source, type, reason, info);
    }


    public boolean containsKey(long key)
    {
        return listeners.hasAttribute(key);
    }


    public void put(long key, Object object)
    {
        listeners.setAttribute(key, object);
    }


    public Object get(long key)
    {
        return listeners.getAttribute(key);
    }


    public void remove(long key)
    {
        listeners.removeAttribute(key);
    }


    public Enumeration<Long> keys()
    {
        return listeners.getAttributeKeys();
    }


    public void putAll(Container container)
    {
        listeners.copyAttributesFrom(container);
    }


    private SessionManager asListenerSource()
    {
        return StringUtil.wrap(this);
    }


    private Timer2 asHalSource()
    {
        return StringUtil.wrap(this);
    }
}
