package com.briroto.android.request;

import com.briroto.android.core.LatLng;

class GeoLocation2 implements LatLng {

    //
    //  Public methods
    //

    public GeoLocation2() {
        // NaN marks an unset position.
        latitude = Double.NaN;
        longitude = Double.NaN;
    }

    public GeoLocation2(double latIn, double lngIn) {
        latitude = latIn;
        longitude = lngIn;
    }

    //
    //  LatLng methods
    //
    
    public boolean isValid() {
        return GeoLocation.isValidLatLng(latitude, longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLatitudeE6() {
        // Truncates toward zero, e.g. 47.6062095 becomes 47606209.
        return (int)(latitude * 1E6);
    }

    public int getLongitudeE6() {
        return (int)(longitude * 1E6);
    }

    //
    //  Java object methods
    //

    public boolean equals(Object obj) {
        // Equality uses E6 values, so points closer than a millionth of a degree are equal; a
        // non-GeoLocation2 argument is not equal.
        GeoLocation2 other = (obj instanceof GeoLocation2) ? (GeoLocation2) obj : null;
        return ((null != other) && (other.getLatitudeE6() == getLatitudeE6()) && (other.getLongitudeE6() == getLongitudeE6()));
    }

    /**
     * Hashes the same E6 values as equals so equal points share a hash.
     */
    public int hashCode() {
        HashBuilder builder = new HashBuilder();
        builder.appendInt(getLatitudeE6());
        builder.appendInt(getLongitudeE6());
        return builder.getHash();
    }

    //
    //  Properties
    //

    public double latitude;
    public double longitude;
}
