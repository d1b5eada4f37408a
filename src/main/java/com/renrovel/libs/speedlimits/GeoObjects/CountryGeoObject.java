package com.renrovel.libs.speedlimits.GeoObjects;

import jsqlite.Stmt;

/**
 * A country_info row: the default speed limits, in km/h, for towns, open roads, motorways and
 * trunk roads.
 */
public class CountryGeoObject
{
    // Methods
    public float getCitySpeedLimit() { return _city; }
    public float getOutCitySpeedLimit() { return _outCity; }
    public float getMotorwaySpeedLimit() { return _motorway; }
    public float getTrunkSpeedLimit() { return _trunk; }

    private float _city, _outCity, _motorway, _trunk;

    // Public static functions
    public static CountryGeoObject fromStatement(Stmt res)
    {
        CountryGeoObject obj = new CountryGeoObject();
        try
        {
            // Column 1 is the name; columns 2 to 5 are city, out_city, motorway and trunk.
            obj._city = (float)res.column_double(2);
            obj._outCity = (float)res.column_double(3);
            obj._motorway = (float)res.column_double(4);
            obj._trunk = (float)res.column_double(5);
        }
        catch (jsqlite.Exception e) { e.printStackTrace(); }
        return obj;
    }
}
