package com.renrovel.libs.HWGeo.route;

/**
 * What RoutingMapView keeps for each drawn overlay: it takes the overlay off the map again.
 */
public interface RouteHolder
{
	void remove();
}
