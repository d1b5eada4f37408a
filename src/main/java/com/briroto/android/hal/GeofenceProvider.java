package com.briroto.android.hal;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Location;
import com.briroto.android.core.ProximityListener;
import com.briroto.android.core.ProximityMonitor;
import com.briroto.android.core.Region;
import com.briroto.android.hal.gms.common.Callbacks;
import com.briroto.android.hal.gms.common.PlayServicesHelper;
import com.briroto.android.hal.gms.common.PlayServicesResult;
import com.briroto.android.hal.services.location.GeofenceClient;
import com.briroto.android.hal.services.location.LocationItem;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Geofence-based monitor that keeps regions by ID and re-adds them all each time the client
 * reconnects.
 */
class GeofenceProvider implements ProximityMonitor, Callbacks.LifecycleListener, Callbacks.ResultListener,
        GeofenceClient.AddGeofencesCallback, GeofenceClient.RemoveGeofencesCallback
{
    /**
     * One receiver shared by all geofences; regions are told apart by the request ID.
     */
    private class GeofenceReceiver extends BroadcastReceiver
    {
        /**
         * Runs on the main thread with every exception swallowed, so a malformed event is dropped
         * quietly.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Guards against a null action, a failed parse and any listener exception.
            try
            {
                //  Make sure service using this has a listener.
                if (intent.getAction().startsWith(REGION_ACTION) && listener != null)
                {
                    // Gives null when the intent holds no geofence event; that case is skipped
                    // below.
                    GeofenceClient.GeofencingEvent result = PlayServicesHelper.createGeofenceEvent(context, intent);

                    //  We're going to ignore error cases for now.
                    if (result != null && !result.hasError())
                    {
                        // Bit 1 is entering and bit 2 is leaving, matching the types set in
                        // buildGeofence.
                        int transition = result.getGeofenceTransition();

                        //  Transition must be valid.
                        if ((transition & 3) != 0)
                        {
                            //  Get list of geofences associated with this.
                            List<LocationItem> geofenceList = result.getTriggeringGeofences();

                            //  Loop through each item.
                            for (int ii = 0; ii < geofenceList.size(); ++ii)
                            {
                                //  Make sure it has the unique ID associated with this provider.
                                String geofenceId = geofenceList.get(ii).getRequestId();
                                // The prefix drops geofences that another provider instance
                                // registered with its own prefix.
                                if (geofenceId.startsWith(m_idPrefix))
                                {
                                    //  Grab the actual ID for this Geofence.
                                    String actualId = geofenceId.substring(geofenceId.indexOf(",") + 1);
                                    // Text after the first comma is the region ID; for "P,42" the
                                    // lookup key is "42".
                                    Region region = m_regionsById.get(actualId);

                                    //  Ignore regions that no longer exist.
                                    if (region != null)
                                    {
                                        //  What type of transition just occurred?
                                        if (1 == transition)
                                        {
                                            //  Inform the listener.
                                            listener.arrived(region);
                                        }
                                        else if (2 == transition)
                                        {
                                            //  Inform the listener.
                                            listener.departed(region);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch(Throwable t)
            {
                //  Ignore errors.
            }
        }
    }


    /**
     * Needs Play Services, geofencing support and fine location permission; otherwise this
     * provider should not be used.
     */
    public static boolean isSupported(Context context)
    {
        // Checks all three conditions each time it is called; nothing is cached.
        return PlayServicesHelper.isAvailable(context) && PlayServicesHelper.isUserRecoverable(context) && PlatformContext.hasPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
    }


    /**
     * Creates no client here; the connection opens on the first startMonitoring.
     */
    public GeofenceProvider(Context context)
    {
        //  Save off context information.
        m_context = context;


        // Keyed by region ID, and that ID forms the part of each request ID after the comma.
        m_regionsById = new HashtableMap<String,Region>();
        // Stays false until onConnected, which then adds every region already in the map.
        m_connected = false;

        // Makes request IDs unique to this instance, so events for other instances are ignored.
        m_idPrefix = Ticket.getUniqueId();
        // Every instance gets the same action string.
        m_regionAction = buildAction(context);
        // Built once and reused for every add, so all geofences deliver to the same receiver.
        m_intent = createPendingIntent(context, m_regionAction);
    }


    //  From ProximityMonitor.
    @Override
    public void setProximityListener(ProximityListener listener)
    {
        //  Save off the provided listener.
        this.listener = listener;
    }


    //  From ProximityMonitor.
    @Override
    public void startMonitoring(Region region)
    {
        //  Don't allow duplicate regions.
        if (!m_regionsById.contains(region))
        {
            //  Insert region into our map.
            m_regionsById.put(region.getId(), region);

            //  Make sure the client is valid.
            ensureClient();

            //  Only add if we are actually connected.
            if (m_connected)
            {
                //  Create a list for the region we wish to add.
                Vector<LocationItem> geofenceList = new Vector<LocationItem>(1);

                //  Create the geofence to add.
                geofenceList.addElement(buildGeofence(region));

                //  Integrate the new geofence item.
                m_client.addGeofences(geofenceList, m_intent, this);
            }
        }
    }


    //  From ProximityMonitor.
    @Override
    public void startMonitoringRegions(Collection2<Region> regions)
    {
        //  Loop through all regions and just do the equivalent of calling startMonitoring().
        for (Iterator<Region> itr = regions.iterator(); itr.hasNext();)
        {
            // Each region before the connection completes is only stored; onConnected adds them
            // together.
            startMonitoring(itr.next());
        }
    }


    //  From ProximityMonitor.
    @Override
    public void stopMonitoring(Region region)
    {
        //  We can only do this if we are still connected.
        if (m_connected)
        {
            //  Create a list to leave containing just the ID.
            Vector<String> leaveList = new Vector<String>(1);
            // The full prefixed request ID, as set in buildGeofence.
            leaveList.addElement(m_idPrefix + "," + region.getId());

            //  Remove this item.
            m_client.removeGeofences(leaveList, this);
        }

        //  Remove the region.
        m_regionsById.remove(region.getId());

        //  If nothing is left, disconnect.
        if (0 == m_regionsById.size())
        {
            // Removing the last region releases both the client and the receiver; the next
            // startMonitoring sets them up again.
            disconnect();
        }
    }


    //  From ProximityMonitor.
    @Override
    public void locationChanged(Location location)
    {
    }


    //  From ProximityMonitor.
    @Override
    public Collection2<Region> stopMonitoringAll()
    {
        //  Create a list of all of the regions we are currently integrating.
        VectorList<Region> geofenceList = new VectorList<Region>(m_regionsById.size());

        //  Get all of the current geofences.
        Collection<Region> current = m_regionsById.values();
        // Values are copied because stopMonitoring removes entries from the map during the second
        // loop.
        for (Iterator<Region> itr = current.iterator(); itr.hasNext();)
        {
            geofenceList.addElement(itr.next());
        }

        //  Now clear the whole list.
        for (Iterator<Region> itr = geofenceList.iterator(); itr.hasNext();)
        {
            Region region = itr.next();
            // Removing the last region disconnects the client, so later calls in the loop skip the
            // remote removal.
            stopMonitoring(region);
        }

        //  Return the previous list.
        return geofenceList;
    }


    /**
     * Idempotent: it creates the client and the receiver only when they are absent.
     */
    private void ensureClient()
    {
        //  Lazy instantiation of client.
        if (null == m_client)
        {
            // Connecting runs asynchronously; m_connected becomes true only in onConnected.
            m_client = PlayServicesHelper.createGeofenceClient(m_context, this, this);
            m_client.connect();
        }

        //  Make sure we are listening for intents.
        if (m_receiver == null)
        {
            m_receiver = new GeofenceReceiver();
            // Registered for the action that m_intent carries.
            registerLocalReceiver(m_receiver, new IntentFilter(m_regionAction));
        }
    }


    /**
     * From API 33 the receiver must be declared not exported.
     */
    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        if (Build.VERSION.SDK_INT >= 33)
        {
            m_context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            m_context.registerReceiver(receiver, filter);
        }
    }


    /**
     * Unregistering happens before the client is dropped so that no event is delivered with a null
     * client; this is safe to call twice.
     */
    private void disconnect()
    {
        //  Make sure we stop listening for intents.
        if (m_receiver != null)
        {
            m_context.unregisterReceiver(m_receiver);
            m_receiver = null;
        }

        //  Disconnect the client.
        if (m_client != null)
        {
            // m_connected is reset here, because no disconnect callback may come for a dropped
            // client.
            m_client.disconnect();
            m_client = null;
            m_connected = false;
        }
    }


    /**
     * The context is not used, so the action is always REGION_ACTION.
     */
    private String buildAction(Context context)
    {
        return REGION_ACTION;
    }


    /**
     * Uses m_context rather than the parameter, so m_context must be set before this is called.
     */
    private PendingIntent createPendingIntent(Context context, String action)
    {
        //  Create the intent to open.
        Intent intent = new Intent(action);

        //  Populate the package name and set the action as appropriate.
        intent.setPackage(m_context.getPackageName());
        // Lets the broadcast reach the package even while it is in the stopped state.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        //  Now create the pending intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 31)
        {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getBroadcast(m_context, 0, intent, flags);
    }


    /**
     * A radius of type double is narrowed to float for the geofence API.
     */
    private LocationItem buildGeofence(Region region)
    {
        //  Create a builder and populate it with the region information.
        LocationItem.Builder builder = new LocationItem.Builder();
        // Circular region using the region's latitude and longitude, with the radius given in
        // meters.
        builder.setCircularRegion(region.isVisible(), region.getLng(), (float) region.getMembers());

        //  Build a unique name from this particular geofence region.
        builder.setRequestId(m_idPrefix + "," + region.getId());

        //  Set the expiration to infinite.
        builder.setExpirationDuration(-1L);

        //  Trigger on both entering (1) and leaving (2).
        builder.setTransitionTypes(3);

        //  Create the geofence and return it.
        return builder.build();
    }


    /**
     * Called when a connection is established, because earlier adds were skipped while not
     * connected.
     */
    private void reregisterAll()
    {
        //  Get the number of regions in our list.
        int count = m_regionsById.size();
        // When the map is empty no request is sent.
        if (0 != count)
        {
            //  If any exist, create a list large enough.
            Vector<LocationItem> geofenceList = new Vector<LocationItem>(count);

            //  Convert all existing regions to LocationItems.
            Collection<Region> regions = m_regionsById.values();
            for (Iterator<Region> itr = regions.iterator(); itr.hasNext();)
            {
                // Every region gets a new LocationItem carrying the same request ID as before.
                geofenceList.addElement(buildGeofence(itr.next()));
            }

            //  Reregister all of the entries.
            m_client.addGeofences(geofenceList, m_intent, this);
        }
    }


    //  Client callback.
    public void onConnectionSuspended(int errorCode)
    {
        // Every suspension code is ignored, and m_connected keeps its value.
        switch (errorCode)
        {
            // No suspension code has any special handling.
            default:
                // Nothing to do for any code.
                break;
        }
    }


    //  Geofence result callback.
    @Override
    public void onRemoveByIntent(int statusCode, PendingIntent geofenceRequestIntent)
    {
    }


    //  Geofence result callback.
    @Override
    public void onRemoveByIds(int statusCode)
    {
    }


    //  Geofence result callback.
    @Override
    public void onResult(int statusCode)
    {
    }


    //  Client callback.
    @Override
    public void onConnected(Bundle connectionHint)
    {
        //  We have officially connected.
        m_connected = true;

        //  Make sure all previously registered regions are still there.
        reregisterAll();
    }


    //  Client callback.
    @Override
    public void onError()
    {
        //  We are no longer connected.
        m_connected = false;
    }


    //  Client callback.
    @Override
    public void onComplete()
    {
        //  We are no longer connected.
        m_connected = false;
    }


    //  Client callback.
    @Override
    public void onResult(PlayServicesResult result)
    {
    }


    //  Private variables.
    private Context m_context;
    /**
     * May be null; the receiver then ignores events.
     */
    private ProximityListener listener;

    /**
     * Null whenever the provider is disconnected.
     */
    private GeofenceClient m_client;
    /**
     * Lookup here for duplicates passes the Region object, whereas the keys are IDs.
     */
    private HashtableMap<String,Region> m_regionsById;
    /**
     * Set only by the client callbacks and by disconnect.
     */
    private boolean m_connected;

    //  Geofence IDs are prefixed with a unique identifier.
    private String m_idPrefix;
    /**
     * Must match the filter of m_receiver and the action of m_intent.
     */
    private String m_regionAction;
    /**
     * Non-null exactly while registered on m_context.
     */
    private GeofenceReceiver m_receiver;
    /**
     * Shared by all adds from this instance.
     */
    private PendingIntent m_intent;

    //  The prefix we add to the action in order to distinguish Geofences.
    private static final String REGION_ACTION = "com.briroto.android.hal.proximity.REGION";
}
