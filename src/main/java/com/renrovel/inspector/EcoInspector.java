/*
 * Turns location updates into an eco index. start subscribes to the locator, creates and
 * configures an EcoIndexCalculator and restores its serialized state; after that, each location
 * change is converted to a LocationData sample for the engine. The engine reports results through
 * onIndexChanged, which stores the value and notifies Observable observers with
 * OBSERVING_KEY_ECO_INDEX. stop unsubscribes, drops the engine and resets the index to zero, while
 * saveState snapshots the index and engine state for a later instance's constructor. refresh and
 * location handling depend on start having created the engine.
 */
package com.renrovel.inspector;

import android.location.Location;

import com.elvorio.sdk.core.ecoindex.EcoIndexCalculator;
import com.elvorio.sdk.core.ecoindex.EcoIndexListener;
import com.a.a.a.track.LocationData;

import java.util.Date;
import java.util.Observable;

import objc.HWCore.jni.HWDictionary;
import objc.HWCore.jni.HWLog;
import objc.HWCore.jni.HWObserverHelper;
import objc.HWGeoCore.jni.HWGeoLocator;

public class EcoInspector extends Observable implements EcoIndexListener
{
    // Constants
    public final static String ECO_INDEX_KEY                          = "EcoInspectorSavingDataEcoIndexKey";
    public final static String INTERNAL_STATE_KEY                     = "EcoInspectorSavingDataInternalStateKey";
    
    // Observing keys
    public final static String OBSERVING_KEY_ECO_INDEX                = "ObservingKeyEcoIndex";

    // Indexes
    private double              ecoIndex;
    
    // Fields
    private boolean             started;
    private EcoIndexCalculator  engine;
    private HWGeoLocator        locator;
    /**
     * Only its INTERNAL_STATE_KEY entry is read, once on each start; the index itself begins at
     * zero and is rebuilt by the engine.
     */
    private HWDictionary        savedState;
    private String              deviceId;
    private String              accountKey;
    
    // Constructor
    public EcoInspector(HWGeoLocator locator,
                        HWDictionary savedState,
                        String deviceId,
                        String accountKey)
    {
        // Fields
        this.locator     = locator;
        this.savedState  = savedState;
        this.deviceId    = deviceId;
        this.accountKey  = accountKey;
        
        // Reset indexes
        resetEcoIndex();
    }
    
    // Current state of indexes
    public double getEcoIndex()
    {
        return ecoIndex;
    }
    
    // Update values
    private void setEcoIndex(double value)
    {
        // setChanged must come before notifyObservers or Observable skips delivery. The key is
        // passed as the argument so observers can tell which value changed.
        ecoIndex = value;
        setChanged();
        notifyObservers(OBSERVING_KEY_ECO_INDEX);
    }
    
    // Save state of instance
    public HWDictionary saveState()
    {
        // Initialize
		HWDictionary dictionary = new HWDictionary();
        
        // Serialize engine state
		String engineState = engine != null ? engine.serialize() : "";
        
        // Put values to dictionary
		dictionary.setDouble(ecoIndex,   ECO_INDEX_KEY);
		// While the inspector is stopped, the engine state is stored as an empty string.
		dictionary.setString(engineState, INTERNAL_STATE_KEY);
        
        // Return dictionary
		return dictionary;
    }
    
    // Start or stop inspector
    public void start()
    {
        // Repeated calls are ignored, so the locator subscription and the engine are never
        // duplicated.
        if (!started)
        {
            // Debug message
            HWLog.Info("Eco inspector is started");
            
            // Start observing
            HWObserverHelper.getInstance().startNotify(this,
                                                       HWGeoLocator.ObservingKeyCurrentLocation,
                                                       locator,
                                                       () -> { updateLocation(); });
            
            // Initialize engine
            engine = new EcoIndexCalculator();
            
            // Restore state
            String engineState = (savedState != null) ? savedState.getString(INTERNAL_STATE_KEY) : null;
            
            // Engine configuration
            engine.setListener(this);
            engine.setEngineType(accountKey);
            engine.setVehicleType(deviceId);
            // Restore runs after the listener and types are set; with no saved state it receives
            // null.
            engine.restore(engineState);
            
            // Mark as started
            started = true;
        }
    }
    public void stop()
    {
        // Ignored when not started. Location notifications are stopped before the engine is
        // detached and nulled.
        if (started)
        {
            // Debug message
            HWLog.Info("Eco inspector is stoped");
            
            // Stop location updates
            HWObserverHelper.getInstance().stopNotify(this);
            
            // Engine finalization
            engine.setListener((EcoIndexListener)null);
            engine = null;
            
            // Reset indexes
            resetEcoIndex();
            
            // Mark as stoped
            started = false;
        }
    }
    
    // Refresh state
    public void refresh()
    {
        // The guard is needed because engine is null whenever the inspector is stopped.
        if (started)
        {
            engine.reset();
        }
    }
    
    // Reset indexes
    private void resetEcoIndex()
    {
        setEcoIndex(0);
    }
    
    // Update location from GPS sensor
    private void updateLocation()
    {
        // Any exception, such as a null current location, stops the whole inspector. The sample
        // timestamp is the device clock at callback time, not the fix time of the location.
        try
        {
            // Initiatialize location from current location
            Location location = locator.getCurrentLocation();
            LocationData locationData = new LocationData(location.getLatitude(),
                                                         location.getLongitude(),
                                                         location.getAltitude(),
                                                         location.getBearing(),
                                                         location.getSpeed(),
                                                         location.getAccuracy(),
                                                         new Date().getTime());
            
            // Process location data
            engine.processSample(locationData);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            stop();
        }
    }
    
    // Method from EcoIndexListener
    @Override
    public void onIndexChanged(float index)
    {
        // The engine's float is widened to double before it is stored and published.
        setEcoIndex(index);
    }
}
