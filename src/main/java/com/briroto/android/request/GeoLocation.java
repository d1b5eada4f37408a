/*
 * Holds one position fix: latitude and longitude in degrees, plus an optional floor, accuracy,
 * altitude, bearing, speed, vertical accuracy and timestamp, and exposes it under the accessor
 * names of several interfaces. Absent values are marked by sentinels, NaN for the floating fields
 * and -1 for floor and timestamp, and the has* methods for those fields test that sentinel. Static
 * helpers do the spherical maths: distanceMeters and bearingBetween convert degrees to radians and
 * call centralAngle and initialBearing. The instance distance, bearing and estimate methods pass
 * the fix's own coordinates into those helpers. The fields are public and mutable, so any caller
 * may change them directly.
 */
package com.briroto.android.request;

import com.briroto.android.core.Copyable;
import com.briroto.android.core.GeoPosition;
import com.briroto.android.core.Location;
import com.briroto.android.core.Node;
import com.briroto.android.core.Position;
import com.briroto.android.hal.StringUtil;

public class GeoLocation implements LocationSource, GeoPosition, Copyable, Location, Position, com.briroto.android.core.DistanceEstimator
{
    @Override
    public Object clone() throws
            CloneNotSupportedException {
        // Delegates to copy, so the CloneNotSupportedException in the signature is never thrown
        // from here.
        return copy();
    }

    /**
     * Degrees. NaN means unset, and the pair (0, 0) is treated as invalid by isValid.
     */
    public double latitude;
    public double longitude;
    /**
     * -1 means no floor. Both constructors set -1, and no setter here changes it, so a floor comes
     * only from writing the field directly.
     */
    public int floor;
    public float accuracy;
    public float altitude;
    public float bearing;
    public float speed;
    public float verticalAccuracy;
    /**
     * Caller-supplied time value; -1 means none, which is what hasTimestamp and hasTime test.
     */
    public long timestamp;

    public GeoLocation()
    {
        // Initialize!
        latitude = Double.NaN;
        // NaN and -1 make every has* check false and make isValid false until real values are
        // written.
        longitude = Double.NaN;
        floor = -1;
        accuracy = Float.NaN;
        bearing = Float.NaN;
        altitude = Float.NaN;
        speed = Float.NaN;
        verticalAccuracy = Float.NaN;
        timestamp = -1;
    }

    public GeoLocation(long timestamp, double latitude, double longitude, float altitude, float bearing, float accuracy, float speed, float verticalAccuracy)
    {
        // Save off the supplied parameters.
        this.latitude = latitude;
        this.longitude = longitude;
        // The floor is not a constructor parameter, so it always starts at -1 here, including in
        // the result of copy.
        this.floor = -1;
        this.accuracy = accuracy;
        this.altitude = altitude;
        this.bearing = bearing;
        this.speed = speed;
        this.verticalAccuracy = verticalAccuracy;
        this.timestamp = timestamp;
    }

    public static boolean floatsEqual( float floatA, float floatB )
    {
        // Java's == is false for NaN == NaN, so two unset values would otherwise compare unequal.
        // Both being NaN counts as equal here, and +0.0 and -0.0 still compare equal through ==.
        if( Float.isNaN(floatA) && Float.isNaN(floatB) )
        {
            return true;
        }
        else
        {
            return floatA == floatB;
        }
    }

    /**
     * Example: (NaN, 5) fails the first test, (0, 0) is rejected as a placeholder, and (91, 10)
     * fails the range test. (45.5, -122.6) passes.
     */
    public static boolean isValidLatLng( double latitude, double longitude )
    {
        // Check for obviously invalid values.
        if ( Double.isNaN( latitude ) || Double.isNaN( longitude ) || ((latitude == 0) && (longitude == 0)) )
        {
            return false;
        }

        // Check for out of range latitude/longitude.
        if ( (latitude < -90) || (latitude > 90) || (longitude < -180) || (longitude > 180) )
        {
            return false;
        }

        // Location appears valid.
        return true;
    }

    /**
     * Same rules as isValidLatLng, applied to float inputs.
     */
    public static boolean isValidLatLngF( float latitude, float longitude )
    {
        // Check for obviously invalid values.
        if ( Float.isNaN( latitude ) || Float.isNaN( longitude ) || ((latitude == 0) && (longitude == 0)) )
        {
            return false;
        }

        // Check for out of range latitude/longitude.
        if ( (latitude < -90) || (latitude > 90) || (longitude < -180) || (longitude > 180) )
        {
            return false;
        }

        // Location appears valid.
        return true;
    }

    /**
     * Fixed-point form, degrees times 1,000,000, so the limits are ±90,000,000 and ±180,000,000.
     * An int cannot be NaN, so only the (0, 0) pair and the range are checked.
     */
    public static boolean isValidE6LatLng( int latitudeE6, int longitudeE6 )
    {
        // Check for obviously invalid values.
        if ( (latitudeE6 == 0) && (longitudeE6 == 0) )
        {
            return false;
        }

        // Check for out of range latitude/longitude.
        if ( (latitudeE6 < -90000000) || (latitudeE6 > 90000000) || (longitudeE6 < -180000000) || (longitudeE6 > 180000000) )
        {
            return false;
        }

        // Location appears valid.
        return true;
    }

    /* calculate distance between two lat, lng pairs (in degrees, returns meters) */
    public static double distanceMeters( double lat1, double lng1, double lat2, double lng2 )
    {
        // 0.0174532925 is pi/180, so the inputs become radians. The central angle in radians times
        // the 6,378,137 m sphere radius is the arc length in meters. Example: two points one
        // degree of latitude apart give about 0.01745 × 6378137 ≈ 111,319 m.
        return( centralAngle( 0.0174532925 * lat1, 0.0174532925 * lng1, 0.0174532925 * lat2, 0.0174532925 * lng2 ) * 6.378137E06 );
    }

    /**
     * Spherical law of cosines: cos(angle) = sin φ1·sin φ2 + cos φ1·cos φ2·cos Δλ. Inputs are
     * radians, and the result is in [0, pi].
     */
    public static double centralAngle( double lat1, double lng1, double lat2, double lng2 )
    {
        // Radian Values.
        double data = Math.sin( lat1 );
        data = data * Math.sin( lat2 );
        data = data + ( Math.cos( lat1 ) * Math.cos( lat2 ) * Math.cos( lng1 - lng2 ) );
        // Rounding can push the cosine slightly outside [-1, 1] for identical or antipodal points,
        // and Math.acos would then return NaN. Clamping keeps it defined.
        if( data < -1 )
        {
            // Truncate.
            data = -1.0;
        }
        if( data > 1 )
        {
            // Truncate.
            data = 1.0;
        }

        // Get the result.
        double result = Math.acos( data );

        // Reached when any input is NaN: every comparison above is false for NaN and acos(NaN) is
        // NaN. Such inputs therefore yield a distance of 0 instead of NaN.
        if( Double.isNaN(result) )
        {
            // Error case.
            result = 0.0;
        }

        return( result );
    }

    /* calculate bearing between lat/lng pairs. (in degrees, returns degrees in [0, 360)) */
    public static double bearingBetween( double lat1, double lng1, double lat2, double lng2 )
    {
        // Scale.
        double rlat1 = lat1 * 0.0174532925;
        double rlng1 = lng1 * 0.0174532925;
        double rlat2 = lat2 * 0.0174532925;
        // 57.2957795 on the next step is 180/pi, which turns the radian bearing from
        // initialBearing back into degrees.
        double rlng2 = 0.0174532925 * lng2;

        // Get the bearing in degrees.
        double bearing = initialBearing( rlat1, rlng1, rlat2, rlng2 ) * 57.2957795;

        // Normalize the whole degrees into [0, 360) while keeping the fractional part.
        return( bearing - (int)bearing + ((int)bearing + 360) % 360 );
    }

    /* calculate bearing between lat/lng pairs.  (in radians returns radians) */
    public static double initialBearing( double lat1, double lng1, double lat2, double lng2 )
    {
        // atan2 of these two terms is the initial great-circle bearing from point 1 to point 2,
        // measured clockwise from north, in (-pi, pi].
        double atanY = Math.sin( lng2 - lng1 ) * Math.cos( lat2 );
        double atanX = (Math.cos( lat1 ) * Math.sin( lat2 )) - (Math.sin( lat1 ) * Math.cos( lat2 ) * Math.cos( lng2 - lng1 ));

        return( Math.atan2( atanY, atanX ) );
    }

    @Override
    public boolean isValid()
    {
        // Only the coordinates decide validity; accuracy, timestamp and the other fields are not
        // consulted.
        return isValidLatLng( latitude, longitude );
    }

    @Override
    public boolean hasFloor()
    {
        return ( -1 != floor );
    }

    @Override
    public boolean hasAccuracy()
    {
        return !Float.isNaN( accuracy );
    }

    @Override
    public boolean hasBearing()
    {
        return !Float.isNaN( bearing );
    }

    @Override
    public boolean hasAltitude()
    {
        return !Float.isNaN( altitude );
    }

    @Override
    public boolean hasSpeed()
    {
        return !Float.isNaN( speed );
    }

    @Override
    public boolean hasVerticalAccuracy()
    {
        return !Float.isNaN( verticalAccuracy );
    }

    @Override
    public boolean hasTimestamp()
    {
        return ( -1 != timestamp );
    }

    @Override
    public double getLatitude()
    {
        return latitude;
    }

    @Override
    public double getLongitude()
    {
        return longitude;
    }

    @Override
    public int getLatitudeE6()
    {
        // The cast truncates toward zero, so 37.4219999 becomes 37421999. NaN casts to 0, which
        // makes an unset fix report (0, 0) in E6 form.
        return (int)(latitude * 1e6);
    }

    @Override
    public int getLongitudeE6()
    {
        return (int)(longitude * 1e6);
    }

    @Override
    public int getFloor()
    {
        return floor;
    }

    @Override
    public float getAccuracy()
    {
        return accuracy;
    }

    @Override
    public float getBearing()
    {
        return bearing;
    }

    @Override
    public double getAltitude()
    {
        // The stored value is a float and is widened to double here.
        return altitude;
    }

    @Override
    public float getSpeed()
    {
        return speed;
    }

    @Override
    public float getVerticalAccuracy()
    {
        return verticalAccuracy;
    }

    @Override
    public long getTimestamp()
    {
        return timestamp;
    }

    @Override
    public float distanceTo( Position location )
    {
        // Returns float meters, narrowed from distanceMeters. The Location overload below returns
        // the same value as a double.
        return( (float)distanceMeters( latitude, longitude, location.getLat(), location.getLng() ));
    }

    //--------------------------------------------------------------------
    // Location: the same fields under the names Location readers use.
    //--------------------------------------------------------------------

    @Override
    public double distanceTo( Location other )
    {
        return distanceMeters( latitude, longitude, other.getLatitude(), other.getLongitude() );
    }

    @Override
    public long getTime()
    {
        return timestamp;
    }

    @Override
    public boolean hasTime()
    {
        return hasTimestamp();
    }

    @Override
    public float getHeading()
    {
        return bearing;
    }

    @Override
    public boolean hasHeading()
    {
        return hasBearing();
    }

    @Override
    public float getHAccuracy()
    {
        return accuracy;
    }

    @Override
    public float getHorizontalAccuracy()
    {
        return accuracy;
    }

    @Override
    public boolean hasHAccuracy()
    {
        return hasAccuracy();
    }

    @Override
    public float getVAccuracy()
    {
        return verticalAccuracy;
    }

    @Override
    public boolean hasVAccuracy()
    {
        return hasVerticalAccuracy();
    }

    /**
     * A GeoLocation carries no provider name.
     */
    @Override
    public String getProvider()
    {
        // Callers must handle null, since hasProvider is always false.
        return null;
    }

    @Override
    public boolean hasProvider()
    {
        return false;
    }

    @Override
    public float bearingTo( Position location )
    {
        // Degrees from this fix toward the given position, taken from bearingBetween.
        return( (float)bearingBetween( latitude, longitude, location.getLat(), location.getLng() ));
    }

    @Override
    public Copyable copy()
    {
        // Carries timestamp, coordinates, altitude, bearing, accuracy, speed and vertical
        // accuracy. The floor is reset to -1 by the constructor.
        return new GeoLocation( timestamp, latitude, longitude, altitude, bearing, accuracy, speed, verticalAccuracy );
    }

    @Override
    public void setTimestamp( long atTime )
    {
        // setTime delegates here, so both write the one timestamp field.
        timestamp = atTime;
    }

    @Override
    public void setTime( long time )
    {
        setTimestamp( time );
    }

    @Override
    public void setLocation( double latitude, double longitude )
    {
        setLatLng( latitude, longitude );
    }

    @Override
    public void setLatLng( double latitude, double longitude )
    {
        // The values are stored as given, without range checks. Call isValid afterwards to test
        // them.
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void setAccuracy( float accuracy )
    {
        this.accuracy = accuracy;
    }

    @Override
    public void setAltitude( float altitude )
    {
        this.altitude = altitude;
    }

    @Override
    public void setBearing( float bearing )
    {
        this.bearing = bearing;
    }

    @Override
    public void setSpeed( float speed )
    {
        this.speed = speed;
    }

    @Override
    public void writeTo( Node obj, int mode )
    {
        // Serialize the lat.
        obj.put( StringUtil.literal( "lt" ), latitude );

        // Serialize the lng.
        obj.put( StringUtil.literal( "ln" ), longitude );

        // Serialize the heading.
        obj.put( StringUtil.literal( "hd" ), bearing );

        // Serialize the time.
        obj.put( StringUtil.literal( "ts" ), timestamp );
    }

    /**
     * Reads back only the four keys that writeTo writes: latitude, longitude, bearing and
     * timestamp. Floor, accuracy, altitude, speed and vertical accuracy keep whatever values this
     * object already had.
     */
    @Override
    public void readFrom( Node obj )
    {
        // De-serialize the lat.
        latitude = obj.getDouble( StringUtil.literal( "lt" ) );

        // De-serialize the lng.
        longitude = obj.getDouble( StringUtil.literal( "ln" ) );

        // De-serialize the heading.
        bearing = (float)obj.getDouble( StringUtil.literal( "hd" ) );

        // De-serialize the time.
        timestamp = obj.getLong( StringUtil.literal( "ts" ) );
    }

    @Override
    public boolean equals( Object rhsObj )
    {
        if( !(rhsObj instanceof GeoLocation) )
        {
            return false;
        }

        GeoLocation that = (GeoLocation)rhsObj;

        // Compares timestamp, coordinates at 1e-6 degree resolution and accuracy (NaN equal to
        // NaN). Bearing, altitude, speed, vertical accuracy and floor are ignored, so fixes
        // differing only there, or by less than 1e-6 degrees, are equal.
        return ((that != null) && (that.getTimestamp() == getTimestamp())
                && (that.getLatitudeE6() == getLatitudeE6())
                && (that.getLongitudeE6() == getLongitudeE6())
                && floatsEqual( that.getAccuracy(), getAccuracy() ));
    }

    @Override
    public int hashCode()
    {
        // Hashes the same four values that equals compares, so objects that are equal produce
        // equal hashes.
        HashBuilder hash = new HashBuilder();

        hash.appendLong( getTimestamp() );
        hash.appendInt( getLatitudeE6() );
        hash.appendInt( getLongitudeE6() );
        hash.appendFloat( getAccuracy() );

        return( hash.getHash() );
    }

    @Override
    public double getLat()
    {
        return latitude;
    }

    @Override
    public double getLng()
    {
        return longitude;
    }

    //--------------------------------------------------------------------
    // DistanceEstimator: the current fix measures the distance to a point.
    //--------------------------------------------------------------------

    @Override
    public double estimateDistance( com.briroto.android.core.LocationPoint point )
    {
        // Only a Region yields a distance; any other point type yields NaN.
        return ( point instanceof com.briroto.android.core.Region ) ? estimateDistance( (com.briroto.android.core.Region) point ) : Double.NaN;
    }

    @Override
    public float estimateDistance( com.briroto.android.core.Region region )
    {
        // The region's fixed-point coordinates are divided by 1E6 back into degrees before the
        // great-circle distance is computed. Example: latE6 45500000 becomes 45.5.
        return (float)distanceMeters( latitude, longitude, region.getLatE6() / 1E6, region.getLngE6() / 1E6 );
    }
}
