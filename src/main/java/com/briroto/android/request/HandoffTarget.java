package com.briroto.android.request;

import com.briroto.android.core.Node;

/**
 * A handoff target service: the members GogoService implements beside Handoff.
 */
public interface HandoffTarget
{
    boolean isActivated();

    String getServiceId();

    boolean isConnected();

    boolean supportsHandoff();

    String buildUrl(int linkType);

    int getPriority();

    void allowHandoff();

    boolean isHandoffAllowed();

    void start(BrirotoSession session);

    void stop();

    void onPause();

    void onResume();

    void setActive(boolean isActive);

    void setFlightInfo(Node flightInfo);

    Node getWifiInfo();

    String getWifiSsid();

    void activate(BrirotoSession session);

    void deactivate();

    void onFlightDetected(String url, Node node, boolean serviceActive);
}
