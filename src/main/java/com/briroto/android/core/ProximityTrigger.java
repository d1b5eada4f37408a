package com.briroto.android.core;

/**
 * Marker type of the SDK; it declares no members.
 */
public interface ProximityTrigger extends LocationEvent {
}
