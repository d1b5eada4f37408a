/*
 * Mutable location fix that is also a Lifecycle, a Resettable and a core Location. It sets and
 * reads coordinates and optional fields, measures distance and bearing to another Position, copies
 * itself, and writes to or reads from a Node.
 */
package com.briroto.android.request;

import com.briroto.android.core.Lifecycle;
import com.briroto.android.core.Location;
import com.briroto.android.core.Resettable;
import com.briroto.android.core.Copyable;
import com.briroto.android.core.Node;
import com.briroto.android.core.Position;

public interface LocationSource extends Lifecycle, Resettable, Location
{
    /**
     * setLocation and setLatLng both take latitude then longitude; setTime and setTimestamp both
     * take a long time.
     */
    void setLocation(double latitude, double longitude);

    void setSpeed(float speed);

    void setBearing(float bearing);

    void setAccuracy(float accuracy);

    void setTime(long time);

    void setAltitude(float altitude);

    boolean isValid();

    /**
     * Check the matching has-method before reading an optional field such as floor, bearing or
     * altitude, since those getters return primitives and cannot signal absence.
     */
    boolean hasFloor();

    boolean hasAccuracy();

    boolean hasBearing();

    boolean hasAltitude();

    boolean hasSpeed();

    boolean hasVerticalAccuracy();

    boolean hasTimestamp();

    double getLatitude();

    double getLongitude();

    /**
     * E6 values conventionally hold degrees times one million, so 37.5 degrees would read as
     * 37500000.
     */
    int getLatitudeE6();

    int getLongitudeE6();

    int getFloor();

    float getAccuracy();

    float getBearing();

    double getAltitude();

    float getSpeed();

    float getVerticalAccuracy();

    long getTimestamp();

    float distanceTo(Position location);

    float bearingTo(Position location);

    Copyable copy();

    void setTimestamp(long atTime);

    void setLatLng(double latitude, double longitude);

    void writeTo(Node obj, int mode);

    void readFrom(Node obj);
}
