package com.renrovel.cast.View.Navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.renrovel.cast.android.R;

import java.util.List;

import objc.HWGeoCore.jni.HWGeoTrack;
import objc.HWGo.Models.jni.Address;
import objc.HWGo.Models.jni.Route;

/**
 *
 * This view is used to control inner navigation map of the application.
 *
 *  Map type is Mapbox or OSM; only the Mapbox type creates a map view.
 *
 */

public class HCMapContainer extends ConstraintLayout implements NavigationView, NavigationMapListener {

    /**
     * These constants are compared with equals, so any other string produces no map.
     */
    public static String MAP_TYPE_MAPBOX = "MapTypeMapbox";
    public static String MAP_TYPE_OSM = "MapTypeOSM";

    /**
     * Mapbox is also the default before any setter runs.
     */
    private String mapType = HCMapContainer.MAP_TYPE_MAPBOX;

    private NavigationView mapDelegate;

    private NavigationMapListener mapEventListener;

    /**
     * NavigationMapContainer initialisation with map type support
     *
     * @param context - UIAppearance context
     */
    public HCMapContainer(Context context) {
        super(context);
        this.setMapType(HCMapContainer.MAP_TYPE_MAPBOX);
    }

    /**
     * NavigationMapContainer initialisation with map type support
     *
     * @param context - UIAppearance context
     * @param set - attributes set
     */
    public HCMapContainer(Context context, AttributeSet set) {
        super(context, set);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                set,
                R.styleable.HCMapContainer,
                0, 0);

        // Attribute index 0 of the styleable picks the type: 0 or absent means Mapbox, any other
        // value OSM.
        if (a.hasValue(0)){
            int type = a.getInt(0, 0);
            if (type == 0) {
                this.setMapType(HCMapContainer.MAP_TYPE_MAPBOX);
            }
            else {
                this.setMapType(HCMapContainer.MAP_TYPE_OSM);
            }
        }
        else {
            this.setMapType(HCMapContainer.MAP_TYPE_MAPBOX);
        }

        // TypedArray must be recycled after reading.
        a.recycle();
    }

    /**
     * NavigationMapContainer initialisation with map type support
     *
     * @param context - UIAppearance context
     * @param set - attributes set
     * @param attrID - attr ID
     */
    public HCMapContainer(Context context, AttributeSet set, int attrID) {
        super(context, set, attrID);
        TypedArray a = context.getTheme().obtainStyledAttributes(
                set,
                R.styleable.HCMapContainer,
                0, 0);

        if (a.hasValue(0)){
            int type = a.getInt(0, 0);
            if (type == 0) {
                this.setMapType(HCMapContainer.MAP_TYPE_MAPBOX);
            }
            else {
                this.setMapType(HCMapContainer.MAP_TYPE_OSM);
            }
        }
        else {
            this.setMapType(HCMapContainer.MAP_TYPE_MAPBOX);
        }

        a.recycle();
    }

    /**
     * HCMapContainer post initialisation with Map TypeSupport
     *
     * @param mapType - Type of the map viewForControl to use
     */
    public void setMapType(String mapType){
        this.mapType = mapType;
        if (HCMapContainer.MAP_TYPE_MAPBOX.equals(this.mapType)) {
            // Passes this container as the map listener so map events come back through the
            // callbacks below and on to mapEventListener.
            this.mapDelegate = new NavigationMapView(this.getContext(), this);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
            this.mapDelegate.getMapView().setLayoutParams(params);
            // Calling this again adds another map view without removing the previous one.
            this.addView(this.mapDelegate.getMapView());
        }
    }

    /**
     * The NavigationView methods below forward to the delegate with no null check.
     */
    @Override
    public void clearRoutes() {
        this.mapDelegate.clearRoutes();
    }

    @Override
    public void startNavigation() {
        this.mapDelegate.startNavigation();
    }

    @Override
    public void stopNavigation(){
        this.mapDelegate.stopNavigation();
    }

    @Override
    public void showOverview() {
        this.mapDelegate.showOverview();
    }

    @Override
    public void hideOverview() {
        this.mapDelegate.hideOverview();
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        this.mapDelegate.restoreState(savedInstanceState);
    }

    @Override
    public void onStart() {
        this.mapDelegate.onStart();
    }

    @Override
    public void onStop() {
        this.mapDelegate.onStop();
    }


    @Override
    public FrameLayout getMapView() {
        return this.mapDelegate.getMapView();
    }

    @Override
    public void setMapEventListener(NavigationMapListener listener) {
        // Only stored; map events reach it through the callback methods, each of which skips a
        // null listener.
        this.mapEventListener = listener;
    }

    @Override
    public void setCurrentPosition(Location position, Boolean showMarker, double bearing) {
        this.mapDelegate.setCurrentPosition(position, showMarker, bearing);
    }

    /**
     *
     * Show addresses on the HCMapContainer
     *
     * @param addresses                 (in) - location list to show
     */
    @Override
    public void showAddresses(@NonNull List<Address> addresses){
        this.mapDelegate.showAddresses(addresses);
    }

    /**
     *
     * Show routes on the HCMapContainer
     *
     * @param routes                   (in) - route list to show
     * @param activeIndex              (in) - active route index
     * @param targets                  (in) - destination points on the route
     */
    @Override
    public void showRoutes(@NonNull List<Route> routes, int activeIndex, List<Location> targets) {
        this.mapDelegate.showRoutes(routes, activeIndex, targets);
    }

    /**
     *
     * User HCMapContainer to show track route.
     *
     * @param track             (in) - input track geometry
     * @param targets           (in) - target points on the route
     */
    @Override
    public void showTrack(@NonNull HWGeoTrack track, List<Location> targets) {
        this.mapDelegate.showTrack(track, targets);
    }

    /**
     *
     * Camera binding control method
     * @param bindCamera (in) - bind camera to user position
     */
    @Override
    public void setBindCamera(boolean bindCamera) {
        this.mapDelegate.setBindCamera(bindCamera);
    }

    @Override
    public void showTracking() {
        this.mapDelegate.showTracking();
    }

    @Override
    public void hideTracking() {
        this.mapDelegate.hideTracking();
    }

    /**
     *
     * Information about user location changed.
     * @param position          (in) - new view position.
     */
    @Override
    public void onLocationUpdate(@NonNull Location position) {
        // Redirect new position
        this.mapDelegate.onLocationUpdate(position);
    }

    /**
     * Map events from the delegate are passed on only when a listener is set, otherwise dropped.
     */
    @Override
    public void onMapClicked(@NonNull Location location) {
        if (this.mapEventListener != null) {
            this.mapEventListener.onMapClicked(location);
        }
    }

    @Override
    public void onMapLongClicked(@NonNull Location location){
        if (this.mapEventListener != null) {
            this.mapEventListener.onMapLongClicked(location);
        }
    }

    @Override
    public void onInfoWindowClicked(@NonNull Location location) {
        if (this.mapEventListener != null) {
            this.mapEventListener.onInfoWindowClicked(location);
        }
    }

    @Override
    public void onMarkerVisibilityChanged(boolean visible) {
        if (this.mapEventListener != null) {
            this.mapEventListener.onMarkerVisibilityChanged(visible);
        }
    }

    @Override
    public void onViewAttached() {
        if (this.mapEventListener != null) {
            this.mapEventListener.onViewAttached();
        }
    }

    @Override
    public void onMapLoaded() {
        if (this.mapEventListener != null) {
            this.mapEventListener.onMapLoaded();
        }
    }
}
