/*
 * Feeds speed information into the navigator. Each position fix reports its speed, and the first
 * fix and any fix more than 30 metres from the last refresh point ask a SpeedLimitsManager for the
 * limit, speed cameras and road distance; changed values are published to observers by key and
 * pushed to the navigator as additional data. start hands the update interval to the manager as
 * its speed offset and prepares its statements, so setUpdateInterval only takes effect if called
 * before start.
 */
package com.renrovel.offline.dialogs;

import android.location.Location;

import com.renrovel.libs.speedlimits.GeoObjects.SpeedCamObject;
import com.renrovel.libs.speedlimits.SpdDBManager;

import java.util.ArrayList;
import java.util.List;

import objc.HWCore.jni.HWDictionary;
import objc.HWGeoCore.jni.HWGeoTrack;
import objc.HWGeoCore.jni.HWLocation;
import objc.HWNavigation.jni.AndroidNavigatorModule;
import objc.HWNavigation.jni.HWGeoNavigator;
import objc.jnisupport.jni.JNIObject;

public class SpeedInfoNavigatorModule extends AndroidNavigatorModule
{
    // Constants
    public final static String MODULE_KEY = "SpeedInfoNavigatorModuleKey";

    // Public keys of the observed values
    public static String SPEED_KEY = "keySpeedInfoNavigatorModule_speed";
    public static String SPEED_LIMIT_KEY = "keySpeedInfoNavigatorModule_currentSpeedLimit";
    public static String DISTANCE_TO_CAMERA_KEY = "keySpeedInfoNavigatorModule_distanceToSpeedCamera";
    public static String SPEED_CAMERAS_KEY = "keySpeedInfoNavigatorModule_currentSpeedCameras";

    // Private delcarations
    private SpeedLimitsManager speedInfoSource;

    private HWGeoNavigator navigator;

    private float speed;
    private float speedLimit;
    private double distanceToCamera;
    private List<SpeedCamObject> speedCameras;
    /**
     * Refreshed from getAdjustedSpeedLimit on every lookup result, but unlike the other values it
     * has no setter and notifies no observers.
     */
    private float maxAvailableSpeed;

    /**
     * The raw fix at the last lookup request, not the last fix seen; the 30-metre rule measures
     * from it.
     */
    private Location lastLocation;
    private int updateInterval;

    // Accessors
    public String getSourceName()
    {
        return speedInfoSource.getDebugText();
    }

    public int getUpdateInterval() {
        return updateInterval;
    }

    public void setUpdateInterval(int updateInterval) {
        this.updateInterval = updateInterval;
    }

    public float getMaxAvailableSpeed() {
        return maxAvailableSpeed;
    }

    public float getSpeed() {
        return speed;
    }

    public float getSpeedLimit() {
        return speedLimit;
    }

    public double getDistanceToCamera() {
        return distanceToCamera;
    }

    public List<SpeedCamObject> getSpeedCameras()
    {
        return speedCameras;
    }

    // Private constructor
    private SpeedInfoNavigatorModule()
    {
        super();
    }

    public SpeedInfoNavigatorModule(SpdDBManager speedDBManager, HWGeoNavigator geoNavigator)
    {
        super();

        // Create the speed limits manager here
        this.speedInfoSource = SpeedLimitsManager.create(speedDBManager);
        this.navigator = geoNavigator;
    }

    @Override
    protected void start()
    {
        // Start in here
        speedInfoSource.setSpeedOffset(updateInterval);
        speedInfoSource.initStatements();

        // NaN marks that no speed has been reported yet; the first fix overwrites it.
        speed = Float.NaN;
    }

    @Override
    protected void stop()
    {
        speedInfoSource.stop();
    }

    /**
     * Track changes are ignored; this module reacts only to position fixes.
     */
    @Override
    protected void startNavigationOnTrack(HWGeoTrack track, HWGeoTrack childTrack)
    {

    }

    /**
     * The speed parameter shadows the field, so setSpeed at the end stores the navigator's value
     * for this fix.
     */
    @Override
    protected void changeCurrentPoint(Location rawLocation, double speed, Location snapLocation)
    {
        double distance = 0;
        // Identical coordinates keep the distance at 0, so a device that does not move never
        // triggers another lookup.
        if (lastLocation != null && (lastLocation.getLatitude() != rawLocation.getLatitude() || lastLocation.getLongitude() != rawLocation.getLongitude()))
        {
            distance = rawLocation.distanceTo(lastLocation);
        }

        // @NOTE: Refresh only for the first location or once more than 30 meters were travelled
        if (lastLocation == null || distance > 30)
        {
            // lastLocation is set right after this request rather than inside the callback, so the
            // next lookup counts its 30 metres from this fix whether or not the callback has run
            // yet.
            speedInfoSource.updateSpeedLimit(snapLocation, (Void) ->
            {
                boolean isNeedNotify = false;
                maxAvailableSpeed = speedInfoSource.getAdjustedSpeedLimit();
                // The manager's limit is compared with the stored value, so an unchanged limit
                // such as 50 against 50 skips the setter and its notification.
                if (speedLimit != speedInfoSource.getSpeedLimit())
                {
                    setSpeedLimit((float) speedInfoSource.getSpeedLimit());
                    isNeedNotify = true;
                }

                // The distance is stored and notified on every result, even when unchanged, and
                // does not by itself trigger the navigator update.
                setDistanceToCamera(speedInfoSource.getDistanceToRoad());

                // List.equals compares elements in order, and SpeedCamObject has no equals of its
                // own, so the list counts as unchanged only when it holds the same objects in the
                // same order.
                if (speedCameras == null || !speedCameras.equals(speedInfoSource.getSpeedCams()))
                {
                    setSpeedCameras(speedInfoSource.getSpeedCams());
                    isNeedNotify = true;
                }

                if (isNeedNotify)
                {
                    // The dictionary carries the limit, the adjusted limit and each camera's
                    // position as an HWLocation.
                    final HWDictionary dict = new HWDictionary();

                    List<HWLocation> speedCams = new ArrayList<>();
                    for (SpeedCamObject cam: speedCameras)
                    {
                        HWLocation location = new HWLocation(cam.getLocation().getLatitude(), cam.getLocation().getLongitude());
                        speedCams.add(location);
                    }

                    dict.setDouble(speedLimit, "speed_limit");
                    dict.setDouble(maxAvailableSpeed, "max_available_speed");
                    dict.setArray(speedCams, "radars");

                    // Update additional data
                    navigator.setAdditionalData(dict);

                    // @NOTE: Explicitly free the native objects
                    JNIObject.markAsFree(dict);
                    for (HWLocation l: speedCams)
                        JNIObject.markAsFree(l);


                }
            });

            lastLocation = rawLocation;
        }

        // Every fix reports its speed, whether or not a limit update was requested for it.
        setSpeed((float) speed);
    }

    @Override
    protected void changeState(int state)
    {

    }

    // Setters
    private void setSpeed(float newSpeed) {
        // Each setter notifies observers of its key unconditionally, whether or not the value
        // changed.
        this.speed = newSpeed;
        forceNotifyObservers(SPEED_KEY);
    }

    private void setSpeedLimit(float newSpeedLimit) {
        this.speedLimit = newSpeedLimit;
        forceNotifyObservers(SPEED_LIMIT_KEY);
    }

    private void setDistanceToCamera(double newDistanceToCamera) {
        this.distanceToCamera = newDistanceToCamera;
        forceNotifyObservers(DISTANCE_TO_CAMERA_KEY);
    }

    private void setSpeedCameras(List<SpeedCamObject> newSpeedCameras) {
        this.speedCameras = newSpeedCameras;
        forceNotifyObservers(SPEED_CAMERAS_KEY);
    }
}
