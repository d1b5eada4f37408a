package com.briroto.android.request;

import java.util.Enumeration;

import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.IdentityListener;
import com.briroto.android.hal.Provider;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.WifiNetwork;

/**
 * Matches the connected Wi-Fi SSID against known networks and connects only the matching handoff
 * target.
 */
class WifiMonitor implements WifiListener, Presenter
{
    @Override
    public void setModel(HandoffTarget model)
    {
        // Extract the SSID information and keep track of it.
        String ssid = model.getWifiSsid();
        // A second model with the same SSID replaces the first.
        m_knownNetworks.put(ssid, model);
    }

    @Override
    public void setListener(BrirotoSession session)
    {
        m_session = session;
        m_monitor = HalFactory.createProvider(m_session.getContext().getContext(), m_session.getScheduler());
        m_monitor.setListener(StringUtil.wrap(this));
    }

    /**
     * Tears down: disconnects all known networks and stops the monitor; setVisible must not be
     * called after this.
     */
    @Override
    public void show()
    {
        stopAllNetworks();
        m_monitor.stop();
        m_monitor = null;
        m_session = null;
    }

    @Override
    public void setVisible(boolean visible)
    {
        // If we need to start, check the current state of the
        // network and take the appropriate action.
        if(visible)
        {
            WifiNetwork network = m_monitor.getNetwork();
            if(null != network) {
                onConnected(network);
            } else {
                // Network is null here; onDisconnected does not use its argument.
                onDisconnected(network);
            }
        }
    }

    @Override
    public Provider getView()
    {
        return m_monitor;
    }

    @Override
    public void onConnected(WifiNetwork network)
    {
        // Get the wifi SSID and look for a known network with that SSID.
        if((null != m_session) && (null != network))
        {
            String ssid = network.getName();
            if(!StringUtil.isEmpty(ssid))
            {
                // Only act when this is not the network we already track.
                if(!network.isSameAs(m_currentNetwork))
                {
                    Logger2.log(Logger2.LEVEL_INFO, "[WifiManager.connected] Connected to: " + ssid);
                    m_currentNetwork = network;

                    // Stop all known networks before connecting the matching one.
                    stopAllNetworks();

                    // Remove the double quotes if they exist.
                    String temp = ssid.replace("\"", "");
                    HandoffTarget handoff = m_knownNetworks.get(temp);
                    if(null != handoff)
                    {
                        handoff.activate(m_session);
                    }
                }
            }
        }
    }

    @Override
    public void onDisconnected(WifiNetwork network)
    {
        // We got disconnected, so we should leave the currently connected Wifi.
        if(null != m_session)
        {
            stopAllNetworks();
            m_currentNetwork = null;
            Logger2.log(Logger2.LEVEL_INFO, "[WifiManager.disconnected]");
        }
    }

    private void stopAllNetworks()
    {
        // Disconnect every known network.
        Enumeration<String> e = m_knownNetworks.keys();
        while(e.hasMoreElements())
        {
            String ssid = e.nextElement();
            // Every key comes from the map, so the lookup is never null.
            m_knownNetworks.get(ssid).deactivate();
        }
    }

    /**
     * Current session.
     */
    private BrirotoSession m_session;

    /**
     * Wifi monitor object.
     */
    private Provider m_monitor;

    /**
     * Network that we are currently connected to.
     */
    private WifiNetwork m_currentNetwork;

    /**
     * Mapping of known networks and their respective handoff targets.
     */
    private HashtableMap<String, HandoffTarget> m_knownNetworks = new HashtableMap<String, HandoffTarget>();
}
