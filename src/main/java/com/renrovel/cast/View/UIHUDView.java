/*
 * Shows a head-up map drawn by the native UIHUDManager on a GLSurfaceView with an OpenGL ES 2
 * context, fed by the navigator's FreeRideNavigatorModule. Observer callbacks and public setters
 * change state under the lock on this view: pushLocation sends the drive position and marks
 * location and building changes, reloadTrack rebuilds the track and its billboards, and setters
 * raise flags such as reloadPending. onDrawFrame runs continuously on the render thread under the
 * same lock, consumes those flags, steps native data and GPU work, asks for street names and can
 * pass every tenth frame to a capture listener. setNavigator must come before startObserving, and
 * the map is built only from onSurfaceCreated, guarded by a static flag.
 */
package com.renrovel.cast.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import com.renrovel.libs.speedlimits.GeoObjects.SpeedCamObject;

import cpp.HWHUD.jni.UIHUDManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import objc.HWCore.jni.HWLog;
import objc.HWCore.jni.HWObserverHelper;
import objc.HWGeoCore.jni.HWGeoLocator;
import objc.HWGeoCore.jni.HWGeoTrack;
import objc.HWGo.Offline.jni.FreeRideNavigatorModule;
import objc.HWGo.Offline.jni.HWOfflineSourceLoader;
import objc.HWNavigation.jni.HWGeoNavigator;
import objc.jnisupport.jni.JNIObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class UIHUDView extends GLSurfaceView implements GLSurfaceView.Renderer
{
    /* Listener for processing captured frames */
    public interface FrameCaptureListener
    {
        /**
         * Called on the render thread while the lock on this view is held, with a new bitmap for
         * each captured frame.
         */
        void onFrameCaptured(Bitmap bitmap);
    }

    // Services
    private HWGeoNavigator navigator = null;
    private HWGeoLocator   locator = null;
    /**
     * Looked up from the navigator in setNavigator; pushLocation, reloadTrack, the observers and
     * the street-name update all use it, so it must be set before observing starts.
     */
    private FreeRideNavigatorModule freeRideModule = null;

    // Cache changes to recompute on render thread
    private boolean clearing = false;
    /**
     * pushLocation does nothing while this is false; only reloadTrack sets it to true.
     */
    private boolean tracking = false;
    /**
     * Static, so it is shared by every instance: once one view has created the native map,
     * createMap does nothing for the others until clearMapData or destroyMap resets it.
     */
    private static boolean mapCreated = false;
    /**
     * Starts true, so the first frame drawn while observing runs the reset branch of onDrawFrame,
     * with stepData(-1) and a track reload.
     */
    private boolean resetPending = true;
    /**
     * Guards both registration and removal of the observers, and onDrawFrame steps the map only
     * while this is false.
     */
    private boolean notObserving = true;
    private boolean brightMode = false;
    private boolean reloadPending = false;
    private boolean destroying = false;

    // Camera
    private double  cameraHorizontalAngle = 0.0;
    private double  cameraZoom            = 0.0;

    // Buildings manager part
    private int  routeBillboardId = -1;
    /**
     * Holds every billboard id from the last reloadTrack (finish and transit points), so the next
     * reload can remove them all.
     */
    private List<Integer> routeBillboardIds = new ArrayList<>();
    private Map<Location,String> buildingsByLocation = null;
    private String currentBuilding = null;
    private boolean buildingsChanged = false;

    private List<SpeedCamObject> speedCameras = new ArrayList<>();
    /**
     * Kept parallel to speedCameras; setSpeedCameras removes these ids from the map before adding
     * the new set.
     */
    private List<Integer> speedCameraBillboardIds = new ArrayList<>();

    // Street part
    private String streetName = "";
    /**
     * Set by pushLocation and cleared by onDrawFrame only once a street-name request has actually
     * been sent.
     */
    private boolean locationChanged = false;

    // Location
    private Location lastLocation;
    /**
     * Compared against the module's new index in pushLocation; setting it to -1 forces the next
     * push through whenever the new index differs from -1.
     */
    private int      lastLocationIndex;
    private int      viewWidth;
    private int      viewHeight;

    // Bitmap capturing
    private Bitmap     frameBitmap;
    private ByteBuffer pixelBuffer;
    private byte[]     scratchBytes;
    private int        frameCounter = 0;
    private FrameCaptureListener frameCaptureListener;

    /**
     * Does nothing when the mode is unchanged; otherwise it resizes the native view with the
     * cached size and switches the style on the calling thread, under the lock.
     */
    public void setEnableHUDMode(boolean bright)
    {
        if (brightMode != bright) {
            synchronized (this) {
                brightMode = bright;

                UIHUDManager.onResizeView(viewWidth, viewHeight, brightMode);
                logDebug("onResizeView");

                if (brightMode) {
                    UIHUDManager.setStyle("bright");
                    logDebug("setStyle");
                } else {
                    UIHUDManager.setStyle("normal");
                    logDebug("setStyle");
                }
            }
        }
    }

    public double getCameraHorizontalAngle()
    {
        return cameraHorizontalAngle;
    }

    /**
     * Clamps to the range -45 to 45 before sending it with the current zoom; for example 60
     * becomes 45 and -90 becomes -45.
     */
    public void setCameraHorizontalAngle(double cameraHorizontalAngle)
    {
        if (cameraHorizontalAngle < -45.0) {
            cameraHorizontalAngle = -45.0;
        }

        if (cameraHorizontalAngle > 45.0) {
            cameraHorizontalAngle = 45.0;
        }

        this.cameraHorizontalAngle = cameraHorizontalAngle;

        UIHUDManager.setCameraRotation(this.cameraHorizontalAngle, this.cameraZoom);
        logDebug("setAddRotation");
    }

    public double getCameraZoom()
    {
        return cameraZoom;
    }

    /**
     * Clamps to the range -10 to 100 before sending it with the current angle; for example -20
     * becomes -10 and 150 becomes 100.
     */
    public void setCameraZoom(double cameraZoom)
    {
        if (cameraZoom < -10.0) {
            cameraZoom = -10.0;
        }

        if (cameraZoom > +100) {
            cameraZoom = +100.0;
        }

        this.cameraZoom = cameraZoom;

        UIHUDManager.setCameraRotation(this.cameraHorizontalAngle, this.cameraZoom);
        logDebug("setAddRotation");
    }

    /* For debugging GL operations during execution */
    private void checkGlError() {
        int glError = GLES20.glGetError();
        if (glError != GLES20.GL_NO_ERROR) {
            Log.e("GL", "Found GL-Error with code '" + glError + "'");
        }
    }

    /* Return source folder for map */
    private String getSourceFolder()
    {
        return getContext().getFilesDir().getAbsolutePath() +
                File.separator + "offline" + File.separator +
                "L0";
    }

    public UIHUDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderer();
    }

    public UIHUDView(Context context) {
        super(context);
        initRenderer();
    }

    /**
     * GLSurfaceView needs the config chooser and client version set before setRenderer; continuous
     * mode makes onDrawFrame run every frame, which is how the pending flags get picked up.
     */
    private void initRenderer() {
        setEGLConfigChooser(new EglConfigChooser());
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    /* Loads a drawable resource into texture data */
    private UIHUDManager.Texture loadTexture(String name, String spriteName)
    {
        // Looks up a drawable by name and copies its decoded pixels into a Texture. Any failure,
        // such as an unknown name making openRawResource throw, is logged and returns null.
        UIHUDManager.Texture result;

        try {
            // Init result
            result = new UIHUDManager.Texture();
            result.name = spriteName;

            // Load bitmap from drawable resource
            int textureId = getResources().getIdentifier(name,"drawable",getContext().getPackageName());
            Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(textureId));

            // Compute dimensions of texture
            result.width = bitmap.getWidth();
            result.height = bitmap.getHeight();

            // Save texture bytes array
            ByteBuffer data = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(data);
            result.bytes = data.array();

            // Log about it
            Log.i("GL", "Load texture with name '" + name +  "' render name '" + spriteName + "' with " +
                    result.bytes.length + " bytes w:" + result.width + " h:" + result.height);

            checkGlError();

        } catch (Exception exc) {
            Log.e("GL", exc.toString());
            Log.e("GL", "Can't load texture with name '" + name + "'");
            result = null;
        }

        return result;
    }

    /**
     * Reads the module's index, state and drive location and sends them to the native track. It
     * then matches the new position against the building table, all under the lock.
     */
    private void pushLocation()
    {
        synchronized (this) {
            if (tracking) {
                int locationIndex = freeRideModule.getLocationIndex();
                // An index of 0 or more turns on the speed label; any state other than on-track
                // sets noTrack.
                boolean speedLabel = (locationIndex >= 0);
                boolean noTrack = (freeRideModule.getState() != FreeRideNavigatorModule.FreeRideNavigatorModuleStateOnTrack);
                Location driveLocation = freeRideModule.getDriveLocation();

                if (driveLocation != null) {
                    boolean smoothMove = false;
                    if (lastLocation != null) {
                        double distance = lastLocation.distanceTo(driveLocation);
                        // smoothMove is true when the jump from the last pushed location is 200 m
                        // or more, or the distance is not a number. For example 150 m gives false
                        // and 250 m gives true.
                        if (!(distance < 200.0)) {
                            smoothMove = true;
                        }
                    }

                    // The position is resent only when the index is -1 or has changed; for example
                    // old 5 and new 5 skips the native call, but still marks the location as
                    // changed.
                    if ((locationIndex == -1) || (lastLocationIndex != locationIndex)) {
                        UIHUDManager.setTrackPosition(locationIndex, driveLocation.getLatitude(),
                                driveLocation.getLongitude(), driveLocation.getBearing(), driveLocation.getSpeed(),
                                speedLabel, smoothMove, noTrack);

                        logDebug("setTrackPosition " + driveLocation.getLatitude() + "/" + driveLocation.getLongitude());

                        lastLocation = driveLocation;
                    }

                    lastLocationIndex = locationIndex;
                    locationChanged = true;

                    HWLog.logDebug("Update location with index:%d loc(%f,%f c:%f s:%f)",
                            locationIndex, driveLocation.getLatitude(), driveLocation.getLongitude(),
                            driveLocation.getBearing(), driveLocation.getSpeed());

                    /* Try correlate buildings */
                    if (buildingsByLocation != null) {
                        // Every entry within 500 m is checked, so when several match, the last one
                        // iterated wins.
                        for (Location location : buildingsByLocation.keySet()) {
                            double distance = location.distanceTo(driveLocation);
                            if ((distance >= 0) && (distance < 500.0)) {
                                String matchedBuilding = buildingsByLocation.get(location);
                                // Compared by reference, so matching the same map value again does
                                // not raise buildingsChanged.
                                if (currentBuilding != matchedBuilding) {
                                    currentBuilding = matchedBuilding;
                                    buildingsChanged = true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Tracking is off while the track is rebuilt, so pushLocation does nothing in the meantime.
     * The old billboards are removed only if their ids are above 0.
     */
    private void reloadTrack()
    {
        synchronized (this) {
            tracking = false;

            for (Integer billboardId : routeBillboardIds) {
                if (billboardId > 0) {
                    UIHUDManager.removeFromMap(billboardId);
                    logDebug("removeFromMap");
                }
            }
            routeBillboardIds.clear();
            // Reset so the id holds no stale value when no finish or transit billboard is added
            // below.
            routeBillboardId = 0;

            /* Reload updated track */
            HWGeoTrack detailedTrack = freeRideModule.getDetailedTrack();
            // A missing or empty detailed track clears the native track, and the billboards were
            // already removed above.
            if ((detailedTrack == null) || (detailedTrack.getLocations().size() <= 0)) {
                UIHUDManager.clearTrack();
                logDebug("clearTrack");
            } else {
                List<Location> points = detailedTrack.getLocations();
                if (points.size() > 0) {
                    UIHUDManager.setTrack(points);
                    logDebug("setTrack");

                    HWLog.logDebug("Load %d track coordinates", points.size());

                    Location finishLocation = freeRideModule.getFinishLocation();
                    if (finishLocation != null) {
                        routeBillboardId = UIHUDManager.addBillboardToMap(10, 20,
                                finishLocation.getLatitude(), finishLocation.getLongitude(),
                                10,1);
                        routeBillboardIds.add(routeBillboardId);

                        logDebug("addBillboardToMap finish " + finishLocation.getLatitude() + "/" +
                        finishLocation.getLongitude());
                    }

                    // Each transit billboard id is kept, so all of them are removed on the next
                    // reload.
                    for (Location location : freeRideModule.getTransitLocations()) {
                        routeBillboardId = UIHUDManager.addBillboardToMap(10, 20,
                                location.getLatitude(), location.getLongitude(),
                                10,3);
                        routeBillboardIds.add(routeBillboardId);

                        logDebug("addBillboardToMap transite " + location.getLatitude() + "/" +
                                location.getLongitude());
                    }
                }
            }

            // Frees the native track object in both branches, once its locations have been passed
            // on.
            JNIObject.markAsFree(detailedTrack);

            // Tracking comes back on even when the track was cleared, so position updates resume.
            tracking = true;
        }
    }

    /**
     * Builds the native map once while mapCreated is false. It reads map_config.json from assets
     * with its lines joined together, creates the map, uploads six textures, prepares them,
     * initialises data and GPU, then switches to HUD mode. mapCreated is set only at the end, so
     * an exception leaves it false and the next surface creation tries again.
     */
    private void createMap(Context context)
    {
       try {
            if (!mapCreated) {
                StringBuilder result = new StringBuilder();
                String line;

                InputStream is = context.getAssets().open("map_config.json");
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                while ((line = br.readLine()) != null) {
                    result.append(line);
                }

                br.close();
                String configString = result.toString();

                UIHUDManager.create(30, HWOfflineSourceLoader.getOfflineDataPath(getContext()),
                        brightMode ? "bright" : "normal",
                        configString);

                logDebug("create");

                UIHUDManager.Texture cursorTexture = loadTexture("texture_cursor", "TrackLocator2D");
                UIHUDManager.Texture trackTexture = loadTexture("texture_railway","Railway");
                UIHUDManager.Texture finishTexture = loadTexture("texture_finish","Endpoint");
                UIHUDManager.Texture whiteTexture = loadTexture("texture_white","White");
                UIHUDManager.Texture speedCameraTexture = loadTexture("texture_radar", "SpeedCamera");
                UIHUDManager.Texture transiteTexture = loadTexture("texture_transite", "TransitPoint");

                UIHUDManager.loadTexture(cursorTexture);
                logDebug("loadTexture");

                UIHUDManager.loadTexture(trackTexture);
                logDebug("loadTexture");

                UIHUDManager.loadTexture(finishTexture);
                logDebug("loadTexture");

                UIHUDManager.loadTexture(whiteTexture);
                logDebug("loadTexture");

                UIHUDManager.loadTexture(speedCameraTexture);
                logDebug("loadTexture");

                UIHUDManager.loadTexture(transiteTexture);
                logDebug("loadTexture");

                UIHUDManager.prepareTextures();
                logDebug("prepareTextures");

                UIHUDManager.initDataAndGPU();
                logDebug("initDataAndGPU");

                UIHUDManager.setMapMode(UIHUDManager.MapMode.HUD);
                logDebug("setMapMode");

                mapCreated = true;

                Log.e("GL", "Map is created");
            }
        } catch (Exception exc) {
            Log.e("GL", "Found error on create: " + exc.getLocalizedMessage());
        }
    }

   // ----- Public API --------------------------------------------------------

    /* Set navigator for providing information on route */
    public void setNavigator(HWGeoNavigator navigator, HWGeoLocator locator)
    {
        // The module lookup happens here, so this must run before startObserving or any reload or
        // push.
        synchronized (this) {
            this.navigator = navigator;
            this.locator = locator;
            this.freeRideModule = (FreeRideNavigatorModule) this.navigator.getModule("FreeRideNavigatorModule");
        }
    }

    /* Destroy map */
    public void destroyMap()
    {
        // Clearing mapCreated lets the next onSurfaceCreated build the map again.
        synchronized (this) {
            Log.d("GL", "Call free");

            destroying = true;

            UIHUDManager.destroy();
            logDebug("destroy");

            destroying = false;
            mapCreated = false;
        }
    }

    /**
     * Registers two observers keyed on this view, one for the drive location and one for the
     * detailed track, so stopNotify(this) removes both. It then reloads the track and pushes the
     * location once, so the map is current without waiting for a first notification.
     */
    public void startObserving()
    {
        synchronized (this) {
            if (notObserving) {
                HWObserverHelper.getInstance().
                        startNotify(this, FreeRideNavigatorModule.ObservingKeyDriveLocation, freeRideModule, () -> {
                            pushLocation();
                        });

                HWObserverHelper.getInstance().
                        startNotify(this, FreeRideNavigatorModule.ObservingKeyDetalisedLocations, freeRideModule, () -> {
                            Log.i("GL", "Update Track");

                            reloadTrack();
                        });

                reloadTrack();
                pushLocation();

                notObserving = false;
            }
        }
    }

    /**
     * Only raises the flag; the next onDrawFrame calls reloadRegions on the render thread and
     * clears it.
     */
    public void requestReload()
    {
        synchronized (this) {
            reloadPending = true;
        }
    }

    public void stopObserving()
    {
        synchronized (this) {
            if (!notObserving) {
                HWObserverHelper.getInstance().stopNotify(this);

                notObserving = true;
            }
        }
    }

    /**
     * With mapCreated false, onDrawFrame draws nothing until createMap runs again. resetPending
     * makes the first frame after that run the reset branch.
     */
    public void clearMapData()
    {
        synchronized (this) {
            clearing = true;
            resetPending = true;
            clearing = false;
            mapCreated = false;

            UIHUDManager.clearData();
            logDebug("clearData");

            UIHUDManager.clearGPU();
            logDebug("clearGPU");
        }
    }

    /**
     * Same effect as requestReload: the regions are reloaded on the next drawn frame.
     */
    public void markNeedsReload()
    {
        synchronized (this) {
            reloadPending = true;
        }
    }

    /**
     * Expects a JSON array of objects with lat, lon and a buildings array, each stored as the
     * array's JSON text keyed by its location. Null, empty or unparsable input sets the table to
     * null, so no partial table is kept. currentBuilding is left as it is.
     */
    public void setBuildingsJson(String buildingsJson)
    {
        synchronized (this) {
            try {
                if ((buildingsJson == null) || (buildingsJson.isEmpty())) {
                    buildingsByLocation = null;
                } else {
                    Map<Location, String> result = new HashMap<>();
                    JSONArray json = new JSONArray(buildingsJson);

                    for (int index = 0; index < json.length(); index++) {
                        JSONObject item = (JSONObject) json.get(index);

                        double latitude = item.getDouble("lat");
                        double longitude = item.getDouble("lon");

                        Location location = new Location("");
                        location.setLatitude(latitude);
                        location.setLongitude(longitude);

                        JSONArray buildings = item.getJSONArray("buildings");
                        result.put(location, buildings.toString());
                    }

                    buildingsByLocation = result;
                }
            } catch (Exception exc) {
                Log.e("GL", "Can't parse buildings " + exc.getLocalizedMessage());
                buildingsByLocation = null;
            }
        }
    }

    /**
     * Removes the billboards of the previous list, then adds one billboard per camera, keeping the
     * camera and its id at the same position in the two lists.
     */
    public void setSpeedCameras(List<SpeedCamObject> cameras)
    {
        for (Integer cameraId : speedCameraBillboardIds) {
            UIHUDManager.removeFromMap(cameraId);
            logDebug("RemoveFromMap");
        }

        speedCameras.clear();
        speedCameraBillboardIds.clear();

        for (SpeedCamObject cameraObject : cameras) {
            int cameraBillboardId = UIHUDManager.addBillboardToMap(10, 20,
                    cameraObject.getLocation().getLatitude(),
                    cameraObject.getLocation().getLongitude(),
                    10, 2);

            logDebug("AddBillboardToMap camera " + cameraObject.getLocation().getLatitude() + " " + cameraObject.getLocation().getLongitude());

            speedCameras.add(cameraObject);
            speedCameraBillboardIds.add(cameraBillboardId);
        }
    }

    // ----- Callbacks from renderer ---------------------------------------

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        synchronized (this) {
            try {
                Log.i("GL", "Surface created");

                checkGlError();

                // Runs on the render thread, where the GL context now exists, which the native
                // create and texture upload need.
                createMap(getContext());
            } catch (Exception exc) {
                Log.e("GL", "Found error: " + exc.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        synchronized (this) {
            Log.i("GL", "On surface changed to w:" + width + " h:" + height);

            // Only a real size change does anything. The native resize also needs positive sizes
            // and an existing map, so a surface that changes size before the map exists just
            // caches the size.
            if ((width != viewWidth) || (height != viewHeight)) {
                viewWidth = width;
                viewHeight = height;

                if ((width > 0) && (height > 0)) {
                    if (mapCreated) {
                        UIHUDManager.onResizeView(width, height, brightMode);
                        logDebug("onResizeView");
                    }
                }

                // Re-push location and reload regions after a delay
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    lastLocationIndex = -1;
                    pushLocation();

                    reloadPending = true;
                }, 2000);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Native data and GPU resources are cleared before the native map is destroyed, and the
        // superclass call then lets GLSurfaceView release its own surface handling.
        clearMapData();
        destroyMap();

        super.surfaceDestroyed(holder);
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        synchronized (this) {
            // Nothing is drawn or stepped until createMap has completed.
            if (mapCreated) {
                checkGlError();

                // With a capture listener set, the clear color is set to opaque black.
                if (frameCaptureListener != null) {
                    // Set clear color
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1);
                }

                if (reloadPending) {
                    UIHUDManager.reloadRegions();
                    logDebug("reloadRegions");
                    reloadPending = false;
                }

                if (!notObserving) {
                    // The first frame after a reset (start-up or clearMapData) calls stepData and
                    // stepGPU with -1 and reapplies the camera.
                    if (resetPending) {
                        UIHUDManager.stepData(-1);
                        logDebug("stepData");

                        UIHUDManager.stepGPU(-1);
                        logDebug("stepGPU");

                        // Reload track
                        new Handler(Looper.getMainLooper()).post(() -> {
                            UIHUDManager.clearTrack();
                            logDebug("clearTrack");

                            reloadTrack();

                            lastLocationIndex = -1;
                            pushLocation();
                        });

                        UIHUDManager.setCameraRotation(cameraHorizontalAngle, cameraZoom);
                        logDebug("setCameraRotation");

                        resetPending = false;
                    } else {
                        // Update geometry data
                        UIHUDManager.onResizeView(viewWidth, viewHeight, brightMode);
                        UIHUDManager.stepData(60);
                        UIHUDManager.stepGPU(60);
                    }

                    // Update buildings information
                    if (buildingsChanged) {
                        if (currentBuilding != null) {
                            UIHUDManager.addBuildings(currentBuilding);
                            logDebug("AddMeshToMap\n" + buildingsByLocation);
                        }

                        buildingsChanged = false;
                    }

                    if (locationChanged && (lastLocation != null)) {
                        double lat = 0.0,lon = 0.0;
                        double course = 0.0;

                        synchronized (this) {
                            lat = lastLocation.getLatitude();
                            lon = lastLocation.getLongitude();
                            course = lastLocation.getBearing();
                        }

                        // Issue request to computing
                        if (((lat != 0) || (lon != 0)) && (course >= 0)) {
                            UIHUDManager.requestStreetName(lat, lon, course);
                            logDebug("requestStreetName for " + lat + "/" + lon + " course=" + course);

                            locationChanged = false;
                        }
                    }

                    // Render street name
                    if (UIHUDManager.streetNameIsReady()) {
                        String currentStreet = UIHUDManager.getStreetName();
                        logDebug("getStreetName '" + currentStreet + "'");

                        if ((currentStreet != null) && (!currentStreet.equals(this.streetName))) {
                            this.streetName = currentStreet;

                            // Apply new street name to navigator module
                            new Handler(Looper.getMainLooper()).post(() -> {
                                freeRideModule.setStreetName(streetName);
                            });
                        }
                    }

                    // Captures only when frameCounter is 0, which with the update below is every
                    // tenth observed frame.
                    if (frameCaptureListener != null && frameCounter == 0) {
                        try {
                            final int width = getWidth();
                            final int height = getHeight();

                            // The direct buffer is reused while it is large enough and regrown
                            // otherwise; a 1080 by 1920 view needs 8294400 bytes, 4 per pixel.
                            if (pixelBuffer == null || pixelBuffer.capacity() < width * height * 4) {
                                pixelBuffer = ByteBuffer.allocateDirect(width * height * 4);
                            }

                            // Read pixels from the framebuffer into the ByteBuffer.
                            pixelBuffer.position(0);
                            // glReadPixels fills the buffer row by row starting from the bottom
                            // row of the framebuffer.
                            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

                            // Copy bytes from the ByteBuffer to the Bitmap.
                            frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            frameBitmap.copyPixelsFromBuffer(pixelBuffer);

                            /* Report on processing of image */
                            frameCaptureListener.onFrameCaptured(frameBitmap);
                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }
                    }

                    // Advances the counter through 0 to 9, so the value after 9 is 0; it only
                    // moves while observing.
                    frameCounter = ++frameCounter % 10;
                }
            }
        }
    }

    public void setFrameCaptureListener(FrameCaptureListener listener)
    {
        frameCaptureListener = listener;
    }

    // EGL config chooser
    public class EglConfigChooser implements EGLConfigChooser
    {
        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            // Asks for RGBA8888 with 24-bit depth and 4x multisampling, then without
            // multisampling. When no config matches it returns null.
            int[] attributes = new int[] {
                    EGL10.EGL_LEVEL, 0,
                    EGL10.EGL_RENDERABLE_TYPE, 4, // EGL_OPENGL_ES2_BIT
                    EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 24,
                    EGL10.EGL_SAMPLE_BUFFERS, 1,
                    EGL10.EGL_SAMPLES, 4,
                    EGL10.EGL_NONE
            };

            // Only one matching config is asked for, and numConfigs reports whether any matched.
            EGLConfig[] result = new EGLConfig[1];
            int[] numConfigs = new int[1];
            egl.eglChooseConfig(display, attributes, result, 1, numConfigs);
            if (numConfigs[0] == 0) {
                // Indices 17 and 19 are the value slots after the EGL_SAMPLE_BUFFERS and
                // EGL_SAMPLES keys at 16 and 18; reordering the array means changing these indices
                // too.
                attributes[17] = 0; // EGL_SAMPLE_BUFFERS
                attributes[19] = 0; // EGL_SAMPLES
                egl.eglChooseConfig(display, attributes, result, 1, numConfigs);
            }
            if (numConfigs[0] == 0) {
                return null;
            }

            return result[0];
        }
    }

    private static void logDebug(String string)
    {
        Log.d("GLHudManager", string);
    }
}
