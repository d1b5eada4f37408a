package com.briroto.android.core;

/**
 * Marker type of the SDK for a timeline of values; it declares no members.
 */
public interface Timeline<T> {
}
