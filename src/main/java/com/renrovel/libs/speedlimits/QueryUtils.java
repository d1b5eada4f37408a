/*
 * Builds SpatiaLite SQL strings with ? placeholders; the first placeholder in each geometry query
 * takes WKT in SRID 4326, transformed to a Mercator SRID (3785 or 3857) so distances and buffers
 * are in that projection's units.
 */
package com.renrovel.libs.speedlimits;

public class QueryUtils {

    // Get the roads nearby query
    // Returns the roads intersecting a 100 unit buffer around a given centre, limited to 50 results
    public static String roadsNearbyQuery() {

        // MbrIntersects compares only bounding rectangles, so this is a coarse filter; both
        // placeholders must receive the same point text.
        return "select * , ST_Distance(ST_Transform(ST_GeomFromText(?, 4326), 3785), GEOMETRY) as distance, ST_AsText(ST_Transform(GEOMETRY, 4326)) as points from roads_polygon where MbrIntersects(GEOMETRY, ST_Buffer(ST_Transform(ST_GeomFromText(?, 4326), 3785), 100)) LIMIT 50";
    }

    // Get all the places ordered by distance from the current position
    public static String placesNearestQuery() {

        return "select place, ST_Distance(ST_Transform(ST_GeomFromText(?, 4326), 3785), GEOMETRY) as distance, osm_id from places_polygon ORDER BY distance ASC";
    }

    // Geo Fence
    public static String countryQuery() {
        return "select *, ST_Distance(ST_Transform(ST_GeomFromText(?, 4326), 3857), ST_Transform(GEOMETRY, 3857)) as distance from country_info order by distance ASC LIMIT 1";
    }

    // Regions Query methods
    public static String regionContainingQuery() {
        return "select * from regions where " + "Within(ST_Transform(St_GeomFromText(?, 4326),3857), bbox)" + " limit 1";
    }

    public static String regionsNearbyQuery() {
        // The distance < 1 filter is in projected units, so only regions whose bbox contains the
        // point or lies within one unit of it are returned.
        return "select *, ST_Distance(ST_Transform(ST_GeomFromText(?, 4326), 3785), bbox) as distance from regions where distance < 1";
    }

    public static String regionByFileQuery() {
        // Binds a file name and then a hash, in that order; both must match.
        return "select * from regions where filename = ? and hash = ?";
    }

    // Speed Cams
    public static String speedCamsQuery() {
        return "select id, direction, angle, distance, dir_type, type, ST_AsText(ST_Transform(POINT, 4326)) as point_string, ST_Distance(ST_Transform(ST_GeomFromText(?, 4326), 3857), point) as distance_to_speedcam from speed_cams";
    }

    public static String speedCamsCountQuery() {
        // Count queries take a second placeholder after the geometry: the distance threshold in
        // projected units.
        return "select count(*), ST_Distance(ST_Transform(ST_GeomFromText(?, 4326), 3857), point) as distance_to_speedcam from speed_cams where distance_to_speedcam < ?";
    }

    // Road Sync
    public static String roadsCountQuery() {
        return "select count(*), ST_Distance(ST_Transform(ST_GeomFromText(?, 4326), 3857), GEOMETRY) as distance from roads_polygon where distance < ?";
    }

}
