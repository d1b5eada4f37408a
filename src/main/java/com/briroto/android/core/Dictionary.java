package com.briroto.android.core;

/**
 * A keyed dictionary.
 */
public interface Dictionary<K, V> {
}
