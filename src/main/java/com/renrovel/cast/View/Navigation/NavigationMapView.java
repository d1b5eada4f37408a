/*
 * Wraps a Mapbox MapView behind the NavigationView interface. It draws the user's position marker,
 * address markers with info windows, and route or track polylines with finish and transit markers.
 * It forwards map taps, long taps, info-window taps and scroll-based marker visibility to a
 * NavigationMapListener. The MapboxMap arrives asynchronously through onMapReady or getMapAsync
 * callbacks and is cached in mapboxMap, and a position set before then is stored and replayed once
 * the map is ready. Markers added by showAddresses, showRoutes and showTrack are collected in
 * markers so hideTracking can remove them together, while the position marker is held apart in
 * currentMarker.
 */
package com.renrovel.cast.View.Navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.View.MapMarkerFactory;
import com.renrovel.cast.android.R;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerView;
import com.mapbox.mapboxsdk.annotations.MarkerViewOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import objc.HWGeoCore.jni.HWGeoTrack;
import objc.HWGo.Models.jni.Address;
import objc.HWGo.Models.jni.Route;

public class NavigationMapView implements NavigationView, MapboxMap.InfoWindowAdapter, MapboxMap.OnCameraMoveListener, MapboxMap.OnInfoWindowClickListener, MapboxMap.OnMapClickListener, MapboxMap.OnMapLongClickListener, MapboxMap.OnScrollListener, OnMapReadyCallback {

    // Current state
    private boolean bindCamera = false;
    /**
     * Set when setCurrentPosition runs before the map is ready; onMapReady then repeats the call
     * with the stored location.
     */
    private boolean pendingPosition = false;
    private Location currentLocation;
    private NavigationMapListener eventListener;

    private Context context;
    private MapView mapView;
    private MapboxMap mapboxMap;
    /**
     * The user's position marker, created by the first setCurrentPosition after the map is ready;
     * it is not in markers, so hideTracking leaves it in place.
     */
    private MarkerView currentMarker;
    /**
     * Address, finish and transit markers added so far; hideTracking removes them from the map and
     * empties the list.
     */
    private List<MarkerView> markers;
    /**
     * The polylines of the last route or track shown: showRoutes and showTrack fill it afresh, so
     * a later call draws only its own lines, and showTracking empties it with the map's polylines.
     */
    private List<PolylineOptions> polylines;


    /**
     * Initializes the map view
     *
     * @param context  Context used to create the map view
     * @param listener Listener for the map events
     */
    public NavigationMapView(final Context context, final NavigationMapListener listener) {
        this.context = context;
        // The listener is told the view is attached before the map exists; eventListener is stored
        // only afterwards.
        listener.onViewAttached();
        // Mapbox must be initialised with the access token before the first MapView is built.
        Mapbox.getInstance(context.getApplicationContext(), context.getString(R.string.mapbox_access_token));
        this.mapView = new MapView(this.context);
        this.eventListener = listener;
        this.mapView.setStyleUrl("mapbox://styles/example-user/example-style");
        // The map is delivered later to onMapReady; until then mapboxMap is null.
        this.mapView.getMapAsync(this);
        this.markers = new ArrayList<>();
        this.polylines = new ArrayList<>();
    }

    @Override
    public void clearRoutes() {
    }

    @Override
    public void startNavigation() {
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void stopNavigation() {
        if (mapView != null) {
            // Besides resuming the MapView, asks for the map again, so onMapReady runs once more
            // and re-registers the listeners and any pending position.
            mapView.onResume();
            eventListener.onViewAttached();
            mapView.getMapAsync(this);
        }
    }

    @Override
    public void showOverview() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void hideOverview() {
        if (mapView != null) {
            mapView.onStop();
            // Map callbacks are detached here and come back only when onMapReady runs again.
            removeMapListeners();
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        if (mapView != null) {
            // Hands the given bundle to MapView.onSaveInstanceState, which writes the map's state
            // into it.
            mapView.onSaveInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onStop() {
        if (this.mapView != null) {
            this.mapView.onDestroy();
        }
    }

    /**
     * Return the map view
     *
     * @return Instance of {@link FrameLayout}
     */
    @Override
    public FrameLayout getMapView() {
        // MapView extends FrameLayout, so the map itself is returned for the host to place in its
        // layout.
        return mapView;
    }

    /**
     * Set listener for the map events
     *
     * @param listener Instance of the {@link NavigationMapListener}
     */
    @Override
    public void setMapEventListener(NavigationMapListener listener) {
        this.eventListener = listener;
    }

    @Override
    public void setCurrentPosition(Location location, Boolean moveMapCamera, double course) {
        // The location is stored even without a map, so onMapReady can replay it.
        this.currentLocation = location;
        this.pendingPosition = false;
        if (mapboxMap != null) {
            if (currentMarker == null) {
                // A failure to create the marker is swallowed and currentMarker stays null, so the
                // next call tries again, and meanwhile the camera follows only if bindCamera is
                // set.
                try {
                    Icon icon = IconFactory.getInstance(context).fromResource(R.drawable.map_marker_current_place);
                    currentMarker = mapboxMap.addMarker(new MarkerViewOptions()
                            .position(new LatLng(location.getLatitude(), location.getLongitude()))
                            .anchor(0.5f, 0.5f)
                            .icon(icon));
                } catch (Exception e) {
                }
            } else {
                currentMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
            }
            Log.d("TAG", "course: " + course);
            Log.d("TAG", "map bearing: " + mapboxMap.getCameraPosition().bearing);
            if (currentMarker != null) {
                // The rotation is relative to the map, so the camera bearing is subtracted: a
                // course of 90 with the map turned to 30 gives a marker rotation of 60.
                currentMarker.setRotation((float) (course - mapboxMap.getCameraPosition().bearing));
            }
            // The camera follows when the caller asks and the marker exists, or always while
            // bindCamera is set; moveMapCamera is unboxed here, so it must not be null.
            if ((moveMapCamera && currentMarker != null) || bindCamera) {
                updateCamera(location, course);
            }
        } else {
            pendingPosition = true;
        }
    }

    @Override
    public void showAddresses(@NonNull List<Address> addresses) {
        IconFactory i = IconFactory.getInstance(context);
        LatLngBounds.Builder bb = new LatLngBounds.Builder();
        int included = 0;
        for (Address ai : addresses) {
            Icon icon = null;
            // The type property picks the icon; a type outside the five listed leaves the icon
            // null.
            String type = ai.getProperties().getProperty("AddressPropTypeType").getStringValue();
            if ("parking".equals(type)) {
                icon = i.fromBitmap(MapMarkerFactory.bitmapFromResource(context, R.drawable.map_marker_parking));
            } else if ("bank".equals(type)) {
                icon = i.fromResource(R.drawable.map_marker_atm);
            } else if ("gasstation".equals(type)) {
                icon = i.fromResource(R.drawable.map_marker_gas);
            } else if ("food".equals(type)) {
                icon = i.fromResource(R.drawable.map_marker_cafe);
            } else if ("store".equals(type)) {
                icon = i.fromResource(R.drawable.map_marker_grocery);
            }

            double lat = ai.getProperties().getDoubleForType(Address.AddressPropTypeLat);
            double lon = ai.getProperties().getDoubleForType(Address.AddressPropTypeLon);
            // Coordinates outside the valid ranges are skipped, and NaN fails both comparisons, so
            // it is skipped too.
            if (!(-90 <= lat && lat <= 90) || !(-180 <= lon && lon <= 180)) {
                continue;
            }
            // The point joins the bounds even when no marker is added for it below, because it is
            // included before the map check.
            bb.include(new LatLng(lat, lon));

            String placeName = ai.getProperties().getStringForType(Address.AddressPropTypePlaceName) == null ? "" : ai.getProperties().getStringForType(Address.AddressPropTypePlaceName);
            int duration = 0;
            if (currentMarker != null) {
                // The snippet value is the straight-line distance in metres from the position
                // marker, as LatLng.distanceTo returns it; with no position marker it stays 0.
                duration = (int) currentMarker.getPosition().distanceTo(new LatLng(lat, lon));
            }

            MarkerView m = null;
            if (mapboxMap != null) {

                m = mapboxMap.addMarker(new MarkerViewOptions()
                        .position(new LatLng(lat, lon))
                        .title(placeName)
                        .snippet(formatDuration(duration))
                        .icon(icon));
            }
            // Only markers actually added are counted and kept for hideTracking.
            if (markers != null && m != null) {
                markers.add(m);
                included++;
            }
        }
        // Fitting bounds only happens with more than one marker. The count covers only the markers
        // of this batch.
        if (this.markers != null && included > 1) {
            LatLngBounds bounds = bb.build();
            if (mapboxMap != null) {
                // Fits every included point with 250 pixels of padding over 500 ms.
                mapboxMap.easeCamera(CameraUpdateFactory.newLatLngBounds(bounds, 250), 500);
            }
            // Runs 510 ms later, just after the 500 ms ease ends, to refresh the view markers in
            // the newly visible region.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapboxMap.getMarkerViewManager().invalidateViewMarkersInVisibleRegion();
                }
            }, 500 + 10);
        }
    }

    @Override
    public void showRoutes(@NonNull List<Route> routes, int rendered, List<Location> transitPoints) {

        // Works inside getMapAsync so the lines are drawn even when this is called before
        // onMapReady; the received map replaces the cached one.
        mapView.getMapAsync(mapboxMap -> {
            this.mapboxMap = mapboxMap;
            // Only the list is cleared here; lines already on the map stay until showTracking
            // removes them.
            polylines.clear();

            for (int i = 0; i < routes.size(); i++) {
                Route route = routes.get(i);

                PolylineOptions rl = new PolylineOptions();
                for (Location p : route.getLocations()) {
                    rl.add(new LatLng(p.getLatitude(), p.getLongitude()));
                }

                // Other routes are thin and pushed to the front of the list, so the rendered
                // route's line ends up last. With routes A, B, C and rendered 1 the list grows
                // [A], [A, B], [C, A, B].
                if (i != rendered) {
                    polylines.add(0, rl.color(Color.parseColor("#BDBDBD")).width(4f));
                } else {
                    polylines.add(rl.color(Color.parseColor("#5187D7")).width(8f));
                }
            }
            mapboxMap.addPolylines(polylines);

            // The finish marker goes at the last location of the first route in the list, so
            // routes must hold at least one route with at least one location.
            Route renderedRoute = routes.get(0);
            Location p = renderedRoute.getLocations().get(renderedRoute.getLocations().size() - 1);

            MarkerView marker = mapboxMap.addMarker(new MarkerViewOptions().position(new LatLng(p.getLatitude(), p.getLongitude())).icon(IconFactory.getInstance(context).fromBitmap(MapMarkerFactory.bitmapFromResource(context, R.drawable.map_marker_finish))).title("Finish"));
            markers.add(marker);
            if (transitPoints != null && !transitPoints.isEmpty()) {
                for (Location tp : transitPoints) {
                    if (tp != null) {
                        marker = mapboxMap.addMarker(new MarkerViewOptions().position(new LatLng(tp.getLatitude(), tp.getLongitude())).icon(IconFactory.getInstance(context).fromBitmap(MapMarkerFactory.bitmapFromResource(context, R.drawable.map_transite_point))).title("Transit"));
                        markers.add(marker);
                    }
                }
            }


            if (!bindCamera) {
                int paddingInPx = 200;
                // Bounds come from the last line in the list, which is the rendered route when
                // rendered is a valid index; otherwise it is the first route, pushed back by every
                // later insertion at the front. While bindCamera is set, the camera is left to
                // setCurrentPosition.
                LatLngBounds bounds = new LatLngBounds.Builder().includes(polylines.get(polylines.size() - 1).getPoints()).build();
                mapboxMap.easeCamera(CameraUpdateFactory.newLatLngBounds(bounds, paddingInPx), 600);
            }

        });

    }

    @Override
    public void showTrack(@NonNull HWGeoTrack track, List<Location> transitPoints) {

        // Draws one line in the rendered-route style, adds a finish marker and any transit
        // markers, and leaves the camera where it is; the track needs at least one location for
        // the finish marker.
        mapView.getMapAsync(mapboxMap -> {
            this.mapboxMap = mapboxMap;

            polylines.clear();
            PolylineOptions rl = new PolylineOptions();
            for (Location p : track.getLocations()) {
                rl.add(new LatLng(p.getLatitude(), p.getLongitude()));
            }
            polylines.add(rl.color(Color.parseColor("#5187D7")).width(8f));

            mapboxMap.addPolylines(polylines);

            Location finishPoint = track.getLocations().get(track.getLocations().size() - 1);
            MarkerView marker = mapboxMap.addMarker(
                    new MarkerViewOptions()
                            .position(new LatLng(finishPoint.getLatitude(), finishPoint.getLongitude()))
                            .icon(
                                    IconFactory.getInstance(context)
                                            .fromBitmap(MapMarkerFactory.bitmapFromResource(context, R.drawable.map_marker_finish))
                            )
                            .title("Finish")
            );
            markers.add(marker);

            if (transitPoints != null && !transitPoints.isEmpty()) {
                for (Location tp : transitPoints) {
                    if (tp != null) {
                        marker = mapboxMap.addMarker(new MarkerViewOptions()
                                .position(new LatLng(tp.getLatitude(), tp.getLongitude()))
                                .icon(IconFactory.getInstance(context).fromBitmap(MapMarkerFactory.bitmapFromResource(context, R.drawable.map_transite_point)))
                                .title("Transit")
                        );
                        markers.add(marker);
                    }
                }
            }
        });


    }

    @Override
    public void hideTracking() {
        // markers only gains entries after mapboxMap is set, so the map is there whenever this
        // loop runs; currentMarker is not touched.
        if (markers != null && !markers.isEmpty()) {
            for (MarkerView marker : markers) {
                mapboxMap.removeMarker(marker);
            }
            markers.clear();
        } else {
            markers = new ArrayList<>();
        }
    }

    @Override
    public void showTracking() {
        mapView.getMapAsync(mapboxMap -> {
            this.mapboxMap = mapboxMap;

            // Every polyline on the map is removed, not only the ones in polylines, and the list
            // is emptied with them.
            if (this.mapboxMap != null && !this.mapboxMap.getPolylines().isEmpty()) {
                for (Polyline polyline : this.mapboxMap.getPolylines()) {
                    this.mapboxMap.removePolyline(polyline);
                }
                if (polylines != null) {
                    polylines.clear();
                }
            }
        });
    }

    private String formatDuration(int secs) {
        String DURATION_FORMAT = "~%s " + HCApplication.instance.getBaseContext().getResources().getString(R.string.minutes_short);
        String duration;
        // Values under 666 show as 1, and larger ones are divided by 666 and rounded, so 2000
        // gives "~3" followed by the short minutes string.
        if (secs < 666) {
            duration = "1";
        } else {
            duration = String.valueOf(Math.round(secs / 666.f));
        }
        return String.format(Locale.ROOT, DURATION_FORMAT, duration);
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        // May run more than once, since stopNavigation asks for the map again; removing before
        // adding keeps each listener registered once.
        eventListener.onMapLoaded();
        this.mapboxMap = mapboxMap;
        this.mapboxMap.getUiSettings().setCompassEnabled(false);


        removeMapListeners();
        addMapListeners();
        if (this.pendingPosition) {
            // Replays the stored position with the camera moved and a course of 0.
            setCurrentPosition(currentLocation, true, 0);
        }
    }

    private void updateCamera(Location location, double angleFromNorth) {
        // Zoom is fixed at 13; the bearing follows the course only while bindCamera is set, and is
        // not set otherwise.
        CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(13);
        if (bindCamera) {
            cameraPositionBuilder = cameraPositionBuilder.bearing(angleFromNorth);
        }
        mapboxMap.setCameraPosition(cameraPositionBuilder.build());
    }

    private void addMapListeners() {
        if (mapboxMap != null) {
            mapboxMap.addOnCameraMoveListener(this);
            mapboxMap.addOnMapClickListener(this);
            mapboxMap.addOnMapLongClickListener(this);
            // The info-window click listener and the info-window adapter are single slots set to
            // this view, while the other listeners are added alongside any others.
            mapboxMap.setOnInfoWindowClickListener(this);
            mapboxMap.addOnScrollListener(this);
            mapboxMap.setInfoWindowAdapter(this);
        }
    }

    private void removeMapListeners() {
        if (mapboxMap != null) {
            mapboxMap.removeOnCameraMoveListener(this);
            mapboxMap.removeOnMapClickListener(this);
            mapboxMap.removeOnMapLongClickListener(this);
            mapboxMap.setOnInfoWindowClickListener(null);
            mapboxMap.removeOnScrollListener(this);
            mapboxMap.setInfoWindowAdapter(null);
        }
    }

    @Override
    public void onCameraMove() {
    }

    @Override
    public void setBindCamera(boolean state) {
        // While true, every setCurrentPosition moves and rotates the camera, and showRoutes does
        // not fit the camera to the route.
        this.bindCamera = state;
    }


    @Override
    public void onMapClick(@NonNull LatLng point) {
        if (eventListener != null) {
            // The provider name is empty; only latitude and longitude are filled in.
            Location location = new Location("");
            location.setLatitude(point.getLatitude());
            location.setLongitude(point.getLongitude());
            eventListener.onMapClicked(location);
        }
    }

    @Override
    public void onMapLongClick(@NonNull LatLng point) {
        if (eventListener != null) {
            Location location = new Location("");
            location.setLatitude(point.getLatitude());
            location.setLongitude(point.getLongitude());
            eventListener.onMapLongClicked(location);
        }
    }

    @Override
    public boolean onInfoWindowClick(@NonNull Marker marker) {

        // Finish markers and markers without a title are not reported; the method returns false in
        // every case.
        if (marker.getTitle() != null && !marker.getTitle().equals("Finish")) {

            Location location = new Location("");
            location.setLatitude(marker.getPosition().getLatitude());
            location.setLongitude(marker.getPosition().getLongitude());
            if (eventListener != null) {
                eventListener.onInfoWindowClicked(location);
            }
        }
        return false;
    }

    @Override
    public void onScroll() {

        // Screen corners are mapped to coordinates to form the visible box; the check below takes
        // top-left as the larger latitude and smaller longitude.
        LatLng topLeft = mapboxMap.getProjection().fromScreenLocation(new PointF(0, 0));
        LatLng bottomRight = mapboxMap.getProjection().fromScreenLocation(new PointF(mapboxMap.getWidth(), mapboxMap.getHeight()));

        Location center = new Location("center");
        center.setLatitude((topLeft.getLatitude() + bottomRight.getLatitude()) / 2);
        center.setLongitude((topLeft.getLongitude() + bottomRight.getLongitude()) / 2);

        if (currentMarker != null && currentMarker.getPosition() != null) {
            // Outside the box reports true, inside and within a tenth of the corner-to-corner
            // distance from the centre reports false, and between the two nothing is reported.
            // With a 5000 m diagonal, the marker must be under 500 m from the centre to report
            // false.
            if (currentMarker.getPosition().getLatitude() > topLeft.getLatitude() || currentMarker.getPosition().getLatitude() < bottomRight.getLatitude() || currentMarker.getPosition().getLongitude() < topLeft.getLongitude() || currentMarker.getPosition().getLongitude() > bottomRight.getLongitude()) {
                if (eventListener != null) {
                    eventListener.onMarkerVisibilityChanged(true);
                }
            } else {
                double radius = (topLeft.distanceTo(bottomRight));
                if (currentMarker.getPosition().distanceTo(new LatLng(center.getLatitude(), center.getLongitude())) < radius / 10 && eventListener != null) {
                    eventListener.onMarkerVisibilityChanged(false);
                }
            }

        }

    }

    @Nullable
    @Override
    public View getInfoWindow(@NonNull Marker marker) {
        View view;
        // The position, finish and transit markers get a hidden empty view, so tapping them shows
        // no window; other markers show their title and snippet.
        if (marker.equals(currentMarker) || (marker.getTitle() != null && (marker.getTitle().equals("Finish") || marker.getTitle().equals("Transit")))) {
            view = new View(context);
            view.setVisibility(View.GONE);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.map_info_window, null, false);
            TextView title = (TextView) view.findViewById(R.id.map_info_window_title);
            TextView distance = (TextView) view.findViewById(R.id.map_info_window_distance);
            title.setText(marker.getTitle());
            distance.setText(marker.getSnippet());
        }
        return view;
    }

    @Override
    public void onLocationUpdate(@NonNull Location location) {
        // Without a cached map, the camera target is set once the map arrives; with one, it is set
        // at once.
        if (mapboxMap == null && mapView != null) {
            mapView.getMapAsync(mapboxMap -> {
                this.mapboxMap = mapboxMap;
                this.mapboxMap.setCameraPosition(new CameraPosition.Builder()
                        .target(new LatLng(location.getLatitude(), location.getLongitude()))
                        .build());
            });
        } else if (mapboxMap != null) {
            mapboxMap.setCameraPosition(new CameraPosition.Builder()
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))
                    .build());
        }
    }
}
