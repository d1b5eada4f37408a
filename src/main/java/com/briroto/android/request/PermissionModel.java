package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Sender;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.ContactInfo;
import java.util.Enumeration;

/**
 * An image or avatar resource that resolves, loads and notifies its listeners: the members DefaultImageRequest implements.
 */
public interface PermissionModel extends Sender
{
    int getState();

    String getUrl();

    ContactInfo getPayload();

    boolean resolve();

    boolean reset();

    void setType(int type);

    void setUrl(String url);

    void setImage(ContactInfo image);

    void setCallback(PermissionSink callback);

    void setPriority(int priority);

    int getPriority();

    void setName(String name);

    String getName();

    boolean addListener(EventListener listener);

    boolean removeListener(EventListener listener);

    Collection2<EventListener> getListeners();

    void dispatchEvent(Briroto briroto, int eventId, int timestamp, Object object);

    boolean containsKey(long key);

    void put(long key, Object value);

    Object get(long key);

    void removeValue(long key);

    Enumeration<Long> keys();

    void copyAttributesFrom(Container container);

    // Sender's members are held above under other names.
    default ContactInfo getContact()
    {
        return getPayload();
    }

    default boolean isValid()
    {
        return resolve();
    }

    default boolean isLocal()
    {
        return reset();
    }

    default void putAll(Container container)
    {
        copyAttributesFrom(container);
    }

    default void remove(long key)
    {
        removeValue(key);
    }

    default void onEvent(Briroto briroto, int eventId, int timestamp, Object object)
    {
        dispatchEvent(briroto, eventId, timestamp, object);
    }
}
