package objc.HWNavigation.jni;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import objc.HWCore.jni.HWDictionary;
import objc.HWCore.jni.HWObserverHelper;
import objc.HWDatabase.jni.Databases;
import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGeoCore.jni.HWGeoManualLocationProvider;
import objc.HWGo.Geo.jni.GeoRouteSearch;
import objc.HWGo.Geo.jni.Geos;
import objc.HWGo.Models.jni.Route;
import objc.HWGo.Offline.jni.GuidanceModule;
import objc.HWGo.Offline.jni.TripInfoGeoNavigationModule;

@RunWith(RobolectricTestRunner.class)
public class HWGeoNavigatorTest
{
    private static Location point(double lat, double lon)
    {
        Location l = new Location("");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    @Test
    public void navigationAlongARouteCountsDownToTheFinish()
    {
        GeoRouteSearch search = new GeoRouteSearch();
        search.setStartLocation(point(55.0, 37.0));
        search.setFinishLocation(point(55.01, 37.0));
        List<Route> routes = new ArrayList<>();
        Geos.helper(Databases.open(1)).findRoutesForSearch(search, (found, error) -> routes.addAll(found));
        Route route = routes.get(0);
        Assert.assertEquals(1112, route.getDistance(), 1);
        Assert.assertEquals(2, route.getLocations().size());

        HWGeoLocator locator = new HWGeoLocator();
        HWGeoManualLocationProvider provider = new HWGeoManualLocationProvider();
        locator.setLocationProvider(provider);
        HWGeoNavigator navigator = new HWGeoNavigator(locator);
        TripInfoGeoNavigationModule tripInfo = new TripInfoGeoNavigationModule(new HWDictionary());
        navigator.addModule(tripInfo, TripInfoGeoNavigationModule.ModuleKey);
        GuidanceModule guidance = new GuidanceModule(navigator);
        navigator.addModule(guidance, GuidanceModule.ModuleKey);
        List<Double> left = new ArrayList<>();
        HWObserverHelper.getInstance().startNotify(this, TripInfoGeoNavigationModule.ObservingKeyDistanceToFinish, tripInfo,
                () -> left.add(tripInfo.getDistanceToFinish()));
        boolean[] finished = {false};
        navigator.startNavigation();
        navigator.startTrackNavigation(route, new HWDictionary(), (error, success) -> finished[0] = error == null && success);

        provider.setLongitude(37.0);
        provider.setLatitude(55.0);
        provider.startEmulation();
        for (double lat : new double[] {55.0025, 55.005, 55.0075})
            provider.setLatitude(lat);
        Assert.assertEquals(4, left.size());
        for (int i = 1; i < left.size(); i++)
            Assert.assertTrue(left.get(i) < left.get(i - 1));
        Assert.assertEquals(278, left.get(3), 1);
        Assert.assertEquals("FinishManeuver", guidance.getCurrentManeuver().getClass().getSimpleName());
        Assert.assertFalse(finished[0]);

        provider.setLatitude(55.01);
        Assert.assertTrue(finished[0]);
        Assert.assertEquals(0, left.get(4), 20);
        Assert.assertNull(guidance.getCurrentManeuver());
    }
}
