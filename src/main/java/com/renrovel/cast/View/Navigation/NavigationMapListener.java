package com.renrovel.cast.View.Navigation;

import android.location.Location;
import android.support.annotation.NonNull;

// Navigation map view listeners
public interface NavigationMapListener {

    //Called when Mapview loads up successfully
    void onMapLoaded();

    //Called when user taps once on the map to select a point
    void onMapClicked(@NonNull Location eventLocation);

    //Called when user long taps on the map
    void onMapLongClicked(@NonNull Location eventLocation);

    //Called when use taps in info window of the annotation
    void onInfoWindowClicked(@NonNull Location eventLocation);

    //Called when visibility of the currently selected position became hidden( e.g. user dragged map too far from the selected position)
    void onMarkerVisibilityChanged(boolean visible);

    //Called when the map view is created or resumed
    void onViewAttached();
}
