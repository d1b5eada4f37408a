/*
 * Finds the speed limit and nearby speed cameras for a GPS fix by querying a spatial SQLite
 * database on the shared database looper thread. create builds the manager, and initStatements
 * must run before updateSpeedLimit because the update reuses four prepared statements. Each update
 * projects a point ahead along the heading, reads cameras, country, place and roads for that
 * point, picks a limit and a state, and posts the listener back through the handler. Results stay
 * in fields that the getters read, and the country and bearing carry over from one update to the
 * next.
 */
package com.renrovel.offline.dialogs;

import android.location.Location;
import android.os.Handler;
import android.util.Log;

import com.renrovel.libs.HWPages.Core.PageManager;
import com.renrovel.libs.speedlimits.DBLoopingThread;
import com.renrovel.libs.speedlimits.GeoObjects.CountryGeoObject;
import com.renrovel.libs.speedlimits.GeoObjects.PlaceGeoObject;
import com.renrovel.libs.speedlimits.GeoObjects.RoadGeoObject;
import com.renrovel.libs.speedlimits.GeoObjects.SpeedCamObject;
import com.renrovel.libs.speedlimits.LocationUtils;
import com.renrovel.libs.speedlimits.QueryUtils;
import com.renrovel.libs.speedlimits.SpdDBManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jsqlite.Stmt;

public class SpeedLimitsManager
{
    public final static String commonDataKey = "SpeedLimitsManagerKey";

    /**
     * UNKNOWN is the starting value for each update, CITY and OUT_CITY come from the matched
     * place's weight, and ROAD is set when a heading-matched road lies within 35 m.
     */
    public final static int STATE_UNKNOWN = 1, STATE_CITY = 2, STATE_OUT_CITY = 3, STATE_ROAD = 4;

    public final static String currentSpeedLimitKey = "CurrentSpeedLimitKey";

    // Speed values
    private float speedLimit = -1, distanceToRoad, adjustedSpeedLimit = -1;
    /**
     * Added to the chosen limit to form adjustedSpeedLimit, except when the country out-city
     * default is used with state UNKNOWN.
     */
    private int speedOffset = 0;

    // Debug variable
    private boolean debugEnabled = false;

    // Current state and location
    private CountryGeoObject country;
    private Location location;
    /**
     * Keeps the last known heading, so a fix without a bearing reuses the previous one; it is 0
     * until a fix with a bearing arrives.
     */
    private double bearing;

    private int state = STATE_UNKNOWN;

    // Look-ahead distance and speed camera radius
    private static float cameraSearchRadius = 200, cameraAlertRadius = 800;

    /**
     * nearbyCams is cleared and refilled on every update, while speedCams receives a new copy that
     * the getter hands out.
     */
    private List<SpeedCamObject> nearbyCams = new ArrayList<>(), speedCams;
    /**
     * Raw list that only ever holds RoadGeoObject entries, which is why reads from it are cast.
     */
    private List roadCandidates = new ArrayList();
    private PlaceGeoObject place = null;

    private String debugText = "";

    private SpeedCamObject camera;
    private SpdDBManager dbManager;

    /**
     * Counts updates posted to the database thread that have not started yet.
     */
    private int pendingUpdates = 0;

    /**
     * Prepared once on the database thread and then reset and rebound on every update, so all four
     * must be prepared before the first update runs.
     */
    private Stmt placeStatement;
    private Stmt countryStatement;
    private Stmt roadStatement;
    private Stmt camStatement;

    /**
     * Bound to the looper of the thread that builds the manager, so listener callbacks run on that
     * thread.
     */
    private Handler handler = new Handler();

    private SpeedLimitsManager() { /* nothing */ }

    /**
     * The -1 values mean no limit or distance is known yet, and speedCams starts empty so
     * getSpeedCams has a list before the first update.
     */
    public static SpeedLimitsManager create(SpdDBManager dbManager)
    {
        SpeedLimitsManager manager = new SpeedLimitsManager();
        manager.speedLimit = -1;
        manager.distanceToRoad = -1;
        manager.adjustedSpeedLimit = -1;
        manager.speedCams = new ArrayList<>();
        manager.dbManager = dbManager;

        return manager;
    }

    /**
     * Posts to the same database handler that updates use, so an update posted after this call
     * runs after the statements are prepared.
     */
    public void initStatements()
    {
        DBLoopingThread.getInstance().getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                prepareStatements();
            }
        });
    }

    public void stop()
    {

    }

    public String getDebugText()
    {
        return this.debugText;
    }

    /**
     * Queues one lookup on the database thread and notifies the listener through the handler once
     * a limit has been chosen.
     */
    public void updateSpeedLimit(final Location currentLocation, final PageManager.Listener listener)
    {
        // Incremented on the calling thread before posting and decremented when the queued work
        // starts.
        pendingUpdates++;

        DBLoopingThread.getInstance().getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                pendingUpdates--;

                // When more than three updates are still waiting behind this one, the listener is
                // notified at once.
                if (pendingUpdates > 3)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.accept(this);
                        }
                    });
                }

                location = currentLocation;

                if (location.hasBearing())
                {
                    bearing = location.getBearing();
                }

                // Every spatial query binds this point, which lies 200 m ahead along the bearing,
                // instead of the fix itself.
                Location futureLocation = LocationUtils.destinationPoint(location, cameraSearchRadius, bearing);

                if (debugEnabled)
                {
                }

                try
                {
                    camStatement.reset();

                    // WKT takes longitude before latitude, and Locale.US keeps a dot as the
                    // decimal separator whatever the device locale is.
                    String pointString = String.format(Locale.US, "POINT(%f %f)", futureLocation.getLongitude(), futureLocation.getLatitude());
                    camStatement.bind(1, pointString);
                }
                catch (jsqlite.Exception e)
                {
                    e.printStackTrace();
                }

                nearbyCams.clear();

                int nearestIndex = -1;

                float minDistance = Float.MAX_VALUE;

                try
                {
                    // Cameras come from the query around the projected point but are kept only
                    // within 800 m of the current fix, e.g. a camera 650 m away is kept and one
                    // 900 m away is dropped.
                    while (camStatement.step())
                    {
                        SpeedCamObject cam = new SpeedCamObject(camStatement);

                        float distToCam = cam.getLocation().distanceTo(location);

                        if (distToCam < cameraAlertRadius)
                        {
                            nearbyCams.add(cam);

                            if (distToCam < minDistance)
                            {
                                minDistance = distToCam;

                                // This index points into nearbyCams, not into the query's result
                                // rows.
                                nearestIndex = nearbyCams.size() - 1;
                            }
                        }



                    }
                }
                catch (jsqlite.Exception e)
                {
                    e.printStackTrace();
                }

                // The copy lets callers keep the list after nearbyCams is cleared on the next
                // update.
                speedCams = new ArrayList<>(nearbyCams);

                if (nearestIndex >= 0)
                {
                    SpeedCamObject cam = nearbyCams.get(nearestIndex);

                    if (debugEnabled)
                    {
                        String stringData = String.format("SpeedCam id:%d, distance:%f, dirType:%d, location: %f, %f",
                                cam.getCamId(), cam.getLocation().distanceTo(location), cam.getDirection(), cam.getLocation().getLatitude(), cam.getLocation().getLongitude());
                        Log.d(getClass().getSimpleName(), stringData);
                    }
                }

                // distanceToRoad holds the distance to the nearest kept camera and keeps its
                // previous value when no camera is kept.
                if (minDistance < Float.MAX_VALUE)
                    distanceToRoad = minDistance;


                try
                {
                    String pointString = String.format(Locale.US, "POINT(%f %f)", futureLocation.getLongitude(), futureLocation.getLatitude());

                    countryStatement.reset();
                    countryStatement.bind(1, pointString);

                    // Only the first row is read, and country is replaced only when a row is
                    // returned, so a previous match survives an empty result.
                    if (countryStatement.step())
                    {
                        country = CountryGeoObject.fromStatement(countryStatement);
                    }

                    roadStatement.reset();
                    roadStatement.bind(1, pointString);
                    // The road query has two parameters, and both take the projected point.
                    roadStatement.bind(2, pointString);

                    placeStatement.reset();
                    placeStatement.bind(1, pointString);
                }
                catch (jsqlite.Exception e)
                {
                    e.printStackTrace();
                }

                roadCandidates.clear();
                place = null;

                state = STATE_UNKNOWN;

                try
                {
                    float speedLimitToSet = -1;

                    // Only the first place row is used. A weight below 20 selects the city limit,
                    // so a weight of 12 gives STATE_CITY and a weight of 20 gives STATE_OUT_CITY.
                    if (placeStatement.step())
                    {
                        place = PlaceGeoObject.fromStatement(placeStatement);

                        if (country == null)
                        {
                            // No country has matched yet, so no default limits are known.
                        }
                        else if (place.getWeight() < 20)
                        {
                            speedLimitToSet = country.getCitySpeedLimit();
                            state = STATE_CITY;
                        }
                        else
                        {
                            speedLimitToSet = country.getOutCitySpeedLimit();
                            state = STATE_OUT_CITY;
                        }
                    }

                    // Collecting roads that match the heading
                    int roadIndex = 0;

                    while (roadStatement.step())
                    {
                        RoadGeoObject road = RoadGeoObject.fromStatement(roadStatement);

                        // Roads must run within 30 degrees of the heading. Roads shorter than 50 m
                        // are kept at any distance, and longer ones only within 35 m of the fix.
                        if (hasMatchingHeading(bearing, road))
                        {
                            if (road.getLengthMeters() < 50)
                                roadCandidates.add(road);
                            else if (road.distanceFrom(location) < 35)
                                roadCandidates.add(road);
                        }

                        roadIndex++;
                    }

                    // Getting nearest road
                    int bestRoadIndex = -1;
                    // Stays at Float.MAX_VALUE when no candidate exists, and the debug text then
                    // shows -1.
                    float distance = Float.MAX_VALUE;

                    for (int i = 0; i < roadCandidates.size(); i++)
                    {
                        float roadDistance = ((RoadGeoObject)roadCandidates.get(i)).distanceFrom(location);

                        if (roadDistance < distance)
                        {
                            distance = roadDistance;

                            bestRoadIndex = i;
                        }
                    }

                    // Short candidates that were kept regardless of distance must still be within
                    // 35 m here to count as the current road.
                    if (bestRoadIndex >= 0 && distance < 35)
                    {
                        state = STATE_ROAD;

                        float roadSpeedLimit = ((RoadGeoObject)roadCandidates.get(bestRoadIndex)).getSpeedKmh();

                        // The negated test also catches 0, negative values and NaN. Only trunk and
                        // motorway fall back to country defaults, and any other name keeps the
                        // stored value.
                        if (!(roadSpeedLimit > 0))
                        {
                            String highway = ((RoadGeoObject)roadCandidates.get(bestRoadIndex)).getRoadName();

                            if (highway.equalsIgnoreCase("trunk"))
                                roadSpeedLimit = country.getTrunkSpeedLimit();
                            else if (highway.equalsIgnoreCase("motorway"))
                                roadSpeedLimit = country.getMotorwaySpeedLimit();
                        }

                        speedLimit = roadSpeedLimit;
                        // For example, a road stored at 90 km/h with an offset of 5 gives
                        // speedLimit 90 and adjustedSpeedLimit 95.
                        adjustedSpeedLimit = roadSpeedLimit + speedOffset;

                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                listener.accept(this);
                            }
                        });
                    }
                    else
                    {
                        // With no place and no road, the country's out-city limit is used without
                        // the offset, or -1 when no country has matched yet.
                        if (state == STATE_UNKNOWN)
                        {
                            if (country != null)
                            {
                                speedLimit = country.getOutCitySpeedLimit();
                                adjustedSpeedLimit = country.getOutCitySpeedLimit();
                            }
                            else
                            {
                                speedLimit = -1;
                                adjustedSpeedLimit = -1;
                            }
                        }
                        else
                        {
                            // The place-based limit gets the offset, so a city limit of 50 with an
                            // offset of 10 gives 60.
                            speedLimit = speedLimitToSet;
                            adjustedSpeedLimit = speedLimitToSet + speedOffset;
                        }

                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                listener.accept(this);
                            }
                        });
                    }

                    // Debugging
                    if (debugEnabled)
                    {
                        String stringState = "";

                        switch (state)
                        {
                            case STATE_CITY:
                                stringState = "CITY";
                                break;
                            case STATE_OUT_CITY:
                                stringState = "OUT CITY";
                                break;
                            case STATE_ROAD:
                                stringState = "ROAD";
                                break;
                            default:
                                stringState = "UNKNOWN";
                                break;
                        }

                        debugText = String.format("course: %.1f\ndist to road: %.1f\nplace: %@\n", bearing, (distance != Float.MAX_VALUE) ? (distance) : (-1), stringState);
                    }
                }
                catch (jsqlite.Exception e)
                {
                    e.printStackTrace();
                }

                // Resets every statement so none of them keeps its result rows open until the next
                // update.
                resetStatements();
            }
        });
    }

    private void prepareStatements()
    {
        // Place query
        if (placeStatement == null)
        {
            String placeQuery = QueryUtils.placesNearestQuery();

            try
            {
                placeStatement = dbManager.getDatabase().prepare(placeQuery);
            }
            catch (jsqlite.Exception e)
            {
                e.printStackTrace();
            }
        }

        // Country query
        if (countryStatement == null)
        {
            String countryQuery = QueryUtils.countryQuery();

            try
            {
                countryStatement = dbManager.getDatabase().prepare(countryQuery);
            }
            catch (jsqlite.Exception e)
            {
                e.printStackTrace();
            }
        }

        // Road statement query
        if (roadStatement == null)
        {
            String roadQuery = QueryUtils.roadsNearbyQuery();

            try
            {
                roadStatement = dbManager.getDatabase().prepare(roadQuery);
            }
            catch (jsqlite.Exception e)
            {
                e.printStackTrace();
            }
        }

        if (camStatement == null)
        {
            String camQuery = QueryUtils.speedCamsQuery();

            try
            {
                camStatement = dbManager.getDatabase().prepare(camQuery);
            }
            catch (jsqlite.Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true if any of the road's bearings is within 30 degrees of the course, with
     * wrap-around: for road 350 and course 10 the difference is 340, and 360 - 340 = 20, which is
     * below 30. Opposite directions do not match.
     */
    private boolean hasMatchingHeading(double course, RoadGeoObject road)
    {
        boolean matching = false;

        for (int i = 0; i < road.getBearings().size(); i++)
        {
            double roadHeading = road.getBearings().get(i);

            double diffBetweenAngles = Math.abs(roadHeading - course);

            if (diffBetweenAngles < 30 || (360 - diffBetweenAngles) < 30)
            {
                matching = true;
                break;
            }
        }

        return matching;
    }

    /**
     * The same wrap-around comparison with a 40 degree tolerance, so 5 and 320 differ by 45 and do
     * not match.
     */
    private boolean isSameDirection(double course1, double course2)
    {
        boolean sameDirection = false;

        double diffBetweenAngles = Math.abs(course2 - course1);

        sameDirection = (diffBetweenAngles < 40 || (360 - diffBetweenAngles) < 40);

        return sameDirection;
    }

    private void resetStatements()
    {
        try
        {
            // Resetting statements
            if (placeStatement != null)
            {
                placeStatement.reset();
            }

            if (countryStatement != null)
            {
                countryStatement.reset();
            }

            if (roadStatement != null)
            {
                roadStatement.reset();
            }

            if (camStatement != null)
            {
                camStatement.reset();
            }
        }
        catch (jsqlite.Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setSpeedLimit(int limit)
    {
        // Limits that are not multiples of ten are rounded half up to a ten: 55 becomes round(5.5)
        // * 10 = 60, and 54 becomes 50.
        if (limit % 10 > 0)
        {
            // Rounded to the nearest ten
            speedLimit = Math.round(limit / 10.0f) * 10;
            adjustedSpeedLimit = Math.round(limit / 10.0f) * 10;
        }
        else
        {
            speedLimit = limit;
            adjustedSpeedLimit = limit + speedOffset;
        }
    }

    private void setState(int stateToSet)
    {
        state = stateToSet;
    }

    public void setSpeedOffset(int offset)
    {
        speedOffset = offset;
    }

    /**
     * The float is truncated toward zero, so the -1 for an unknown limit is returned as -1.
     */
    public int getSpeedLimit()
    {
        return (int)speedLimit;
    }

    public int getAdjustedSpeedLimit()
    {
        return (int)adjustedSpeedLimit;
    }

    public double getDistanceToRoad()
    {
        return distanceToRoad;
    }

    public List<SpeedCamObject> getSpeedCams()
    {
        return speedCams;
    }
}
