package com.renrovel.libs.HWGeo.route;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrovel.libs.HWGeo.MapCore.MapCameraFocus;
import com.renrovel.libs.HWGeo.MapCore.MapCameraState;
import com.renrovel.libs.HWGeo.MapCore.MapCursor;
import com.renrovel.libs.HWGeo.MapCore.MapEngine;
import com.renrovel.libs.HWGeo.MapCore.MapEngineListener;
import com.renrovel.libs.HWGeo.MapCore.MapHelper;
import com.renrovel.libs.HWGeo.MapCore.MapOverlay;
import com.renrovel.libs.HWGeo.MapCore.MapPlacemark;
import com.renrovel.libs.HWGeo.MapCore.MapTrack;
import com.renrovel.offline.colors.ColorResources;
import com.renrovel.libs.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import objc.HWGeoCore.jni.HWGeoLocationCorrector;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Adapter between osmdroid's MapView and the MapEngine contract. Most calls do nothing until the
 * first global layout sets ready, because the view size and bounding box are only known after
 * layout.
 */
public class RoutingMapView implements ViewTreeObserver.OnGlobalLayoutListener,
		MapEngine,
		MapListener,
		Marker.OnMarkerClickListener
{
	// region Static helpers properties
	private final static int 		MAX_RADIUS_METERS = 300;
	private final static double 	EARTH_RADIUS_METERS = 6371302.0;
	private final static double 	EARTH_MAX_DEGREES = 360.0;
	protected static Location 		lastLocation = null;
	protected static float	  	 	lastZoom = -1;
	protected static int 			throttleIntervalMillis = 500;
	// endregion

	// region Private members
	// Listener
	protected MapEngineListener listener;

	// Location corrections
	private HWGeoLocationCorrector corrector;

	// Started flag
	protected boolean ready = false;

	// Current zoom level
	protected float zoom = -1;

	// Current updated time
	protected long lastUpdateMillis = Long.MIN_VALUE;

	// Items
	protected final Map<String, MapOverlay> itemsById;
	protected final Map holdersById;

	// MapView control and context
	protected final Context 		context;
	protected MapView 					mapView;
	protected MarkerRouteHolder 	routeHolder;

	// Routing map view elems
	protected TextView infoView;

	// Min and max zoom (obtained from the map view when ready)
	protected int minZoom;
	protected int maxZoom;
	// Private handler
	private Handler 	layoutHandler;
	private Handler 	repositionHandler;
	private Runnable	repositionTask;

	// Overlays
	private FolderOverlay routeOverlay;
	private FolderOverlay trackOverlay;
	private FolderOverlay pointOverlay;

	// The title
	protected String title;

	// endregion

	/**
	 * Creates a routing map view controller
	 * backed by an osmdroid map view
	 */
	public RoutingMapView(Context context,
						  MapEngineListener listener,
						  HWGeoLocationCorrector corrector)
	{
		// Save the context
		this.context = context;
		this.listener = listener;
		this.corrector = corrector;

		// Set private maps
		itemsById = new HashMap<>();
		holdersById = new HashMap();

		// Set initial values
		this.zoom = -1;
		this.routeHolder = new MarkerRouteHolder();

		// Create info view
		this.infoView = new TextView(context);

		// Configure elems
		configureInfoView();

		// Set handlers
		this.layoutHandler = new Handler();

		// Create a new map
		this.mapView = new MapView(context);

		// Configure the map view
		configureMap();

		// Start the periodic reposition task
		scheduleReposition();

		// Configure map view
		ViewTreeObserver vto = this.mapView.getViewTreeObserver();

		// Register the listener
		if(vto.isAlive())
		{
			// Reg listener
			vto.addOnGlobalLayoutListener(this);
		}

	}

	/**
	 * Cancels any pending task before creating a new handler, so that only one periodic task is
	 * queued at a time. The task reschedules itself every second, and only while a listener is
	 * set.
	 */
	private void scheduleReposition()
	{
		// Remove from the handler if not null
		if(this.repositionHandler != null)
		{
			// Remove task
			this.repositionHandler.removeCallbacks(this.repositionTask);
		}

		// Create new handler
		this.repositionHandler = new Handler();

		// Task for reposition
		this.repositionTask = () -> {
			// Only if listener
			if(this.listener != null)
			{
				// Notify parent
				this.listener.onLoadingChanged(this.mapView.getMapOrientation() != 0.0f);

				// Refresh
				scheduleReposition();
			}
		};

		// Set the listener with delay
		this.repositionHandler.postDelayed(this.repositionTask, 1000);
	}

	/**
	 * Retrieves the map view for this engine
	 *
	 * @return View instance representing the map
	 */
	@Override
	public View getMapView()
	{
		return this.mapView;
	}

	/**
	 * Controls view element
	 *
	 * @return
	 */
	@Override
	public View getControlsView()
	{
		return this.infoView;
	}

	@Override
	public Map<String, MapOverlay> getOverlays()
	{
		return this.itemsById;
	}

	/**
	 * Retrieves the listener for this engine
	 *
	 * @return the listener of this engine
	 */
	@Override
	public MapEngineListener getListener()
	{
		return this.listener;
	}

	/**
	 * Sets the listener for this engine
	 */
	@Override
	public void setListener(MapEngineListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Obtains the map type,
	 * always null for this engine
	 *
	 * @return
	 */
	@Override
	public String getMapType()
	{
		return null;
	}

	/**
	 * Sets the map type,
	 * not supported by this engine
	 */
	@Override
	public void setMapType(String type)
	{

	}

	/**
	 * Retrieves the camera state
	 * for this view
	 *
	 * @return
	 */
	@Override
	public MapCameraState getCameraState()
	{
		// Check started
		MapCameraState result = null;

		// Check if started
		if(this.ready)
		{
			// Retrieve the current map view bounding box
			BoundingBox bounding = this.mapView.getBoundingBox();

			// Get center
			Location center = new Location("");
			// The camera state reports the corrector's real location. That is the reverse of the
			// correction applied whenever a position is drawn.
			center.setLatitude(bounding.getCenter().getLatitude());
			center.setLongitude(bounding.getCenter().getLongitude());

			// Get the delta lat/lng span
			double deltaLat = bounding.getLatitudeSpan() / 2;
			// The distance uses only the latitude span, measured north to south through the
			// center. Half of it fills both distance axes.
			double deltaLng = bounding.getLongitudeSpan() / 2;

			// Calculate distance between 2 points
			Location la = new Location(center);
			la.setLatitude(center.getLatitude() - deltaLat);

			// Location S
			Location lb = new Location(center);
			lb.setLatitude(center.getLatitude() + deltaLat);

			// Calculate distance between points
			double distance = la.distanceTo(lb);

			// Create camera state
			result = MapCameraState.create(this.corrector.getRealLocation(center),
					MapHelper.createDegreesSpan(deltaLat, deltaLng),
					MapHelper.createDistanceSpan(distance/2, distance/2));
		}

		// Return result
		return result;
	}

	/**
	 * Sets the camera state
	 * for this view.
	 *
	 * @param state
	 */
	@Override
	public void setCameraState(MapCameraState state)
	{
		// Animate to camera
		animateToCameraState(state, false);
	}

	/**
	 * Animate to the specified camera state
	 *
	 * @param state
	 * @param animate
	 */
	@Override
	public void animateToCameraState(MapCameraState state, boolean animate)
	{
		// Check if started
		if(this.ready)
		{
			// Get center
			IGeoPoint center = new GeoPoint(
					state.location.getLatitude(),
					state.location.getLongitude());

			// The zoom
			int zoom = this.zoomForRegion(state);

			// Create a location to correct
			Location correctLocation = new Location("");
			correctLocation.setLatitude(center.getLatitude());
			correctLocation.setLongitude(center.getLongitude());

			// Apply corrections in location
			correctLocation = this.corrector.getCorrectedLocation(correctLocation);

			// The corrected center point
			GeoPoint correctedCenter = new GeoPoint(
					correctLocation.getLatitude(),
					correctLocation.getLongitude());

			// Check if animate
			if(animate)
			{
				// Detach listener
				this.mapView.setMapListener(null);

				// Update the camera
				this.mapView.getController().setZoom(zoom);
				this.mapView.getController().animateTo(correctedCenter);

				// Set event for fake listener
				this.layoutHandler.postDelayed(() -> {
					// Reattach
					this.mapView.setMapListener(this);

					// If not null
					if(this.listener != null)
					{
						// Notify about changes
						this.listener.onRegionChangeFinished(this, getCameraState());
					}

				}, 200);

				// Attach
				this.mapView.setMapListener(this);

				// If not null
				if(this.listener != null)
				{
					// Notify about changes
					this.listener.onRegionChangeFinished(this, getCameraState());
				}
			}
			else
			{
				// Update the camera
				this.mapView.getController().setCenter(correctedCenter);
				this.mapView.getController().setZoom(zoom);
			}

			// Invalidate map
			this.mapView.invalidate();
		}
	}

	/**
	 * Animating
	 * @return
	 */
	@Override
	public boolean isAnimating()
	{
		// For now not implemented method
		return false;
	}

	/**
	 * Retrieves the current zoom level
	 * of the camera, expressed as the width in meters
	 * of the top edge of the visible area
	 *
	 * @return
	 */
	@Override
	public double getZoomLevel()
	{
		// The zoom
		double zoom;

		// Check started
		if(this.ready)
		{
			// Retrieve the current map view bounding box
			BoundingBox bounding = this.mapView.getBoundingBox();

			// Get top left corner
			Location topLeft = new Location("");
			// The top edge width is measured in meters at the north latitude, from west to east.
			topLeft.setLatitude(bounding.getLatNorth());
			topLeft.setLongitude(bounding.getLonWest());

			// Get top right corner
			Location topRight = new Location("");
			topRight.setLatitude(bounding.getLatNorth());
			topRight.setLongitude(bounding.getLonEast());

			// The top area
			zoom = topLeft.distanceTo(topRight);
		}
		else
		{
			// Zoom not calculated
			zoom = 0.0d;
		}

		// Return zoom level
		return zoom;
	}

	/**
	 * Sets the current zoom level
	 * of the camera
	 *
	 * @param zoom
	 */
	@Override
	public void setZoomLevel(double zoom)
	{
	}

	/**
	 * Obtain the current bearing angle
	 * useful to know where the map is looking
	 *
	 * @return
	 */
	@Override
	public double getBearing()
	{
		// Read the angle
		return this.ready? this.mapView.getMapOrientation() : 0.0f;
	}

	/**
	 * Animate to the specified camera focus
	 *
	 * @param focus
	 * @param animate
	 */
	@Override
	public void animateToCameraFocus(MapCameraFocus focus, boolean animate)
	{
		// Check started
		if(this.ready)
		{
			// Apply projection
			Projection projection = this.mapView.getProjection();

			// Update the current zoom given the state
			this.zoom = (float)projection.getZoomLevel();

			// Get the current center
			GeoPoint center;

			// Check if location
			if(focus.getLocation() == null)
			{
				// The default center
				center = projection.getBoundingBox().getCenter();
			}
			else
			{
				// Create a new point
				center = new GeoPoint(
						focus.getLocation().getLatitude(),
						focus.getLocation().getLongitude());
			}

			// Create a location to correct
			Location correctLocation = new Location("");
			correctLocation.setLatitude(center.getLatitude());
			correctLocation.setLongitude(center.getLongitude());

			// Apply corrections in location
			correctLocation = this.corrector.getCorrectedLocation(correctLocation);

			// Computed rotation
			final double rotation;

			// Get the initial rotation
			double initialRotation = focus.getBearing();

			// Calculate right rotation
			if(initialRotation != Double.MAX_VALUE)
			{
				// Calculate rotation
				rotation = -initialRotation;
			}
			else
			{
				// Retrieve orientation
				rotation = this.mapView.getMapOrientation();
			}

			// The corrected center point
			GeoPoint correctedCenter = new GeoPoint(
					correctLocation.getLatitude(),
					correctLocation.getLongitude());

			// Check if animate
			if(animate)
			{
				// Animate the camera
				this.mapView.getController().animateTo(new GeoPoint(
						correctedCenter.getLatitude(),
						correctedCenter.getLongitude()));
			}
			else
			{
				// Only move the camera
				this.mapView.getController().setCenter(new GeoPoint(
						correctedCenter.getLatitude(),
						correctedCenter.getLongitude()));
			}

			// Set the zoom update
			this.mapView.getController().setZoom((int)this.zoom);

			// Rotate the map
			this.mapView.setMapOrientation((float)rotation);

			// Update the map UI
			this.mapView.invalidate();
		}
	}

	/**
	 * Converts a pixel point to a geographic location
	 * note that the coordinate must be related to the map view
	 * system, do not use screen based coordinates.
	 *
	 * @param point
	 * @return
	 */
	@Override
	public Location pointToLocation(Point point)
	{
		// The result
		Location location;

		// Check started
		if(this.ready)
		{
			// Convert point to location
			IGeoPoint center = this.mapView.getProjection().fromPixels(point.x, point.y);

			// Get raw location
			Location rawLocation = new Location("");
			rawLocation.setLatitude(center.getLatitude());
			rawLocation.setLongitude(center.getLongitude());

			// Fix location
			location = this.corrector.getRealLocation(rawLocation);
		}
		else
		{
			// Set null
			location = null;
		}

		// Return location
		return location;
	}

	/**
	 * Converts a location to point
	 * note that the coordinate must be related to the map view
	 * system, do not use screen based coordinates.
	 * @param location
	 * @return
	 */
	@Override
	public Point locationToPoint(Location location)
	{
		// Apply corrections in location, as when it is drawn
		Location correctedLocation = this.corrector.getCorrectedLocation(location);

		// Prepare a new target point
		GeoPoint locationPoint = new GeoPoint(
				correctedLocation.getLatitude(),
				correctedLocation.getLongitude());

		// Just make the conversion
		return this.mapView.getProjection().toPixels(locationPoint, null);
	}

	/**
	 * Method used on Activity create
	 */
	@Override
	public void initialize()
	{

	}

	/**
	 * MapView route logic
	 */
	@Override
	public void addTrack(MapTrack track)
	{
		// Check if started and valid
		if(this.ready)
		{
			// Create a new holder
			LineRouteHolder route = new LineRouteHolder();
			// Lines go to routeOverlay. Overlays are added in the order route, track, point, so
			// lines draw beneath markers.
			route.overlay = this.routeOverlay;
			route.mapView = this.mapView;

			// Get resources
			Resources resources = this.context.getResources();

			// The real width of the route
			float realWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, track.getWidth(), resources.getDisplayMetrics());

			// List for points of type
			List<GeoPoint> points = new ArrayList<>();

			// Iterate points
			for(Location point : track.getPoints())
			{
				// Get raw location
				Location rawLocation = new Location("");
				rawLocation.setLatitude(point.getLatitude());
				rawLocation.setLongitude(point.getLongitude());

				// Fix location
				Location fixedLocation = this.corrector.getCorrectedLocation(rawLocation);

				// Add a new point translated
				points.add(new GeoPoint(fixedLocation));
			}

			// Set of points for the route
			RouteLine mainLine = new RouteLine();
			mainLine.setColor(track.getColor());
			mainLine.setWidth(realWidth);
			mainLine.setPoints(points);

			// Set of points for the route
			RouteLine shadowLine = new RouteLine();
			shadowLine.setColor(track.getAlpha());
			// The second line is drawn at 67% of the main width over the same points, and it is
			// added after the main line.
			shadowLine.setWidth(realWidth * 0.67f);
			shadowLine.setPoints(points);

			// Set the points
			route.endLine = mainLine;
			// startLine holds the thinner line and endLine the main one. LineRouteHolder removes
			// both together.
			route.startLine = shadowLine;

			// Add to the overlay
			try
			{
				// Create a new overlay if needed
				if(this.routeOverlay.getItems() == null)
				{
					// Create a new one
					this.routeOverlay = new FolderOverlay();
				}

				// Add both lines
				this.routeOverlay.add(mainLine);
				this.routeOverlay.add(shadowLine);

				// Create a new overlay if needed
				if(this.pointOverlay.getItems() == null)
				{
					// Create a new one
					this.pointOverlay = new FolderOverlay();
				}

				// Re-add the cursor marker to the points overlay
				this.pointOverlay.remove(this.routeHolder.marker);
				// The cursor marker is removed and added again so it sits last in the overlay and
				// draws on top of the new items.
				this.pointOverlay.add(this.routeHolder.marker);

				// Update the map view
				this.mapView.invalidate();

				// Update the overlay for this connector
				track.setValue(route);

				// Put element
				putOverlay(track, route);
			}
			catch(Exception e)
			{
				Toast.makeText(this.context, "An error occurred while drawing the route", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Remove a track
	 * @param track
	 */
	@Override
	public void removeTrack(MapTrack track)
	{
		// Only remove if needed
		removeOverlay(track);
	}

	/**
	 * Adds a new placemark to the
	 * current map view
	 *
	 * @param placemark
	 */
	@Override
	public void addPlacemark(MapPlacemark placemark)
	{
		// Check if started
		if(this.ready)
		{
			// Create a new maker
			Marker m = new Marker(this.mapView);

			// Get corrected location
			Location correctedLocation = this.corrector.getCorrectedLocation(placemark.getLocation());

			// Set position
			m.setPosition(new GeoPoint(correctedLocation));

			// Set the icon if available
			if(placemark.getPriority() != 0)
			{
				// Get resources
				m.setIcon((Build.VERSION.SDK_INT >= 21)?
						this.context.getResources().getDrawable(placemark.getPriority(), null) :
						this.context.getResources().getDrawable(placemark.getPriority()));
			}

			// Set title
			m.setTitle(placemark.getTitle());
			m.setDraggable(placemark.isDraggable());
			m.setId(placemark.getKey());
			m.setInfoWindow((MarkerInfoWindow) null);

			// Check if draggable
			if(placemark.isDraggable())
			{
				// Set center
				m.setAnchor(0.5f, 0.5f);
			}
			else
			{
				// Set center bottom
				m.setAnchor(0.5f, 1.0f);
			}

			// Check selection
			if(placemark.isSelected())
			{
				// Set in focus
				m.setTitle(placemark.getKey());
				// Only selected placemarks get this class as their click listener.
				m.setOnMarkerClickListener(this);
			}

			// Create a new holder
			MarkerRouteHolder route = new MarkerRouteHolder();
			route.mapView = this.mapView;
			route.overlay = this.trackOverlay;
			route.marker = m;

			// Update the placemark
			placemark.setValue(route);

			// Render map icon
			try
			{
				// Create a new overlay if needed
				if(this.trackOverlay.getItems() == null)
				{
					// Create a new one
					this.trackOverlay = new FolderOverlay();
				}

				// Add a marker
				this.trackOverlay.add(m);

				// Re-add the cursor marker to the points overlay
				this.pointOverlay.remove(this.routeHolder.marker);
				// The cursor stays in pointOverlay alone, which its holder removes it from and
				// which draws above the placemarks.
				this.pointOverlay.add(this.routeHolder.marker);

				// Update the map view
				this.mapView.invalidate();

				// Put element
				putOverlay(placemark, route);
			}
			catch(Exception e)
			{
				Toast.makeText(this.context, "An error occurred while drawing the route", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Adds many placemarks to the map view
	 * this method does not performs object logic,
	 * just delegate the add call back to the other overload
	 *
	 * @param placemarks
	 */
	@Override
	public void addPlacemarks(List<MapPlacemark> placemarks)
	{
		// Iterate placemarks
		for(MapPlacemark pl : placemarks)
		{
			// Add the placemark
			addPlacemark(pl);
		}
	}

	/**
	 * Removes a placemark map view
	 * if it is present
	 *
	 * @param placemark
	 */
	@Override
	public void removePlacemark(MapPlacemark placemark)
	{
		// Remove from the system
		removeOverlay(placemark);
	}

	/**
	 * Removes many placemarks from the map view
	 * will delegate to the other overload
	 *
	 * @param placemarks
	 */
	@Override
	public void removePlacemarks(List<MapPlacemark> placemarks)
	{
		// Iterate and remove
		for(MapPlacemark pl : placemarks)
		{
			// Remove the placemark
			removePlacemark(pl);
		}
	}

	/**
	 * Create the cursor view on the route
	 */
	@Override
	public void addCursor(MapCursor cursor)
	{
		// Check if started and cursor
		if(this.ready && cursor != null)
		{
			// Create a new maker
			Marker m = new Marker(this.mapView);

			// Get corrected location
			Location correctedLocation = this.corrector.getCorrectedLocation(cursor.getLocation());

			// Set position
			m.setPosition(new GeoPoint(correctedLocation));

			// The icn
			m.setIcon((Build.VERSION.SDK_INT >= 21)?
					this.context.getResources().getDrawable(cursor.getAngle(), null) :
					this.context.getResources().getDrawable(cursor.getAngle()));

			// Always in focus
			m.setDraggable(false);
			m.setAnchor(0.5f, 0.5f);
			m.setFlat(true);
			m.setInfoWindow((MarkerInfoWindow) null);

			// Check if have bearing
			if(!Float.isNaN(cursor.getLocation().getBearing()))
			{
				// Set angle if available
				m.setRotation(cursor.getLocation().getBearing());
			}

			// Take an earlier cursor under this key off the map before its shared holder is reused
			removeOverlay(this.itemsById.get(cursor.getKey()));

			// Update the cursor holder
			this.routeHolder.mapView = this.mapView;
			// The cursor reuses the single shared routeHolder, so adding a new cursor replaces the
			// marker that earlier items re-add.
			this.routeHolder.overlay = this.pointOverlay;
			this.routeHolder.marker = m;

			// Update the placemark
			cursor.setValue(this.routeHolder);

			// Render map icon
			try
			{
				// Create a new overlay if needed
				if(this.pointOverlay.getItems() == null)
				{
					// Create a new one
					this.pointOverlay = new FolderOverlay();
				}

				// Add a marker
				this.pointOverlay.add(m);

				// Update the map view
				this.mapView.invalidate();

				// Put element
				putOverlay(cursor, this.routeHolder);
			}
			catch(Exception e)
			{
				Toast.makeText(this.context, "An error occurred while drawing the route", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Moves the cursor marker to the cursor's
	 * current location and bearing
	 */
	@Override
	public void removeCursor(MapCursor cursor)
	{
		// Retrieve the cursor item
		Marker m = ((MarkerRouteHolder)cursor.getValue()).marker;

		// Only update if not null
		if(m != null)
		{
			// Get corrected location
			Location correctedLocation = this.corrector.getCorrectedLocation(cursor.getLocation());

			// Set position
			m.setPosition(new GeoPoint(correctedLocation));

			// Add a rotation
			if(!Float.isNaN(cursor.getLocation().getBearing()))
			{
				// Set angle if changed
				m.setRotation(cursor.getLocation().getBearing());
			}

			// Invalidate map
			this.mapView.invalidate();
		}
	}

	/**
	 * Removes the cursor from the map
	 */
	@Override
	public void updateCursor(MapCursor cursor)
	{
		// Remove only the item
		removeOverlay(cursor);
	}

	/**
	 * Dispose all resources
	 * for the map engine
	 */
	@Override
	public void release()
	{
		// Stop the reposition task
		this.repositionHandler.removeCallbacks(this.repositionTask);

		// Delete all items
		for(MapOverlay drawn : this.itemsById.values())
		{
			// Get value
			Object value = drawn.getValue();

			// Check if valid
			if(value != null && value instanceof RouteHolder)
			{
				// Remove
				((RouteHolder)value).remove();
			}

			// Set null
			drawn.setValue(null);
		}

		// Clear the list
		this.itemsById.clear();
		// Both maps are cleared after each holder has been removed from its overlay.
		this.holdersById.clear();

		// The map cursor
		this.routeHolder.mapView = null;
		this.routeHolder.overlay = null;
		this.routeHolder.marker = null;

		// Get the projection or the actual
		// view point
		Projection projection = this.mapView.getProjection();

		// Location object
		Location lastLocation = new Location("");
		lastLocation.setLatitude(projection.getBoundingBox().getCenter().getLatitude());
		lastLocation.setLongitude(projection.getBoundingBox().getCenter().getLongitude());

		// Remember the last position and zoom
		this.lastLocation = lastLocation;
		// The last center and zoom are kept in static fields, so they outlive this instance.
		this.lastZoom = (float)projection.getZoomLevel();
	}

	/**
	 * Method used on Activity resume
	 */
	@Override
	public void resume()
	{
		// Restart the reposition task
		scheduleReposition();
	}

	/**
	 * Pauses the map
	 */
	@Override
	public void pause()
	{
		// Stop the reposition task until resume
		this.repositionHandler.removeCallbacks(this.repositionTask);
	}

	/**
	 * Override for activity start
	 */
	@Override
	public void start()
	{
		// Clear handler
		this.repositionHandler.removeCallbacks(this.repositionTask);
	}

	/**
	 * Stop the map
	 */
	@Override
	public void stop()
	{
	}

	/**
	 * Computes the zoom level for the specified region
	 *
	 * @param region
	 * @return
	 */
	private int zoomForRegion(MapCameraState region)
	{
		// The result
		int zoom;

		// Check location used
		if(!MapHelper.isDefaultDistanceSpan(region.distanceSpan))
		{
			// The distance in all axis
			double in = region.distanceSpan.longitudeDistance * 2;
			// A span under MAX_RADIUS_METERS is raised to it, so a tiny radius never zooms the map
			// past a 300 m wide view.
			double dist = in < MAX_RADIUS_METERS? MAX_RADIUS_METERS : in;

			// Circumference at the region latitude
			double circCoords = EARTH_RADIUS_METERS * Math.cos(Math.PI * Math.abs(region.location.getLatitude()) / 180) * 2d * Math.PI;

			// Needed degrees
			double deltaLatitude = (dist / circCoords) * EARTH_MAX_DEGREES * 0.9d;

			// New latitudes
			double rNorth = region.location.getLatitude() + (deltaLatitude / 2);
			double rSouth = region.location.getLatitude() - (deltaLatitude / 2);
			// East and west reuse the latitude delta. Distance is turned into degrees along the
			// parallel, and 0.9 shrinks the box slightly. For example, 300 m at the equator is
			// about 300 / 40,030,000 * 360 * 0.9, roughly 0.0024 degrees.
			double rEast = region.location.getLongitude() + (deltaLatitude / 2);
			double rWest = region.location.getLongitude() - (deltaLatitude / 2);

			// Means that only radius is set
			zoom = this.computeZoomToFit(new GeoPoint(rNorth, rEast),
					new GeoPoint(rSouth, rWest),
					this.mapView.getWidth(),
					this.mapView.getHeight());

			// Set zoom
			this.zoom = zoom;
		}
		else
		{
			// Coordinate span
			double ccNorth = region.location.getLatitude() + ((region.degreesSpan.latitudeSpan / 2) * 0.9d);
			// The degrees span is also shrunk to 90% so it has the same margin as the distance
			// branch.
			double ccSouth = region.location.getLatitude() - ((region.degreesSpan.latitudeSpan / 2) * 0.9d);
			double ccEast = region.location.getLongitude() + ((region.degreesSpan.longitudeSpan / 2) * 0.9d);
			double ccWest = region.location.getLongitude() - ((region.degreesSpan.longitudeSpan / 2) * 0.9d);

			// Fit the degrees span
			zoom = this.computeZoomToFit(new GeoPoint(ccNorth, ccEast),
					new GeoPoint(ccSouth, ccWest),
					this.mapView.getWidth(),
					this.mapView.getHeight());

			// Set zoom
			this.zoom = zoom;
		}

		// Return the zoom level
		return zoom;
	}

	/**
	 * Method used to retrieve
	 * your custom layer
	 *
	 * @return
	 */
	protected ITileSource getTileSource()
	{
		// Default return
		return TileSourceFactory.MAPNIK;
	}

	/**
	 * Util to configure the map
	 */
	private void configureMap()
	{
		// Check if created
		if(this.mapView != null)
		{
			// Set parent
			this.mapView.setBuiltInZoomControls(false);
			this.mapView.setMultiTouchControls(true);

			// Retrieve the tile source
			this.mapView.setTileSource(getTileSource());
			this.mapView.setTilesScaledToDpi(true);

			// Get min and max
			this.minZoom = (int) this.mapView.getMinZoomLevel();
			this.maxZoom = (int) this.mapView.getMaxZoomLevel();

			// An overlay
			MapEventsOverlay listenerOverlay;

			// Create and add listener
			MapEventsReceiver mapListener = new MapEventsReceiver() {
				@Override
				public boolean longPressHelper(GeoPoint geoPoint)
				{
					// No long press event
					return false;
				}

				@Override
				public boolean singleTapConfirmedHelper(GeoPoint geoPoint)
				{
					// Only if listener available
					if(listener != null)
					{
						// Convert to point
						Point currentPoint = mapView
								.getProjection()
								.toPixels(geoPoint, null);

						// Notify about the tap
						listener.onTap(currentPoint);
					}

					// Delegate
					return true;
				}
			};

			// Create event overlay
			listenerOverlay = new MapEventsOverlay(mapListener);

			// Add this overlay
			this.mapView.getOverlays().add(listenerOverlay);

			// A location overlay
			MyLocationNewOverlay locationOverlay = new MyLocationNewOverlay(mapView);

			// Add overlay
			this.mapView.getOverlays().add(locationOverlay);

			// Create the routes
			this.routeOverlay = new FolderOverlay();

			// Create the tracks
			this.trackOverlay = new FolderOverlay();

			// Points
			this.pointOverlay = new FolderOverlay();

			// Add routes
			this.mapView.getOverlays().add(this.routeOverlay);

			// Add tracks
			this.mapView.getOverlays().add(this.trackOverlay);

			// Add points
			this.mapView.getOverlays().add(this.pointOverlay);
		}
	}

	/**
	 * Util to configure the info view
	 */
	private void configureInfoView()
	{
		// Check if created
		if(this.infoView != null)
		{
			// Set text size
			this.infoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
			this.infoView.setClickable(true);

			// Set location
			this.infoView.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.LEFT));

			// Autolink
			this.infoView.setAutoLinkMask(Linkify.WEB_URLS);
			this.infoView.setLinksClickable(true);

			// Colors
			this.infoView.setBackgroundColor(ColorResources.getColor(this.context, R.color.colorWhite));
			this.infoView.setTextColor(ColorResources.getColor(this.context, R.color.colorBlack));
			this.infoView.setLinkTextColor(ColorResources.getColor(this.context, R.color.colorBlueLink));

			// Set padding
			final float scale =  this.context.getResources().getDisplayMetrics().density;

			// Get x and y
			int padding2x = (int) ((4 * scale) + 0.5f);
			// The +0.5 rounds the dp padding to the nearest pixel. For example, 4 dp at density
			// 1.5 gives 6 px.
			int padding2y = (int) ((2 * scale) + 0.5f);

			// Set padding
			this.infoView.setPadding(padding2x, padding2y, padding2x, padding2y);
		}
	}

	/**
	 * Stores an overlay and its holder,
	 * replacing any overlay with the same key
	 * @param key
	 * @param holder
	 */
	private void putOverlay(MapOverlay key, RouteHolder holder)
	{
		// Map
		MapOverlay result = this.itemsById.get(key.getKey());

		// If the result IS NOT NULL
		if(result != null)
		{
			// Dispose the other holder: the one stored for the key, as the same item re-added
			// already holds its new holder
			result.setValue(this.holdersById.get(key.getKey()));
			removeOverlay(result);
		}

		// Store the overlay and its holder
		this.itemsById.put(key.getKey(), key);
		// The same key indexes the item and its holder, so the two maps stay in step. An earlier
		// item with that key is removed from the map first.
		this.holdersById.put(key.getKey(), holder);

		// Add route value
		key.setValue(holder);
	}

	/**
	 * Remove overlay response
	 * @param key
	 */
	private void removeOverlay(MapOverlay key)
	{
		// Check if valid and drawn: an item added before the map was ready holds no holder
		if(key != null && key.getValue() != null)
		{
			// Update the obj
			((RouteHolder)key.getValue()).remove();

			// Set null
			key.setValue(null);

			// Remove from the map
			this.holdersById.remove(key.getKey());
			// Removing an absent key from a HashMap is a no-op.
			this.itemsById.remove(key.getKey());
		}
	}

	/**
	 * Computes the zoom level to fit a given region.
	 *
	 * @param neLatLong The ne corner.
	 * @param swLatLong The sw corner.
	 * @param mapWidth The map view size in terms of x-axis
	 * @param mapHeight The map view size in terms of y-axis
	 */
	private int computeZoomToFit(IGeoPoint neLatLong,
								 IGeoPoint swLatLong,
								 int mapWidth,
								 int mapHeight) {


		// Get latitude based distance
		final double latFraction =
				(this.latToMercatorY(neLatLong.getLatitude()) -
						this.latToMercatorY(swLatLong.getLatitude())) / Math.PI;

		// Calculate the longitude distance
		double lngDiff = neLatLong.getLongitude() - swLatLong.getLongitude();

		// Normalize longitude
		final double lngFraction = ((lngDiff < 0) ? (lngDiff + 360) : lngDiff) / 360;

		// Calculates zooms in both latitude and longitude
		final double latZoom = this.logBase2(mapHeight, TileSystem.getTileSize(), latFraction);
		// Zoom is log2 of map pixels over tile size, divided by the fraction of the world the box
		// covers. The smaller of the two axes wins, so both axes fit.
		final double lngZoom = this.logBase2(mapWidth, TileSystem.getTileSize(), lngFraction);

		// Get posible zoom
		int posibleZoom = (int) Math.min(latZoom, lngZoom);

		// Return minimum of MAX zoom and posible zoom
		return Math.min(posibleZoom, this.maxZoom);
	}

	private static double latToMercatorY(double lat) {
		double siny = Math.sin(lat * Math.PI / 180);
		// The result is clamped to plus or minus PI before halving, so latitudes near the poles
		// give finite values. The result is a fraction of PI, which is why the caller divides the
		// difference by PI.
		return Math.max(Math.min(Math.log((1 + siny) / (1 - siny)) / 2, Math.PI), -Math.PI) / 2;
	}

	/**
	 * Compute the value for the log of base 2 of value.
	 *
	 * @param mapPixel
	 * @param tileSizeInPixels
	 * @param fraction
	 * @return
	 */
	private static double logBase2(
			final double mapPixel,
			final double tileSizeInPixels,
			final double fraction) {

		// Apply the natural logarithm
		double pixelFraction = mapPixel / tileSizeInPixels;
		// If the fraction is zero, for example with a zero span, the division gives infinity. The
		// clamp to maxZoom in the caller then bounds the result.
		double pixelSpanLog = Math.log(pixelFraction / fraction);

		return pixelSpanLog / Math.log(2);
	}

	/**
	 * Listens for when all the layouts
	 * are ready, so that we can read the height/width
	 */
	@Override
	public void onGlobalLayout()
	{
		// Level check
		if(android.os.Build.VERSION.SDK_INT < 16)
		{
			// For older devices
			(this.mapView).getViewTreeObserver()
					.removeGlobalOnLayoutListener(this);
		}
		else
		{
			// For not so old devices
			(this.mapView).getViewTreeObserver()
					.removeOnGlobalLayoutListener(this);
		}

		// The map listener is attached
		// only once layouts are calculated
		this.mapView.setMapListener(this);

		// Is started
		this.ready = true;

		// Notify listener if availble
		if(this.listener != null)
		{
			// Call the on map ready event
			this.listener.onMapUpdated();
		}
	}

	/**
	 * Map event handler, notifies region changes
	 * throttled by the configured interval
	 * @param event
	 * @return
	 */
	@Override
	public boolean onScroll(ScrollEvent event)
	{
		// Get actual time
		long now = System.currentTimeMillis();

		// Check elapsed time
		if(this.lastUpdateMillis + throttleIntervalMillis > now)
		{
			// Still on the same interval
			this.lastUpdateMillis = now;
		}
		else
		{
			// Only if listener is assigned
			if(this.listener != null)
			{
				// Notify camera state change only when the last event was received
				// before the registered interval
				this.listener.onRegionChangeFinished(this, getCameraState());
			}

			// Every event must be throttled
			this.lastUpdateMillis = now;
		}

		// Drop the event
		return true;
	}

	/**
	 * Map event handler, ignored
	 * @param event
	 * @return
	 */
	@Override
	public boolean onZoom(ZoomEvent event)
	{
		return true;
	}

	/**
	 * Marker click handler, notifies
	 * the listener about the placemark
	 * @param marker
	 * @param mapView
	 * @return
	 */
	@Override
	public boolean onMarkerClick(Marker marker,
										MapView mapView)
	{
		// Get the placemark ID
		String psId = marker.getId();

		// Check if placemark
		MapOverlay px = this.itemsById.get(psId);

		// Check if parent
		if(px instanceof MapPlacemark)
		{
			// If listener available
			if(this.listener != null)
			{
				// Pass discarded obj
				this.listener.onOverlayDeselected(this, px);
			}
		}

		// Always close
		return false;
	}
}
