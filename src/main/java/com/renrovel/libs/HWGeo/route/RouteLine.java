package com.renrovel.libs.HWGeo.route;

import org.osmdroid.views.overlay.Polyline;

/**
 * One line of a drawn route, on osmdroid's Polyline.
 */
public class RouteLine extends Polyline
{
}
