package com.briroto.android.core;

/**
 * A keyed table.
 */
public interface Table<K, V> {
}
