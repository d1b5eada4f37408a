package com.briroto.android.request;

import com.briroto.android.core.Lifecycle;
import com.briroto.android.core.Resettable;

/**
 * A resettable Lifecycle fed with location fields one setter at a time.
 */
public interface LocationSource extends Lifecycle, Resettable
{
    void setLocation(double latitude, double longitude);

    void setSpeed(float speed);

    void setBearing(float bearing);

    void setAccuracy(float accuracy);

    void setTime(long time);

    void setAltitude(float altitude);
}
