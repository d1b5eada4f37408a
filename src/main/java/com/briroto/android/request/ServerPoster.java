package com.briroto.android.request;

import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.DataRecord;
import com.briroto.android.core.Location;
import com.briroto.android.core.Node;
import com.briroto.android.api.Arrival;
import com.briroto.android.api.ArrivalList;
import com.briroto.android.api.Group;
import com.briroto.android.api.Member;
import com.briroto.android.api.Message2;
import com.briroto.android.api.Status;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.ListImpl;
import com.briroto.android.hal.Platform;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

import java.util.Enumeration;

////////////////////////////////////////////////////////////////////////////////
class ServerPoster
    implements TicketController, TicketListener, TicketListener2
{
    /**
     * Starts in STARTING with the hourly default interval for every interval field, enabled,
     * unpaused and with an empty queue of 16 slots; setTicket must run before any
     * session-dependent method.
     */
    public ServerPoster()
    {
        _pendingQueue = new VectorList<Request>(16);
        _batchInProgress = false;
        _firstChunkSent = false;
        _locations = new LocationTrack();
        _enabled = true;
        _state = STARTING;
        _lastPostTime = 0;
        _interval = DEFAULT_POST_INTERVAL;
        _fastInterval = _interval;
        _useFastInterval = false;
        _currentInterval = _interval;
        _pendingFlags = 0;
        _paused = false;
    }

    /**
     * Binds the session and reads stored credentials. When the stored key equals the platform key,
     * only the stored session key is reused, so load() skips login and goes straight to
     * onSessionReady().
     */
    public void setTicket(BrirotoSession session, Node params)
    {
        _session = session;
        _status = _session.getNetworkStateImpl();
        _stateSink = _session.getSessionStateImpl();
        _baseUrl = Settings2.appendSuffix(_session.getServerUrl());
        _deviceId = Diagnostics.appQueryParams(_session.getContext());
        _postTask = new PostTask(asPostTarget());
        // Counts from now, so the first location post waits a full interval instead of firing at
        // once.
        _lastPostTime = Platform.getTime();
        if (params != null)
        {
            _username = params.getString(StringUtil.literal("un"));
            _password = params.getString(StringUtil.literal("psw"));
            if (!StringUtil.isEqual(params.getString(StringUtil.literal("key")), _session.getApiKey()))
            {
                // Stored key differs from the platform key: store the credentials.
                _stateSink.setCredentials(_username, _password);
                _stateSink.saveAll();
            }
            else
            {
                // Same key: reuse the stored session key.
                _sessionKey = _stateSink.getToken();
            }
        }
        // The connector is created last, after the session key and credentials are settled, so its
        // callbacks see a complete state.
        _connector = new SignInManager();
        _connector.addListener(asSessionListener());
        _connector.attach(_session);
    }

    /**
     * Order matters: the connector is stopped while _session is still set, and cancelScheduledPost
     * needs both _session and _postTask, so it runs before they are cleared.
     */
    public void reset()
    {
        _connector.stop();
        _connector = null;

        cancelScheduledPost();
        _postTask = null;

        cancelPostTask();
        _activeRequest = null;

        _session = null;
        _stateSink = null;
        _status = null;
        _sessionKey = null;
    }

    /**
     * On platform 2 the post task is kept regardless of the flag; elsewhere disabling drops it,
     * which makes schedulePost a no-op until re-enabled.
     */
    public void setEnabled(boolean enabled)
    {
        if (2 != com.briroto.android.hal.HalFactory.getPlatform())
        {
            if (enabled)
            {
                _postTask = new PostTask(asPostTarget());
            }
            else
            {
                cancelScheduledPost();
                _postTask = null;
            }
        }

        if (enabled)
        {
            refreshSession();
        }
    }

    /**
     * Posts only on a real change; finish itself returns early while paused, so pausing just
     * cancels the pending retry.
     */
    public void setPaused(boolean paused)
    {
        if (paused != _paused)
        {
            _paused = paused;
            finish();
        }
    }

    public boolean isPaused()
    {
        return _paused;
    }

	public void setDebug(boolean enabled)
    {
        _enabled = enabled;
    }

    public boolean isDebug()
    {
        return _enabled;
    }

    /**
     * Takes effect only before setTicket has bound a session; afterwards visibility changes are
     * ignored.
     */
    public void setVisible(boolean visible)
    {
        if (null == _session)
        {
            if (visible)
            {
                _state = RUNNING;
                _activeRequest = new HttpJob();
            }
            else
            {
                _state = STARTING;
                _activeRequest = null;
            }
        }
    }

    /**
     * Records the point, then drops points older than MAX_TTL (172800000 ms, 48 hours) relative to
     * time and logs how many were lost.
     */
    public void scheduleAt(long time, DataRecord location)
    {
        _locations.addRecord((Location)location);
        int count = _locations.getCount();
        if (_locations.checkRange(time, false, MAX_TTL))
        {
            int offset = count - _locations.getCount();
            Logger2.log(Logger2.LEVEL_WARN, StringUtil.literal("[ServerPost.addLocation] Locations were lost: ") + StringUtil.fromInt(offset));
        }

        if (!_session.isActive())
        {
            Logger2.log(Logger2.LEVEL_INFO, StringUtil.literal("[ServerPost.addLocation] last posted:") + StringUtil.fromLong(time - _lastPostTime));
            // Only platform 1 posts from location updates, and only once a full current interval
            // has passed since the last post.
            if ((1 == com.briroto.android.hal.HalFactory.getPlatform()) && ((time - _lastPostTime) > _currentInterval))
            {
                finish();
            }
        }
    }

    public String getBaseUrl()
    {
        return _baseUrl;
    }

    public String getDeviceId()
    {
        return _deviceId;
    }

    /** The server base URL: the host batch and single requests are built on. */
    @Override
    public String getId()
    {
        return getBaseUrl();
    }

    /** The device parameters sent as the agent header. */
    @Override
    public String getName()
    {
        return getDeviceId();
    }

    /**
     * defaultInterval and loadedInterval are in milliseconds; mode picks which condition in
     * updateInterval enables the fast interval.
     */
    @Override
    public void setRange(int defaultInterval, int loadedInterval, boolean mode)
    {
        _interval = defaultInterval;
        _fastInterval = loadedInterval;
        _useFastInterval = mode;
    }

    public boolean isLoaded()
    {
        return _useFastInterval;
    }

    public void setMode(int mode)
    {
        _currentInterval = mode;
    }

    public int getStatus()
    {
        return _currentInterval;
    }

    @Override
    public void onNode(Node settings)
    {
    }

    @Override
    public void onTimestamp(String sessionKey, long ttl)
    {
        _stateSink.setToken(sessionKey, ttl);
        _sessionKey = sessionKey;
        onSessionReady();
    }

    @Override
    public void onComplete(boolean fatal, int code, Message2 description)
    {
        onMessage(code, description);
    }

    @Override
    public void onMessage(int code, Message2 description)
    {
        _state = FAILED;
        _session.dispatchEvent(_session, 1, code, description);
        _session.stop();
    }

    @Override
    public void applyOption(Request req, boolean pendingAck)
    {
        applyOptions(req, false, pendingAck);
    }

    @Override
    public void send(Request req, boolean first, boolean immediate)
    {
        applyOptions(req, first, immediate);
    }

    @Override
    public void enqueue(Request req, boolean pendingAck)
    {
        applyOption(req, pendingAck);
    }

    /**
     * Despite its name, this queues a delayed removal of req from the pending queue after mode
     * milliseconds and always returns true.
     */
    public boolean supportsMode(Request req, int mode)
    {
        _session.getListener().postDelayed(new EndpointTask(asPostTarget(), req), mode);
        return true;
    }

    /**
     * Removes req from the pending queue and resets it on success, so it can be re-added later
     * with fresh response state.
     */
    public boolean isSupported(Request req)
    {
        boolean result = _pendingQueue.removeElement(req);
        if (result)
        {
            req.reset();
        }

        return result;
    }

    /**
     * Only acts in STARTING, so repeated calls during authorization or while running are ignored.
     * Preference order: known session key, then credentials, then an anonymous new session.
     */
    public void load()
    {
        if (STARTING == _state)
        {
            if (null != _sessionKey)
            {
                // Session key is known.
                onSessionReady();
            }
            else if ((_username != null) && (_password != null))
            {
                // Try to log in.
                loginWithCredentials();
            }
            else
            {
                // No username or password specified. Start a new session.
                startSession();
            }
        }
    }

    public int getCount()
    {
        return _state;
    }

    public String getToken()
    {
        return _sessionKey;
    }

    /**
     * Stores credentials in the sink only when none exist, then always attempts login with the new
     * pair.
     */
    @Override
    public void onPair(String username, String password)
    {
        // Assign username and password.
        _username = username;
        _password = password;

        UserController controller = _session.getTicketListManager();
        controller.setOption(_username, true);

        // Initialize storage from credentials.
        if (null == _stateSink.getCurrentAccount())
        {
            _stateSink.setCredentials(_username, _password);
        }

        // Notify listeners.
        _session.dispatchEvent(_session, 1, 2, null);

        loginWithCredentials();
    }

    /**
     * Reloads the session key while the session is running and idle;
     * restarts the session when no key is stored.
     * @return {@code true} if a post can proceed.
     */
    private boolean refreshSession()
    {
        boolean refresh = true;

        // Busy or not running means no post this round. An empty stored key sends the session back
        // to STARTING and restarts it via load().
        if (!isBusy() && (RUNNING == _state))
        {
            _sessionKey = _stateSink.getToken();
            if (StringUtil.isEmpty(_sessionKey))
            {
                _state = STARTING;
                load();
                refresh = false;
            }
        }
        else
        {
            refresh = false;
        }

        return refresh;
    }

    private void startSession()
    {
        _state = AUTHORIZING;
        // A false return from the connector is treated as fatal and stops the whole session.
        if (!_connector.hasFlag(_session.getApiKey()))
        {
            onComplete(true, 4, null);
        }
    }

    private void loginWithCredentials()
    {
        _state = AUTHORIZING;
        if (!_connector.addEntry(_session.getApiKey(), _username, _password))
        {
            onMessage(32, (Message2)null);
        }
    }

    /**
     * State becomes RUNNING first because finish and scheduleRetry do nothing in any other state.
     */
    private void onSessionReady()
    {
        // Set new state.
        _state = RUNNING;

        // Handle pending ticket creation request.
        if (_stateSink.isConfigOutdated())
        {
            applyOption(new ConfigTask(_session), false);
        }

        // Set user label if it is not set yet.
        UserController controller = _session.getTicketListManager();
        Invite selfGroup = (Invite)controller.getSelf();
        if (StringUtil.isEmpty(selfGroup.getLabel()))
        {
            controller.setNames(selfGroup, null, StringUtil.literal("launch"));
        }

        ((GroupModel)_session.getTickets()).startRefresh();

        // Post loaded location points.
        finish();

        // Fire the event.
        _session.dispatchEvent(_session, 1, 8, null);
    }

    /**
     * With first false, the queue is scanned from the newest entry backwards for the first request
     * that has a merge opinion on req: 0 or 1 appends, 2 replaces that entry in place, 3 moves req
     * to the tail; any other value drops req.
     */
    @Override
    public void applyOptions(Request req, boolean first, boolean immediate)
    {
        if (!first)
        {
            int i = _pendingQueue.size() - 1;
            int action = 0;
            for (; i >= 0; i--)
            {
                action = _pendingQueue.elementAt(i).compareWith(req);
                if (action != 0)
                {
                    break;
                }
            }

            switch (action) 
            {
                case 0:
                case 1:
                    _pendingQueue.addElement(req);
                    break;

                case 2:
                    _pendingQueue.setElementAt(req, i);
                    break;

                case 3:
                    _pendingQueue.removeElementAt(i);
                    _pendingQueue.addElement(req);
                    break;

                default:
                    break;
            }
        }
        else
        {
            _pendingQueue.addElement(req);
        }

        // immediate requests a quick post; scheduleRetry keeps at most one retry task outstanding.
        if (immediate)
        {
            scheduleRetry();
        }
    }

    public void scheduleRetry()
    {
        if ((_retryTask == null) && (RUNNING == _state))
        {
            _retryTask = new PostTask(asPostTarget());
            _session.getListener().post(_retryTask);
        }
    }

    private void cancelPostTask()
    {
        _retryTask = null;
    }

    /**
     * A batch is due when requests are queued, a first location chunk is outstanding, or enough
     * points exist: one per second of interval, e.g. 60 points for a 60000 ms interval.
     */
    public boolean isExpired()
    {
        return (_pendingQueue.size() > 0)
            || (_locations.getCount() >= (_currentInterval / 1000))
            || _firstChunkSent;
    }

    public boolean isActive()
    {
        return (_locations.getCount() > 0);
    }

    public boolean isReady()
    {
        return _batchInProgress;
    }

    public boolean isOnline()
    {
        return _firstChunkSent;
    }

    public long getTime()
    {
        return _lastPostTime;
    }

    public int getIndex()
    {
        return _locations.getCount();
    }

    /**
     * Any earlier scheduled post is cancelled first so at most one timed post is pending.
     */
    private void schedulePost()
    {
        // Schedule regular post only if task has been created.
        if ((null != _session) && (null != _postTask))
        {
            cancelScheduledPost();

            if ((_session.isActive() || 2 == com.briroto.android.hal.HalFactory.getPlatform())
                && _session.refreshPolling())
            {
                _session.getListener().postDelayed(_postTask, _currentInterval);
                _status.dispatchEvent(_session, 5, 16, Long.valueOf(_currentInterval));
            }
        }
    }

    private void cancelScheduledPost()
    {
        if ((null != _session) && (null != _postTask))
        {
            _session.getListener().cancel(_postTask);
        }
    }

    /**
     * Returns the stored interval as soon as any live arrival or kind-4 group member has a ticket
     * with state bits 0x12; kind-4 groups with a ticket otherwise give 60 seconds, else one hour.
     */
    private int computeInterval()
    {
        // Default fallback is an hour.
        int interval = DEFAULT_POST_INTERVAL;
        int defaultInterval = (int)_stateSink.getRefreshInterval();

        // Check arrivals first.
        Enumeration<Arrival> arrivalEnum = _session.getSession().iterator();
        while (arrivalEnum.hasMoreElements())
        {
            TicketGroup group = (TicketGroup)arrivalEnum.nextElement();
            com.briroto.android.request.Ticket ticket = (com.briroto.android.request.Ticket)group.getPrimary();
            if (!group.isClosed()
                && (null != ticket)
                && (0 != (ticket.getState() & 0x12)))
            {
                return defaultInterval;
            }
        }

        // Check incoming groups.
        Enumeration<Group> groupEnum = _session.getGroups().iterator();
        while (groupEnum.hasMoreElements())
        {
            TicketModel group = (TicketModel)groupEnum.nextElement();
            if ((4 == group.getState()) && (null != group.getSender()))
            {
                // Group has a ticket, use the group post interval.
                interval = GROUP_POST_INTERVAL;
                Collection2<Member> members = group.getMembers(false);
                int memberCount = members.size();
                for (int i = 0; i < memberCount; ++i)
                {
                    Ticket memberTicket = members.get(i).getTicket();
                    if ((null != memberTicket)
                        && (0 != (memberTicket.getState() & 0x12)))
                    {
                        return defaultInterval;
                    }
                }
            }
        }

        return interval;
    }

    /**
     * The fast interval applies only when both the sink flag and the live session feature agree.
     * Active sessions take the smaller of this and computeInterval, e.g. 60000 over 3600000.
     */
    private void updateInterval()
    {
        int interval = _interval;

        _session.getSessionInfo();
        if (_useFastInterval)
        {
            if (_stateSink.isPointPlugged() && _session.getApiTrackerImpl().isPowered())
            {
                interval = _fastInterval;
            }
        }
        else
        {
            if (_stateSink.isPointStreamLowPower() && !_session.getStatsManager().isMoving())
            {
                interval = _fastInterval;
            }
        }

        if (_session.isActive())
        {
            // Use the smaller of the computed and configured intervals.
            int outInterval = computeInterval();
            _currentInterval = ((outInterval < interval) ? outInterval : interval);
        }
        else
        {
            _currentInterval = interval;
        }

        _status.dispatchEvent(_session, 5, 128, null);
    }

    /**
     * iTimer is compared in the same units as session time; a tick that comes too early recomputes
     * the interval and reschedules instead of posting.
     */
    public void onTimerTick(int iTimer)
    {
        if ((_session.getCurrentTime() - _lastPostTime) >= iTimer)
        {
            // Process pending requests.
            if (_session.refreshPolling())
            {
                finish();
            }
        }
        else
        {
            // Need to reschedule.
            updateInterval();
            schedulePost();
        }
    }

    /**
     * Clearing the retry slot first lets a new scheduleRetry run after this post. Exceptions are
     * logged and swallowed so the next post is still scheduled.
     */
    @Override
    public void finish()
    {
        cancelPostTask();

        if ((null != _session) && !_paused && refreshSession())
        {
            try
            {
                cancelScheduledPost();

                // While a split batch is in progress no new work is gathered; only the remainder
                // is sent.
                if (!_batchInProgress)
                {
                    // Load only if session is active.
                    if (_session.isActive())
                    {
                        // Ticket refresh requests are queued only once per full location flush,
                        // not while a location chunk is pending.
                        if (!_firstChunkSent)
                        {
                            ArrivalList arrivals = _session.getSession();
                            Enumeration<Arrival> arrivalEnum = _session.getSession().iterator();
                            while (arrivalEnum.hasMoreElements())
                            {
                                TicketGroup group = (TicketGroup)arrivalEnum.nextElement();
                                if (!group.isClosed())
                                {
                                    com.briroto.android.request.Ticket tkt = (com.briroto.android.request.Ticket)group.getPrimary();
                                    // With a single arrival, only its selected ticket is
                                    // refreshed, and always forced.
                                    if (1 == arrivals.getCount())
                                    {
                                        if ((null != tkt) && !tkt.isComplete())
                                        {
                                            boolean forceRefresh = true;
                                            _pendingQueue.addElement(new InviteUpdateJob(_session, group, tkt, forceRefresh));
                                        }
                                    }
                                    else
                                    {
                                        // From tickets of group
                                        Collection2<Ticket> tickets = group.getTickets();
                                        int count = tickets.size();
                                        for (int i = 0; i < count; ++i)
                                        {
                                            com.briroto.android.request.Ticket groupTicket = (com.briroto.android.request.Ticket)tickets.get(i);
                                            if (groupTicket.isShared() && !groupTicket.isComplete())
                                            {
                                                // Refresh is forced for selected ticket.
                                                boolean forceRefresh = (tkt == groupTicket);
                                                _pendingQueue.addElement(new InviteUpdateJob(_session, group, groupTicket, forceRefresh));
                                            }
                                        }
                                    }
                                }
                            }

                            // Load group tickets.
                            Enumeration<Group> groupEnum = _session.getGroups().iterator();
                            while (groupEnum.hasMoreElements())
                            {
                                TicketModel group = (TicketModel)groupEnum.nextElement();
                                if ((4 == group.getState()) && (null != group.getSender()))
                                {
                                    _pendingQueue.addElement(new GroupEventsRequest(_session, group));
                                    Collection2<Member> members = group.getMembers(false);
                                    int memberCount = members.size();
                                    for (int i = 0; i < memberCount; ++i)
                                    {
                                        TicketSource source = (TicketSource)members.get(i);
                                        TicketGroup memberGroup = (TicketGroup)source.getArrival();
                                        com.briroto.android.request.Ticket memberTicket = (com.briroto.android.request.Ticket)source.getTicket();
                                        if (!memberGroup.isClosed()
                                            && (null != memberTicket)
                                            && (0 != (memberTicket.getState() & 0x12)))
                                        {
                                            _pendingQueue.addElement(new ActionRequest(_session, group, source, memberGroup, memberTicket));
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Load location points.
                    int count = _locations.getCount();
                    if (0 != count)
                    {
                        // At most 610 points go per request. The rest stay in the track and
                        // _firstChunkSent keeps isExpired true, so the next completion posts
                        // again.
                        if (count > 610)
                        {
                            // Send first part, second chunk will be sent as soon as the first part completes.
                            Logger2.log(Logger2.LEVEL_INFO, "[ServerPost.doPost] First chunk of location points is prepared");

                            _firstChunkSent = true;
                            ListImpl<Location> firstList = _locations.getRecords();
                            ListImpl<Location> firstChunk = new ListImpl<Location>();

                            for (int i = 0; i < 610; ++i)
                            {
                                Location aLoc = firstList.getFirst();
                                firstList.removeFirst();
                                firstChunk.addLast(aLoc);
                            }

                            _pendingQueue.addElement(new TicketLocationTask(_session, null, firstChunk));
                        }
                        else
                        {
                            // Send all points.
                            _firstChunkSent = false;

                            // The whole track is handed to the task and replaced with a new empty
                            // one, so later points never alter the request being sent.
                            _pendingQueue.addElement(new TicketLocationTask(_session, null, _locations.getRecords()));
                            _locations = new LocationTrack();

                            ((GroupModel)_session.getTickets()).flushCompletedTickets();
                        }
                    }
                    else if (_session.isLoggedIn() && (_session.getMessageManager().hasPendingUpdatesSince(true) || _session.getUserManager().isEmpty()))
                    {
                        // No points to post (they would carry the invite views): poll the views
                        // alone while a ticket in history or a tracked user is active.
                        _session.getTicketStore().flush();
                    }
                }

                _status.dispatchEvent(_session, 5, 32, null);

                // Start batch if it needs to be started.
                if (isExpired())
                {
                    startBatch();
                }
            }
            catch (Exception ex)
            {
                Logger2.log(ex, true);
            }

            // Schedule post.
            schedulePost();
        }
    }

    public void stop()
    {
        updateInterval();
        schedulePost();
    }

    //------------------------------------------------------------------------
    // Internal Batch Methods
    //------------------------------------------------------------------------

    /** 
    * Indicates that request is in progress.
    * @return True if busy, false otherwise.
    */
    public boolean isBusy()
    {
        return (null != _activeRequest);
    }

    /** A quick post once the history is applied: the retry task posts at once. */
    @Override
    public void release()
    {
        scheduleRetry();
    }

    /** The poster's retries follow its own backoff; nothing sets a count. */
    @Override
    public void setRetries(int retries)
    {
    }

    /** The poster's timeouts come through setRange; nothing sets one here. */
    @Override
    public void setTimeout(int timeout)
    {
    }

    /**
     * At most BATCH_POST_SIZE (16) requests go per batch; with more, the first 16 are sent and
     * _batchInProgress blocks new collection until the rest drain.
     */
    private void startBatch()
    {
        _status.dispatchEvent(_session, 5, 64, null);
        _batchInProgress = false;

        // Start pending requests.
        int count = _pendingQueue.size();
        if (BATCH_POST_SIZE < count)
        {
            Logger2.log(Logger2.LEVEL_INFO, "[ServerPost.startBatch] First chunk of api endpoints is prepared");

            _batchInProgress = true;

            // Send first part, second chunk will be sent as soon as the first part completes.
            VectorList<Request> items = new VectorList<Request>(BATCH_POST_SIZE);
            for (int i = 0; i < BATCH_POST_SIZE; ++i)
            {
                items.addElement(_pendingQueue.elementAt(i));
            }

            _pendingQueue.removeRange(0, BATCH_POST_SIZE);
            startRequest(new BatchRequest2(_session, asBatchListener(), items));
        }
        else if (0 != count)
        {
            // Send all pending items and start a new queue.
            VectorList<Request> items = _pendingQueue;
            // The old queue is given to the batch as is, so a new queue is needed for later
            // additions.
            _pendingQueue = new VectorList<Request>();
            startRequest(new BatchRequest2(_session, asBatchListener(), items));
        }
    }

    private void startRequest(BatchRequest2 e)
    {
        _activeRequest = new BatchRequest(_session, e);
        _session.getScheduleManager().enqueue(_activeRequest);
    }

    /**
     * Requests the batch did not finish are put back ahead of anything queued meanwhile,
     * preserving their order.
     */
    private void completeRequest(BatchRequest2 e)
    {
        VectorList<Request> pendingQueue = null;
        if (null != _session)
        {
            flush();
        }

        // Request not in progress anymore.
        _activeRequest = null;

        // Fill remaining endpoints.
        if (null != e)
        {
            pendingQueue = e.getPendingRequests();
        }

        if ((null != pendingQueue) && (0 < pendingQueue.size()))
        {
            _batchInProgress = true;
            Enumeration<Request> elements = _pendingQueue.elements();
            while (elements.hasMoreElements())
            {
                pendingQueue.addElement(elements.nextElement());
            }
            _pendingQueue = pendingQueue;
        }
    }

    /**
     * _lastPostTime is updated after finish, so the interval check in onTimerTick counts from
     * batch completion.
     */
    public void onBatchComplete(BatchRequest2 e)
    {
        completeRequest(e);

        if (null != _session)
        {
            // Update post interval.
            updateInterval();
            // Post again if anything is pending, otherwise reschedule.
            if (isExpired())
            {
                finish();
            }
            else
            {
                schedulePost();
            }

            // Update time of last post.
            _lastPostTime = _session.getCurrentTime();
        }
    }

    /**
     * A failed batch neither reschedules nor updates the last post time; only requeued leftovers
     * survive.
     */
    public void onBatchFailed(BatchRequest2 e)
    {
        completeRequest(e);
    }

    //------------------------------------------------------------------------
    // Internal Methods
    //------------------------------------------------------------------------

    @Override
    public void onMessage(String sessionKey)
    {
        if (RUNNING == _state)
        {
            if ((null == _sessionKey)
                || _sessionKey.equals(sessionKey))
            {
                // Indicate session termination.
                addPendingFlags(64);

                _state = STARTING;
                _sessionKey = null;
                _stateSink.saveAll();

                // Restart session.
                load();
            }
        }
    }

    public void addPendingFlags(int mask)
    {
        _pendingFlags |= mask;
    }

    /**
     * Flags gathered since the last flush are sent as one event and then cleared.
     */
    @Override
    public void flush()
    {
        if (0 != _pendingFlags)
        {
            _session.dispatchEvent(_session, 1, _pendingFlags, null);
            _pendingFlags = 0;
        }
    }

    private TicketController asPostTarget()
    {
        return StringUtil.wrap(this);
    }

    private TicketListener2 asSessionListener()
    {
        return StringUtil.wrap(this);
    }

    private TicketListener asBatchListener()
    {
        return StringUtil.wrap(this);
    }

    // General purpose constants.
    private static final int BATCH_POST_SIZE = 16;
    private static final int MAX_TTL = 172800000;
    private static final int DEFAULT_POST_INTERVAL = 3600000;
    private static final int GROUP_POST_INTERVAL = 60000;

    // Session states.
    private static final int STARTING = 1;
    private static final int AUTHORIZING = 2;
    private static final int RUNNING = 3;
    private static final int FAILED = 4;

    // Session and related objects.
    private BrirotoSession _session;
    private Subscription _status;
    private com.briroto.android.request.Member _stateSink;
    private String _baseUrl;
    private String _deviceId;

    // Session state.
    private int _state;
    private String _sessionKey;
    private String _username;
    private String _password;
    private SyncListener _connector;

    // Intervals.
    private long _lastPostTime;
    private int _interval;
    private int _fastInterval;
    private boolean _useFastInterval;

    // Current mode.
    private int _currentInterval;

    // Location track.
    private RecordList _locations;
    private boolean _firstChunkSent;

    // Cached message flags.
    private int  _pendingFlags;

    // Pending requests.
    private VectorList<Request> _pendingQueue;
    private boolean _batchInProgress;

    // Currently executing request.
    private HttpJob _activeRequest;

    // Scheduled and immediate post tasks.
    private Runnable _postTask;
    private Runnable _retryTask;
    private boolean _enabled;
    private boolean _paused;

    private static class EndpointTask implements Runnable
    {
        public EndpointTask(TicketController target, Request request)
        {
            _target = target;
            _request = request;
        }

        //--------------------------------------------------------------------
        // Runnable Overrides
        //--------------------------------------------------------------------

        public void run()
        {
            _target.isSupported(_request);
        }

        private TicketController _target;
        private Request _request;
    }

    private static class PostTask implements Runnable
    {
        public PostTask(TicketController target)
        {
            _target = target;
        }

        //--------------------------------------------------------------------
        // Runnable Overrides
        //--------------------------------------------------------------------

        public void run()
        {
            _target.finish();
        }

        private TicketController _target;
    }
}
