package com.pellatec.geometry;

import java.util.List;

public class ListUtils {

    public static <T> T first(final List<T> list) {
        return list.get(0);
    }

    public static <T> T last(final List<T> list) {
        return list.get(list.size() - 1);
    }

}
