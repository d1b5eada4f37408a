package com.trip.analysis.core.vehicle;

import java.util.Arrays;
import java.util.List;

/**
 * Row of a vehicle type in the fuel tables; an unknown name gives the row of "Compact".
 */
public class VehicleIndex {
    private static final List<String> NAMES = Arrays.asList("Mini", "Compact", "Family", "Suv", "LuxurySport", "Van");

    public static int indexOf(String name) {
        int index = NAMES.indexOf(name);
        return index < 0 ? 1 : index;
    }
}
