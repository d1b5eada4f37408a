package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.hal.StringUtil;
import java.util.Enumeration;

/**
 * Container that delegates listeners and attributes to a CommonSink, named "Event" unless a name
 * is given.
 */
class EventSourceWrapper implements Container {
    /**
     * Constructor
     */
    public EventSourceWrapper()
    {
        m_delegate = new CommonSink(StringUtil.literal("Event"));
    }

    public EventSourceWrapper(String name)
    {
        m_delegate = new CommonSink(name);
    }

    /**
     * Adds EventListener.
     *
     * @param listener The listener to add.
     *
     * @return          Whether or not adding was successful
     */
    @Override
    public boolean addListener(EventListener listener)
    {
        return m_delegate.addListener(listener);
    }

    /**
     * Removes EventListener.
     *
     * @param listener  The listener to remove.
     *
     * @return        Whether or not removal was successful
     *
     */
    @Override
    public boolean removeListener(EventListener listener)
    {
        return m_delegate.removeListener(listener);
    }

    /**
     * Gets all EventListeners this event can push data to.
     *
     * @return List of all managed event listeners.
     *
     */
    @Override
    public Collection2<EventListener> getListeners()
    {
        return m_delegate.getListeners();
    }

    /**
     * Pushes events to all Listeners.
     *
     * @param source    Source object from which call originated.
     * @param grouping  Event grouping identifier.
     * @param event     Event identifier.
     * @param extra     Custom, object specific data value.
     *
     */
    @Override
    public void onEvent(Briroto source, int grouping, int event, Object extra)
    {
        // With a source, events are raised through a proxy of this wrapper so listeners see the
        // wrapper as the sender; with a null source they are dispatched directly.
        if (null != source) {
            m_delegate.eventsOccurred(StringUtil.wrap(EventSourceWrapper.this), source, grouping, event, extra);
        } else {
            m_delegate.dispatchEvents(source, grouping, event, extra);
        }
    }

    /**
     * Checks whether the container holds the specified attribute.
     *
     * @param name    The name of the object that is being checked for existance.
     *
     * @return      True if the container has specified attribute.
     *
     */
    @Override
    public boolean containsKey(long name)
    {
        return m_delegate.hasAttribute(name);
    }

    /**
     * Stores specified value into the container.
     *
     * @param name    The name of the object being stored.
     * @param object    The object to be stored within the container.
     *
     */
    @Override
    public void put(long name, Object object)
    {
        m_delegate.setAttribute(name, object);
    }

    /**
     * Retrieves object specified by passed name from the container.
     *
     * @param name    The name of the object to be retrieved.
     *
     * @return      The object in the container with the specified name.
     *
     */
    @Override
    public Object get(long name)
    {
        return m_delegate.getAttribute(name);
    }

    /**
     * Removes specified object from the container.
     *
     * @param name    The name of the object to be removed.
     *
     */
    @Override
    public void remove(long name)
    {
        m_delegate.removeAttribute(name);
    }

    /**
     * Gets a list of all keys contained in the hash.
     *
     * @return List of all keys in the hash.
     *
     */
    @Override
    public Enumeration<Long> keys()
    {
        return m_delegate.getAttributeKeys();
    }

    /**
     * Copies attributes from specified source.
     *
     * @param source   The source to copy attributes from.
     *
     */
    @Override
    public void putAll(Container source)
    {
        m_delegate.copyAttributesFrom(source);
    }

    private CommonSink m_delegate;

    @Override
    public boolean containsListener(EventListener listener)
    {
        return m_delegate.containsListener(listener);
    }
}
