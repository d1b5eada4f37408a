package com.briroto.android.request;

import com.briroto.android.core.ViewStateReader;
import com.briroto.android.core.ViewStateWriter;
import com.briroto.android.hal.HalFactory;

/**
 * Forwards each write to an accessor built by HalFactory, and exposes that same accessor through
 * getViewState.
 */
public class ViewStateWrapper implements ViewStateWriter
{
    private ViewStateAccessor _viewState;

    public ViewStateWrapper(int id)
    {
        // The id is passed only to the factory and is not kept here.
        _viewState = HalFactory.createViewState(id);
    }

    //! ViewStateWriter implementation
    public void setPreviousState(int val)
    {
        _viewState.setPreviousState(val);
    }
    public void setLatitude(double val)
    {
        _viewState.setLatitude(val);
    }
    public void setLongitude(double val)
    {
        _viewState.setLongitude(val);
    }
    public void setInterval(int val)
    {
        _viewState.setInterval(val);
    }
    public void setAccuracy(int val)
    {
        _viewState.setAccuracy(val);
    }
    public void setTimeout(int val)
    {
        _viewState.setTimeout(val);
    }
    public void setSpeed(int val)
    {
        _viewState.setSpeed(val);
    }
    public void setActive(boolean val)
    {
        _viewState.setActive(val);
    }
    public void setMuted(boolean val)
    {
        _viewState.setMuted(val);
    }

    /**
     * Returns the live accessor rather than a snapshot, so later setter calls show through to
     * anything already holding it.
     */
    public ViewStateReader getViewState()
    {
        return this._viewState;
    }

}
