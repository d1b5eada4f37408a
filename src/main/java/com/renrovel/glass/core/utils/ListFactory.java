package com.renrovel.glass.core.utils;

import java.util.ArrayList;
import java.util.List;

public class ListFactory {

    public static <T> List<T> newList() {
        return new ArrayList<>();
    }
}
