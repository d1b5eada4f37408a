package com.briroto.android.request;

import com.briroto.android.core.ViewStateReader;
import com.briroto.android.core.ViewStateWriter;

/**
 * A view state that can be read and written: what ViewState implements and ViewStateWrapper
 * forwards its writes to.
 */
public interface ViewStateAccessor extends ViewStateReader, ViewStateWriter
{
    void setPreviousState(int val);

    void setLatitude(double val);

    void setLongitude(double val);

    void setInterval(int val);

    void setAccuracy(int val);

    void setTimeout(int val);

    void setSpeed(int val);

    void setActive(boolean val);

    void setMuted(boolean val);
}
