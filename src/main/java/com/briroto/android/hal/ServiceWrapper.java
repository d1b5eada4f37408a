package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.briroto.android.api.Briroto;
import com.briroto.android.request.Logger2;
import com.briroto.android.request.BrirotoSession;
import com.briroto.android.request.GroupModel;

/**
 * Manages the background service and its helpers based on the library state.
 */
/*package*/ class ServiceWrapper implements Controller
{

    /**
     * Watches for manual clock changes so time sync and history can be refreshed.
     */
    private class TimeChangeReceiver extends BroadcastReceiver
    {
        /**
         * Remembered so that unregister works on the same context.
         */
        private Context context;
        /**
         * -1 until register sets the baseline.
         */
        private long lastWallClock = -1;
        /**
         * Monotonic reference for the wall-clock value stored alongside it.
         */
        private long lastElapsed = -1;

        /**
         * Records both clocks before registering, so the first event has a baseline.
         */
        public void register(Context context)
        {
            // Stored for unregister.
            this.context = context;

            // Both readings are taken together to form one baseline pair.
            lastWallClock = System.currentTimeMillis();
            // Elapsed realtime is not changed when the user sets the clock.
            lastElapsed = SystemClock.elapsedRealtime();

            // Listens only for manual time changes.
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
            // The receiver must be unregistered once through unregister.
            this.context.registerReceiver(this, filter);
        }

        /**
         * Calling this before register throws, because the context is still null.
         */
        public void unregister()
        {
            // Must match the earlier register call.
            context.unregisterReceiver(this);
        }

        /**
         * Runs on the main thread.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // May be null; the equals call below handles that.
            String action = intent.getAction();

            // Acts only while BrirotoService reports itself running.
            if (Intent.ACTION_TIME_CHANGED.equals(action) && !BrirotoService.isStopped())
            {
                // Small adjustments are ignored; only a jump of more than five minutes triggers a
                // resync.
                if (BrirotoService.session != null && isClockJumped())
                {
                    // Resync runs before the history refresh so the refreshed times use the new
                    // offset.
                    BrirotoService.session.getSettingsStore().resetSync();
                    // History timestamps depend on the time sync above.
                    ((GroupModel) BrirotoService.session.getTickets()).refreshHistory();
                }
            }
        }

        //  True if wall clock and elapsed time drifted apart by more than five minutes.
        private boolean isClockJumped()
        {
            // Reads both clocks at once so that their gaps are measured over the same interval.
            long wallClock = System.currentTimeMillis();
            // The elapsed value keeps counting through clock changes.
            long elapsed = SystemClock.elapsedRealtime();
            // 300000 ms is 5 minutes; a wall gap of 400000 against an elapsed gap of 60000 differs
            // by 340000 and counts as a jump.
            boolean clockJumped = Math.abs(Math.abs(wallClock - lastWallClock) - Math.abs(elapsed - lastElapsed)) > 300000;

            // The baseline always moves forward, whatever the result, so each check compares only
            // against the last event.
            lastWallClock = wallClock;
            // Both parts of the baseline are updated together.
            lastElapsed = elapsed;

            // True when the wall clock moved more than five minutes away from elapsed time.
            return clockJumped;
        }
    }

    /**
     * Default constructor.
     */
    public ServiceWrapper()
    {
    }


    //  From Controller.
    @Override
    public void start(Briroto briroto)
    {
        //  Library is initialized, create the service.
        BrirotoSession session = (BrirotoSession)briroto;
        // Must be set before startBrirotoService, which uses it.
        context = session.getContextHolder().getContext();
        // The service and the time receiver read this static field.
        BrirotoService.session = session;

        //  Create background service.
        Logger2.log(Logger2.LEVEL_VERBOSE, "ServiceWrapper.start() - calling local startService()");
        // Started before the notification UI is shown.
        startBrirotoService();
        // Called after the start request, without waiting for the service to be created.
        BrirotoService.startNotificationUi();

        //  Check for use of account information.
        if (session.getSessionStateImpl().isSharingSp())
        {
            // Created only when account sharing is enabled; stop checks for null.
            m_trackerService = new AccountChangeNotifier();
            // Needs the session passed in.
            m_trackerService.attach(session);
        }

        //  Check for connectivity change.
        m_connectivityMonitor = new ConnectivityMonitor();
        // Every start creates a new monitor; calling start twice without stop leaves the old one
        // registered.
        m_connectivityMonitor.register(context, session);

        //  Check for system clock change.
        timeChangeReceiver = new TimeChangeReceiver();
        // The baseline is taken at this point.
        timeChangeReceiver.register(context);

        //  Initialize push notifications.
        if (StringUtil.isEqual(Ticket.getPlatformVendor(), "google"))
        {
            // Chooses GCM for the "google" vendor and ADM otherwise.
            GcmHelper.registerIfAvailable();
        }
        else
        {
            // A failed ADM setup must not stop the rest from starting.
            try
            {
                // Any error is swallowed on purpose.
                new AdmStarter().start(context);
            }
            catch (Throwable t)
            {
                //  Ignore errors.
            }
        }
    }


    //  From Controller.
    @Override
    public void stop()
    {
        //  Release time change detector.
        if (null != timeChangeReceiver)
        {
            // Released in the reverse order of creation in start.
            timeChangeReceiver.unregister();
            // Cleared so that a second stop does nothing.
            timeChangeReceiver = null;
        }

        //  Release connectivity detector.
        if (null != m_connectivityMonitor)
        {
            // Unregistering twice is harmless.
            m_connectivityMonitor.unregister();
            // Cleared so that a second stop does nothing.
            m_connectivityMonitor = null;
        }

        //  Release the account change notifier.
        if (null != m_trackerService)
        {
            // The notifier is stopped before it is dropped.
            m_trackerService.detach();
            // Cleared so that a second stop does nothing.
            m_trackerService = null;
        }

        //  Stop the main service.
        BrirotoService.session = null;

        //  Destroy background service.
        Logger2.log(Logger2.LEVEL_VERBOSE, "ServiceWrapper.stopService() - calling local stopService()");
        // Uses the context saved by start, so start must have run first.
        stopBrirotoService();
    }


    //  From Controller.
    @Override
    public void setActive(boolean active)
    {
        //  If making the service active, make sure we create a background service now.
        if (active)
        {
            // Starting again is harmless; a second startService call does not create a second
            // service.
            Logger2.log(Logger2.LEVEL_VERBOSE, "ServiceWrapper.setActive() - calling local startService()");
            // Needs context, which start sets.
            startBrirotoService();
        }

        //  If we are deactivating, we just leave it up even if the library is doing work.
    }


    /**
     * Explicit component intent within this package.
     */
    private void startBrirotoService()
    {
        // The component class pins the service within this package.
        Intent intent = new Intent(context, BrirotoService.class);

        // Sets the package explicitly as well.
        intent.setPackage(context.getPackageName());
        // Calling this before start throws, because context is still null.
        context.startService(intent);
    }


    /**
     * Mirrors startBrirotoService.
     */
    private void stopBrirotoService()
    {
        // The intent must name the same component that was started.
        Intent intent = new Intent(context, BrirotoService.class);
        // Same package as the start intent.
        intent.setPackage(context.getPackageName());
        // Stops the service no matter how many start requests came before.
        context.stopService(intent);
    }


    //  Our Context.
    private Context context;

    //  Notifier used when account information is in use.
    private AccountChangeNotifier m_trackerService;

    //  Monitor for connectivity changes.
    private ConnectivityMonitor m_connectivityMonitor;

    /**
     * Null while stopped.
     */
    private TimeChangeReceiver timeChangeReceiver;
}
