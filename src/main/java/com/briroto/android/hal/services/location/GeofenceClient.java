package com.briroto.android.hal.services.location;

import android.app.PendingIntent;
import android.location.Location;

import java.util.List;

/**
 * A Play Services location and geofencing client, implemented over the fused API
 * (gms.location.FusedLocationClient) or the legacy LocationClient (location.LocationClientWrapper).
 */
public abstract class GeofenceClient
{
    public interface AddGeofencesCallback
    {
        void onResult(int statusCode);
    }

    public interface RemoveGeofencesCallback
    {
        void onRemoveByIds(int statusCode);

        void onRemoveByIntent(int statusCode, PendingIntent pendingIntent);
    }

    /**
     * A geofence transition read from the broadcast Intent that Play Services sends.
     */
    public interface GeofencingEvent
    {
        boolean hasError();

        int getGeofenceTransition();

        List<LocationItem> getTriggeringGeofences();
    }

    public abstract void connect();

    public abstract void disconnect();

    public abstract void requestLocationUpdates(LocationRequest request, LocationListener2 listener);

    public abstract void removeLocationUpdates(LocationListener2 listener);

    public abstract Location getLastLocation();

    public abstract void addGeofences(List<LocationItem> geofences, PendingIntent pendingIntent, AddGeofencesCallback callback);

    public abstract void removeGeofences(List<String> ids, RemoveGeofencesCallback callback);

    public abstract void removeGeofences(PendingIntent pendingIntent, RemoveGeofencesCallback callback);
}
