package com.elvorio.sdk.core.ecoindex;

import com.elvorio.sdk.core.vehicle.EngineTypeIndex;
import com.elvorio.sdk.core.vehicle.VehicleTypeIndex;
import com.a.a.a.track.LocationData;
import com.pellatec.geometry.MathUtils;
import com.pellatec.geometry.PathSimplifier;
import com.pellatec.geometry.filter.Smoother;
import com.pellatec.geometry.filter.SmootherFactory;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.logging.Logger;

/**
 * Contains basic fuel-efficiency estimation logic.
 * @see LocatorEcoIndex
 */
public class EcoIndexCalculator {

    /**
     * Tag for logging.
     */
    protected static final String TAG = "HWEcoIndex";

    protected static final Logger LOG = Logger.getLogger(TAG);

    /**
     * For speed values above 3 m/s the algorithm considers it as movement.
     */
    private static final double THRESHOLD = 3;

    /**
     * Time after the end of a stop segment after which the segment is closed and scored.
     */
    private static final long SEGMENT_GAP_MS = 10 * 1000;

    /**
     * If duration of each segment data is smaller than the following, we simply ignore it.
     */
    private static final long MIN_DURATION_MS = 30 * 1000;

    private static final float ZERO_FLOAT = 0.0f;


    private static final float[][][] ECO_THRESHOLDS = {
            {
                {22.5f, 22.5f, 22.5f, 22.5f, 27.5f, 35f, 60f},
                {22.5f, 22.5f, 22.5f, 22.5f, 27.5f, 35f, 60f},
                {22.5f, 22.5f, 22.5f, 22.5f, 27.5f, 35f, 60f},
                {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}
            },
            {
                {35f, 35f, 35f, 35f, 40f, 50f, 100f},
                {35f, 35f, 35f, 35f, 40f, 50f, 100f},
                {35f, 35f, 35f, 35f, 40f, 50f, 100f},
                {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}
            },
            {
                {30f, 30f, 30f, 30f, 35f, 45f, 100f},
                {30f, 30f, 30f, 30f, 35f, 45f, 100f},
                {30f, 30f, 30f, 30f, 35f, 45f, 100f},
                {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}
            },
            {
                {22.5f, 22.5f, 22.5f, 22.5f, 30f, 40f, 70f},
                {22.5f, 22.5f, 22.5f, 22.5f, 30f, 40f, 70f},
                {22.5f, 22.5f, 22.5f, 22.5f, 30f, 40f, 70f},
                {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}
            },
            {
                {35f, 35f, 35f, 35f, 42.5f, 60f, 150f},
                {35f, 35f, 35f, 35f, 42.5f, 60f, 150f},
                {35f, 35f, 35f, 35f, 42.5f, 60f, 150f},
                {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}
            },
            {
                {25f, 25f, 25f, 25f, 30f, 35f, 50f},
                {25f, 25f, 25f, 25f, 30f, 35f, 50f},
                {25f, 25f, 25f, 25f, 30f, 35f, 50f},
                {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}
            }
    };

    private static final float[][][] BREAKPOINTS = {
            {
                {0.4f, 1f, 2f, 3f},
                {0.4f, 1f, 2f, 3f},
                {0.4f, 1f, 2f, 3f},
                {0.4f, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}
            },
            {
                {0.4f, 1.1f, 2.1f, 3f},
                {0.4f, 1.1f, 2.1f, 3f},
                {0.4f, 1.1f, 2.1f, 3f},
                {0.4f, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}
            },
            {
                {0.5f, 1.2f, 2.2f, 3f},
                {0.5f, 1.2f, 2.2f, 3f},
                {0.5f, 1.2f, 2.2f, 3f},
                {0.5f, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}
            },
            {
                {0.5f, 1.2f, 1.8f, 2.5f},
                {0.5f, 1.2f, 1.8f, 2.5f},
                {0.5f, 1.4f, 3.8f, 4.5f},
                {0.5f, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}
            },
            {
                {0.5f, 1.2f, 1.8f, 2.5f},
                {0.5f, 1.2f, 1.8f, 2.5f},
                {0.5f, 1.4f, 3.8f, 4.5f},
                {0.5f, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}
            },
            {
                {0.3f, 0.8f, 1.9f, 3f},
                {0.3f, 0.8f, 1.9f, 3f},
                {0.3f, 0.8f, 1.9f, 3f},
                {0.3f, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}
            }
    };

    private static final float[][] TIME_LIMIT_MINUTES = {
            {15f, 10f,  8f, 8f, 6f, 7f},

            {0, 0, 0, 0, 0, 0},

            {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE},

            {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}
    };

    /**
     * Engine type of the vehicle.
     */
    private String engineType;

    /**
     * Vehicle type, e.g. compact.
     */
    private String vehicleType;

    /**
     * Eco index current value.
     */
    private float ecoIndex;

    /**
     * Down stream listener of the calculator.
     */
    private EcoIndexListener listener;

    /**
     * Single sample sequence.
     */
    private float[] sampleBuffer = new float[1];

    /**
     * Filter used to smooth speed data.
     */
    private Smoother filter;

    /**
     * Ring buffer for speed values.
     */
    private Queue<Float> recentValues = new LinkedList<>();

    /**
     * Speed value from previous observation.
     */
    private float previousValue;

    /**
     * Timestamp of the previous processed sample; 0 before the first one.
     */
    private long lastTimestamp;

    /**
     * Timestamp at which the vehicle was first seen standing; -1 while moving.
     */
    private long markStartTime = -1;

    /**
     * Start and end of the current stop segment; -1 when not set.
     */
    private long[] markTimes = {-1, -1};

    /**
     * Sum of time, acceleration and speed index estimations.
     */
    private float ecoIndexSum;

    /**
     * Total amount of estimations taken into account. The average of {@code ecoIndexSum} is an overall average eco-index.
     */
    private int ecoIndexCount;

    /**
     * Default constructor.
     */
    public EcoIndexCalculator() {
        setEngineType("Gasoline");
        setVehicleType("Compact");
        setListener(null);
    }

    /**
     * Get engine type for the trip.
     * @return String value.
     */
    public String getEngineType() {
        return engineType;
    }

    /**
     * Set engine type.
     * @param engineType new engine type.
     */
    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    /**
     * Gets vehicle type of the current trip.
     * @return String value.
     */
    public String getVehicleType() {
        return vehicleType;
    }

    /**
     * Set new vehicle type.
     * @param vehicleType new vehicle type to set.
     */
    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    /**
     * Get last calculated eco index.
     * @return scalar value.
     */
    public float getEcoIndex() {
        return ecoIndex;
    }

    /**
     * Set new estimation for eco index.
     * @param ecoIndex new value.
     */
    private void setEcoIndex(float ecoIndex) {
        this.ecoIndex = ecoIndex;
        listener.onIndexChanged(this.ecoIndex);
    }

    /**
     * Set down stream listener of the object.
     * @param l a value that implements EcoIndexListener interface.
     */
    public void setListener(EcoIndexListener l) {
        // Null is replaced with NO_OP, so setEcoIndex can call the listener without a null check.
        this.listener = l == null ? EcoIndexListener.NO_OP : l;
    }

    /**
     * Does the calculation. That is, when new value is arrived,
     * we score stop duration, acceleration and speed to evaluate eco index for the present moment.
     */
    public void processSample(LocationData l) {
        // Fixes with accuracy worse than 20 are dropped before any state changes. A NaN accuracy
        // fails this test and passes through.
        if (l.getAccuracy() > 20) {
            return;
        }
        // Vehicle is standing: remember when the stop began.
        if (l.getSpeed() <= THRESHOLD && markStartTime == -1) {
            // A NaN speed fails this comparison, so it never marks a stop.
            markStartTime = l.getTimestamp();
        }

        // Invalid samples return before segment handling, so a stop segment can only close on a
        // later valid sample.
        if (Float.isNaN(l.getSpeed()) || PathSimplifier.isInvalid(l)) {
            // No usable speed: reset the smoothing state.
            previousValue = ZERO_FLOAT;
            lastTimestamp = 0L;
            filter = null;
            recentValues.clear();
            return;
        }

        // If machine has just started from halt, update segment.
        if (l.getSpeed() > THRESHOLD && markStartTime != -1) {
            // Keeps the earliest stop start, so several short stops joined within the gap are
            // scored as one segment.
            if (markTimes[0] == -1) {
                markTimes[0] = markStartTime;
            }
            markTimes[1] = l.getTimestamp();
            markStartTime = -1;
        }

        // Once more than SEGMENT_GAP_MS passed since the segment end, the segment is scored and cleared.
        if (markTimes[1] != -1 && l.getTimestamp() - markTimes[1] > SEGMENT_GAP_MS) {
            // The duration scored runs from the first stop start to the last restart. Segments
            // shorter than MIN_DURATION_MS give NaN and are discarded without counting.
            float tMark = timeBasedIndex(markTimes[1] - markTimes[0], getEngineType(), getVehicleType());
            if (!Float.isNaN(tMark)) {
                LOG.fine("tMark: " + tMark);
                ecoIndexSum += tMark;
                ++ecoIndexCount;
            }
            markTimes[0] = -1;
            markTimes[1] = -1;
        }

        if (filter == null) {
            // Recreated with a fresh state after every invalid sample, so smoothing restarts from
            // scratch.
            filter = SmootherFactory.create(3);
        }

        // Smooth raw speed value to remove noise.
        sampleBuffer[0] = l.getSpeed();
        float speed = filter.smooth(sampleBuffer)[0];

        // aMark -- acceleration index estimation.
        if (lastTimestamp != 0L) {
            // Rate of change in speed units per second. For example, going from 10 to 12 over 1000
            // ms gives 2. lastTimestamp is reset on invalid samples, so the first value after a gap
            // is not compared against the zeroed previousValue.
            float acceleration = (speed - previousValue) / (l.getTimestamp() - lastTimestamp) * 1000;

            // Only accelerations within (0, 50) are used for the eco index calculation.
            if (acceleration > 0 && acceleration < 50) {
                float aMark = accelerationIndex(acceleration, speed, getEngineType(), getVehicleType());
                if (!Float.isNaN(aMark)) {
                    LOG.fine("aMark: " + aMark);
                    ecoIndexSum += aMark;
                    ++ecoIndexCount;
                }
            }
        }

        float vMark = speedIndex(speed, getEngineType(), getVehicleType());
        if (!Float.isNaN(vMark)) {
            LOG.fine("vMark: " + vMark);
            ecoIndexSum += vMark;
            ++ecoIndexCount;
        }
        // Logs NaN when nothing has been counted yet (0/0).
        LOG.fine(String.format(Locale.ROOT, "mark: %.1f", ecoIndexSum / ecoIndexCount));

        updateEcoIndex();

        // Remember most recent values
        recentValues.add(speed);
        // Keeps only the last three smoothed speeds, which is the window that speedIndex uses for
        // its steadiness test.
        if (recentValues.size() > 3) {
            recentValues.poll();
        }

        previousValue = speed;
        lastTimestamp = l.getTimestamp();
    }

    protected float timeBasedIndex(long tDiff, String engineType, String vehicleType) {
        // Scores 3 at exactly 30 s and falls linearly to 0 once the stop exceeds the limit for
        // that engine/vehicle row. For example, with a 10-minute limit a 5.5-minute stop scores
        // 3*(1-300000/600000)=1.5. Index order here is [engine][vehicle], the reverse of the other
        // tables.
        return tDiff < MIN_DURATION_MS ? Float.NaN : Math.max(0,
                3 * (1 - (tDiff - MIN_DURATION_MS) / (60f * 1000 * TIME_LIMIT_MINUTES[EngineTypeIndex.indexOf(engineType)][VehicleTypeIndex.indexOf(vehicleType)])));
    }

    protected float speedIndex(float speed, String engineType, String vehicleType) {
        float eco = Float.NaN;
        // Only a steady speed is scored.
        if (MathUtils.stdDev(recentValues) < 0.1) {
            // Thresholds rise to 3 at thresholds[3..4] and fall off on both sides. Speeds at or
            // below thresholds[0] stay NaN, and above thresholds[6] they score 0. For example,
            // with row {22.5,22.5,22.5,22.5,27.5,35,60}, a speed of 25 gives 3-(2.5/5)=2.5.
            float[] thresholds = ECO_THRESHOLDS[VehicleTypeIndex.indexOf(vehicleType)][EngineTypeIndex.indexOf(engineType)];
            if (speed > thresholds[6])
                eco = 0;
            else if (speed > thresholds[5])
                eco = 1-(speed - thresholds[5])/(thresholds[6] - thresholds[5]);
            else if (speed > thresholds[4])
                eco = 2 - (speed - thresholds[4])/(thresholds[5] - thresholds[4]);
            else if (speed > thresholds[3])
                eco = 3 - (speed - thresholds[3])/(thresholds[4] - thresholds[3]);
            else if (speed > thresholds[2])
                eco = 2 + (speed - thresholds[2])/(thresholds[3] - thresholds[2]);
            else if (speed > thresholds[1])
                eco = 1 + (speed - thresholds[1])/(thresholds[2] - thresholds[1]);
            else if (speed > thresholds[0])
                eco = 0 + (speed - thresholds[0])/(thresholds[1] - thresholds[0]);
        }
        return eco;
    }

    protected float accelerationIndex(float acceleration, float speed, String engineType, String vehicleType) {
        // Breakpoints increase along the row. The Float.MAX_VALUE rows make the loop treat every
        // acceleration above thresholds[0] as the top band.
        float[] thresholds = BREAKPOINTS[VehicleTypeIndex.indexOf(vehicleType)][EngineTypeIndex.indexOf(engineType)];
        LOG.finer(String.format(Locale.ROOT, "%.1f", acceleration) + (acceleration < thresholds[0] ? "" : "+++"));
        // Only positive accelerations above the first breakpoint at speeds over 10 are scored;
        // otherwise NaN is returned and nothing is counted.
        if (acceleration > thresholds[0] && speed > 10) {
            if (acceleration > thresholds[3]) {
                return 0;
            }
            for (int i = 2; i >= 0; --i) {
                if (acceleration > thresholds[i]) {
                    // Maps band i linearly from 3-i down to 2-i. For example, with {0.4,1,2,3},
                    // acceleration 1.5 gives 3-(1+0.5)=1.5.
                    return 3f - (i + (acceleration - thresholds[i]) / (thresholds[i+1] - thresholds[i]));
                }
            }
        }
        return Float.NaN;
    }

    /**
     * Calculates fuel efficiency index and fires EcoIndexListener.onIndexChanged event
     */
    private void updateEcoIndex() {
        if (ecoIndexCount != 0) {
            // The eco index is the mean of every time, acceleration and speed mark counted so far.
            setEcoIndex(ecoIndexSum / ecoIndexCount);
        } else {
            setEcoIndex(ZERO_FLOAT);
        }

    }

    public void reset() {
        ecoIndexSum = ZERO_FLOAT;
        ecoIndexCount = 0;
        updateEcoIndex();
    }

    public String serialize() {
        // Uses Locale.ROOT so the decimal separator matches what Float.parseFloat accepts in
        // restore.
        return String.format(Locale.ROOT, "ecoIndexSum=%f;ecoIndexCount=%d;engineType=%s;vehicleType=%s;",
                ecoIndexSum, ecoIndexCount, engineType, vehicleType);
    }

    public void restore(String state) {
        if (state != null && !state.isEmpty()) {
            String[] raw = state.split(";");
            for (String s : raw) {
                String[] values = s.split("=");
                String key = values[0];
                // Every ';'-separated part must contain '=' followed by a value. A trailing empty
                // part from serialize() is dropped by split.
                String val = values[1];
                if (key.equals("ecoIndexSum")) {
                    ecoIndexSum = Float.parseFloat(val);
                } else if (key.equals("ecoIndexCount")) {
                    ecoIndexCount = Integer.parseInt(val);
                } else if (key.equals("engineType")) {
                    setEngineType(val);
                } else if (key.equals("vehicleType")) {
                    setVehicleType(val);
                }
            }
            // Recomputes the index from the restored sum and count, and notifies the listener even
            // if nothing was parsed.
            updateEcoIndex();
        }
    }
}
