/*
 * Pluggable map backend behind the container. The container places getMapView and getControlsView
 * in its layout and drives the lifecycle with initialize, resume, pause, start, stop and release.
 * It moves the camera with the animateTo methods and adds or removes cursor, placemark and track
 * overlays.
 */
package com.renrovel.libs.HWGeo.MapCore;

import android.graphics.Point;
import android.location.Location;
import android.view.View;

import java.util.List;
import java.util.Map;

public interface MapEngine
{
    Point locationToPoint(Location location);

    Location pointToLocation(Point point);

    View getMapView();

    void setZoomLevel(double maxFitedZoomLevel);

    MapEngineListener getListener();

    void setListener(MapEngineListener provider);

    String getMapType();

    void setMapType(String mapType);

    MapCameraState getCameraState();

    void setCameraState(MapCameraState cameraState);

    double getZoomLevel();

    boolean isAnimating();

    double getBearing();

    void initialize();

    void release();

    void resume();

    void pause();

    void start();

    void stop();

    View getControlsView();

    void animateToCameraState(MapCameraState cameraState, boolean isAnimated);

    void animateToCameraFocus(MapCameraFocus cameraFocus, boolean isAnimated);

    // Cursor
    void addCursor(MapCursor cursor);

    /**
     * The container looks overlays up here by the key it assigned and casts each one to the type
     * it expects for that key.
     */
    Map<String, MapOverlay> getOverlays();

    void removeCursor(MapCursor mapCursor);

    void updateCursor(MapCursor mapCursor);

    // Placemark
    void addPlacemark(MapPlacemark placemark);

    void addPlacemarks(List<MapPlacemark> placemarks);

    void removePlacemark(MapPlacemark placemark);

    void removePlacemarks(List<MapPlacemark> placemarks);

    // Track
    void addTrack(MapTrack track);

    void removeTrack(MapTrack trackKey);
}
