/*
 * Planar and spherical helpers on Location coordinates: distanceToSegment projects a point onto a
 * segment in raw degree space, then measures the gap in metres with Location.distanceTo;
 * destinationPoint moves a point along a bearing on a sphere.
 */
package com.renrovel.libs.speedlimits;

import android.location.Location;

public class LocationUtils {

    // --- Finds the shortest distance between a point and a line segment
    public static float distanceToSegment(Location point, Location start, Location end) {
    	
    	float distance = 0;
    	
    	// --- Calculate
    	double lineSegmentDist = distanceBetween(end, start);
    	// k is the projection factor: the dot product of (point - start) and (end - start) over
    	// the squared segment length, all in degrees. Example: start (0,0), end (0,2), point (1,1)
    	// gives k = 2 / 4 = 0.5 and projection (0,1).
    	double k = ((point.getLatitude() - start.getLatitude()) * (end.getLatitude() - start.getLatitude()) + (point.getLongitude() - start.getLongitude()) * (end.getLongitude() - start.getLongitude()));
    	k /= Math.pow(lineSegmentDist, 2);
    	
    	// --- IF k is outside the limit
    	if (k < 0 || k > 1)
    		return -1;
    	
    	// Reached only for 0 <= k <= 1; otherwise the method returns -1 rather than an endpoint
    	// distance.
    	Location projectedPoint = new Location("");    	
    	projectedPoint.setLatitude(start.getLatitude() + k * (end.getLatitude() - start.getLatitude()));
    	projectedPoint.setLongitude(start.getLongitude() + k * (end.getLongitude() - start.getLongitude()));
    	
    	// --- Create copy
    	Location markerCopy = new Location("");
    	markerCopy.setLatitude(projectedPoint.getLatitude());
    	markerCopy.setLongitude(projectedPoint.getLongitude());
    	
    	// --- Calculate the distance
    	distance = point.distanceTo(markerCopy);
    	
       return distance;
    }
    

    // --- Get distance between two different points
    private static float distanceBetween(Location firstLocation, Location secondLocation) {
    	Location distanceLine = new Location("");		
    	distanceLine.setLatitude(secondLocation.getLatitude() - firstLocation.getLatitude());
    	distanceLine.setLongitude(secondLocation.getLongitude() - firstLocation.getLongitude());
    	
    	// --- Find the magnitude
    	double xSquared =  Math.pow(distanceLine.getLatitude(),2);
    	double ySquared =  Math.pow(distanceLine.getLongitude(),2);
    	
    	// Euclidean length of the latitude/longitude difference in degrees, not metres; it only
    	// scales k.
    	return (float)Math.sqrt(xSquared + ySquared);
    }
    
    public static Location destinationPoint(Location sourceLocation, float distance, double bearing) {
    	
    	double R = 6371.01;
    	double deg = 180;
    	double pi = Math.PI;
    	
    	double lat1 = sourceLocation.getLatitude() * pi / deg;			// Angle in radians
    	double lon1 = sourceLocation.getLongitude() * pi / deg;		// angle in radians  
    	double brng = bearing * pi / deg;								// Angle in radians
    	
    	// distance comes in metres and is turned into kilometres to match R, the Earth radius in
    	// km.
    	distance /= 1000;	// Convert to kilometer
    	
     	double angularDistance = distance / R;
     	
     	double sin1 = Math.sin(pi / 2 - lat1);
     	double sin2 = Math.sin(angularDistance);
     	double cos1 = Math.cos(brng);
     	double cos2 = Math.cos(pi / 2 - lat1);
     	
     	// Spherical law of cosines on colatitudes (pi/2 - lat) gives the destination colatitude.
     	// Example: from (0,0), bearing 0, 111195 m is about 0.01745 rad, so lat2 = pi/2 - 0.01745,
     	// which becomes latitude 1 degree, and the longitude offset asin(0) is 0.
     	double lat2 = Math.acos( sin1 * sin2 * cos1 + cos2 * Math.cos(angularDistance));
     	double lon2 = Math.asin(Math.sin(brng) * Math.sin(angularDistance) / Math.sin(lat2));
     	
    	// New Location
     	Location createdDestinationLocation;
     	createdDestinationLocation = new Location("");     	
     	
     	// Latitude
     	lat2 = (pi / 2 - lat2) * deg / pi;
     	
     	// Set value
     	createdDestinationLocation.setLatitude(lat2);
     	
     	// Set longitude
     	lon2 = (lon1 + lon2) * deg / pi;
     	
     	// Set value
     	createdDestinationLocation.setLongitude(lon2);
     	
    	return createdDestinationLocation;
    }
}
