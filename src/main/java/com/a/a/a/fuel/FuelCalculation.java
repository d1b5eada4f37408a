/*
 * Accumulates fuel burned and distance travelled from a stream of location fixes. addLocation
 * filters each fix and decides whether the vehicle is moving or has stood still too long. It then
 * adds rate times elapsed hours to the fuel total, taking the rate from a fixed per-speed figure
 * or from a table of speed functions chosen by vehicle and engine type. Fuel, distance, the last
 * fix and the stationary start carry over between calls, so fixes must arrive in time order, and
 * reset clears them. Each fuel change goes to the listener, and serialize and deserialize carry
 * the totals and type names as a key=value string.
 */
package com.a.a.a.fuel;

import com.a.a.a.track.LocationData;
import com.pellatec.geometry.DoubleFunction;
import com.pellatec.geometry.GeoUtils;
import com.pellatec.geometry.MathUtils;
import com.pellatec.geometry.PathSimplifier;
import com.trip.analysis.core.vehicle.EngineIndex;
import com.trip.analysis.core.vehicle.VehicleIndex;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FuelCalculation {
    protected static final String TAG = "HWFuelCalculation";

    /**
     * Rows are chosen by VehicleIndex.indexOf of the vehicle type and columns by
     * EngineIndex.indexOf of the engine type, the same lookup CONSUMPTION_FUNCTIONS uses; there
     * are six rows of five columns, so an index outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final double[][] BASE_RATES = {
            new double[]{4.5, 2.75, 4.5, 17.4, 5.45},
            new double[]{5.7, 3.75, 5.7, 18.6, 6.8},
            new double[]{6.65, 4.95, 6.65, 19.9, 7.85},
            new double[]{8.8, 6.1, 8.8, 21.1, 10.3},
            new double[]{10.8, 7.2, 10.8, 22.4, 12.6},
            new double[]{9, 6, 9, 24.6, 10.6}
    };

    // Up to the threshold speed the flat stationary rate applies, above it the polynomial rate scaled by speed
    private static DoubleFunction fuelFunction(double stationaryRate, double threshold, final double[] coeffs) {
        final double ft = threshold;
        final double fsr = stationaryRate;

        return new DoubleFunction() {
            @Override
            public double apply(double x) {
                // Example: with threshold 10 and stationary rate 0.9, a speed of 8 returns 0.9
                // whatever the coefficients; the -1 that addLocation passes for invalid fixes also
                // lands here for both thresholds used, 0 and 10.
                if (x <= ft) {
                    return fsr;
                } else {
                    // The polynomial value is multiplied by speed and divided by 100, so the rate
                    // grows with speed: a polynomial value of 6 at speed 50 gives 6 * 50 / 100 =
                    // 3.
                    return MathUtils.polyEval(coeffs, x) * x / 100;
                }
            }
        };
    }

    /**
     * Same layout as BASE_RATES. In each row only the third column has threshold 10, so only it
     * keeps the stationary rate up to speed 10; the fourth column has a zero stationary rate and
     * only its last coefficient non-zero.
     */
    private static final DoubleFunction[][] CONSUMPTION_FUNCTIONS = {
            {
                    fuelFunction(0.9, 0, new double[]{0.0007, -0.07, 6.25}),
                    fuelFunction(0.5, 0, new double[]{0.0005, -0.05, 4.0}),
                    fuelFunction(0.9, 10, new double[]{0.0007, -0.07, 6.25}),
                    fuelFunction(0, 0, new double[]{0.0, 0.0, 17.4}),
                    fuelFunction(0.9, 0, new double[]{0.0007, -0.07, 7.2})
            },
            {
                    fuelFunction(1.0, 0, new double[]{0.0008, -0.07, 7.25}),
                    fuelFunction(0.6, 0, new double[]{0.0005, -0.05, 5.0}),
                    fuelFunction(1.0, 10, new double[]{0.0008, -0.07, 7.25}),
                    fuelFunction(0, 0, new double[]{0.0, 0.0, 18.6}),
                    fuelFunction(1.0, 0, new double[]{0.0008, -0.07, 8.33})
            },
            {
                    fuelFunction(1.25, 0, new double[]{0.0009, -0.07, 8.0}),
                    fuelFunction(0.75, 0, new double[]{0.0006, -0.05, 6.0}),
                    fuelFunction(1.25, 10, new double[]{0.0009, -0.07, 8.0}),
                    fuelFunction(0, 0, new double[]{0.0, 0.0, 19.9}),
                    fuelFunction(1.25, 0, new double[]{0.0009, -0.07, 9.2})
            },
            {
                    fuelFunction(1.5, 0, new double[]{0.001, -0.07, 10.0}),
                    fuelFunction(0.9, 0, new double[]{0.0007, -0.05, 7.0}),
                    fuelFunction(1.5, 10, new double[]{0.001, -0.07, 10.0}),
                    fuelFunction(0, 0, new double[]{0.0, 0.0, 21.1}),
                    fuelFunction(1.5, 0, new double[]{0.001, -0.07, 11.5})
            },
            {
                    fuelFunction(2.5, 0, new double[]{0.001, -0.07, 12.0}),
                    fuelFunction(1.4, 0, new double[]{0.0008, -0.05, 8.0}),
                    fuelFunction(2.5, 10, new double[]{0.001, -0.07, 12.0}),
                    fuelFunction(0, 0, new double[]{0.0, 0.0, 22.4}),
                    fuelFunction(2.5, 0, new double[]{0.001, -0.07, 13.8})
            },
            {
                    fuelFunction(2.0, 0, new double[]{0.0012, -0.07, 10.0}),
                    fuelFunction(1.1, 0, new double[]{0.0009, -0.06, 7.0}),
                    fuelFunction(2.0, 10, new double[]{0.0012, -0.07, 10.0}),
                    fuelFunction(0, 0, new double[]{0.0, 0.0, 23.6}),
                    fuelFunction(2.0, 0, new double[]{0.0012, -0.07, 11.5})
            }
    };

    private String engineType;
    private String vehicleType;

    /**
     * Used instead of the table whenever useFixedRate is set; addLocation multiplies it by speed
     * in km/h and divides by 100.
     */
    private float fixedRate;
    private boolean useFixedRate;

    /**
     * How long a stop may last before fixes stop adding fuel and distance; it is compared with
     * timestamp differences and defaults to two minutes.
     */
    private long minInterval;

    /**
     * Changed only through setFuelConsumed, so the listener sees every value.
     */
    private double fuelConsumed;
    private double distance;

    /**
     * Previous fix that passed the filters; while it is null, addLocation only stores the new fix.
     */
    private LocationData lastLocation;
    private ConsumptionListener listener;

    /**
     * Timestamp of the first fix of the current stop, or 0 while moving, which is the marker for
     * not stationary.
     */
    private long stationarySince;

    /**
     * setListener(null) must run here, because setFuelConsumed calls the listener without a null
     * check and the field would otherwise be null.
     */
    public FuelCalculation() {
        this.minInterval = TimeUnit.MINUTES.toMillis(2);
        setEngineType("Gasoline");
        setVehicleType("Compact");
        setListener(null);
    }

    public String getEngineType() {
        return engineType;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public float getFixedRate() {
        return fixedRate;
    }

    public void setFixedRate(float fixedRate) {
        this.fixedRate = fixedRate;
    }

    public boolean isUseFixedRate() {
        return useFixedRate;
    }

    public void setUseFixedRate(boolean useFixedRate) {
        this.useFixedRate = useFixedRate;
    }


    public double getFuelConsumed() {
        return fuelConsumed;
    }

    private void setFuelConsumed(double fuelConsumed) {
        this.fuelConsumed = fuelConsumed;

        // Fires on every change, including the zeroing in reset and each value read by
        // deserialize.
        this.listener.onFuelConsumed(this.fuelConsumed);
    }

    public double getConsumption() {
        // Fuel per distance scaled by 100 * 1000: fuel 0.5 over distance 10000 gives 100 * 1000 *
        // 0.5 / 10000 = 5.
        return 100 * 1000 * getFuelConsumed() / getDistance();
    }

    public double getBaseRate() {
        // Looks up the table entry for the current types; addLocation does not use it and goes
        // through CONSUMPTION_FUNCTIONS instead.
        return BASE_RATES[VehicleIndex.indexOf(getVehicleType())][EngineIndex.indexOf(getEngineType())];
    }

    public double getDistance() {
        return distance;
    }

    private void setDistance(double distance) {
        this.distance = distance;
    }

    public long getMinInterval() {
        return minInterval;
    }

    public void setMinInterval(long minInterval) {
        this.minInterval = minInterval;
    }

    public void setListener(ConsumptionListener listener) {
        // A null listener is replaced with NO_OP, so the field is never null.
        this.listener = listener == null ? ConsumptionListener.NO_OP : listener;
    }

    public void addLocation(LocationData location) {
        final float maxAccuracy = 20;

        // Fixes with accuracy above 20 are dropped; the second test is true only when speed is
        // NaN, which fromLocation produces for fixes without speed.
        if (location.getAccuracy() > maxAccuracy || location.getSpeed() != location.getSpeed()) {
            return;
        }

        if (lastLocation != null) {
            // Distance from the previous fix; it is also the amount added to the total when this
            // step counts.
            final double distance = location.distanceTo(lastLocation);

            // A move within the fixes' accuracy counts as standing still
            if (distance < (lastLocation.getAccuracy() + location.getAccuracy()) / 2.0) {
                // Only the first still fix sets the start, so a long stop keeps its original
                // start. Example: accuracies 10 and 6 give a limit of 8, so a move of 5 counts as
                // still and a move of 9 clears the marker.
                if (stationarySince == 0) {
                    this.stationarySince = location.getTimestamp();
                }
            } else {
                // Any real move ends the stop, so counting resumes with this fix.
                stationarySince = 0;
            }

            // Counts the step while moving or during the first minInterval of a stop; after that,
            // idle fixes add neither fuel nor distance. With the default two minutes, a fix 150000
            // ms after the stop began is skipped.
            if (stationarySince == 0 || location.getTimestamp() - stationarySince < minInterval) {
                // Measured from the previous fix, so a skipped step is never counted later,
                // because lastLocation still moves forward below.
                long timeElapsed = location.getTimestamp() - lastLocation.getTimestamp();
                double speed = GeoUtils.msToKmh(location.getSpeed());

                // The fixed path gives speed * fixedRate / 100; otherwise the table function is
                // applied, with -1 for fixes PathSimplifier.isInvalid rejects, so they fall into
                // the stationary branch of fuelFunction.
                double consumed = this.useFixedRate ? speed * fixedRate / 100 : consumptionFor(getVehicleType(), getEngineType(), PathSimplifier.isInvalid(location) ? -1 : speed);
                // The rate is per hour, so elapsed milliseconds are divided by 3,600,000: a rate
                // of 6 over 30000 ms adds 0.05.
                setFuelConsumed(getFuelConsumed() + consumed * timeElapsed / 60.0 / 60.0 / 1000.0);
                setDistance(getDistance() + distance);
            }
        }

        // Stored for every fix that passed the filters, whether it was counted or not, so the next
        // step measures only from here.
        this.lastLocation = location;
    }

    protected static double consumptionFor(String vehicleType, String engineType, double speed) {
        // Static form of the table lookup; addLocation passes speed in km/h.
        return CONSUMPTION_FUNCTIONS[VehicleIndex.indexOf(vehicleType)][EngineIndex.indexOf(engineType)].apply(speed);
    }

    public void reset() {
        // Fuel, distance, the last fix and the stationary start are all cleared.
        setDistance(0);
        this.lastLocation = null;
        this.stationarySince = 0;
        // Fuel is cleared last, so the listener gets its zero after the rest of the state is
        // already cleared.
        setFuelConsumed(0);
    }

    public String serialize() {
        // Locale.ROOT keeps '.' as the decimal mark so Double.parseDouble can read it back; %f
        // keeps six decimals, and the last fix and the stationary start are not written.
        return String.format(Locale.ROOT, "distance=%f;fuelConsumed=%f;engineType=%s;vehicleType=%s;",
                getDistance(), getFuelConsumed(), getEngineType(), getVehicleType()
        );
    }

    public void deserialize(String source) {
        if (source == null || source.isEmpty()) {
            return;
        }

        // String.split drops the trailing empty piece after the last ';', so serialize output
        // yields exactly four fields.
        String[] pairs = source.split(";");

        for (String field : pairs) {
            String[] kv = field.split("=");
            String k = kv[0], v = kv[1];

            // Keys may come in any order and unknown keys are ignored; Double.parseDouble throws
            // NumberFormatException on malformed numbers.
            if (k.equals("distance")) {
                setDistance(Double.parseDouble(v));
            } else if (k.equals("fuelConsumed")) {
                setFuelConsumed(Double.parseDouble(v));
            } else if (k.equals("engineType")) {
                setEngineType(v);
            } else if (k.equals("vehicleType")) {
                setVehicleType(v);
            }
        }
    }
}
