package com.briroto.android.request;

import com.briroto.android.api.Address;

/**
 * A POI's postal address as the server sends it: two street lines, city, state, zip and country.
 */
class PostalAddress implements Address
{
    public PostalAddress(String line1, String line2, String city, String state, String zip, String country)
    {
        _line1 = line1;
        _line2 = line2;
        _city = city;
        _state = state;
        _zip = zip;
        _country = country;
    }

    @Override
    public String getLine1()
    {
        return _line1;
    }

    @Override
    public String getLine2()
    {
        return _line2;
    }

    @Override
    public String getCity()
    {
        return _city;
    }

    @Override
    public String getState()
    {
        return _state;
    }

    @Override
    public String getZip()
    {
        return _zip;
    }

    @Override
    public String getCountry()
    {
        return _country;
    }

    private String _line1;
    private String _line2;
    private String _city;
    private String _state;
    private String _zip;
    private String _country;
}
