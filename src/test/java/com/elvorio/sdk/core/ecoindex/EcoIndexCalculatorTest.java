package com.elvorio.sdk.core.ecoindex;

import static org.junit.Assert.assertEquals;

import com.a.a.a.track.LocationData;

import org.junit.Test;

public class EcoIndexCalculatorTest
{
    private static LocationData sample(long millis, float speed)
    {
        return new LocationData(50, 8, 100, 0, speed, 5, millis);
    }

    @Test
    public void steadyCruiseScoresBySpeedBand()
    {
        EcoIndexCalculator eco = new EcoIndexCalculator();
        final float[] reported = new float[1];
        eco.setListener(value -> reported[0] = value);
        for (int s = 0; s < 20; s++)
        {
            eco.processSample(sample(1000L * s, 37.5f));
        }
        // Compact petrol band {35,35,35,35,40,50,100}: 37.5 is halfway down from the top, 3 - 0.5.
        assertEquals(2.5f, eco.getEcoIndex(), 1e-4);
        assertEquals(2.5f, reported[0], 1e-4);

        EcoIndexCalculator restored = new EcoIndexCalculator();
        restored.restore(eco.serialize());
        assertEquals(2.5f, restored.getEcoIndex(), 1e-4);
    }

    @Test
    public void aLongStopLowersTheIndexAndAnElectricCarIsNotScoredOnSpeed()
    {
        EcoIndexCalculator eco = new EcoIndexCalculator();
        eco.processSample(sample(0, 0));
        // Moving off after 5.5 minutes standing; the stop is scored once 10 s have passed.
        eco.processSample(sample(330000, 5));
        eco.processSample(sample(345000, 5));
        // Compact petrol allows 10 minutes: 3 * (1 - 300 s / 600 s) = 1.5.
        assertEquals(1.5f, eco.getEcoIndex(), 1e-4);

        EcoIndexCalculator electric = new EcoIndexCalculator();
        electric.setEngineType("Electro");
        for (int s = 0; s < 20; s++)
        {
            electric.processSample(sample(1000L * s, 37.5f));
        }
        assertEquals(0f, electric.getEcoIndex(), 0);
    }
}
