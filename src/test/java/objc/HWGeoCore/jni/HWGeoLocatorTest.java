package objc.HWGeoCore.jni;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import objc.HWCore.jni.HWObserverHelper;

@RunWith(RobolectricTestRunner.class)
public class HWGeoLocatorTest
{
    @Test
    public void androidFixReachesTheLocatorsObservers()
    {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HWGeoLocator locator = new HWGeoLocator();
        locator.setLocationProvider(new AndroidLocationProvider(app));
        int[] notified = {0};
        HWObserverHelper.getInstance().startNotify(this, HWGeoLocator.ObservingKeyCurrentLocation, locator, () -> notified[0]++);
        locator.start(HWGeoLocator.HWGeoLocatorServiceModeForNavigation, "traveling");

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.75);
        fix.setLongitude(37.62);
        fix.setSpeed(10);
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        Assert.assertEquals(1, notified[0]);
        Assert.assertEquals(55.75, locator.getCurrentLocation().getLatitude(), 1e-9);
        Assert.assertEquals(37.62, locator.getCurrentLocation().getLongitude(), 1e-9);
        Assert.assertEquals(36, locator.getCurrentSpeedInKmH(), 1e-6);
    }
}
