package com.briroto.android.core;

import java.util.Enumeration;

/**
 * A map read by string keys.
 */
public interface KeyedMap<K, V> {
  V get(String key);

  Enumeration<String> keys();
}
