package com.briroto.android.request;

import com.briroto.android.api.Destination;
import com.briroto.android.api.Sender;
import com.briroto.android.core.ContactInfo;
import com.briroto.android.core.Entity;
import com.briroto.android.core.Location;
import com.briroto.android.core.Node;
import com.briroto.android.core.Persistable;
import com.briroto.android.hal.StringUtil;

/**
 * A named destination: a point given by latitude and longitude. It carries no altitude, bearing,
 * heading, speed, time, provider or accuracy, and has no parent place. Its title is its name; it
 * keeps no subtitle, note, link, source or sender.
 */
class Place implements Destination, Persistable, LocationMessage
{
    /**
     * An empty place, filled by readFrom (a ticket's stored destination).
     */
    public Place()
    {
    }

    public Place(double latitude, double longitude, String name)
    {
        _latitude = latitude;
        _longitude = longitude;
        _name = name;
    }

    @Override
    public Entity duplicate()
    {
        return new Place(_latitude, _longitude, _name);
    }

    @Override
    public String getName()
    {
        return _name;
    }

    @Override
    public Destination getParent()
    {
        return null;
    }

    @Override
    public double getLatitude()
    {
        return _latitude;
    }

    @Override
    public double getLongitude()
    {
        return _longitude;
    }

    @Override
    public int getLatitudeE6()
    {
        return (int)(_latitude * 1e6);
    }

    @Override
    public int getLongitudeE6()
    {
        return (int)(_longitude * 1e6);
    }

    @Override
    public double getAltitude()
    {
        return 0;
    }

    @Override
    public float getBearing()
    {
        return 0;
    }

    @Override
    public float getHeading()
    {
        return 0;
    }

    @Override
    public float getSpeed()
    {
        return 0;
    }

    @Override
    public long getTime()
    {
        return 0;
    }

    @Override
    public String getProvider()
    {
        return null;
    }

    @Override
    public float getHAccuracy()
    {
        return 0;
    }

    @Override
    public float getVAccuracy()
    {
        return 0;
    }

    @Override
    public float getHorizontalAccuracy()
    {
        return 0;
    }

    @Override
    public boolean hasAltitude()
    {
        return false;
    }

    @Override
    public boolean hasBearing()
    {
        return false;
    }

    @Override
    public boolean hasHeading()
    {
        return false;
    }

    @Override
    public boolean hasSpeed()
    {
        return false;
    }

    @Override
    public boolean hasTime()
    {
        return false;
    }

    @Override
    public boolean hasProvider()
    {
        return false;
    }

    @Override
    public boolean hasHAccuracy()
    {
        return false;
    }

    @Override
    public boolean hasVAccuracy()
    {
        return false;
    }

    @Override
    public boolean isValid()
    {
        return GeoLocation.isValidLatLng(_latitude, _longitude);
    }

    @Override
    public double distanceTo(Location other)
    {
        return GeoLocation.distanceMeters(_latitude, _longitude, other.getLatitude(), other.getLongitude());
    }

    @Override
    public void setTitle(String title)
    {
        _name = title;
    }

    @Override
    public void setSubtitle(String subtitle)
    {
    }

    @Override
    public void setNote(String note)
    {
    }

    @Override
    public void setUrl(String url)
    {
    }

    @Override
    public void setSource(ContactInfo source)
    {
    }

    @Override
    public void setLocation(double lat, double lng)
    {
        _latitude = lat;
        _longitude = lng;
    }

    @Override
    public String getTitle()
    {
        return _name;
    }

    @Override
    public String getSubtitle()
    {
        return null;
    }

    @Override
    public String getNote()
    {
        return null;
    }

    @Override
    public Sender getPosition()
    {
        return null;
    }

    private double _latitude;
    private double _longitude;
    private String _name;

    @Override
    public void writeTo(Node node, int fields)
    {
        node.put(StringUtil.literal("lat"), _latitude);
        node.put(StringUtil.literal("lng"), _longitude);
        if (!StringUtil.isEmpty(_name))
        {
            node.put(StringUtil.literal("name"), _name);
        }
    }

    @Override
    public void readFrom(Node node)
    {
        _latitude = node.getDouble(StringUtil.literal("lat"));
        _longitude = node.getDouble(StringUtil.literal("lng"));
        _name = node.getString(StringUtil.literal("name"));
    }
}
