package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Formatter;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import java.util.Enumeration;

/**
 * The handoff manager as the session drives it: the members HandoffManager implements.
 */
public interface SessionSink
{
    ConnectionSink getActiveHandoff();

    void restoreState(String handoffType, Node state);

    boolean beginHandoff(String handoffType, Node state);

    boolean endHandoff();

    void start(BrirotoSession session);

    void stop();

    void setBackground(boolean isBackground);

    void setCurrentHandoff(ConnectionSink handoff);

    boolean addListener(EventListener listener);

    boolean removeListener(EventListener listener);

    Collection2<EventListener> getListeners();

    void dispatchEvent(Briroto object, int changes, int reason, Object extra);

    boolean hasAttribute(long index);

    void setAttribute(long index, Object value);

    Object getAttribute(long index);

    void removeAttribute(long index);

    Enumeration<Long> getAttributeKeys();

    void copyAttributesFrom(Container container);
}
