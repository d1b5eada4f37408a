package com.briroto.android.hal;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.briroto.android.core.GeoPosition;
import com.briroto.android.core.LocationCallback;
import com.briroto.android.core.Locator;
import com.briroto.android.request.GeoLocation;
import com.renrovel.glass.util.LocationTracker;
import com.renrovel.glass.util.SettingsStore;
import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest
{
    private final Application context = RuntimeEnvironment.getApplication();
    private final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    private final List<GeoPosition> fixes = new ArrayList<>();

    @Test
    public void providerFromHalFactoryDeliversTheFixItIsGiven()
    {
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Locator provider = HalFactory.createLocationProvider(context);
        provider.setListener(new LocationCallback()
        {
            @Override
            public void onLocation(GeoPosition position)
            {
                fixes.add(position);
            }

            @Override
            public void onStateChanged(int state)
            {
            }
        });
        provider.start();
        Assert.assertTrue(provider.isRunning());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        Shadows.shadowOf(manager).simulateLocation(fix);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Assert.assertEquals(1, fixes.size());
        GeoLocation position = (GeoLocation) fixes.get(0);
        Assert.assertEquals(48.8566, position.getLatitude(), 1e-9);
        Assert.assertEquals(2.3522, position.getLongitude(), 1e-9);
    }

    @Test
    public void glassLocationTrackerReportsUnknownWithBothProvidersOff()
    {
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        LocationTracker tracker = new LocationTracker(context, SettingsStore.getInstance());
        Assert.assertEquals(LocationTracker.PROVIDERS_GPS_NETWORK, tracker.getProviderMode());
        Assert.assertEquals(LocationTracker.STATUS_UNKNOWN, tracker.getStatus());
    }
}
