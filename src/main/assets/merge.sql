INSERT INTO roads_polygon (osm_id, maxspeed, highway, GEOMETRY) SELECT osm_id, maxspeed, highway, GEOMETRY FROM second.roads_polygon;
INSERT INTO places_polygon (place, osm_id, GEOMETRY) SELECT place, osm_id, GEOMETRY FROM second.places_polygon;
INSERT INTO country_info (name, city, out_city, motorway, trunk, GEOMETRY) SELECT name, city, out_city, motorway, trunk, GEOMETRY FROM second.country_info;
INSERT INTO speed_cams (direction, angle, distance, dir_type, type, point) SELECT direction, angle, distance, dir_type, type, point FROM second.speed_cams;
