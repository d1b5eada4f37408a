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
public interface SessionSink extends com.briroto.android.api.ShareList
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

    boolean containsKey(long index);

    void put(long index, Object value);

    Object get(long index);

    void remove(long index);

    Enumeration<Long> keys();

    void putAll(Container container);
}
