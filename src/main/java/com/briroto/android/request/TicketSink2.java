package com.briroto.android.request;

import com.briroto.android.api.Container;
import com.briroto.android.api.Briroto;
import java.util.Enumeration;
import com.briroto.android.api.EventListener;

public interface TicketSink2 extends Container {
    public void setListener(BrirotoSession session);

    /**
     * Callers set the listener to start it and call stop to cancel its pending checks.
     */
    public void stop();

    boolean addListener(EventListener listener);

    void dispatchEvents(Briroto theBriroto, int source, int code, Object extra);

    boolean hasAttribute(long key);

    void setAttribute(long key, Object value);

    Object getAttribute(long key);

    void removeAttribute(long key);

    Enumeration<Long> getAttributeKeys();

    void copyAttributesFrom(Container other);
}
