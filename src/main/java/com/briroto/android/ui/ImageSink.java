package com.briroto.android.ui;

import android.app.Service;
import android.graphics.drawable.BitmapDrawable;

import com.briroto.android.api.Briroto;
import com.briroto.android.core.Common;

/**
 * What the SDK shows: an image hands out its drawable (hal.BitmapImage), the notification UI is
 * started and stopped with the service (NotificationController). Each implementer fills its half.
 */
public interface ImageSink extends Common
{
    default BitmapDrawable getDrawable()
    {
        return null;
    }

    default void start(Service service, Briroto briroto)
    {
    }

    default void stop()
    {
    }
}
