/*
 * Scores driving from location samples and device sensors. start subscribes to the locator, reads
 * any saved engine state, creates a DrivingEngine, sets its listener, interval, pair metric and
 * sensor manager, restores the state, then calls begin and start. Each location change becomes a
 * timestamped LocationData sample for the engine, which calls refreshFromEngine to publish the
 * speed, acceleration, braking and cornering indexes and the overall driving index. stop halts and
 * releases the engine, detaches it and zeroes every index, while saveState captures the driving
 * index plus engine state.
 */
package com.renrovel.inspector;

import android.hardware.SensorManager;
import android.location.Location;

import com.telemetry.analysis.core.safety.DrivingEngine;
import com.telemetry.analysis.core.safety.DrivingListener;
import com.a.a.a.track.LocationData;
import com.a.a.a.track.PairMetric;

import java.util.Date;
import java.util.Observable;

import objc.HWCore.jni.HWDictionary;
import objc.HWCore.jni.HWLog;
import objc.HWCore.jni.HWObserverHelper;
import objc.HWGeoCore.jni.HWGeoLocator;

public class SafetyInspector extends Observable implements DrivingListener
{
    // Constants
    public final static String SAVED_DRIVING_INDEX_KEY                = "SafetyInspectorSavingDataDrivingIndexKey";
    public final static String INTERNAL_STATE_KEY                     = "SafetyInspectorSavingDataInternalStateKey";
    
    // Observing keys
    public final static String OBSERVING_KEY_DRIVING_INDEX            = "ObservingKeyDrivingIndex";
    /**
     * Each setter passes its own key to notifyObservers, so a single observer can tell which
     * getter has a new value.
     */
    public final static String OBSERVING_KEY_SPEED_INDEX              = "ObservingKeySpeedIndex";
    public final static String OBSERVING_KEY_ACCELERATION_INDEX       = "ObservingKeyAccelerationIndex";
    public final static String OBSERVING_KEY_BRAKING_INDEX            = "ObservingKeyBrakingIndex";
    public final static String OBSERVING_KEY_CORNERING_INDEX          = "ObservingKeyCorneringIndex";

    // Indexes
    private double              drivingIndex;
    private double              speedIndex;
    private double              accelerationIndex;
    private double              brakingIndex;
    private double              corneringIndex;
    
    // Fields
    private boolean             started;
    private DrivingEngine       engine;
    private HWGeoLocator        locator;
    private SensorManager       sensorManager;
    private HWDictionary        savedState;
    
    // Constructor
    public SafetyInspector(HWGeoLocator locator,
                           SensorManager sensorManager,
                           HWDictionary savedState)
    {
        // Fields
        this.locator       = locator;
        this.sensorManager = sensorManager;
        this.savedState    = savedState;
    }
    
    // Current state of indexes
    public double getDrivingIndex()
    {
        return drivingIndex;
    }
    
    // Update values
    private void setDrivingIndex(double value)
    {
        // setChanged must come before notifyObservers or Observable skips delivery; the other
        // setters follow the same pattern.
        drivingIndex = value;
        setChanged();
        notifyObservers(OBSERVING_KEY_DRIVING_INDEX);
    }
    
    // Current state of indexes
    public double getSpeedIndex()
    {
        return speedIndex;
    }
    
    // Update values
    private void setSpeedIndex(double value)
    {
        speedIndex = value;
        setChanged();
        notifyObservers(OBSERVING_KEY_SPEED_INDEX);
    }
    
    // Current state of indexes
    public double getAccelerationIndex()
    {
        return accelerationIndex;
    }
    
    // Update values
    private void setAccelerationIndex(double value)
    {
        accelerationIndex = value;
        setChanged();
        notifyObservers(OBSERVING_KEY_ACCELERATION_INDEX);
    }
    
    // Current state of indexes
    public double getBrakingIndex()
    {
        return brakingIndex;
    }
    
    // Update values
    private void setBrakingIndex(double value)
    {
        brakingIndex = value;
        setChanged();
        notifyObservers(OBSERVING_KEY_BRAKING_INDEX);
    }
    
    // Current state of indexes
    public double getCorneringIndex()
    {
        return corneringIndex;
    }
    
    // Update values
    private void setCorneringIndex(double value)
    {
        corneringIndex = value;
        setChanged();
        notifyObservers(OBSERVING_KEY_CORNERING_INDEX);
    }
    
    // Save state of instance
    public HWDictionary saveState()
    {
        // Initialize
		HWDictionary dictionary = new HWDictionary();
        
        // Saving state from engine
		String engineState = engine != null ? engine.serialize() : "";
        
        // Put values to dictionary
		dictionary.setDouble(drivingIndex, SAVED_DRIVING_INDEX_KEY);
		// Only the overall driving index and the engine state are stored, not the four partial
		// indexes. The engine state is empty while the inspector is stopped.
		dictionary.setString(engineState,  INTERNAL_STATE_KEY);
        
        // Return dictionary
		return dictionary;
    }
    
    // Start or stop inspector
    public void start()
    {
        // Ignored when already started, so the subscription and the engine are not duplicated.
        if (!started)
        {
            // Debug message
            HWLog.Info("Safety inspector is started");
            
            // Start observing
            HWObserverHelper.getInstance().startNotify(this,
                                                       HWGeoLocator.ObservingKeyCurrentLocation,
                                                       locator,
                                                       () -> { updateLocation(); });
            
            // Restore state
            String engineState = (savedState != null) ? savedState.getString(INTERNAL_STATE_KEY) : "";
            
            // Initialize engine
            engine = new DrivingEngine();
            
            // Engine configuration
            engine.setListener(this);
            engine.setInterval(60000L);
            // The metric ignores both of its arguments and weights every pair at 25.
            engine.setMetric(new PairMetric()
            {
                @Override
                public float weight(double lhs, double rhs)
                {
                    return 25.0f;
                }
            });
            engine.setSensorManager(sensorManager);
            // Restore follows all configuration; with no saved state it receives an empty string.
            engine.restore(engineState);
            
            // Engine initiate
            engine.begin();
            engine.start();
            
            // Mark as started
            started = true;
        }
    }
    public void stop()
    {
        // Ignored when not started. Location notifications stop first, then the engine is stopped
        // and released before its listener is cleared and the reference dropped.
        if (started)
        {
            // Debug message
            HWLog.Info("Safety inspector is stoped");
            
            // Stop location updates
            HWObserverHelper.getInstance().stopNotify(this);
            
            // Engine finalization
            engine.stop();
            engine.release();
            engine.setListener((DrivingListener)null);
            // From here on, refresh does nothing and saveState writes an empty engine state.
            engine = null;
            
            // Reset indexes
            resetIndexes();
            
            // Mark as stoped
            started = false;
        }
    }
    
    // Refresh state
    public void refresh()
    {
        if (started)
        {
            engine.reset();
        }
    }
    
    // Update location from GPS sensor
    private void updateLocation()
    {
        // Any exception, such as a null current location, stops the inspector and zeroes all
        // indexes. The timestamp is the device clock at callback time.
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
    
    // Reset indexes
    private void resetIndexes()
    {
        // Each setter fires its own notification, with the partial indexes first and the overall
        // driving index last.
        setSpeedIndex(0);
        setAccelerationIndex(0);
        setBrakingIndex(0);
        setCorneringIndex(0);
        setDrivingIndex(0);
        setDrivingIndex(0);
    }
    
    // Method from DrivingListener
    @Override
    public void refreshFromEngine()
    {
        // The engine calls this through the listener set in start, so engine is non-null here
        // while the inspector is started. The four partial indexes are read by name and published
        // before the overall driving index, so observers of the driving-index key already see the
        // current partial values.
        setSpeedIndex(engine.getIndex("Speed"));
        setAccelerationIndex(engine.getIndex("Acceleration"));
        setBrakingIndex(engine.getIndex("Braking"));
        setCorneringIndex(engine.getIndex("Cornering"));
        setDrivingIndex(engine.getDrivingIndex());
        setDrivingIndex(engine.getDrivingIndex());
    }
}
