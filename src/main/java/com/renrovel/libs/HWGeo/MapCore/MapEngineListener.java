/*
 * Events a MapEngine reports: map updates, taps, loading, overlay selection, deselection and
 * removal, and camera moves; the container implements it and forwards most of them to its
 * delegate.
 */
package com.renrovel.libs.HWGeo.MapCore;

import android.graphics.Point;
import android.location.Location;

public interface MapEngineListener
{
    void onMapUpdated();

    void onTap(Point point);

    void onLoadingChanged(boolean isLoading);

    void onOverlaySelected(MapEngine engine, Location location, MapOverlay overlay);

    void onOverlayDeselected(MapEngine engine, MapOverlay overlay);

    void onOverlayRemoved(MapEngine engine, MapOverlay overlay);

    void onRegionChanged(MapEngine engine, MapCameraState mapCameraState);

    void onRegionChangeFinished(MapEngine engine, MapCameraState mapCameraState);
}
