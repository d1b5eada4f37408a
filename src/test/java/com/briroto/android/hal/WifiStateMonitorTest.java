package com.briroto.android.hal;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiStateMonitorTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    private final IdentityListener listener = new IdentityListener()
    {
        @Override
        public void onConnected(WifiNetwork network)
        {
            events.add("connected " + network.getName() + " " + network.getId());
        }

        @Override
        public void onDisconnected(WifiNetwork network)
        {
            events.add("disconnected " + network);
        }
    };

    private void broadcast(NetworkInfo.State state, WifiInfo wifi)
    {
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
        intent.putExtra(WifiManager.EXTRA_WIFI_INFO, wifi);
        context.sendBroadcast(intent);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static WifiInfo wifi(String ssid, String bssid)
    {
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setSSID(ssid);
        Shadows.shadowOf(info).setBSSID(bssid);
        return info;
    }

    @Test
    public void monitorReportsWifiConnectsAndDisconnectsUntilStopped()
    {
        Provider monitor = new WifiStateMonitor(context);
        monitor.setListener(listener);

        broadcast(NetworkInfo.State.CONNECTED, wifi("car", "00:11:22:33:44:55"));
        broadcast(NetworkInfo.State.CONNECTING, wifi("car", "00:11:22:33:44:55"));
        broadcast(NetworkInfo.State.DISCONNECTED, null);
        monitor.stop();
        broadcast(NetworkInfo.State.CONNECTED, wifi("home", "66:77:88:99:aa:bb"));

        Assert.assertEquals(2, events.size());
        Assert.assertTrue(events.get(0), events.get(0).startsWith("connected \"car\" 00:11:22:33:44:55"));
        Assert.assertEquals("disconnected null", events.get(1));
    }

    @Test
    public void networksMatchOnNameAndId()
    {
        WifiNetwork car = new WifiNetwork("car", "00:11");
        Assert.assertTrue(car.isSameAs(new WifiNetwork("car", "00:11")));
        Assert.assertFalse(car.isSameAs(new WifiNetwork("car", "00:12")));
        Assert.assertFalse(car.isSameAs(null));
    }
}
