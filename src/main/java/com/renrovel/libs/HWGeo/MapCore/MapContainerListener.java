/*
 * Delegate contract the map container calls; it mirrors MapEngineListener but passes the container
 * instead of the engine and an overlay's key instead of the overlay.
 */
package com.renrovel.libs.HWGeo.MapCore;

import android.graphics.Point;
import android.location.Location;

public interface MapContainerListener
{
    void onMapUpdated();

    void onTap(Point point);

    void onLoadingChanged(boolean isLoading);

    void onPlacemarkTapped(MapPlacemark placemark, Point screenCoordinate);

    void onOverlaySelected(UIHWGeoMapContainer mapContainer, Location location, String objectKey);

    void onRegionChanged(UIHWGeoMapContainer mapContainer, MapCameraState mapCameraState);

    void onRegionChangeFinished(UIHWGeoMapContainer mapContainer, MapCameraState mapCameraState);
}
