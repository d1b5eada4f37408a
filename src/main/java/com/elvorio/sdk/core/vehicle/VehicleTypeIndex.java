package com.elvorio.sdk.core.vehicle;

import com.trip.analysis.core.vehicle.VehicleIndex;

/**
 * Vehicle index of the eco tables, which have the same six vehicles as the fuel tables.
 */
public class VehicleTypeIndex {
    public static int indexOf(String name) {
        return VehicleIndex.indexOf(name);
    }
}
