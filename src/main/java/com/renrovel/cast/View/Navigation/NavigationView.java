/*
 * Declares what a navigation map view offers. It follows the host's start, stop and saved state,
 * and it starts and stops guidance. It switches the overview and tracking displays, takes location
 * updates and moves the camera. It draws routes, tracks and addresses, exposes its map as a
 * FrameLayout, and reports map events to the NavigationMapListener that is set on it.
 */
package com.renrovel.cast.View.Navigation;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import java.util.List;

import objc.HWGeoCore.jni.HWGeoTrack;
import objc.HWGo.Models.jni.Address;
import objc.HWGo.Models.jni.Route;

public interface NavigationView {

    void restoreState(Bundle savedInstanceState);

    void startNavigation();

    void stopNavigation();

    void showOverview();

    void hideOverview();

    void onStart();

    void onStop();

    void showTracking();

    void hideTracking();

    void onLocationUpdate(@NonNull Location location);

    FrameLayout getMapView();

    void setBindCamera(boolean bind);

    void setMapEventListener(NavigationMapListener listener);

    void setCurrentPosition(Location startPosition, final Boolean useEasing, final double cameraDuration);

    void showRoutes(@NonNull List<Route> routes, int selectedRouteIndex, List<Location> offlineTrack);

    void showTrack(@NonNull HWGeoTrack newTrack, List<Location> offlineTrack);

    void clearRoutes();

    void showAddresses(@NonNull List<Address> addresses);
}
