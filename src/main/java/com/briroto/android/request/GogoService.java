/*
 * Manages an in-flight session in stages. activate(session) creates a worker queue and a
 * ServerWatcher, which polls the in-flight endpoint with FlightStatusJob. When details arrive,
 * onFlightDetected stops polling, replaces the account's location provider with an
 * InflightProvider and changes the network mode. A ProviderTicketDetector handoff session starts
 * once the service is activated, connected and allowed to hand off. deactivate tears these down in
 * reverse order and restores the saved provider, filtering flag and network mode. Each start or
 * stop helper is guarded by a null check, so repeated calls do nothing.
 */
package com.briroto.android.request;

import com.briroto.android.core.Builder;
import com.briroto.android.core.Location;
import com.briroto.android.core.LocationProvider;
import com.briroto.android.core.Node;
import com.briroto.android.core.Scheduler;
import com.briroto.android.api.Settings2;
import com.briroto.android.hal.StringUtil;

class GogoService implements Handoff, HandoffTarget
{
    public GogoService()
    {
        // Built once. The "inflight_endpoint" entry is the URL that both the watcher and the
        // InflightProvider poll.
        wifiInfo_ = Builder.createNode(2);
        wifiInfo_.putString(StringUtil.literal("wifi_ssid"), ApiKeys.getInflightKey());
        wifiInfo_.putString(StringUtil.literal("inflight_endpoint"), ApiKeys.getInflightUrl());
    }

    @Override
    public boolean isActivated()
    {
        return (session_ != null);
    }

    @Override
    public String getServiceId()
    {
        return ApiKeys.getGogoKey();
    }

    @Override
    public boolean isConnected()
    {
        // Both conditions are required: flight info must be stored and the last detection must
        // have reported the service as active. Flight info alone does not count as connected.
        return ((flightInfo_ != null) && flightDetected_);
    }

    @Override
    public boolean supportsHandoff()
    {
        return false;
    }

    @Override
    public String buildUrl(int linkType)
    {
        // Returns null until activate has stored a session.
        return (null == session_) ? null : GogoUrls.buildGogoUrl(linkType, flightNumber_, flightInfo_, session_.getSessionStateImpl().getToken());
    }

    @Override
    public int getPriority()
    {
        return 10;
    }

    @Override
    public void allowHandoff()
    {
        // Only the first call logs and attempts the handoff. Later calls do nothing, because
        // handoffAllowed_ is never reset.
        if (!handoffAllowed_)
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[GogoService.allowHandoff]");
            handoffAllowed_ = true;
            tryStartHandoff();
        }
    }

    @Override
    public boolean isHandoffAllowed()
    {
        return handoffAllowed_;
    }

    @Override
    public void start(BrirotoSession session)
    {
        Logger2.log(Logger2.LEVEL_VERBOSE, "[GogoService.start]");
        // Registering as the presenter's model does not activate anything. activate(session) does
        // that.
        session.getPresenter().setModel(StringUtil.wrap(this));
    }

    @Override
    public void stop()
    {
        Logger2.log(Logger2.LEVEL_VERBOSE, "[GogoService.stop]");
        deactivate();
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void setActive(boolean isActive)
    {
        Logger2.log(Logger2.LEVEL_VERBOSE, "[GogoService.setActive]");
        // setActive(false) does nothing. setActive(true) restarts polling only when no watcher
        // exists. It relies on activate having set session_ and wifiSession_, which
        // startWatchingServer uses.
        if (isActive && !isWatchingServer())
        {
            startWatchingServer();
        }
    }

    @Override
    public void setFlightInfo(Node flightInfo)
    {
        // Storing info here leaves flightDetected_ unchanged and does not attempt a handoff.
        flightInfo_ = flightInfo;
    }

    @Override
    public Node getWifiInfo()
    {
        return wifiInfo_;
    }

    @Override
    public String getWifiSsid()
    {
        return wifiInfo_.getString(StringUtil.literal("wifi_ssid"));
    }

    @Override
    public void activate(BrirotoSession session)
    {
        // A second activate is ignored until deactivate clears session_.
        if (session_ == null)
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[GogoService.activate]");
            session_ = session;
            startWifiSession();
        }
    }

    @Override
    public void deactivate()
    {
        if (session_ != null)
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[GogoService.deactivate]");
            // Teardown runs before session_ is cleared, because each stop helper reads session_.
            stopWifiSession();
            session_ = null;
        }
    }

    //--------------------------------------------------------------------------
    // Interface: ConnectionSink (the handoff type HandoffManager holds)
    //--------------------------------------------------------------------------

    @Override
    public String getHandoffId()
    {
        return ApiKeys.getFlightKey();
    }

    @Override
    public String getProviderId()
    {
        return getServiceId();
    }

    @Override
    public boolean hasContext()
    {
        return isActivated();
    }

    @Override
    public boolean hasSessionData()
    {
        return (null != flightInfo_);
    }

    @Override
    public boolean isAvailable()
    {
        // Always false, because supportsHandoff always returns false.
        return supportsHandoff();
    }

    @Override
    public void refresh()
    {
        tryStartHandoff();
    }

    @Override
    public void beginHandoff()
    {
        allowHandoff();
    }

    @Override
    public void endHandoff()
    {
        stopHandoffSession();
    }

    @Override
    public String getLabel(int index)
    {
        // The index is used directly as the link type, so only 1 yields a URL.
        return buildUrl(index);
    }

    @Override
    public int getStatus()
    {
        return isConnected() ? 1 : 0;
    }

    @Override
    public void setSessionData(Node node)
    {
        setFlightInfo(node);
    }

    @Override
    public Node getPendingData()
    {
        return getWifiInfo();
    }

    @Override
    public void onFlightDetected(String url, Node node, boolean serviceActive)
    {
        Logger2.log(Logger2.LEVEL_VERBOSE, "[GogoService.flightDetected]");
        // url receives the raw response text that ServerWatcher forwards. buildUrl later sends it
        // as the "gogo" parameter.
        flightNumber_ = url;
        flightInfo_ = node;
        flightDetected_ = serviceActive;
        stopWatchingServer();
        startProviderSession();
        // session_ must be set at this point. The event is only dispatched while the session is
        // started.
        if (session_.isStarted())
        {
            session_.dispatchEvent(session_, 12, 2, StringUtil.wrap(this));
        }
        // The first detection may make isConnected true, so the handoff is retried here.
        tryStartHandoff();
    }

    private void startWifiSession()
    {
        if (null == wifiSession_)
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[GogoService.startWifiSession]");
            // This queue carries both the watcher's status jobs and the InflightProvider's jobs.
            wifiSession_ = new WorkerTaskQueue(session_.getScheduler());
            wifiSession_.start(1);
            startWatchingServer();
            session_.getPresenter().getView().setState(true, 10000);
        }
    }

    private void stopWifiSession()
    {
        if (null != wifiSession_)
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[GogoService.stopWifiSession]");
            // Everything that posts to or reads from the queue is stopped before the queue is shut
            // down and dropped.
            stopHandoffSession();
            stopProviderSession();
            stopWatchingServer();
            wifiSession_.shutdown(Config2.isNotAndroid());
            wifiSession_ = null;
        }
    }

    private void startProviderSession()
    {
        if (provider_ == null)
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[GogoService.startProviderSession]");
            stopWatchingServer();
            MediaSink settings = session_.getAccountManager();
            // The current filtering flag and provider are saved so that stopProviderSession can
            // restore them.
            flightMode_ = settings.isFilteringEnabled();
            provider_ = settings.getLocationProvider();
            InflightProvider provider = new InflightProvider(
                session_.getScheduler(),
                wifiSession_,
                wifiInfo_.getString(StringUtil.literal("inflight_endpoint")));
            settings.setLocationProvider(provider);
            // The current poll mode is saved in lifecycle_ and restored when the provider session
            // stops.
            lifecycle_ = session_.getPollMode();
            session_.setNetworkMode(3);
            ((SessionSink)session_.getStatus()).setCurrentHandoff(StringUtil.wrap(this));
            tryStartHandoff();
        }
    }

    private void stopProviderSession()
    {
        if (null != provider_)
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[GogoService.stopProviderSession]");
            MediaSink settings = session_.getAccountManager();
            settings.setFilteringEnabled(flightMode_);
            settings.setLocationProvider(provider_);
            provider_ = null;
            session_.setNetworkMode(lifecycle_);
            ((SessionSink)session_.getStatus()).setCurrentHandoff((ConnectionSink)null);
        }
    }
    
    private void tryStartHandoff()
    {
        if (isActivated() && isConnected() && isHandoffAllowed())
        {
            startHandoffSession();
        }
    }

    private void startHandoffSession()
    {
        if (handoffSession_ == null)
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[GogoService.startHandoffSession]");
            handoffSession_ = new ProviderTicketDetector(session_, flightInfo_,
                                                                   ApiKeys.getFlightKey(),
                                                                   ApiKeys.getGogoKey());
            handoffSession_.start();
            // The detector is also registered as a session listener. stopHandoffSession removes it
            // before stopping it.
            session_.addListener(handoffSession_);
        }
    }

    private void stopHandoffSession()
    {
        if (handoffSession_ != null)
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[GogoService.stopHandoffSession]");
            session_.removeListener(handoffSession_);
            handoffSession_.stop();
            handoffSession_ = null;
        }
    }

    private void startWatchingServer()
    {
        if (null == watcher_)
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[GogoService.startWatchingServer]");
            watcher_ = new ServerWatcher(wifiInfo_.getString(StringUtil.literal("inflight_endpoint")));
            watcher_.start(StringUtil.wrap(this), session_.getScheduler(), wifiSession_);
        }
    }

    private void stopWatchingServer()
    {
        if (null != watcher_)
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[GogoService.stopWatchingServer]");
            watcher_.stop();
            watcher_ = null;
        }
    }

    private boolean isWatchingServer()
    {
        return (null != watcher_);
    }


    /**
     * Polls by enqueueing one FlightStatusJob at a time. Each failure schedules RefreshTask after
     * 10000, and that task enqueues the next job. Any successful job is forwarded to the listener
     * and no further poll is scheduled, even when the node is null.
     */
    private static class ServerWatcher implements FlightStatusJob.FlightStatusListener
    {

        @Override
        public void onLocation(Location location)
        {
            // not supported
        }

        @Override
        public void onFlightDetails(String details, Node node, boolean serviceActive)
        {
            if (null != listener_)
            {
                listener_.onFlightDetected(details, node, serviceActive);
            }
        }

        @Override
        public void onFailure()
        {
            scheduleNext();
        }

        public void start(Handoff listener, Scheduler scheduler, WorkerTaskQueue provider)
        {
            listener_ = listener;
            scheduler_ = scheduler;
            provider_ = provider;
            refreshTask_ = new RefreshTask(StringUtil.wrap(this));
            requestStatus();
        }

        /**
         * All references are cleared, so callbacks from a job still in progress find null fields
         * and neither forward, schedule nor enqueue anything.
         */
        public void stop()
        {
            if (null != refreshTask_)
            {
                scheduler_.cancel(refreshTask_);
                refreshTask_ = null;
            }
            listener_ = null;
            scheduler_ = null;
            provider_ = null;
        }

        protected void requestStatus()
        {
            if (null != provider_)
            {
                provider_.enqueue(new FlightStatusJob(StringUtil.wrap(this), endpoint_));
            }
        }

        protected void scheduleNext()
        {
            if ((null != scheduler_) && (null != refreshTask_))
            {
                scheduler_.schedule(refreshTask_, 10000L);
            }
        }

        private String endpoint_;
        private Handoff listener_;
        private Scheduler scheduler_;
        private Runnable refreshTask_;
        private WorkerTaskQueue provider_;

        private static class RefreshTask implements Runnable
        {
            @Override
            public void run()
            {
                watcher_.requestStatus();
            }

            public RefreshTask(ServerWatcher watcher)
            {
                this.watcher_ = watcher;
            }

            private ServerWatcher watcher_;
        }

        public ServerWatcher(String endpoint)
        {
            endpoint_ = endpoint;
        }
    }

    private BrirotoSession session_;
    private EventPump handoffSession_;
    private WorkerTaskQueue wifiSession_;
    private LocationProvider provider_;
    private ServerWatcher watcher_;
    private Node wifiInfo_;
    private Node flightInfo_;
    private String flightNumber_;
    /**
     * The network mode saved before the provider session changes it. The value 1 applies only if
     * stop runs without a prior save.
     */
    private int lifecycle_ = 1;
    private boolean flightMode_ = true;
    private boolean flightDetected_ = false;
    private boolean handoffAllowed_ = false;
}
