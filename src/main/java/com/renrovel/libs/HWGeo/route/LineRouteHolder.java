package com.renrovel.libs.HWGeo.route;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Polyline;

/**
 * Holds the two lines of a route. Neither is removed unless both are set.
 */
public class LineRouteHolder implements RouteHolder
{
	// The map view
	public MapView mapView;

	// The start line
	public Polyline startLine;

	// The end line
	public Polyline endLine;

	// The reference for the overlay (must)
	public FolderOverlay overlay;

	/**
	 * Removes the start and end line
	 * from the overlay
	 */
	@Override
	public void remove()
	{
		// Only if both lines exist
		if(this.startLine != null && this.endLine != null)
		{
			// Both lines are removed from the same overlay. The overlay and mapView must be set,
			// or the exception is caught and logged.
			try
			{
				// Remove the lines
				this.overlay.remove(this.startLine);
				this.overlay.remove(this.endLine);

				// Update map view
				this.mapView.invalidate();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
