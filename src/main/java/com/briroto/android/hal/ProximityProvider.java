package com.briroto.android.hal;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Location;
import com.briroto.android.core.ProximityListener;
import com.briroto.android.core.ProximityMonitor;
import com.briroto.android.core.Region;
import com.briroto.android.request.Logger2;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Wrapper class for interacting with the platform standard proximity
 * provider API.
 */
class ProximityProvider implements ProximityMonitor {
    //  Configuration constants.
    private static final String REGION_ACTION = "com.briroto.android.hal.proximity.REGION";
    /**
     * Delay between permission checks while regions wait for location permission; 15000 ms is 15
     * seconds.
     */
    private static final long REFRESH_DELAY = 15000L;   // 15 seconds

    /**
     * Internal class used to time out and perform a refresh.
     */
    private class DelayedRefreshTask implements Runnable {
        /**
         * Passed on to deferMonitoring when the task reschedules itself, so a retry keeps the same
         * owner.
         */
        private ProximityProvider owner;

        public DelayedRefreshTask(ProximityProvider owner) {
            this.owner = owner;
        }

        //  From Runnable.
        @Override
        public void run() {
            // Cleared first so that deferMonitoring below sees no task pending and can post a new
            // one.
            refreshTask = null;
            //  Only integrate if permission has become available; otherwise try again.
            if (!LocationProvider.hasLocationPermission(context)) {
                // Passing a null region only re-arms the timer; the regions already pending stay
                // in the list.
                deferMonitoring(owner, null);
            } else {
                // Each pending region goes back through startMonitoring, which skips regions
                // already held in receivers.
                startMonitoringRegions(pendingRegions);
                // Cleared only after every pending region has been handed to startMonitoring.
                pendingRegions.clear();
            }
        }
    }

    /**
     * Broadcast receiver responsible for handling proximity alerts.
     */
    private class ProximityReceiver extends BroadcastReceiver {
        /**
         * One receiver per region, holding the PendingIntent needed later to remove the proximity
         * alert.
         */
        public ProximityReceiver(PendingIntent pendingIntent, Region region) {
            m_pendingIntent = pendingIntent;
            m_region        = region;
        }

        //  From BroadcastReceiver
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses a prefix match because each region's action is REGION_ACTION plus "_" and the
            // region's hash code.
            if (intent.getAction().startsWith(REGION_ACTION) && listener != null) {
                // A missing extra counts as entering, so such an alert is reported as
                // arrived.
                if (intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, true)) {
                    listener.arrived(m_region);
                } else {
                    listener.departed(m_region);
                }
            }
        }

        /**
         * Read by stopMonitoring to cancel the alert registered with the LocationManager.
         */
        public PendingIntent getPendingIntent() {
            return m_pendingIntent;
        }

        private PendingIntent m_pendingIntent;
        private Region m_region;
    }

    /**
     * @param   context         Valid, non-null context.
     */
    public ProximityProvider(Context context) {
        //  Save off context information.
        this.context = context;

        //  Grab access to the location manager.
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);

        //  Create our receiver list.
        receivers = new HashtableMap<Region, ProximityReceiver>();

        //  Create our handler (used for refresh timer).
        handler = new Handler();
    }

    //  From ProximityMonitor.
    @Override
    public void setProximityListener(ProximityListener listener) {
        //  Save off the provided listener.
        this.listener = listener;
    }

    //  From ProximityMonitor.
    @Override
    public void startMonitoring(Region region) {
        //  Don't allow duplicate regions.
        if (!receivers.contains(region)) {
            //  If we don't have permission to use location, defer integration until later.
            if (!LocationProvider.hasLocationPermission(context)) {
                // Without permission the region is queued and retried every REFRESH_DELAY until
                // permission is granted.
                deferMonitoring(this, region);
            } else {
                //  Log monitor count.
                Logger2.log(Logger2.LEVEL_VERBOSE, "ProximityProvider: startMonitoring: Region Count: " + receivers.size());

                //  Create intent for this specific region.
                String action = REGION_ACTION + '_' + region.hashCode();
                // The region's hash code makes the action unique per region, so each receiver sees
                // only its own alerts.
                Intent intent = new Intent(action);
                intent.setPackage(context.getPackageName());
                // Request code 0; separate regions stay distinct only because their actions
                // differ. Mutable from API 31 so the location manager can add the entering extra.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                        Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);

                //  Create a receiver for this specific region and add it.
                ProximityReceiver receiver = new ProximityReceiver(pendingIntent, region);
                // Registered before addProximityAlert so that no alert arrives before a receiver
                // is listening.
                registerLocalReceiver(receiver, new IntentFilter(action));

                //  Start monitoring the provided region.
                locationManager.addProximityAlert(region.isVisible(), region.getLng(), (float) region.getMembers(), -1L, pendingIntent);

                //  Save this receiver off for later management.
                receivers.put(region, receiver);
            }
        }
    }

    //  From ProximityMonitor.
    @Override
    public void startMonitoringRegions(Collection2<Region> regions) {
        //  Loop through all regions and just do the equivalent of calling startMonitoring().
        for (Iterator<Region> itr = regions.iterator(); itr.hasNext();) {
            // Each region is handled independently: duplicates are skipped and regions without
            // permission are deferred.
            startMonitoring(itr.next());
        }
    }

    //  From ProximityMonitor.
    @Override
    public void stopMonitoring(Region region) {
        //  Make sure to cancel any deferred integration.
        cancelDeferred(region);

        //  Make sure this region is actually in our list of receivers.
        ProximityReceiver receiver = receivers.get(region);
        // Without permission nothing is removed and the receiver stays in the map.
        if (receiver != null && LocationProvider.hasLocationPermission(context)) {
            //  Log monitor count.
            Logger2.log(Logger2.LEVEL_VERBOSE, "ProximityProvider: stopMonitoring: Region Count: " + receivers.size());

            //  Remove the alert using the provider.
            locationManager.removeProximityAlert(receiver.getPendingIntent());

            //  Unregister the receiver.
            context.unregisterReceiver(receiver);

            //  Remove this receiver from the list of receivers.
            receivers.remove(region);
        }
    }

    //  From ProximityMonitor.
    @Override
    public void locationChanged(Location location) {
    }

    //  From ProximityMonitor.
    @Override
    public Collection2<Region> stopMonitoringAll() {
        //  Get a copy of the current receiver list.
        VectorList<Region> current = new VectorList<Region>(receivers.size());
        // Keys are copied first because stopMonitoring removes entries from receivers during the
        // loop below.
        Enumeration<Region> itr = receivers.keys();
        while (itr.hasMoreElements()) {
            current.addElement(itr.nextElement());
        }

        //  Now just go through the list and remove all of them.
        for (Iterator<Region> currentItr = current.iterator(); currentItr.hasNext();) {
            Region region = currentItr.next();
            // A region whose removal is blocked by missing permission stays in receivers but is
            // still in the returned list.
            stopMonitoring(region);
        }

        //  Return the copy.
        return current;
    }

    /**
     * Starts a retry refresh timer for all pending regions until permission
     * is successfully acquired.
     * @param   region      Interest in integrating this region.
     */
    protected void deferMonitoring(ProximityProvider owner, Region region) {
        //  Make sure we remember the provided region.
        if (region != null) {
            //  Create the list if necessary.
            if (pendingRegions == null) {
                // Created lazily on the first deferral.
                pendingRegions = new VectorList<Region>();
            }

            //  Only add the region if it is unique!
            if (!pendingRegions.contains(region)) {
                // Duplicates are skipped, so a region is retried at most once per refresh.
                pendingRegions.add(region);
            }
        }

        //  Now spawn a timeout task if we don't have one.
        if (refreshTask == null) {
            // Only one retry task is pending at a time; later deferrals just add their region to
            // the list.
            refreshTask = new DelayedRefreshTask(owner);
            // postDelayed returns false if the task was not queued; the field is reset so a later
            // call can try again.
            if (!handler.postDelayed(refreshTask, REFRESH_DELAY)) {
                refreshTask = null;
            }
        }
    }


    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 a runtime receiver must say whether it is exported; this one is kept private
        // to the app.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Removes a region from the pending list and cancels the refresh task
     * once nothing is pending anymore.
     * @param   region      Region we no longer need to integrate.
     */
    protected void cancelDeferred(Region region) {
        //  If the region is valid, remove it as well.
        if (pendingRegions != null && region != null) {
            // Removes the region before the emptiness check below, so the last region cancels the
            // timer.
            pendingRegions.remove(region);
        }

        //  If we don't have any regions pending but have refresh task, cancel it.
        if ((pendingRegions == null || pendingRegions.length() == 0) && refreshTask != null) {
            //  Make sure the task will no longer execute and is removed from queue pool.
            handler.removeCallbacks(refreshTask);

            //  No longer have a timeout task running.
            refreshTask = null;
        }
    }

    //  Member variables
    private Context context;
    /**
     * Obtained once in the constructor from the context.
     */
    private LocationManager locationManager;
    /**
     * Keyed by region; an entry exists only while a proximity alert is active for that region.
     */
    private HashtableMap<Region, ProximityReceiver> receivers;
    /**
     * May be null; receivers then drop alerts.
     */
    private ProximityListener listener;

    //  Refresh mechanism variables.
    private Handler handler;
    /**
     * Non-null exactly while a retry is queued on the handler.
     */
    private DelayedRefreshTask refreshTask;
    /**
     * Null until the first deferral, so every use checks for null.
     */
    private VectorList<Region> pendingRegions;
}
