package com.telemetry.analysis.core.safety;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.a.a.a.track.LocationData;
import com.a.a.a.track.PairMetric;
import com.a.a.a.track.PositionFix;
import com.a.a.a.track.TimeInterval;
import com.a.a.a.track.Track2;
import com.example.driving.core.analysis.scoring.AccelerationScorer;
import com.example.driving.core.analysis.scoring.AccelerationSpeedScorer;
import com.example.driving.core.analysis.scoring.BrakingScorer;
import com.example.driving.core.analysis.scoring.BrakingSpeedScorer;
import com.example.driving.core.analysis.scoring.CorneringAccelerometerScorer;
import com.example.driving.core.analysis.scoring.CorneringScorer;
import com.example.driving.core.analysis.scoring.Scorer;
import com.example.driving.core.analysis.scoring.SpeedingScorer;
import com.pellatec.geometry.PathSimplifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Scores driving safety from location samples and, with a sensor manager, the accelerometer.
 * Samples are gathered for one interval; the interval's path is then simplified into straight and
 * curved parts, split into speed-limit parts by the metric, and scored by the scorers of each
 * index. An index is the mean of its scores, from 1 (worst) to 5 (best), or 0 before any score.
 */
public class DrivingEngine implements SensorEventListener {
    private static final String[] INDEX_NAMES = {"Speed", "Acceleration", "Braking", "Cornering"};

    private static final Scorer[][] SCORERS = {
            {new SpeedingScorer()},
            {new AccelerationSpeedScorer(), new AccelerationScorer.GpsAccelerationScorer(),
                    new AccelerationScorer.AccelerometerAccelerationScorer()},
            {new BrakingSpeedScorer(), new BrakingScorer.GpsBrakingScorer(),
                    new BrakingScorer.AccelerometerBrakingScorer()},
            {new CorneringScorer.GpsCorneringScorer(), new CorneringScorer.AccelerometerCorneringScorer(),
                    new CorneringAccelerometerScorer()}
    };

    private DrivingListener listener;
    private long interval = 60000;
    private PairMetric metric = PairMetric.UNLIMITED;
    private SensorManager sensorManager;
    private boolean running;

    private final double[] sums = new double[INDEX_NAMES.length];
    private final int[] counts = new int[INDEX_NAMES.length];

    private final List<LocationData> locations = new ArrayList<>();
    private final List<PositionFix> accelerations = new ArrayList<>();

    public void setListener(DrivingListener listener) {
        this.listener = listener;
    }

    /**
     * Length in milliseconds of the stretch of samples that is scored at once.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Speed limit, in metres per second, at a latitude and longitude.
     */
    public void setMetric(PairMetric metric) {
        this.metric = metric;
    }

    public void setSensorManager(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
    }

    /**
     * Begins a trip: samples gathered before are dropped, the scores so far stay.
     */
    public synchronized void begin() {
        locations.clear();
        accelerations.clear();
    }

    public void start() {
        if (!running) {
            running = true;
            if (sensorManager != null) {
                Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
                if (sensor != null) {
                    sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        }
    }

    /**
     * Stops taking samples and scores those gathered so far.
     */
    public void stop() {
        if (running) {
            running = false;
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
            evaluate();
        }
    }

    public synchronized void release() {
        stop();
        begin();
        sensorManager = null;
    }

    public void reset() {
        synchronized (this) {
            for (int i = 0; i < INDEX_NAMES.length; ++i) {
                sums[i] = 0;
                counts[i] = 0;
            }
        }
        notifyListener();
    }

    public void processSample(LocationData location) {
        boolean due;
        synchronized (this) {
            // Fixes worse than 20 m or without speed are left out, as by the fuel and eco
            // calculators.
            if (!running || location.getAccuracy() > 20 || Float.isNaN(location.getSpeed())) {
                return;
            }
            locations.add(location);
            due = location.getTimestamp() - locations.get(0).getTimestamp() >= interval;
        }
        if (due) {
            evaluate();
        }
    }

    /**
     * Linear acceleration of a phone held upright facing the driver: y is along the car (speeding
     * up is positive), x across it.
     */
    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        if (running) {
            accelerations.add(new PositionFix(event.values[1], event.values[0], System.currentTimeMillis()));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void evaluate() {
        synchronized (this) {
            if (locations.size() < 2) {
                return;
            }
            Track2 track = new Track2();
            List<TimeInterval> parts = new ArrayList<>();
            PathSimplifier.simplify(locations, track, parts);
            PathSimplifier.splitByValue(locations, parts, metric);
            for (PositionFix fix : accelerations) {
                track.addPoint(fix);
            }
            for (int i = 0; i < INDEX_NAMES.length; ++i) {
                for (Scorer scorer : SCORERS[i]) {
                    for (Double score : scorer.score(track, parts).values()) {
                        sums[i] += score;
                        ++counts[i];
                    }
                }
            }
            // The last fix opens the next interval, so no step between fixes is lost.
            LocationData last = locations.get(locations.size() - 1);
            begin();
            locations.add(last);
        }
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.refreshFromEngine();
        }
    }

    public synchronized double getIndex(String name) {
        for (int i = 0; i < INDEX_NAMES.length; ++i) {
            if (INDEX_NAMES[i].equals(name)) {
                return counts[i] == 0 ? 0 : sums[i] / counts[i];
            }
        }
        throw new IllegalArgumentException(name);
    }

    /**
     * Mean of the indexes that have scores.
     */
    public synchronized double getDrivingIndex() {
        double sum = 0;
        int n = 0;
        for (String name : INDEX_NAMES) {
            double index = getIndex(name);
            if (index > 0) {
                sum += index;
                ++n;
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    public synchronized String serialize() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < INDEX_NAMES.length; ++i) {
            sb.append(String.format(Locale.ROOT, "%sSum=%f;%sCount=%d;", INDEX_NAMES[i], sums[i], INDEX_NAMES[i], counts[i]));
        }
        return sb.toString();
    }

    public synchronized void restore(String state) {
        if (state == null || state.isEmpty()) {
            return;
        }
        for (String field : state.split(";")) {
            String[] kv = field.split("=");
            for (int i = 0; i < INDEX_NAMES.length; ++i) {
                if (kv[0].equals(INDEX_NAMES[i] + "Sum")) {
                    sums[i] = Double.parseDouble(kv[1]);
                } else if (kv[0].equals(INDEX_NAMES[i] + "Count")) {
                    counts[i] = Integer.parseInt(kv[1]);
                }
            }
        }
    }
}
