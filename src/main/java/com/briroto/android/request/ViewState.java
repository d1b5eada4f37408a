package com.briroto.android.request;

import com.briroto.android.core.Identity;

public class ViewState implements ViewStateAccessor, com.briroto.android.core.LocationProfile
{
	/**
	 * Maps a state name to its numeric code: "viewing" 3, "not_viewing" 2, "foreground" 1,
	 * "background" 0, anything else -1. A null argument throws, since equals is called on it.
	 */
	public static int parseState(String state)
    {
        if(state.equals("viewing"))     return 3;
        if(state.equals("not_viewing")) return 2;
        if(state.equals("foreground"))  return 1;
        if(state.equals("background")) 	return 0;
        return -1;
    }

    // Data
    private int _state;
    private int _previousState;
    private int _interval;
    private double _latitude;
    private double _longitude;
    private int _accuracy;
    private int _speed;
    private int _timeout;
    private boolean _active;
    private boolean _muted;

    public ViewState()
    {
        // Starts at -1, the same code parseState gives an unknown name, so a new instance reads as
        // having no state yet.
        _state          = -1;
        _previousState	= 0;
		// Defaults to 3, while every other numeric field starts at zero.
		_interval       = 3;
        _latitude       = 0.0;
        _longitude      = 0.0;
        _accuracy       = 0;
        _speed          = 0;
        _timeout        = 0;
        _active         = false;
        _muted          = false;
    }

    //! ViewStateAccessor implementation
    public int getState()
    {
        return _state;
    }
    public int getPreviousState()
    {
        return _previousState;
    }
    public int getInterval()
    {
        return _interval;
    }
    public double getLatitude()
    {
        return _latitude;
    }
    public double getLongitude()
    {
        return _longitude;
    }
    public int getAccuracy()
    {
        return _accuracy;
    }
    public int getTimeout()
    {
        return _timeout;
    }
    public int getSpeed()
    {
        return _speed;
    }
    public boolean isActive()
    {
        return _active;
    }
    public boolean isMuted()
    {
        return _muted;
    }

    public void setState(int val)
    {
        _state = val;
    }
    public void setPreviousState(int val)
    {
        _previousState = val;
    }
    public void setInterval(int val)
    {
        _interval = val;
    }
    public void setLatitude(double val)
    {
        _latitude = val;
    }
    public void setLongitude(double val)
    {
        _longitude = val;
    }
    public void setAccuracy(int val)
    {
        _accuracy = val;
    }
    public void setTimeout(int val)
    {
        _timeout = val;
    }
    public void setSpeed(int val)
    {
        _speed = val;
    }
    public void setActive(boolean val)
    {
        _active = val;
    }
    public void setMuted(boolean val)
    {
        _muted = val;
    }

    //! Identity implementation
    public boolean matches(Identity o)
    {
        // Throws ClassCastException if the argument is not a ViewState.
        ViewState other = (ViewState)o;
        // Every field, the current state included, is compared.
        // Coordinates are compared with ==, so a NaN latitude never matches itself.
        return ((other._state == _state) && (other._previousState == _previousState) && (other._interval == _interval) && (other._latitude == _latitude) && (other._longitude == _longitude) && (other._accuracy == _accuracy) && (other._speed == _speed) && (other._timeout == _timeout) && (other._active == _active) && (other._muted == _muted));
    }

    //! LocationProfile implementation: the server's "loc_profile" as InviteSyncRequest's parser
    //! stores it ("profile" index, "mode", "dist", "accuracy", "freq", "priority", "source").
    public int getIndex()
    {
        return _state;
    }

    public int getMode()
    {
        return _previousState;
    }

    public int getDistance()
    {
        return (int)_latitude;
    }

    public int getFallbackAccuracy()
    {
        return _accuracy;
    }

    public int getFrequency()
    {
        return (int)_longitude;
    }

    public int getPriority()
    {
        return _timeout;
    }

    public int getSource()
    {
        return _interval;
    }
}
