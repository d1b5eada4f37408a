package com.renrovel.offline.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.renrovel.libs.speedlimits.GeoObjects.CountryGeoObject;
import com.renrovel.libs.speedlimits.GeoObjects.RoadGeoObject;
import com.renrovel.libs.speedlimits.GeoObjects.SpeedCamObject;
import com.renrovel.libs.speedlimits.SpdDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.sqlite.SQLiteConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.function.BooleanSupplier;

import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWNavigation.jni.HWGeoNavigator;

@RunWith(RobolectricTestRunner.class)
public class SpeedLimitsManagerTest
{
    @Test
    public void speedLimitAndCamerasAroundALocationComeFromTheSpeedDatabase() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // Opening copies the shipped, empty sdata.db where the manager looks for it.
        SpdDBManager db = new SpdDBManager(context, "sdata.db", "speed");
        db.openDatabase();
        try (Connection c = spatial(db.getDbPath()))
        {
            // Limits in km/h: town 50, open road 100, motorway 130, trunk 110.
            insert(c, "INSERT INTO country_info (name, city, out_city, motorway, trunk, GEOMETRY) VALUES (?, 50, 100, 130, 110, ST_GeomFromText(?, 4326))",
                    "DE", "POLYGON((7 49, 9 49, 9 51, 7 51, 7 49))");
            insert(c, "INSERT INTO places_polygon (place, osm_id, GEOMETRY) VALUES (?, 7, ST_Transform(ST_GeomFromText(?, 4326), 3785))",
                    "Town", "POLYGON((7.99 49.99, 8.01 49.99, 8.01 50.01, 7.99 50.01, 7.99 49.99))");
            // A road running north, 7 m east of the fix, at 19.4444 m/s (70 km/h).
            insert(c, "INSERT INTO roads_polygon (osm_id, maxspeed, highway, GEOMETRY) VALUES (42, ?, ?, ST_Transform(ST_GeomFromText(?, 4326), 3785))",
                    "19.4444", "primary", "LINESTRING(8.0001 49.99, 8.0001 50.01)");
            // A trunk road 3.6 km east with no limit of its own.
            insert(c, "INSERT INTO roads_polygon (osm_id, maxspeed, highway, GEOMETRY) VALUES (43, ?, ?, ST_Transform(ST_GeomFromText(?, 4326), 3785))",
                    "0", "trunk", "LINESTRING(8.0501 49.99, 8.0501 50.01)");
            insert(c, "INSERT INTO speed_cams (direction, angle, distance, dir_type, type, point) VALUES (0, 70, 20, 1, 1, ST_Transform(ST_GeomFromText(?, 4326), 3857))",
                    "POINT(8 50.003)");
        }

        SpeedLimitsManager manager = SpeedLimitsManager.create(db);
        manager.initStatements();
        int[] answers = new int[1];

        // Driving north along the road: the road's limit, and the camera 330 m ahead.
        manager.updateSpeedLimit(fix(50.0, 8.0, 0), result -> answers[0]++);
        await(() -> answers[0] == 1);
        assertEquals(70, manager.getSpeedLimit());
        assertEquals(1, manager.getSpeedCams().size());
        assertEquals(334, manager.getDistanceToRoad(), 2);

        // Heading east, across the road: the town's limit.
        manager.updateSpeedLimit(fix(50.0, 8.0, 90), result -> answers[0]++);
        await(() -> answers[0] == 2);
        assertEquals(50, manager.getSpeedLimit());

        // 11 km north, away from the town and roads: the country's open-road limit.
        manager.updateSpeedLimit(fix(50.1, 8.0, 0), result -> answers[0]++);
        await(() -> answers[0] == 3);
        assertEquals(100, manager.getSpeedLimit());
        assertTrue(manager.getSpeedCams().isEmpty());

        // On a road without a limit of its own, the country's limit for its kind of road.
        manager.updateSpeedLimit(fix(50.0, 8.05, 0), result -> answers[0]++);
        await(() -> answers[0] == 4);
        assertEquals(110, manager.getSpeedLimit());

        // The database manager's own lookup finds the same road, town, country and camera.
        Object[] found = find(db);
        List<RoadGeoObject> roads = (List<RoadGeoObject>) found[0];
        assertEquals(1, roads.size());
        assertEquals(42, roads.get(0).getWayId());
        assertEquals(70, roads.get(0).getSpeedKmh(), 0);
        assertNotNull(found[1]);
        assertEquals(110, ((CountryGeoObject) found[2]).getTrunkSpeedLimit(), 0);
        assertEquals(50.003, ((List<SpeedCamObject>) found[3]).get(0).getLocation().getLatitude(), 1e-6);

        // Clearing the maps data empties every table.
        boolean[] cleared = new boolean[1];
        db.clearMapsData(() -> cleared[0] = true);
        await(() -> cleared[0]);
        found = find(db);
        assertTrue(((List<?>) found[0]).isEmpty() && found[2] == null && ((List<?>) found[3]).isEmpty());
    }

    /** A town whose country the database does not hold: no limit is known, and the lookups go on. */
    @Test
    public void aFixInATownOutsideEveryCountryHasNoLimitAndLaterLookupsStillAnswer() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        SpdDBManager db = new SpdDBManager(context, "sdata.db", "speed");
        db.openDatabase();
        try (Connection c = spatial(db.getDbPath()))
        {
            insert(c, "INSERT INTO places_polygon (place, osm_id, GEOMETRY) VALUES (?, 7, ST_Transform(ST_GeomFromText(?, 4326), 3785))",
                    "Town", "POLYGON((7.99 49.99, 8.01 49.99, 8.01 50.01, 7.99 50.01, 7.99 49.99))");
        }

        SpeedLimitsManager manager = SpeedLimitsManager.create(db);
        manager.initStatements();
        int[] answers = new int[1];

        manager.updateSpeedLimit(fix(50.0, 8.0, 0), result -> answers[0]++);
        await(() -> answers[0] == 1);
        assertEquals(-1, manager.getSpeedLimit());

        // The next fix in the same town is still looked up.
        manager.updateSpeedLimit(fix(50.001, 8.0, 0), result -> answers[0]++);
        await(() -> answers[0] == 2);
        assertEquals(-1, manager.getSpeedLimit());
    }

    /** A car that stops within 30 m of the last limit lookup reports its new speed. */
    @Test
    public void theSpeedFollowsEachFixWithinThirtyMetres()
    {
        SpdDBManager db = new SpdDBManager(RuntimeEnvironment.getApplication(), "sdata.db", "speed");
        db.openDatabase();
        SpeedInfoNavigatorModule module = new SpeedInfoNavigatorModule(db, new HWGeoNavigator(new HWGeoLocator()));
        module.start();
        module.changeCurrentPoint(fix(50.0, 8.0, 0), 50, fix(50.0, 8.0, 0));
        module.changeCurrentPoint(fix(50.0001, 8.0, 0), 0, fix(50.0001, 8.0, 0));
        assertEquals(0, module.getSpeed(), 0);
    }

    /** Roads, place, country and cameras that the database manager finds around the first fix. */
    private static Object[] find(SpdDBManager db) throws InterruptedException
    {
        Object[] found = new Object[4];
        db.findGeoObjects(100, fix(50.0, 8.0, 0), fix(50.0018, 8.0, 0), (radius, roads, place, country, cams, location, ms) ->
        {
            found[0] = roads;
            found[1] = place;
            found[2] = country;
            found[3] = cams;
        });
        await(() -> found[3] != null);
        return found;
    }

    private static Location fix(double latitude, double longitude, float bearing)
    {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setBearing(bearing);
        return location;
    }

    private static Connection spatial(String path) throws Exception
    {
        SQLiteConfig config = new SQLiteConfig();
        config.enableLoadExtension(true);
        Connection c = config.createConnection("jdbc:sqlite:" + path);
        c.createStatement().execute("SELECT load_extension('mod_spatialite')");
        return c;
    }

    private static void insert(Connection c, String sql, String... values) throws Exception
    {
        try (PreparedStatement statement = c.prepareStatement(sql))
        {
            for (int i = 0; i < values.length; i++)
            {
                statement.setString(i + 1, values[i]);
            }
            statement.executeUpdate();
        }
    }

    /** Lets the database thread work and runs what it posts back to the main thread. */
    private static void await(BooleanSupplier done) throws InterruptedException
    {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
