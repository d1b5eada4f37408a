/*
 * Turns one result row into a place: column 0 is the lower-cased name, column 1 the weight and
 * column 2 the code; a read error is printed and the later fields keep their defaults.
 */
package com.renrovel.libs.speedlimits.GeoObjects;

import jsqlite.Stmt;

public class PlaceGeoObject
{
    // Methods
    public String getName() { return _name; }
    public long getCode() { return _code; }
    public float getWeight() { return _weight; }

    private String _name;
    private long _code;
    private float _weight;

    // Public static functions
    public static PlaceGeoObject fromStatement(Stmt res)
    {
        PlaceGeoObject obj = new PlaceGeoObject();
        try
        {
            String name = res.column_string(0);
            // A SQL NULL name becomes an empty string rather than null.
            obj._name = name != null ? name.toLowerCase() : "";
            obj._weight = (float)res.column_double(1);
            obj._code = res.column_int(2);
        }
        catch (jsqlite.Exception e) { e.printStackTrace(); }
        return obj;
    }
}
