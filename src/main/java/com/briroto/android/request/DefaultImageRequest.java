package com.briroto.android.request;

import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.ContactInfo;
import com.briroto.android.hal.StringUtil;

import java.util.Enumeration;

/**
 * Holds a URL, a resolve state in m_type and a payload. State 0 means unresolved, 1 means
 * resolving and 2 means resolved, as set in the constructor and by the image cache.
 */
public class DefaultImageRequest implements PermissionModel, Container, InviteModel {
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* Public                                                                                     */
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public int getState()
    {
        return m_type;
    }

    @Override
    public String getUrl()
    {
        return m_url;
    }

    @Override
    public ContactInfo getPayload()
    {
        return m_image;
    }

    @Override
    public boolean resolve()
    {
        boolean result;
        // When a resolve is already underway or already done, this succeeds without issuing
        // another verify.
        if ((2 == m_type) || (1 == m_type))
        {
            // Already resolved or already resolving
            result = true;
        }
        else if (StringUtil.isEmpty(m_url))
        {
            // No URL provided so erase image
            m_image = null;

            // Success
            result = true;
        }
        else
        {
            result = verifyImageUrl();
        }
        return result;
    }

    /**
     * Cannot reset while resolving, and needs a callback so a later resolve can run; otherwise it
     * returns false and changes nothing.
     */
    @Override
    public boolean reset()
    {
        boolean result = false;
        if (1 != m_type)
        {
            if (null != m_callback)
            {
                m_image = null;
                m_type = 0;
                result = true;
            }
        }
        return result;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* PermissionModel                                                                            */
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void setType(int type)
    {
        m_type = type;
    }

    @Override
    public void setUrl(String url)
    {
        m_url = url;
    }

    @Override
    public void setImage(ContactInfo image)
    {
        m_image = image;
    }

    @Override
    public void setCallback(PermissionSink callback)
    {
        m_callback = callback;
    }

    @Override
    public void setPriority(int priority)
    {
        m_priority = priority;
    }

    @Override
    public int getPriority()
    {
        return m_priority;
    }

    @Override
    public void setName(String name)
    {
        m_name = name;
    }

    @Override
    public String getName()
    {
        return m_name;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* EventsSink                                                                                 */
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean addListener(EventListener listener)
    {
        return m_listeners.addListener(listener);
    }

    @Override
    public boolean removeListener(EventListener listener)
    {
        return m_listeners.removeListener(listener);
    }

    @Override
    public Collection2<EventListener> getListeners()
    {
        return m_listeners.getListeners();
    }

    @Override
    public void dispatchEvent(Briroto briroto, int eventId, int timestamp, Object object)
    {
        // Invoke event listeners
        m_listeners.eventsOccurred(StringUtil.wrap(this), briroto, eventId, timestamp, object);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* Container                                                                                  */
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean containsKey(long key)
    {
        return m_listeners.hasAttribute(key);
    }

    @Override
    public void put(long key, Object value)
    {
        m_listeners.setAttribute(key, value);
    }

    @Override
    public Object get(long key)
    {
        return m_listeners.getAttribute(key);
    }

    @Override
    public void removeValue(long key)
    {
        m_listeners.removeAttribute(key);
    }

    @Override
    public Enumeration<Long> keys()
    {
        return m_listeners.getAttributeKeys();
    }

    @Override
    public void remove(long key)
    {
        removeValue(key);
    }

    @Override
    public void putAll(Container container)
    {
        copyAttributesFrom(container);
    }

    @Override
    public boolean containsListener(EventListener listener)
    {
        return m_listeners.containsListener(listener);
    }

    @Override
    public void onEvent(Briroto briroto, int eventId, int timestamp, Object object)
    {
        dispatchEvent(briroto, eventId, timestamp, object);
    }

    @Override
    public void copyAttributesFrom(Container container)
    {
        // Synchronize incoming container with current state
        m_listeners.copyAttributesFrom(container);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* Constructors                                                                               */
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public DefaultImageRequest()
    {
        // Initialize state for empty contact
        m_type = 0;
        // Listeners and keyed attributes both live in this one sink.
        m_listeners = new CommonSink(StringUtil.literal("Image"));
    }

    public DefaultImageRequest(String url, ContactInfo image)
    {
        // Initialize state based on what was passed in
        m_type = (null != image) ? 2 : 0;
        m_url = url;
        m_image = image;
        m_listeners = new CommonSink(StringUtil.literal("Image"));
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* Private functions                                                                          */
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private boolean verifyImageUrl()
    {
        boolean result;
        // Without a callback the resolve fails and the state stays as it was.
        if (null != m_callback)
        {
            result = m_callback.checkPermission(this, m_url);
        }
        else
        {
            // No callback registered yet
            result = false;
        }
        return result;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* Private data area                                                                          */
    ////////////////////////////////////////////////////////////////////////////////////////////////

    // State
    private int m_type;
    /**
     * The default of 3 sets bit 1, which lets the image cache check its memory cache first.
     */
    private int m_priority = 3;
    private String m_name;
    private String m_url;
    private ContactInfo m_image;
    private PermissionSink m_callback;
    private CommonSink m_listeners;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /* InviteModel: its members are held above under other names                                 */
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void setState(int state)
    {
        setType(state);
    }

    @Override
    public void setResult(com.briroto.android.hal.AudioPlayer result)
    {
        setImage(result);
    }

    @Override
    public void eventsOccurred(BrirotoSession session, int type, int code, Object source)
    {
        dispatchEvent(session, type, code, source);
    }

    @Override
    public void setPermissionSink(PermissionSink sink)
    {
        setCallback(sink);
    }
}
