/*
 * Callback for the running fuel total; NO_OP ignores every call, so holders never need a null
 * check.
 */
package com.a.a.a.fuel;

public interface ConsumptionListener {
    public static final ConsumptionListener NO_OP = new ConsumptionListener() {
        @Override
        public void onFuelConsumed(double fuelConsumed) {

        }
    };

    void onFuelConsumed(double fuelConsumed);
}
