/*
 * Abstract FrameLayout that hosts a pluggable MapEngine and keeps it in step with an HWGeoLocator.
 * attachMapEngine must run before the other map calls, and detachMapEngine reverses it. Locator
 * change notifications flow through onLocationChanged into refreshWatch, which updates the cursor
 * and moves the camera per watchType unless updateLocation has pinned a position. Overlay helpers
 * replace whatever the engine's overlay map holds under the same key, and engine callbacks go to
 * the subclass's delegate.
 */
package com.renrovel.libs.HWGeo.MapCore;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.renrovel.libs.R;

import java.util.List;
import java.util.Map;

import objc.HWCore.jni.HWObserverHelper;
import objc.HWGeoCore.jni.HWGeo;
import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGeoCore.jni.HWGeoObject;
import objc.HWGeoCore.jni.HWGeoTrack;

/**
 * D is the delegate type; each forwarding callback checks getDelegate() for null first, so having
 * no delegate is allowed.
 */
public abstract class UIHWGeoMapContainer<D extends MapContainerListener> extends FrameLayout implements MapEngineListener
{
    /**
     * Null until attachMapEngine and again after detachMapEngine; only resume, pause, start and
     * stop check it for null.
     */
    protected MapEngine mapEngine;
    protected HWGeoLocator locator;

    /**
     * Read by refreshWatch on each refresh; the default None leaves the camera alone.
     */
    protected MapWatchType watchType = MapWatchType.UIMapWatchTypeNone;
    protected Location location;
    /**
     * True after updateLocation with a non-null location; while true, locator changes no longer
     * replace location. updateLocation(null) clears it.
     */
    private boolean locationOverridden = false;

    public UIHWGeoMapContainer(Context context)
    {
        super(context);
    }

    public UIHWGeoMapContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public UIHWGeoMapContainer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    private void prepare()
    {

    }

    public abstract D getDelegate();

    public abstract void setDelegate(D delegate);

    /**
     * Wires an engine and a locator into this view, in this order: listener, views, location
     * observer, initial location, then engine initialize.
     */
    public void attachMapEngine(MapEngine mapEngine, HWGeoLocator locator)
    {
        prepare();

        this.locator = locator;
        this.mapEngine = mapEngine;

        this.mapEngine.setListener(this);

        // The map view fills the frame; the controls view, added after it, draws above it.
        addView(this.mapEngine.getMapView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(this.mapEngine.getControlsView());

        // The observer callback runs onLocationChanged; detachMapEngine later calls stopNotify
        // with this same object.
        HWObserverHelper.getInstance().startNotify(this, HWGeoLocator.ObservingKeyCurrentLocation, locator, () -> {
            onLocationChanged();
        });

        if(locator.getCurrentLocation() != null)
        {
            this.location = locator.getCurrentLocation();
        }

        if(this.mapEngine != null)
            this.mapEngine.initialize();
    }

    public String getMapType()
    {
        return mapEngine.getMapType();
    }

    public void setMapType(String mapType)
    {
        mapEngine.setMapType(mapType);
    }

    /**
     * This and the next three lifecycle calls do nothing while no engine is attached.
     */
    public void resume()
    {
        if(mapEngine != null)
        {
            mapEngine.resume();
        }
    }

    public void pause()
    {
        if(mapEngine != null)
        {
            mapEngine.pause();
        }
    }

    public void start()
    {
        if (mapEngine != null)
        {
            mapEngine.start();
        }
    }

    public void stop()
    {
        if (mapEngine != null)
        {
            mapEngine.stop();
        }
    }

    /**
     * Calls stopNotify before releasing the engine and clearing the field, since onLocationChanged
     * reads mapEngine. Requires an attached engine.
     */
    public void detachMapEngine()
    {
        HWObserverHelper.getInstance().stopNotify(this);

        this.mapEngine.release();
        this.mapEngine.setListener(null);

        removeView(this.mapEngine.getMapView());
        removeView(this.mapEngine.getControlsView());

        this.mapEngine = null;
    }

    /**
     * A non-null location pins the shown position against locator changes; null goes back to
     * following the locator and takes its current location now. Either way refreshWatch runs.
     */
    public void updateLocation(Location location)
    {
        if(location != null)
        {
            locationOverridden = true;
            this.location = location;
        }
        else
        {
            locationOverridden = false;
            this.location = this.locator.getCurrentLocation();
        }

        refreshWatch();
    }

    /**
     * regionSizeInMeters is halved into both distance values, so 1000 gives 500 by 500, with the
     * degrees span left at the zero default; a null location does nothing.
     */
    public void showLocation(Location location, double regionSizeInMeters, boolean isAnimated)
    {
        if(location != null)
        {
            MapCameraState state = MapCameraState.create(
                    location,
                    MapHelper.DEFAULT_DEGREES_SPAN,
                    HWGeo.makeDistanceSpan(regionSizeInMeters / 2, regionSizeInMeters / 2)
            );

            this.mapEngine.animateToCameraState(state, isAnimated);
        }
    }

    public void centerOnLocation(Location location, boolean isAnimated)
    {
        MapCameraFocus focus = MapCameraFocus.fromLocation(location);

        mapEngine.animateToCameraFocus(focus, isAnimated);
    }

    public void showObject(HWGeoObject object, double regionSizeInMeters, boolean isAnimated)
    {
        Location location = object.getLocation();

        showLocation(location, regionSizeInMeters, isAnimated);
    }

    public void centerOnObject(HWGeoObject object, boolean isAnimated)
    {
        Location location = object.getLocation();

        centerOnLocation(location, isAnimated);
    }

    public void centerOnCurrentLocation(boolean isAnimated)
    {
        if(this.location != null)
        {
            MapCameraFocus focus = MapCameraFocus.fromLocation(location);

            mapEngine.animateToCameraFocus(focus, isAnimated);
        }
    }

    public void zoomToCurrentLocation(double regionSizeInMeters, boolean isAnimated)
    {
        if(location != null)
        {
            MapCameraState state = MapCameraState.create(
                    location,
                    MapHelper.DEFAULT_DEGREES_SPAN,
                    HWGeo.makeDistanceSpan(regionSizeInMeters / 2, regionSizeInMeters / 2)
            );

            mapEngine.animateToCameraState(state, isAnimated);
        }
    }

    /**
     * Frames the bounding box of locations inside contentRect, a sub-rectangle of the map view in
     * its pixels. The map view must be laid out and contentRect non-empty, since their sizes are
     * divisors.
     */
    public void fitLocations(List<Location> locations, Rect contentRect, boolean isAnimated)
    {
        // get max delta
        double minLatitude = 0;
        double minLongitude = 0;
        double deltaLatitude;
        double deltaLongitude;

        if(locations.size() > 0)
        {
            Location firstPlaceLocation = locations.get(0);
            minLatitude = firstPlaceLocation.getLatitude();
            double maxLatitude = firstPlaceLocation.getLatitude();
            minLongitude = firstPlaceLocation.getLongitude();
            double maxLongitude = firstPlaceLocation.getLongitude();

            for (Location placeLocation : locations)
            {
                minLatitude = placeLocation.getLatitude() < minLatitude ? placeLocation.getLatitude() : minLatitude;
                minLongitude = placeLocation.getLongitude() < minLongitude ? placeLocation.getLongitude() : minLongitude;
                maxLatitude = placeLocation.getLatitude() > maxLatitude ? placeLocation.getLatitude() : maxLatitude;
                maxLongitude = placeLocation.getLongitude() > maxLongitude ? placeLocation.getLongitude() : maxLongitude;
            }

            deltaLongitude = maxLongitude - minLongitude;
            deltaLatitude = maxLatitude - minLatitude;
        }
        else
        {
            // An empty list gives a 1 by 1 degree box with its corner at 0, 0, so the fit centres
            // near 0.5, 0.5.
            deltaLatitude = 1;
            deltaLongitude = 1;
        }

        // Box height over width in degrees; a single location gives 0 / 0 = NaN, which fails the
        // test below and takes the longitude branch with zero spans.
        double deltaRatio = deltaLatitude / deltaLongitude;

        View mapView = mapEngine.getMapView();
        Rect fullMapRect = new Rect(mapView.getLeft(), mapView.getTop(), mapView.getRight(), mapView.getBottom());

        // Pixel size of the map view; the inverse scales are contentRect's share of it, so 800 of
        // 1000 gives 0.8.
        double deltaLatitudeOnScreen = mapEngine.getMapView().getWidth();
        double deltaLongitudeOnScreen = mapEngine.getMapView().getHeight();

        // Current camera span, scaled in place below to the part inside contentRect.
        HWGeo.HWGeoLocationDegreesSpan degreesSpanOnScreen = mapEngine.getCameraState().degreesSpan;

        float widthInverseScale = (float) contentRect.width() / (float) deltaLatitudeOnScreen;
        float heightInverseScale = (float) contentRect.height() / (float) deltaLongitudeOnScreen;

        degreesSpanOnScreen.latitudeSpan = degreesSpanOnScreen.latitudeSpan * heightInverseScale;
        degreesSpanOnScreen.longitudeSpan = degreesSpanOnScreen.longitudeSpan * widthInverseScale;

        double degreesSpanRatio = degreesSpanOnScreen.latitudeSpan / degreesSpanOnScreen.longitudeSpan;

        double deltaLatitudeForFit;
        double deltaLongitudeForFit;
        // A box relatively taller than contentRect keeps its latitude extent and widens longitude
        // to the same aspect; otherwise longitude is kept and latitude widened, so the span covers
        // the box.
        if(deltaRatio > degreesSpanRatio)
        {
            // latitude first
            deltaLatitudeForFit = deltaLatitude;
            deltaLongitudeForFit = deltaLatitude / degreesSpanRatio;
        }
        else
        {
            // longitude first
            deltaLongitudeForFit = deltaLongitude;
            deltaLatitudeForFit = deltaLongitude * degreesSpanRatio;
        }

        Location centerForFit = new Location("");
        centerForFit.setLatitude(minLatitude + deltaLatitude / 2);
        centerForFit.setLongitude(minLongitude + deltaLongitude / 2);

        // correct
        float correctFactorLatitude = (float) (contentRect.left - (fullMapRect.width() - contentRect.left - contentRect.width())) / (float) fullMapRect.width();
        float correctFactorLongitude = (float) (contentRect.top - (fullMapRect.height() - contentRect.top - contentRect.height())) / (float) fullMapRect.height();

        // Each factor is (near margin minus far margin) over the map size, applied to half the box
        // extent: a larger left margin moves the centre west, and a larger top margin moves it
        // north.
        centerForFit.setLongitude(centerForFit.getLongitude() - (deltaLongitude / 2) * correctFactorLatitude);
        centerForFit.setLatitude(centerForFit.getLatitude() + (deltaLatitude / 2) * correctFactorLongitude);

        // Grows the fitted span from contentRect to the whole map view so the box lands inside
        // contentRect.
        float mapFullToContentWidthFactor = (float) fullMapRect.width() / (float) contentRect.width();
        float mapFullToContentHeightFactor = (float) fullMapRect.height() / (float) contentRect.height();

        deltaLatitudeForFit = deltaLatitudeForFit * mapFullToContentHeightFactor;
        deltaLongitudeForFit = deltaLongitudeForFit * mapFullToContentWidthFactor;

        // Example: map 1000 by 800, contentRect at left 200 and 800 by 800, box lat 10 to 12 and
        // lon 20 to 24, camera span 8 by 10. The scaled span of 8 by 8 (ratio 1) takes the
        // longitude branch, giving 4 by 4. The centre 11, 22 moves west by 2 × 0.2 to 21.6.
        // Scaling by 1 and 1.25 gives a 4 by 5 degree span.
        MapCameraState cameraState = MapCameraState.create(
                centerForFit,
                HWGeo.makeDegreesSpan(deltaLatitudeForFit, deltaLongitudeForFit),
                MapHelper.DEFAULT_DISTANCE_SPAN
        );

        mapEngine.animateToCameraState(cameraState, isAnimated);
    }

    public Location convertPointToLocation(Point point)
    {
        return mapEngine.pointToLocation(point);
    }

    /**
     * Adds a cursor only when none is stored under MapCursor.CURSOR_KEY, so repeated calls keep
     * the first one. The cursor comes from the overridable getMapCursor, a null result adds
     * nothing, and its key is forced to CURSOR_KEY.
     */
    public void addMapCursor()
    {
        Map<String, MapOverlay> overlays = this.mapEngine.getOverlays();

        MapCursor cursor = (MapCursor) overlays.get(MapCursor.CURSOR_KEY);
        if(cursor == null)
        {
            cursor = getMapCursor();
            if(cursor != null)
            {
                cursor.key = MapCursor.CURSOR_KEY;
                this.mapEngine.addCursor(cursor);
            }
        }
    }

    /**
     * Looks up the cursor by CURSOR_KEY and, when found, passes it to the engine's updateCursor;
     * with no cursor it does nothing.
     */
    public void removeMapCursor()
    {
        Map<String, MapOverlay> overlays = this.mapEngine.getOverlays();

        MapCursor cursor = (MapCursor) overlays.get(MapCursor.CURSOR_KEY);
        if(cursor != null)
        {
            mapEngine.updateCursor(cursor);
        }
    }

    /**
     * Replaces by key: any placemark under placemarkKey is removed first, and a new one is added
     * only for a non-null location, so null just clears the key.
     */
    public void addPlacemark(Location location, Object tag, String placemarkKey)
    {
        // clear
        Map<String, MapOverlay> overlays = this.mapEngine.getOverlays();
        // An overlay of another type under this key makes the cast throw ClassCastException.
        MapPlacemark oldPlacemark = (MapPlacemark) overlays.get(placemarkKey);
        if(oldPlacemark != null)
        {
            mapEngine.removePlacemark(oldPlacemark);
        }

        if(location != null)
        {
            MapPlacemark placemark = createPlacemark(location, tag, placemarkKey);
            if(placemark != null)
            {
                // Set again after createPlacemark, so an override cannot change key, tag or
                // location.
                placemark.key = placemarkKey;
                placemark.tag = tag;

                placemark.setLocation(location);

                mapEngine.addPlacemark(placemark);
            }
        }
    }

    public void removePlacemark(String placemarkKey)
    {
        // clear
        Map<String, MapOverlay> overlays = this.mapEngine.getOverlays();
        MapPlacemark oldPlacemark = (MapPlacemark) overlays.get(placemarkKey);
        if(oldPlacemark != null)
        {
            mapEngine.removePlacemark(oldPlacemark);
        }
    }

    /**
     * Same replace-by-key pattern; the old track is removed even when the new one is null or
     * empty, and those two cases are only logged.
     */
    public void addTrack(HWGeoTrack track, Object tag, String trackKey)
    {
        // clear
        Map<String, MapOverlay> overlays = this.mapEngine.getOverlays();
        MapTrack oldTrack = (MapTrack) overlays.get(trackKey);
        if(oldTrack != null)
        {
            mapEngine.removeTrack(oldTrack);
        }

        if(track != null)
        {
            List<Location> locations = track.getLocations();
            if(locations.size() > 0)
            {
                MapTrack mapTrack = createTrack(track, tag, trackKey);
                if(mapTrack != null)
                {
                    mapTrack.key = trackKey;
                    mapTrack.tag = tag;

                    mapTrack.setPoints(locations);

                    mapEngine.addTrack(mapTrack);

                    Log.d("MAP", "add on map track with " + locations.size() + "coordinates");
                }
            }
            else
            {
                Log.e("MAP", "try to add on map empty track");
            }
        }
        else
        {
            Log.e("MAP", "try to add on map null track");
        }
    }

    public void removeTrack(String trackKey)
    {
        // clear
        Map<String, MapOverlay> overlays = this.mapEngine.getOverlays();
        MapTrack oldTrack = (MapTrack) overlays.get(trackKey);
        if(oldTrack != null)
        {
            mapEngine.removeTrack(oldTrack);
        }
    }

    //Supporting
    //listying location changing
    private void onLocationChanged()
    {
        // Runs on each locator notification; a pinned location ignores it, otherwise the new
        // location is stored and refreshWatch runs.
        if(!locationOverridden)
        {
            this.location = locator.getCurrentLocation();
            refreshWatch();
        }
    }

    private void refreshWatch()
    {
        Map<String, MapOverlay> overlays = this.mapEngine.getOverlays();

        MapCursor mapCursor = (MapCursor) overlays.get(MapCursor.CURSOR_KEY);
        // Runs only when a cursor is stored under CURSOR_KEY; the cursor gets the new location and
        // goes to the engine's removeCursor.
        if(mapCursor != null)
        {
            mapCursor.setLocation(location);
            mapEngine.removeCursor(mapCursor);
        }

        switch (watchType)
        {
            case UIMapWatchTypeCurrentPosition:
            {
                centerOnLocation(location, true);
            } break;
            // Recentres and rotates to Location.getBearing(), which is 0 when the fix has no
            // bearing; a null location skips the move.
            case UIMapWatchTypeCurrentPositionWithCourse:
            {
                if (location != null)
                {
                    MapCameraFocus focus = MapCameraFocus.fromLocationAndBearing(location, location.getBearing());
                    mapEngine.animateToCameraFocus(focus, true);
                }
            } break;
            // None, and any value with no case here, leaves the camera where it is.
            case UIMapWatchTypeNone:
            default:
            {
                // do nothing
            } break;
        }
    }

    //Factory methods
    public MapCursor getMapCursor()
    {
        // Default cursor for addMapCursor, placed at the stored location, which may be null.
        MapCursor mapCursor = new MapCursor();
        mapCursor.setLocation(this.location);
        mapCursor.setAngle(R.drawable.map_common_cursor);

        return mapCursor;
    }

    /**
     * A subclass builds the track overlay; addTrack then sets key, tag and points itself, and a
     * null return adds nothing.
     */
    public abstract MapTrack createTrack(HWGeoTrack track, Object tag, String key);

    /**
     * Default placemark with an empty title and visible set to false; addPlacemark sets key, tag
     * and location again afterwards.
     */
    public MapPlacemark createPlacemark(Location location, Object tag, String key)
    {
        MapPlacemark placemark = new MapPlacemark();

        placemark.key = key;
        placemark.tag = tag;

        placemark.setLocation(location);
        placemark.setTitle("");
        placemark.setVisible(false);

        return placemark;
    }

    /**
     * Passes the overlay's key, not the overlay, and this container in place of the engine.
     */
    @Override
    public void onOverlaySelected(MapEngine mapEngine, Location location, MapOverlay overlay)
    {
        if(this.getDelegate() != null)
            this.getDelegate().onOverlaySelected(this, location, overlay.key);
    }

    /**
     * Not forwarded: MapContainerListener has no matching method.
     */
    @Override
    public void onOverlayDeselected(MapEngine mapEngine, MapOverlay overlay)
    {

    }

    @Override
    public void onRegionChanged(MapEngine mapEngine, MapCameraState mapCameraState)
    {
        if(this.getDelegate() != null)
            this.getDelegate().onRegionChanged(this, mapCameraState);
    }

    @Override
    public void onRegionChangeFinished(MapEngine mapEngine, MapCameraState mapCameraState)
    {
        if(this.getDelegate() != null)
            this.getDelegate().onRegionChangeFinished(this, mapCameraState);
    }

    @Override
    public void onLoadingChanged(boolean isLoading)
    {
        if(this.getDelegate() != null)
            this.getDelegate().onLoadingChanged(isLoading);
    }

    @Override
    public void onMapUpdated()
    {
        if(this.getDelegate() != null)
            this.getDelegate().onMapUpdated();
    }

    /**
     * Forwards the engine's point unchanged.
     */
    @Override
    public void onTap(Point point)
    {
        if(this.getDelegate() != null)
            this.getDelegate().onTap(point);
    }
}
