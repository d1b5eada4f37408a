package com.trip.analysis.core.vehicle;

import java.util.Arrays;
import java.util.List;

/**
 * Column of an engine type in the fuel tables; an unknown name gives the column of "Gasoline".
 */
public class EngineIndex {
    private static final List<String> NAMES = Arrays.asList("Gasoline", "Diesel", "Hybrid", "Electro", "Gas");

    public static int indexOf(String name) {
        int index = NAMES.indexOf(name);
        return index < 0 ? 0 : index;
    }
}
