package com.briroto.android.request;

import com.briroto.android.core.Node;

/**
 * A handoff provider: the members ForceableHandoffProvider implements.
 */
public interface ConnectionSink
{
    boolean hasContext();

    String getProviderId();

    boolean hasSessionData();

    boolean isAvailable();

    void refresh();

    boolean isConnected();

    void beginHandoff();

    void endHandoff();

    String getLabel(int index);

    void setActive(boolean flag);

    void start(BrirotoSession owner);

    void stop();

    int getStatus();

    void setSessionData(Node node);

    Node getPendingData();

    String getHandoffId();
}
