package com.renrovel.libs.HWGeo.route;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.renrovel.libs.HWGeo.MapCore.MapCursor;
import com.renrovel.libs.HWGeo.MapCore.MapEngineListener;
import com.renrovel.libs.HWGeo.MapCore.MapPlacemark;
import com.renrovel.libs.HWGeo.MapCore.MapTrack;
import com.renrovel.libs.R;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import objc.HWGeoCore.jni.ChiniseLocationCorrector;
import objc.HWGeoCore.jni.DefaultLocationCorrector;

@RunWith(RobolectricTestRunner.class)
public class RoutingMapViewTest
{
    @Test
    public void aRoutesLinesAndMarkersAreDrawnOnOsmdroidsMapViewAndRemoved()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RoutingMapView engine = new RoutingMapView(activity, null, new DefaultLocationCorrector());
        activity.setContentView(engine.getMapView(), new ViewGroup.LayoutParams(400, 400));
        engine.getMapView().measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        engine.getMapView().layout(0, 0, 400, 400);
        engine.getMapView().getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(Looper.getMainLooper()).idle();

        // Keys are set by the map container of MapCore's package.
        MapTrack track = new MapTrack() {{ key = "route"; }};
        track.setPoints(Arrays.asList(point(55.0, 37.0), point(55.01, 37.0), point(55.01, 37.02)));
        track.setColor(0xFF3366CC);
        track.setWidth(6);
        engine.addTrack(track);
        MapPlacemark finish = new MapPlacemark() {{ key = "finish"; }};
        finish.setTitle("Finish");
        finish.setLocation(point(55.01, 37.02));
        engine.addPlacemark(finish);

        List<Overlay> overlays = engine.mapView.getOverlays();
        List<Overlay> lines = ((FolderOverlay) overlays.get(overlays.size() - 3)).getItems();
        Assert.assertEquals(2, lines.size());
        Polyline main = (Polyline) lines.get(0);
        Assert.assertEquals(0xFF3366CC, main.getColor());
        Assert.assertEquals(3, main.getPoints().size());
        Assert.assertEquals(37.02, main.getPoints().get(2).getLongitude(), 1e-9);
        Assert.assertTrue(((Polyline) lines.get(1)).getWidth() < main.getWidth());
        Marker marker = (Marker) ((FolderOverlay) overlays.get(overlays.size() - 2)).getItems().get(0);
        Assert.assertEquals("finish", marker.getId());
        Assert.assertEquals(55.01, marker.getPosition().getLatitude(), 1e-9);

        engine.removeTrack(track);
        engine.removePlacemark(finish);
        Assert.assertTrue(lines.isEmpty());
        Assert.assertTrue(((FolderOverlay) overlays.get(overlays.size() - 2)).getItems().isEmpty());
        Assert.assertTrue(engine.getOverlays().isEmpty());
    }

    @Test
    public void aPlacemarkOrCursorAddedAgainIsDrawnOnceAndRemovedWhole()
    {
        RoutingMapView engine = laidOutEngine();

        MapPlacemark finish = new MapPlacemark() {{ key = "finish"; }};
        finish.setLocation(point(55.01, 37.02));
        MapCursor cursor = new MapCursor() {{ key = CURSOR_KEY; }};
        cursor.setLocation(point(55.0, 37.0));
        cursor.setAngle(R.drawable.map_common_cursor);
        engine.addPlacemark(finish);
        engine.addPlacemark(finish);
        engine.addCursor(cursor);
        engine.addCursor(cursor);

        engine.removePlacemark(finish);
        engine.updateCursor(cursor);
        for (Overlay overlay : engine.mapView.getOverlays())
            if (overlay instanceof FolderOverlay)
                Assert.assertTrue(((FolderOverlay) overlay).getItems().isEmpty());
    }

    @Test
    public void aPlacemarkAddedBeforeLayoutIsRemovedWithoutError()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RoutingMapView engine = new RoutingMapView(activity, null, new DefaultLocationCorrector());

        MapPlacemark finish = new MapPlacemark() {{ key = "finish"; }};
        finish.setLocation(point(55.01, 37.02));
        engine.addPlacemark(finish);
        engine.removePlacemark(finish);
        Assert.assertTrue(engine.getOverlays().isEmpty());
    }

    @Test
    public void aCursorRemovedAfterAPlacemarkWasAddedLeavesNoCopy()
    {
        RoutingMapView engine = laidOutEngine();

        MapCursor cursor = new MapCursor() {{ key = CURSOR_KEY; }};
        cursor.setLocation(point(55.0, 37.0));
        cursor.setAngle(R.drawable.map_common_cursor);
        engine.addCursor(cursor);
        MapPlacemark finish = new MapPlacemark() {{ key = "finish"; }};
        finish.setLocation(point(55.01, 37.02));
        engine.addPlacemark(finish);

        Marker cursorMarker = ((MarkerRouteHolder) cursor.getValue()).marker;
        engine.updateCursor(cursor);
        for (Overlay overlay : engine.mapView.getOverlays())
            if (overlay instanceof FolderOverlay)
                Assert.assertFalse(((FolderOverlay) overlay).getItems().contains(cursorMarker));
    }

    @Test
    public void aLocationIsConvertedToThePointWhereItsMarkerIsDrawn()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RoutingMapView engine = new RoutingMapView(activity, null, new ChiniseLocationCorrector());
        activity.setContentView(engine.getMapView(), new ViewGroup.LayoutParams(400, 400));
        engine.getMapView().measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        engine.getMapView().layout(0, 0, 400, 400);
        engine.getMapView().getViewTreeObserver().dispatchOnGlobalLayout();
        engine.mapView.getController().setZoom(16);
        engine.mapView.getController().setCenter(new GeoPoint(39.9, 116.4));

        MapPlacemark finish = new MapPlacemark() {{ key = "finish"; }};
        finish.setLocation(point(39.9, 116.4));
        engine.addPlacemark(finish);

        Marker marker = ((MarkerRouteHolder) finish.getValue()).marker;
        Assert.assertEquals(engine.mapView.getProjection().toPixels(marker.getPosition(), null), engine.locationToPoint(point(39.9, 116.4)));
    }

    @Test
    public void aVisiblePlacemarkThatIsNotDraggableGetsAFixedMarker()
    {
        RoutingMapView engine = laidOutEngine();

        MapPlacemark finish = new MapPlacemark() {{ key = "finish"; }};
        finish.setLocation(point(55.01, 37.02));
        finish.setVisible(true);
        engine.addPlacemark(finish);
        Assert.assertFalse(((MarkerRouteHolder) finish.getValue()).marker.isDraggable());
    }

    @Test
    public void thePeriodicTaskStopsOnPauseAndReleaseAndRestartsOnResume()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] calls = {0};
        MapEngineListener listener = (MapEngineListener) Proxy.newProxyInstance(MapEngineListener.class.getClassLoader(), new Class<?>[] {MapEngineListener.class},
                (proxy, method, args) -> { if (method.getName().equals("onLoadingChanged")) calls[0]++; return null; });
        RoutingMapView engine = new RoutingMapView(activity, listener, new DefaultLocationCorrector());

        engine.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Assert.assertEquals(0, calls[0]);
        engine.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Assert.assertTrue(calls[0] > 0);
        engine.release();
        int seen = calls[0];
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Assert.assertEquals(seen, calls[0]);
    }

    /** An engine whose map is shown at 400 by 400 and has had its layout, so it draws what it is given. */
    private static RoutingMapView laidOutEngine()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RoutingMapView engine = new RoutingMapView(activity, null, new DefaultLocationCorrector());
        activity.setContentView(engine.getMapView(), new ViewGroup.LayoutParams(400, 400));
        engine.getMapView().getViewTreeObserver().dispatchOnGlobalLayout();
        return engine;
    }

    private static Location point(double lat, double lon)
    {
        Location l = new Location("");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }
}
