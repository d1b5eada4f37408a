package com.briroto.android.hal.services.location;

import android.location.Location;

/**
 * Receives the fixes of a Play Services location client.
 */
public interface LocationListener2
{
    void onLocationChanged(Location location);
}
