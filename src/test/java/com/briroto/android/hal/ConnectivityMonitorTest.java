package com.briroto.android.hal;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Briroto;
import com.briroto.android.core.Locator;
import com.briroto.android.request.BrirotoSession;
import com.briroto.android.request.MediaSink;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityMonitorTest
{
    private final Application context = RuntimeEnvironment.getApplication();
    private Briroto briroto;
    private MediaSink locations;

    @Before
    public void startSessionWithSamplingStopped()
    {
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // createBriroto hands back the session a previous test left running; start a fresh one.
        BrirotoService.session = null;
        // Starting the session runs ServiceWrapper.start, which registers its ConnectivityMonitor.
        briroto = ApiFactory.createBriroto(context, "briroto.invalid", "key");
        briroto.start();
        locations = ((BrirotoSession) briroto).getAccountManager();
        locations.enableProfiles(true);
        locations.refresh(false);
        Assert.assertNotNull(locations.getCurrentProfile());
        Assert.assertFalse(sampling());
    }

    private boolean sampling()
    {
        return ((Locator) locations.getLocationProvider()).isRunning();
    }

    // Delivered straight to the registered receivers: idling the main looper would first run the
    // session's failed server call (briroto.invalid), which stops the session.
    private List<BroadcastReceiver> broadcast(boolean noConnectivity)
    {
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, noConnectivity);
        List<BroadcastReceiver> receivers = Shadows.shadowOf(context).getReceiversForIntent(intent);
        for (BroadcastReceiver receiver : receivers) {
            receiver.onReceive(context, intent);
        }
        return receivers;
    }

    @Test
    public void onlyAConnectedBroadcastMakesTheLocationManagerSampleAgain()
    {
        broadcast(true);
        Assert.assertFalse(sampling());
        broadcast(false);
        Assert.assertTrue(sampling());
    }

    @Test
    public void stoppingTheSessionUnregistersTheMonitor()
    {
        briroto.stop();
        Assert.assertTrue(broadcast(false).isEmpty());
    }
}
