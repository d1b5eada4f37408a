package com.renrovel.libs.HWGeo.route;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;

/**
 * Holds one marker together with the overlay and map view needed to remove it. Removal failures
 * are logged, not thrown.
 */
public class MarkerRouteHolder implements RouteHolder
{
	// The map view
	public MapView mapView;

	// The marker for this point
	public Marker marker;

	// The reference for the overlay (must)
	public FolderOverlay overlay;

	/**
	 * Remove the held marker
	 */
	@Override
	public void remove()
	{
		// Only if there is a marker
		if(this.marker != null)
		{
			// The overlay and mapView must be set whenever the marker is non-null.
			try
			{
				// Remove marker from map
				this.overlay.remove(this.marker);

				// Update map view
				this.mapView.invalidate();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

}
