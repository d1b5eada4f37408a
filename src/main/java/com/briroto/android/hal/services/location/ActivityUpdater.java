package com.briroto.android.hal.services.location;

import android.app.PendingIntent;

/**
 * A Play Services activity-recognition client, implemented over the fused API
 * (gms.location.ActivityRecognitionClient) or the legacy client (location.ActivityRecognitionClientWrapper).
 */
public abstract class ActivityUpdater
{
    public abstract void connect();

    public abstract void disconnect();

    public abstract void requestActivityUpdates(long millis, PendingIntent pendingIntent);

    public abstract void removeActivityUpdates(PendingIntent pendingIntent);
}
