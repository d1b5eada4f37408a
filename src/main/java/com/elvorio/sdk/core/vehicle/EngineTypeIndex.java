package com.elvorio.sdk.core.vehicle;

import java.util.Arrays;
import java.util.List;

/**
 * Engine index of the eco tables, which have four engines: "Gas" (LPG) and unknown names score as
 * "Gasoline".
 */
public class EngineTypeIndex {
    private static final List<String> NAMES = Arrays.asList("Gasoline", "Diesel", "Hybrid", "Electro");

    public static int indexOf(String name) {
        int index = NAMES.indexOf(name);
        return index < 0 ? 0 : index;
    }
}
