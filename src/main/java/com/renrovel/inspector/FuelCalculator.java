/*
 * Estimates fuel consumption and its cost from location updates. start subscribes to the locator,
 * creates a FuelCalculation engine and sets the vehicle and fuel types, an optional fixed
 * consumption rate and the restored serialized state; each location change then feeds the engine a
 * timestamped sample. When the engine reports consumption through onFuelConsumed, the value is
 * multiplied by unitPrice and then by exchangeRate, and Observable observers are notified
 * separately for consumption and for converted cost. stop unsubscribes, drops the engine and
 * zeroes the values, while saveState captures the values and engine state for a later constructor
 * call.
 */
package com.renrovel.inspector;

import android.location.Location;

import com.a.a.a.fuel.ConsumptionListener;
import com.a.a.a.fuel.FuelCalculation;
import com.a.a.a.track.LocationData;

import java.util.Date;
import java.util.Observable;

import objc.HWCore.jni.HWDictionary;
import objc.HWCore.jni.HWLog;
import objc.HWCore.jni.HWObserverHelper;
import objc.HWGeoCore.jni.HWGeoLocator;

public class FuelCalculator extends Observable implements ConsumptionListener
{
    // Constants
    public final static String CONTEXT_KEY                              = "CommonDataContextKeyHWLabsFuelCalculator";

    /**
     * saveState writes each value under these keys, but start reads back only INTERNAL_STATE_KEY.
     */
    public final static String CONSUMPTION_KEY                          = "FuelCalculatorSavingDataFuelConsumptionKey";
    public final static String ORIGINAL_COST_KEY                        = "FuelCalculatorSavingDataFuelOriginalCostKey";
    public final static String CONVERTED_COST_KEY                       = "FuelCalculatorSavingDataFuelConvertedCostKey";
    public final static String MANUAL_CONSUMPTION_KEY                   = "FuelCalculatorSavingDataFuelManualConsumptionKey";
    public final static String INTERNAL_STATE_KEY                       = "FuelCalculatorSavingDataInternalStateKey";
    
    // Observing keys
    public final static String OBSERVING_KEY_CONSUMPTION                = "ObservingKeyFuelConsumption";
    public final static String OBSERVING_KEY_CONVERTED_COST             = "ObservingKeyFuelConvertedCost";

    // Indexes
    private double              consumption;
    /**
     * Has no notification of its own. It is updated just before the converted-cost notification,
     * so observers should read it in that callback.
     */
    private double              originalCost;
    private double              convertedCost;
    
    // Fields
    private boolean             started;
    private FuelCalculation     engine;
    private HWGeoLocator        locator;
    private HWDictionary        savedState;
    private String              fuelType;
    private String              vehicleId;
    /**
     * Price and exchange rate stay fixed for the whole lifetime of the instance.
     */
    private double              unitPrice;
    private double              exchangeRate;
    /**
     * A positive value makes the engine use a fixed rate; zero or less lets the engine compute
     * consumption itself.
     */
    private double              manualConsumption;
    
    // Constructor
    public FuelCalculator(HWGeoLocator locator,
                          HWDictionary savedState,
                          String fuelType,
                          String vehicleId,
                          double unitPrice,
                          double exchangeRate)
    {
        // Fields
        this.locator      = locator;
        this.savedState   = savedState;
        this.fuelType     = fuelType;
        this.vehicleId    = vehicleId;
        this.unitPrice    = unitPrice;
        this.exchangeRate = exchangeRate;
        // Zero here leaves the fixed rate switched off.
        this.manualConsumption = 0.0;
    }
    public FuelCalculator(HWGeoLocator locator,
                          HWDictionary savedState,
                          String fuelType,
                          String vehicleId,
                          double unitPrice,
                          double exchangeRate,
                          double manualConsumption)
    {
        // Call the other constructor
        this(locator, savedState, fuelType, vehicleId, unitPrice, exchangeRate);
        
        // Fields
        this.manualConsumption = manualConsumption;
    }
    
    // Current state of indexes
    // Getters
    public double getConsumption()
    {
        return consumption;
    }
    public double getOriginalCost()
    {
        return originalCost;
    }
    public double getConvertedCost()
    {
        return convertedCost;
    }
    
    // Setters
    private void setConsumption(double value)
    {
        // Observers receive OBSERVING_KEY_CONSUMPTION as the argument. setChanged must come first
        // or nothing is delivered.
        consumption = value;
        setChanged();
        notifyObservers(OBSERVING_KEY_CONSUMPTION);
    }
    private void setConvertedCost(double value)
    {
        convertedCost = value;
        setChanged();
        notifyObservers(OBSERVING_KEY_CONVERTED_COST);
    }
    
    // Save state of instance
    public HWDictionary saveState()
    {
        // Initialize
		HWDictionary dictionary = new HWDictionary();
        
        // Save engine state
		String internalState = engine != null ? engine.serialize() : "";
        
        // Put values to dictionary
		dictionary.setDouble(consumption,      CONSUMPTION_KEY);
		dictionary.setDouble(originalCost,     ORIGINAL_COST_KEY);
		dictionary.setDouble(convertedCost,    CONVERTED_COST_KEY);
		dictionary.setDouble(manualConsumption, MANUAL_CONSUMPTION_KEY);
		// While the calculator is stopped, the engine state is saved as an empty string.
		dictionary.setString(internalState,    INTERNAL_STATE_KEY);
        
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
            HWLog.Info("Fuel calculator is started");
            
            // Start observing
            HWObserverHelper.getInstance().startNotify(this,
                                                       HWGeoLocator.ObservingKeyCurrentLocation,
                                                       locator,
                                                       () -> { updateLocation(); });
            
            // Initialize engine
            engine = new FuelCalculation();
            
            // Restore state
            String engineState = (savedState != null) ? savedState.getString(INTERNAL_STATE_KEY) : "";
            
            // Engine configuration
            engine.setListener(this);
            engine.setEngineType(vehicleId);
            engine.setVehicleType(fuelType);
            // This must follow engine creation because applyManualConsumption dereferences engine;
            // the stored double is narrowed to float here.
            applyManualConsumption((float)manualConsumption);
            // With no saved state, an empty string is passed.
            engine.deserialize(engineState);
            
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
            HWLog.Info("Fuel calculator is stoped");
            
            // Stop location updates
            HWObserverHelper.getInstance().stopNotify(this);
            
            // Engine finalization
            engine.setListener((ConsumptionListener)null);
            // From here on, saveState stores an empty engine state and refresh does nothing until
            // start runs again.
            engine = null;
            
            // Reset indexes
            resetValues();
            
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
    
    // Method for applying a manual consumption value
    public void applyManualConsumption(float value)
    {
        // Check input value
        if (value > 0.0f)
        {
            // Apply fixed consumption
            engine.setUseFixedRate(true);
            // Reached for positive values such as 6.5, which becomes the fixed rate; 0, negative
            // values and NaN fail the check and switch the fixed rate off. Both branches use
            // engine, so the method needs a started instance or a call from inside start.
            engine.setFixedRate(value);
        }
        else
        {
            // Reset fixed consumption
            engine.setUseFixedRate(false);
        }
    }
    
    // Reset values
    private void resetValues()
    {
        // consumption and originalCost are cleared without notifications. The single
        // converted-cost notification that follows lets observers read all three values as zero.
        consumption  = 0.0;
        originalCost = 0.0;
        
        setConvertedCost(0.0);
    }
    
    // Update location from GPS sensor
    private void updateLocation()
    {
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
            engine.addLocation(locationData);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure in building or feeding a sample, such as a null location, stops the
            // calculator, which also zeroes its values.
            stop();
        }
    }
    
    // Interface from ConsumptionListener
    @Override
    public void onFuelConsumed(double value)
    {
        // Update consumption value
        setConsumption(value);
        
        // Recompute costs
        originalCost = consumption * unitPrice;
        // Costs follow consumption: 2.5 consumed at unitPrice 1.6 gives an originalCost of 4.0,
        // and an exchangeRate of 0.9 gives 3.6. The consumption notification has already fired by
        // this point, so the cost getters still return the previous figures inside that callback.
        setConvertedCost(originalCost * exchangeRate);
    }
}
