package com.briroto.android.hal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Helper class used to determine current state of connectivity.
 */
public class ConnectivityChecker
{
    //  This class is used to perform permission-based detection of connectivity.
    private static class ActiveNetworkCheck
    {
        /**
         * Stores the manager in a static field, so each new instance replaces the one before.
         */
        public ActiveNetworkCheck(Context context)
        {
            //  Save a reference to the connection manager.
            m_connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }


        /**
         * Overrides equals to act as the connectivity test; the argument is ignored.
         */
        @Override
        public boolean equals(Object obj)
        {
            //  Grab the active network information from the connectivity manager.
            NetworkInfo info = m_connectivityManager.getActiveNetworkInfo();

            //  If null, assume we are not connected.
            return ((info != null) && info.isConnectedOrConnecting());
        }

        //  Private variables.
        private static ConnectivityManager m_connectivityManager = null;
    }


    /**
     * Used when network-state permission is missing; it always reports connected.
     */
    @SuppressWarnings({"EmptyMethod", "UnusedDeclaration"})
    private static class AlwaysEqualStub
    {
        // No state.
        public AlwaysEqualStub()
        {
        }


        // The argument is ignored.
        @Override
        public boolean equals(Object obj)
        {
            // Always counts as connected.
            return true;
        }
    }


    //  This class decides which class to use to check network
    //  state. It lazy selects the desired class.
    private static class NetworkCheckSelector
    {
        /**
         * No state; the choice happens on the first equals call.
         */
        public NetworkCheckSelector()
        {
        }


        /**
         * On first use it replaces the static checker, so this runs once a context exists.
         */
        @Override
        public boolean equals(Object obj)
        {
            //  Lazy initialize as soon as our context is available.
            boolean result = true;
            // May be null early on; the checker is then kept and asked again next time.
            Context context = PlatformContext.getSharedContext();
            // Without a context, connectivity is assumed.
            if (null == context)
            {
                //  We are assuming we are connected.
                result = true;
            }
            else
            {
                //  Grab the permission and use the appropriate checker.
                String permission = "android.permission.ACCESS_NETWORK_STATE";
                // Permission decides which checker serves all later calls.
                if (PlatformContext.hasPermission(context, permission))
                {
                    //  We can do the connectivity check.
                    checker = new ActiveNetworkCheck(context);
                }
                else
                {
                    //  We are going to always return true.
                    checker = new AlwaysEqualStub();
                }

                //  Delegate the call to the newly created object.
                result = checker.equals(obj);
            }

            // Returns the first result of the chosen checker.
            return result;
        }
    }



    //  Current connectivity checker.
    private static Object checker = new NetworkCheckSelector();


    /**
     * Helper function returning if we believe ourselves to be connected.
     * @return  Whether or not we believe ourselves to be connected.
     */
    public static synchronized boolean isConnected()
    {
        // Connected is the default whenever no check can run.
        boolean result = true;

        // A failing check, for example a missing service, counts as connected.
        try
        {
            // Uses equals as the check; the null argument is ignored by every checker.
            result = checker.equals(null);
        }
        catch(Throwable t)
        {
            // Fails open: an error counts as connected.
            result = true;
        }

        // Synchronized so the checker swap happens only once across threads.
        return result;
    }
}
