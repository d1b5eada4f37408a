package com.a.a.a.fuel;

import static org.junit.Assert.assertEquals;

import com.a.a.a.track.LocationData;
import com.pellatec.geometry.GeoUtils;

import org.junit.Test;

public class FuelCalculationTest
{
    /** A fix every second heading north at the given speed, from the given second on. */
    private static LocationData fix(int second, float speed, double metresNorth)
    {
        double latitude = 50 + Math.toDegrees(metresNorth / GeoUtils.EARTH_RADIUS);
        return new LocationData(latitude, 8, 100, 0, speed, 5, 1000L * second);
    }

    @Test
    public void fuelOverATrackFollowsTheVehicleAndEngineRate()
    {
        FuelCalculation fuel = new FuelCalculation();
        final double[] reported = new double[1];
        fuel.setListener(value -> reported[0] = value);
        for (int s = 0; s <= 60; s++)
        {
            fuel.addLocation(fix(s, 20, 20.0 * s));
        }
        // 72 km/h in a compact petrol car: 0.0008*72^2 - 0.07*72 + 7.25 = 6.3572 l/100 km.
        assertEquals(1200, fuel.getDistance(), 1);
        assertEquals(6.3572, fuel.getConsumption(), 0.01);
        assertEquals(fuel.getFuelConsumed(), reported[0], 0);

        FuelCalculation restored = new FuelCalculation();
        restored.deserialize(fuel.serialize());
        assertEquals(fuel.getFuelConsumed(), restored.getFuelConsumed(), 1e-6);
        assertEquals(fuel.getDistance(), restored.getDistance(), 1e-6);
    }

    @Test
    public void aTripAfterAResetIsCountedAsOnAFreshEngine()
    {
        FuelCalculation fuel = new FuelCalculation();
        for (int s = 0; s <= 60; s++)
        {
            fuel.addLocation(fix(s, 20, 20.0 * s));
        }
        fuel.reset();
        // Two minutes later the car sets off again from further up the road.
        for (int s = 180; s <= 240; s++)
        {
            fuel.addLocation(fix(s, 20, 20.0 * s));
        }
        assertEquals(6.3572, fuel.getConsumption(), 0.01);
        assertEquals(1200, fuel.getDistance(), 1);
    }

    @Test
    public void idlingCountsOnlyUpToTheMinimumIntervalAndBadFixesAreDropped()
    {
        FuelCalculation fuel = new FuelCalculation();
        fuel.setVehicleType("Van");
        fuel.setEngineType("Diesel");
        fuel.addLocation(fix(0, 0, 0));
        // Standing for ten minutes: fuel flows for the first two only, at the van's idle rate.
        for (int s = 60; s <= 600; s += 60)
        {
            fuel.addLocation(fix(s, 0, 0));
        }
        assertEquals(1.1 * 2 / 60, fuel.getFuelConsumed(), 1e-6);

        double before = fuel.getFuelConsumed();
        LocationData inaccurate = fix(660, 20, 1000);
        inaccurate.setAccuracy(50);
        fuel.addLocation(inaccurate);
        fuel.addLocation(new LocationData(50, 8, 100, 0, Float.NaN, 5, 720000));
        assertEquals(before, fuel.getFuelConsumed(), 0);
    }

    @Test
    public void unknownTypesFallBackToACompactPetrolCar()
    {
        assertEquals(5.7, tableRate("Compact", "Gasoline"), 0);
        assertEquals(tableRate("Compact", "Gasoline"), tableRate("Truck", "Steam"), 0);
        assertEquals(5.45, tableRate("Mini", "Gas"), 0);
        assertEquals(24.6, tableRate("Van", "Electro"), 0);
    }

    private static double tableRate(String vehicle, String engine)
    {
        FuelCalculation fuel = new FuelCalculation();
        fuel.setVehicleType(vehicle);
        fuel.setEngineType(engine);
        return fuel.getBaseRate();
    }
}
