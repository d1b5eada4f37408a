/*
 * Mutable in-memory POI that PoiJsonMapper.fromJson fills from server JSON and toJson reads back.
 * The setter and getter names do not match the fields they touch: setTitle sets the id,
 * setPayload/getOwner handle the location, setSender/getAddress the address, setMessage/getUrl the
 * name, setFrom/getCode the label, setTo/getLabel the provider id, and setBody/getType the
 * external id. Callers must use these pairs and not go by the names.
 */
package com.briroto.android.request;

import com.briroto.android.api.Address;
import com.briroto.android.api.Share;
import com.briroto.android.core.LatLng;

class PoiData implements InviteBuilder
{
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // clone delegates to copy, so a clone also comes back without an id.
        return copy();
    }

    public PoiData()
    {
    }

    @Override
    public void setTitle(String id)
    {
        _id = id;
    }

    @Override
    public void setPayload(LatLng location)
    {
        _location = location;
    }

    @Override
    public void setSender(Address address)
    {
        _address = address;
    }

    @Override
    public void setMessage(String name)
    {
        _name = name;
    }

    @Override
    public void setFrom(String label)
    {
        _label = label;
    }

    @Override
    public void setTo(String providerId)
    {
        _providerId = providerId;
    }

    @Override
    public void setBody(String externalId)
    {
        _externalId = externalId;
    }

    @Override
    public InviteBuilder copy()
    {
        // The id is not copied, so the copy reads as unsaved: addShare only sends a POI whose id
        // is null.
        PoiData poi = new PoiData();
        // Field references are shared, not deep-copied; the LatLng and Address objects end up in
        // both instances.
        poi.setPayload(_location);
        poi.setSender(_address);
        poi.setMessage(_name);
        poi.setFrom(_label);
        poi.setTo(_providerId);
        poi.setBody(_externalId);
        return poi;
    }

    /**
     * Copies every field except the id from the given Share through its getters. This object keeps
     * its own id and therefore its entry in PoiManager's id map. The LatLng and Address references
     * are shared with the source, not duplicated.
     */
    @Override
    public void setParent(Share poi)
    {
        _location = poi.getOwner();
        _address = poi.getAddress();
        _name = poi.getUrl();
        _label = poi.getCode();
        _providerId = poi.getLabel();
        _externalId = poi.getType();
    }

    @Override
    public String getId()
    {
        return _id;
    }

    @Override
    public LatLng getOwner()
    {
        return _location;
    }

    @Override
    public Address getAddress()
    {
        return _address;
    }

    @Override
    public String getUrl()
    {
        return _name;
    }

    @Override
    public String getCode()
    {
        return _label;
    }

    @Override
    public String getLabel()
    {
        return _providerId;
    }

    @Override
    public String getType()
    {
        return _externalId;
    }

    private LatLng _location;
    private Address _address;
    /**
     * _id is set only through setTitle, for example when fromJson reads an id. It stays null on a
     * newly constructed or copied PoiData.
     */
    private String _id;
    private String _name;
    private String _label;
    private String _providerId;
    private String _externalId;
}
