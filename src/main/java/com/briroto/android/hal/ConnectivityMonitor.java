package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.briroto.android.request.BrirotoSession;

/**
 * Class that triggers a refresh when network connectivity becomes available.
 */
public class ConnectivityMonitor
{
    /**
     * Reacts to connectivity broadcasts while the monitor is registered.
     */
    private class ConnectivityReceiver extends BroadcastReceiver
    {
        /**
         * Runs on the main thread, with exceptions swallowed.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Guards against a null action and session errors.
            try
            {
                // Only the connectivity action is handled.
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
                {
                    //  Only trigger an event if we are registered.
                    if (registered && !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
                    {
                        //  If we have connectivity, perform refresh logic.
                        if (ConnectivityChecker.isConnected())
                        {
                            // The refresh runs only while location profiles are enabled and one is current.
                            refreshIfNeeded();
                        }
                    }
                }
            }
            catch (Throwable t)
            {
                //  Ignore errors.
            }
        }
    }


    /**
     * Default constructor.
     */
    public ConnectivityMonitor()
    {
        //  Create the receiver.
        receiver = new ConnectivityReceiver();
    }


    /**
     * Register the monitor with the provided context and session.
     * @param   context     Context on which to register.
     * @param   briroto     Session to refresh on change.
     */
    public void register(Context context, BrirotoSession briroto)
    {
        // Registering twice does nothing; the first context and session are kept.
        if (!registered)
        {
            // Stored for unregister.
            this.context = context;
            // Used by the refresh helpers.
            this.briroto = briroto;

            // CONNECTIVITY_ACTION is deprecated on newer platforms but still registered here.
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // Exported receiver registered without flags.
            this.context.registerReceiver(receiver, filter);
            // Set last, after registration succeeds.
            registered = true;
        }
    }


    /**
     * Unregister the monitor.
     */
    public void unregister()
    {
        // Safe to call when not registered.
        if (registered)
        {
            // Unregisters with the same context that registered.
            this.context.unregisterReceiver(receiver);
            // Cleared to drop references to the context and session.
            this.context = null;
            // Cleared together with the context.
            this.briroto = null;
            // Reset so that register can be called again.
            registered = false;
        }
    }


    /**
     * True only when location profiles are enabled and one is current.
     */
    private boolean needsRestart()
    {
        //  If profiles are enabled and one is current, return true.
        return briroto.getAccountManager().areProfilesEnabled() && (null != briroto.getAccountManager().getCurrentProfile());
    }


    /**
     * Forces the location manager to restart by its current profile.
     */
    private void triggerRefresh()
    {
        // true forces the refresh.
        briroto.getAccountManager().refresh(true);
    }


    /**
     * Refreshes only when needsRestart is true.
     */
    private void refreshIfNeeded()
    {
        // briroto must be non-null, which holds while registered.
        if (needsRestart())
        {
            // Reached only after the receiver has checked the registered flag.
            triggerRefresh();
        }
    }


    //  Member variables
    private Context context;
    /**
     * Null while unregistered.
     */
    private BrirotoSession briroto;
    /**
     * Guards register, unregister and event handling.
     */
    private boolean registered = false;
    /**
     * Created once in the constructor and reused across registrations.
     */
    private ConnectivityReceiver receiver;
}
