package com.telemetry.analysis.core.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.a.a.a.track.LocationData;
import com.a.a.a.track.PairMetric;
import com.pellatec.geometry.GeoUtils;

import org.junit.Test;

public class DrivingEngineTest
{
    @Test
    public void speedingAndHardBrakingLowerTheirIndexes()
    {
        DrivingEngine engine = new DrivingEngine();
        final int[] refreshes = new int[1];
        engine.setListener(() -> refreshes[0]++);
        engine.setInterval(60000);
        engine.setMetric(new PairMetric.ConstantPairMetric(25));
        engine.begin();
        engine.start();
        // 36 m/s (11 over the 25 m/s limit) for 20 s, braking to a stop at 6 m/s² in 6 s,
        // standing 4 s, then 20 m/s to the end of the minute.
        double metres = 0;
        for (int s = 0; s <= 60; s++)
        {
            float speed = s <= 20 ? 36 : s <= 26 ? 36 - 6 * (s - 20) : s <= 30 ? 0 : Math.min(20, 5 * (s - 30));
            metres += speed;
            LocationData fix = new LocationData(50 + Math.toDegrees(metres / GeoUtils.EARTH_RADIUS), 8, 100,
                    0, speed, 5, 1000L * s);
            engine.processSample(fix);
        }
        assertEquals(1, refreshes[0]);
        // Speeding 11 m/s over the limit scores band 3, at the first fix, over the part's baseline 5.
        assertEquals(3, engine.getIndex("Speed"), 1e-9);
        // Braking at 6 m/s² scores band 1; the stop, 18 m/s within its last 3.1 s, band 2.
        assertEquals(1.5, engine.getIndex("Braking"), 1e-9);
        double driving = engine.getDrivingIndex();
        assertTrue(driving > 1 && driving < 5);

        DrivingEngine restored = new DrivingEngine();
        restored.restore(engine.serialize());
        assertEquals(driving, restored.getDrivingIndex(), 1e-6);
        engine.reset();
        assertEquals(0, engine.getDrivingIndex(), 0);
        assertEquals(2, refreshes[0]);
    }

    @Test
    public void hardBrakingCountsWithAFixEveryHalfSecond()
    {
        DrivingEngine engine = new DrivingEngine();
        engine.setInterval(60000);
        engine.setMetric(new PairMetric.ConstantPairMetric(25));
        engine.begin();
        engine.start();
        // 18 m/s for 20 s, braking to a stop at 6 m/s² in 3 s, standing 7 s, then 15 m/s to the
        // end of the minute; a fix every 500 ms.
        double metres = 0;
        for (int ms = 0; ms <= 60000; ms += 500)
        {
            double s = ms / 1000.0;
            float speed = (float) (s <= 20 ? 18 : s <= 23 ? 18 - 6 * (s - 20) : s <= 30 ? 0 : Math.min(15, 3 * (s - 30)));
            metres += speed / 2;
            engine.processSample(new LocationData(50 + Math.toDegrees(metres / GeoUtils.EARTH_RADIUS), 8, 100,
                    0, speed, 5, ms));
        }
        // Braking at 6 m/s² scores band 1; the stop, 18 m/s within its last 3.1 s, band 2.
        assertEquals(1.5, engine.getIndex("Braking"), 1e-9);
    }
}
