package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.LatLng;
import com.briroto.android.core.Location;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Progress;
import com.briroto.android.hal.StringUtil;

import java.util.Enumeration;

/**
 * Holds one route query between two points; state moves 0 (new) to 1 (attached), then to 2
 * (completed) or 3 (cancelled).
 */
class RouteRequest implements ViewerSink, Container
{
    private int state = 0;
    private long id;
    private Location start;
    private Location end;
    private int travelMode;
    private long travelTime;
    private long distance;
    private Progress path;
    private Briroto listener;

    private CommonSink listeners;


    /**
     *  Constructs route request.
     */
    public RouteRequest(long id, Location start, Location end, int travelMode)
    {
        this.id = id;

        this.start = start;
        this.end = end;
        this.travelMode = travelMode;

        travelTime = 0;
        distance = 0;

        // Events and attributes of this request both live in this sink, so listener and attribute
        // calls below share one store.
        listeners = new CommonSink(StringUtil.literal("Directions"));
    }

    public int getState()
    {
        return state;
    }

    public long getId()
    {
        return id;
    }

    /**
     * Returns the start point despite the name; every route task reads the origin through this
     * call.
     */
    public LatLng remove()
    {
        return start;
    }

    public LatLng getEnd()
    {
        return end;
    }

    public int getTravelMode()
    {
        return travelMode;
    }

    public long getTravelTime()
    {
        return travelTime;
    }

    public long getDistance()
    {
        return distance;
    }

    public Progress getPath()
    {
        return path;
    }

    /**
     * Marks the request as running and keeps the one source that the single completion event is
     * sent from.
     */
    public void attach(Briroto listener)
    {
        state = 1;

        this.listener = listener;
    }

    /**
     * Results are stored before the state change and dispatch so listeners reading the getters see
     * the new values.
     */
    public void complete(long travelTime, long distance, Progress path)
    {
        this.travelTime = travelTime;
        this.distance = distance;
        this.path = path;

        // State is set before dispatch so a listener sees 2 when it queries the request.
        state = 2;
        dispatchSuccess();
    }

    public void cancel()
    {
        state = 3;
        dispatchFailure();
    }

    /**
     * Sends event 19 with data 1 at most once: the listener is cleared afterwards, so a later
     * complete or cancel sends nothing.
     */
    private void dispatchSuccess()
    {
        if (listener != null)
        {
            dispatch(listener, 19, 1, StringUtil.wrap(this));
            listener = null;
        }
    }

    /**
     * Sends event 19 with data 2; skipped if no listener was attached or an outcome was already
     * dispatched.
     */
    private void dispatchFailure()
    {
        if (listener != null)
        {
            dispatch(listener, 19, 2, StringUtil.wrap(this));
            listener = null;
        }
    }

    /**
     *  Adds listener for events.
     */
    public boolean addListener(EventListener listener)
    {
        return listeners.addListener(listener);
    }

    /**
     *  Removes listener.
     */
    public boolean removeListener(EventListener listener)
    {
        return listeners.removeListener(listener);
    }

    /**
     *  Returns listeners.
     */
    public Collection2<EventListener> getListeners()
    {
        return listeners.getListeners();
    }

    /**
     *  Posts event to listeners.
     */
    public void dispatch(Briroto source, int eventType, int data, Object object)
    {
        listeners.eventsOccurred(StringUtil.wrap(this), source, eventType, data, object);
    }

    /**
     *  Container's event entry point posts the event to listeners.
     */
    public void onEvent(Briroto source, int eventType, int data, Object object)
    {
        dispatch(source, eventType, data, object);
    }

    /**
     *  Returns whether the listener is registered.
     */
    public boolean containsListener(EventListener listener)
    {
        return listeners.containsListener(listener);
    }

    /**
     *  Returns whether an attribute key exists.
     *  @param  key Attribute key of requested value.
     *  @return Whether the key exists.
     */
    public boolean containsKey(long key)
    {
        return listeners.hasAttribute(key);
    }

    /**
     *  Adds Object value.
     *  @param  key         Attribute key of value being added.
     *  @param  value       Object to add.
     */
    public void put(long key, Object value)
    {
        listeners.setAttribute(key, value);
    }

    /**
     *  Retrieves Object value.
     *  @param  key     Attribute key of requested value.
     */
    public Object get(long key)
    {
        return listeners.getAttribute(key);
    }

    /**
     *  Removes property.
     *  @param  key     Attribute key of value being removed.
     */
    public void remove(long key)
    {
        listeners.removeAttribute(key);
    }

    /**
     *  Returns keys.
     *  @return Keys.
     */
    public Enumeration<Long> keys()
    {
        return listeners.getAttributeKeys();
    }

    /**
     *  Adds a set of properties from another container.
     *  @param  container   Container values are coming from.
     */
    public void putAll(Container container)
    {
        listeners.copyAttributesFrom(container);
    }

    /**
     * api.Leg under the names this request holds: the type is the travel mode, the start time and
     * timestamp the id (the session time the request was made at), the origin the start point, the
     * weight the distance, the duration the travel time and the progress the path.
     */
    @Override
    public int getType() { return getTravelMode(); }

    @Override
    public long getStartTime() { return getId(); }

    @Override
    public Location getOrigin() { return start; }

    @Override
    public Location getDestination() { return end; }

    @Override
    public int getWeight() { return (int) getDistance(); }

    @Override
    public long getDuration() { return getTravelTime(); }

    @Override
    public long getTimestamp() { return getId(); }

    @Override
    public Progress getProgress() { return getPath(); }
}
