package com.briroto.android.request;

import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Item;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Geofence;
import com.briroto.android.core.GeofenceListener;
import java.util.Enumeration;

/**
 * The triggers manager as the session drives it: the members TriggersManager implements.
 */
public interface TriggersManagerInternal extends GeofenceListener, com.briroto.android.api.Preferences
{
    void addItem(Item item);

    void removeItem(Item item);

    Collection2<Item> getItems();

    void start(BrirotoSession session);

    void stop();

    void onEnter(Geofence proximity);

    void onExit(Geofence proximity);

    boolean addListener(EventListener listener);

    boolean removeListener(EventListener listener);

    Collection2<EventListener> getListeners();

    void dispatchEvents(Briroto source, int group, int events, Object extra);

    boolean hasAttribute(long key);

    void setAttribute(long key, Object value);

    Object getAttribute(long key);

    void removeAttribute(long key);

    Enumeration<Long> keys();

    void copyAttributesFrom(Container src);
}
