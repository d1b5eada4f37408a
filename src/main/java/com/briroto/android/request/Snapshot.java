/*
 * Holds one timed result and exposes it through TimeInfo. isValid reports the ok flag, getTime the
 * timestamp, getKey the type and getValue the errors text. All four values are set in the
 * constructor, and no method changes them afterward.
 */
package com.briroto.android.request;

class Snapshot implements TimeInfo
{
    //--------------------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------------------

    public Snapshot(
            boolean isOk,
            long timestamp,
            final String type,
            final String errors)
    {
        _isOk = isOk;
        _timestamp = timestamp;
        _type = type;
        _errors = errors;
    }

    //--------------------------------------------------------------------------------
    // Interface (TimeInfo)
    //--------------------------------------------------------------------------------

    @Override
    public boolean isValid()
    {
        return _isOk;
    }

    @Override
    public long getTime()
    {
        return _timestamp;
    }

    @Override
    public String getKey()
    {
        return _type;
    }

    @Override
    public String getValue()
    {
        // The errors string is returned exactly as it was passed in, including null.
        return _errors;
    }

    //--------------------------------------------------------------------------------
    // Private Attributes
    //--------------------------------------------------------------------------------

    private boolean _isOk;
    private long _timestamp;
    private String _type;
    private String _errors;
}
