package com.renrovel.cast.View.Navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.os.Looper;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import objc.HWDatabase.jni.Databases;
import objc.HWGo.Geo.jni.GeoRouteSearch;
import objc.HWGo.Geo.jni.Geos;
import objc.HWGo.Models.jni.Route;

/** The navigation map draws a found route as a polyline, with its finish and transit markers. */
@RunWith(RobolectricTestRunner.class)
public class NavigationMapTest
{
    private static Location point(double lat, double lon)
    {
        Location l = new Location("test");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    /** The routes found from 55.0,37.0 to 55.01,37.0. */
    private static List<Route> routes()
    {
        GeoRouteSearch search = new GeoRouteSearch();
        search.setStartLocation(point(55.0, 37.0));
        search.setFinishLocation(point(55.01, 37.0));
        List<Route> routes = new ArrayList<>();
        Geos.helper(Databases.open(1)).findRoutesForSearch(search, (found, error) -> routes.addAll(found));
        return routes;
    }

    /** A navigation map shown on a visible activity. */
    private static HCMapContainer container()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        HCMapContainer container = new HCMapContainer(activity, null);
        activity.setContentView(container);
        shadowOf(Looper.getMainLooper()).idle();
        return container;
    }

    private static MapboxMap[] map(HCMapContainer container)
    {
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) container.getMapView()).getMapAsync(m -> map[0] = m);
        return map;
    }

    @Test
    public void routeShowsAsPolylineWithFinishAndTransitMarkers()
    {
        List<Route> routes = routes();
        HCMapContainer container = container();

        container.showRoutes(routes, 0, Collections.singletonList(point(55.005, 37.001)));
        shadowOf(Looper.getMainLooper()).idle();

        MapboxMap[] map = map(container);
        assertNotNull("the map became ready", map[0]);
        List<Polyline> polylines = map[0].getPolylines();
        assertEquals(1, polylines.size());
        List<LatLng> points = polylines.get(0).getPoints();
        assertEquals(routes.get(0).getLocations().size(), points.size());
        assertEquals(55.01, points.get(points.size() - 1).getLatitude(), 1e-6);
        List<String> titles = new ArrayList<>();
        for (Marker marker : map[0].getMarkers()) {
            titles.add(marker.getTitle());
        }
        Collections.sort(titles);
        assertEquals("[Finish, Transit]", titles.toString());
        // The camera eases onto the route.
        assertEquals(55.005, map[0].getCameraPosition().target.getLatitude(), 1e-3);
    }

    /** A route shown again, as on a reroute, adds its own line only, not the earlier ones once more. */
    @Test
    public void aRouteShownAgainDoesNotDrawTheEarlierLinesAgain()
    {
        List<Route> routes = routes();
        HCMapContainer container = container();

        container.showRoutes(routes, 0, null);
        container.showRoutes(routes, 0, null);
        shadowOf(Looper.getMainLooper()).idle();

        MapboxMap[] map = map(container);
        assertEquals(2 * routes.size(), map[0].getPolylines().size());
    }
}
