/*
 * Implements a client session that owns a set of collaborating managers, starts and stops them,
 * and passes state changes, URLs, invite codes and push data between them. The constructor records
 * the key and version, sets default flags, creates the collaborators that always exist and opens
 * the stored session state. resume() then requires a client version and an app key, sets _started
 * and _initialized, attaches the collaborators to the session and dispatches a start event;
 * remove() stops them and dispatches a stop event. Many setters take effect only before start, and
 * many getters build their manager on first call, returning null until the session is initialized
 * or started. adjustActiveRefs counts open users and, through setActiveState, switches the
 * collaborators between active and inactive. The same object also serves as an event container,
 * whose listeners and attributes live in _eventQueue.
 */
package com.briroto.android.request;

import java.util.Enumeration;

/**
 * The object is the client and also an event container: dispatchEvent, the attribute methods and
 * the listener methods all forward to the CommonSink built in the constructor.
 */
class BrirotoImpl implements BrirotoSession
{
    /**
     * Builds every collaborator the session always holds; the optional managers are left null and
     * created by their getters. Nothing is attached to the session here, because attaching happens
     * in resume().
     */
    public BrirotoImpl(
            com.briroto.android.hal.PlatformContext platform,
            String apiUrl,
            String apiKey,
            String desc)
    {
        Logger2.log(Logger2.LEVEL_VERBOSE, "[Briroto.Briroto]");

        // The apiKey argument becomes the app key (read by getAppKey and getApiKey), and desc
        // becomes the app version that names the stored data.
        _appKey = apiKey;
        _appVersion = desc;

        // Assume client is not active
        _active = false;
        // Counts callers that hold the session open; adjustActiveRefs keeps it at zero or above
        // and resets it on start and stop.
        _activeRefs = 0;

        // Init default property values
        _platform = platform;
        _logLevel = 1;
        _pollMode = 1;
        _debugFlag = false;
        // -1 is the one negative value setLastSequence also accepts, so the default can be set
        // again later.
        _lastSequence = -1;
        _paused = false;
        _verbose = false;
        _silent = false;
        _roaming = false;
        // setOptOut writes this flag and isPaused reads it.
        _optOut = true;
        _background = false;

        // Not started yet
        _started = false;
        _initialized = false;

        _activityState = false;

        // Set pre-session values
        Diagnostics.baseUrl = apiUrl;
        Diagnostics.appKey = _appKey;
        Logger2.init(_platform);
        CrashReporter.init();

        // Default scheduler from the platform layer. setListener can replace it only before start,
        // because resume() hands it to the task queues.
        _listener = com.briroto.android.hal.HalFactory.createHandler();
        _timerSink = new ClockSync();
        _eventQueue = new CommonSink(com.briroto.android.hal.StringUtil.staticString("Briroto"));
        _networkState = com.briroto.android.hal.HalFactory.createNetworkMonitor();
        _sessionState = new ConfigManager();
        _eventDispatcher = new ServerPoster();
        _pointManager = new MessageCenter();
        _apiTracker = new BatteryMonitor();
        _diagnosticsLog = new DiagnosticsReporter();
        _placesManager = new HandoffManager();
        _shortcutManager = new TriggersManager();
        // The client version is parsed out of the API URL. isConfigured needs it to be non-empty,
        // so a URL that yields none keeps resume() from ever starting.
        _clientVersion = Settings2.parseInviteCode(apiUrl);
        // Loading needs a client version, so it is skipped when the URL gave none.
        // clearStoredData() loads again in any case.
        if (null != _clientVersion)
        {
            _sessionState.open(platform, _appVersion, _clientVersion, _appKey);
        }
    }

    @Override
    public void setListener(com.briroto.android.core.Scheduler scheduler)
    {
        // A null scheduler is ignored. After start the call is ignored as well, because
        // PausableScheduler, WorkerTaskQueue and the deactivation timer already hold the old one.
        if ((!_started) && (null != scheduler)) _listener = scheduler;
    }

    @Override
    public long getCurrentTime()
    {
        return _timerSink.getTime();
    }

    @Override
    public com.briroto.android.core.Scheduler getListener()
    {
        return _listener;
    }

    private boolean isConfigured(BrirotoSession session)
    {
        // The argument is not read; the result depends only on the client version and app key both
        // being non-empty, for example a null app key gives false.
        return !com.briroto.android.hal.StringUtil.isEmpty(_clientVersion)
                && !com.briroto.android.hal.StringUtil.isEmpty(_appKey);
    }

    @Override
    public com.briroto.android.api.Container createTicket(
            String recipient,
            com.briroto.android.core.Node sender)
    {
        // A sign-in flow is made only before the first start and only while no account is stored;
        // otherwise null is returned.
        com.briroto.android.api.Container ticket = null;
        if ((!_initialized) && (!hasUser()))
        {
            BrirotoSession self = com.briroto.android.hal.StringUtil.wrapThis(this);
            ticket = SignInManager.createFlow(self, recipient, sender);
        }
        return ticket;
    }

    @Override
    public boolean setSender(com.briroto.android.core.Primitive user)
    {
        boolean result = false;
        // Same guard as createTicket. The stored user is what getCurrentUser and getRootNode later
        // return.
        if ((!_initialized) && (!hasUser()))
        {
            _currentUser = user;
            result = true;
        }
        return result;
    }

    @Override
    public boolean clearStoredData()
    {
        // Refused while started, so stored data is never rewritten under running collaborators. A
        // stopped session can clear it again.
        if (_started)
        {
            return false;
        }

        // The in-memory state is reset first. Each static writer below then overwrites its entry
        // in the app's preference store, keyed by the app version.
        _sessionState.resetState();

        // If storage cannot be opened, the writes are skipped, but the state is still reset and
        // opened again below.
        com.briroto.android.hal.PreferenceStore local = com.briroto.android.hal.HalFactory.openStorage(
                _platform.getContext(), null, true);
        if (null != local)
        {
            ConfigManager.writeConfigEntry(local, _appVersion);
            UserManager2.writeUsersTo(local, _appVersion);
            GroupManager.writeState(local, _appVersion);
            HistoryCache.writeHistory(local, _appVersion);
            RecentMessageStore.load(local, _appVersion);
            CardManager.storeCardTypes(local, _appVersion);
        }

        // Unlike the constructor, this reopens with the client version even when it is null.
        _sessionState.open(_platform, _appVersion, _clientVersion, _appKey);

        return true;
    }

    @Override
    public void resume()
    {
        // _initialized is set here and nothing clears it, so resume() does its work at most once
        // per instance, even after remove().
        if (_initialized)
        {
            return;
        }

        final BrirotoSession self = com.briroto.android.hal.StringUtil.wrapThis(this);
        // An unconfigured client stays unstarted: _started and _initialized remain false, and the
        // started-only getters go on returning null.
        if (!isConfigured(self))
        {
            return;
        }

        // Both flags are set before anything is wired, because the lazy getters called below
        // attach what they create only when _started is true.
        _started = true;
        _initialized = true;
        // References held before a restart are discarded; the count begins again from zero.
        _activeRefs = 0;

        Logger2.addSession(self);

        final com.briroto.android.core.Node user = _sessionState.getCurrentAccount();

        // The two task runners are built on the scheduler in use at this moment, which is why
        // setListener refuses changes from here on.
        _pausableScheduler = new PausableScheduler(_listener);

        _scheduleManager = new WorkerTaskQueue(_listener);
        _scheduleManager.start(2);

        _networkState.start(self);
        _sessionState.setListener(self);
        _eventDispatcher.setTicket(self, user);
        _pointManager.setListener(self);
        _apiTracker.attach(self);
        _diagnosticsLog.attach(self);
        _placesManager.start(self);
        _shortcutManager.start(self);
        // Optional managers that their getters created before start were left unattached, so each
        // one that exists is attached here.
        if (null != _mapProvider)
        {
            _mapProvider.setHandler(self);
        }
        if (null != _inviteProvider)
        {
            _inviteProvider.setHandler(self);
        }
        if (null != _onlineSubscribersManager)
        {
            _onlineSubscribersManager.start(self);
        }
        if (null != _activityTracker)
        {
            _activityTracker.start(self);
        }
        if (null != _chatManager)
        {
            _chatManager.setListener(self);
        }
        if (null != _usageTracker)
        {
            _usageTracker.start(self);
        }
        if (null != _pairingManager)
        {
            _pairingManager.setListener(self);
        }
        if (null != _groupProvider)
        {
            _groupProvider.setCurrent(self);
        }
        if (null != _transportManager)
        {
            _transportManager.setHandler(self);
        }

        // These create the card and point providers only when the session state allows them
        // (active and POI settings); when created now they attach at once, because _started is
        // already true.
        getGroupProvider();
        getTransportProvider();

        SelfAvatarController.refresh(self);

        // The linked-accounts manager is created, and attached, only for a session whose account
        // is linked.
        if (_sessionState.isAccountLinked())
        {
            getSettings();
        }

        // Crash reports go to the diagnostics reporter until remove() clears this listener.
        CrashReporter.setListener(_diagnosticsLog);

        _eventDispatcher.load();

        // Category 1 marks lifecycle events. The detail is 256 on a first run and 16777472
        // otherwise; remove() sends 512 under the same category.
        final int initializedDetail = (!_sessionState.isFirstRun()) ? 16777472 : 256;
        dispatchEvent(self, 1, initializedDetail, null);
    }

    @Override
    public void remove()
    {
        // Just do nothing if not started
        if (!_started)
        {
            // Calling stop on a stopped or never started client does nothing, so repeated calls
            // are harmless.
            return;
        }

        _diagnosticsLog.report(com.briroto.android.hal.StringUtil.staticString("platform"),
                com.briroto.android.hal.StringUtil.staticString("state"),
                com.briroto.android.hal.StringUtil.staticString("stopped"));

        // Cleared before teardown, so a DeactivateTask that still runs sees _started false and
        // does nothing, and the started-only getters return null from here on.
        _started = false;
        _activeRefs = 0;

        // Stop the deactivation timer
        if (null != _deactivateTask)
        {
            // A pending deferred deactivation is cancelled, so it cannot touch collaborators that
            // are being stopped.
            _listener.cancel(_deactivateTask);
            _deactivateTask = null;
        }

        final BrirotoSession self = com.briroto.android.hal.StringUtil.wrapThis(this);

        // The stop event goes out before the listeners are removed at the end, so they still
        // receive it.
        dispatchEvent(self, 1, 512, null);

        // The queue is shut down and dropped; getScheduleManager returns null while stopped
        // anyway.
        _scheduleManager.shutdown(Config2.isNotAndroid());
        _scheduleManager = null;

        CrashReporter.clearListener(_diagnosticsLog);

        _pausableScheduler.cancelAll();
        _networkState.stop();
        _sessionState.detach();
        _eventDispatcher.stop();
        _pointManager.stop();
        _apiTracker.stop();
        _diagnosticsLog.detach();
        _placesManager.stop();
        _shortcutManager.stop();
        // Each optional manager is stopped only if a getter ever created it. The fields stay set,
        // so later getters return the same instances.
        if (null != _historyManager)
        {
            _historyManager.reset();
        }
        if (null != _placeSearcher)
        {
            _placeSearcher.stop();
        }
        if (null != _permissionManager)
        {
            _permissionManager.clear();
        }
        if (null != _notificationManager)
        {
            _notificationManager.detach();
        }
        if (null != _usageTracker)
        {
            _usageTracker.stop();
        }
        if (null != _activityTracker)
        {
            _activityTracker.stop();
        }
        if (null != _linkedAccountsManager)
        {
            _linkedAccountsManager.reset();
        }
        if (null != _ticketActionHandler)
        {
            _ticketActionHandler.stop();
        }
        if (null != _directionsManager)
        {
            _directionsManager.stop();
        }
        if (null != _inviteProvider)
        {
            _inviteProvider.clear();
        }
        if (null != _mapProvider)
        {
            _mapProvider.clear();
        }
        if (null != _onlineSubscribersManager)
        {
            _onlineSubscribersManager.stop();
        }
        if (null != _chatManager)
        {
            _chatManager.clearAll();
        }
        if (null != _networkRequestManager)
        {
            _networkRequestManager.resume();
        }
        if (null != _contactManager)
        {
            _contactManager.stop();
        }
        if (null != _ticketListManager)
        {
            _ticketListManager.connect();
        }
        if (null != _messageManager)
        {
            _messageManager.detachSession();
        }
        if (null != _groupManager)
        {
            _groupManager.stop();
        }
        if (null != _groupProvider)
        {
            _groupProvider.detach();
        }
        if (null != _transportManager)
        {
            _transportManager.stop();
        }

        // Listeners are removed last, after the stop event was delivered.
        _eventQueue.removeAllListeners();

        // Counterpart of Logger2.addSession in resume().
        Logger2.removeSession(self);
    }

    @Override
    public boolean isStarted()
    {
        return _started;
    }

    @Override
    public boolean isStopped()
    {
        return _started;
    }

    /**
     * Returns -1 without counting when not started. Otherwise it moves the count by one and
     * returns it. Example: active with count 1, a release makes it 0; if ProcessInfo.getMode() is
     * not 2 the session goes inactive at once, else a DeactivateTask fires after 2000 ms. A new
     * hold before then cancels the task and leaves the session active.
     */
    @Override
    public int adjustActiveRefs(boolean inc)
    {
        // Only adjust if client is started
        if (!_started) return -1;

        // Ensure that refs counter doesn't go below 0
        _activeRefs += (inc) ? 1 : -1;
        // A release at zero would make -1; it is clamped back to 0, so extra releases never go
        // negative.
        if (_activeRefs <= 0)
        {
            _activeRefs = 0;
            if ((_active) && (null == _deactivateTask))
            {
                // Only when ProcessInfo.getMode() returns 2 is deactivation deferred instead of
                // immediate.
                if (com.briroto.android.hal.ProcessInfo.getMode() != 2)
                {
                    setActiveState(false);
                }
                else
                {
                    _deactivateTask = new DeactivateTask(com.briroto.android.hal.StringUtil.wrapThis(this));
                    // The task runs on the session scheduler. It is cancelled by a new hold and by
                    // remove(), and it clears its own reference when it runs.
                    _listener.postDelayed(_deactivateTask, 2000L);
                }
            }
        }
        else
        {
            // A hold during the grace period keeps the session active, so no inactive and active
            // switch happens in between.
            if (null != _deactivateTask)
            {
                _listener.cancel(_deactivateTask);
                _deactivateTask = null;
            }
            // setActiveState would ignore an unchanged state too; this skips the call when already
            // active.
            if (!_active)
            {
                setActiveState(true);
            }
        }

        // Logged on every counted call, including ones that changed nothing.
        Logger2.log(Logger2.LEVEL_VERBOSE, "[Briroto.setActive] Active references: "
                + Integer.toString(_activeRefs));

        return _activeRefs;
    }

    /**
     * Does nothing when the state is unchanged. It is reached only while started (adjustActiveRefs
     * and DeactivateTask both check), so the started-only getters used below return their
     * managers.
     */
    private void setActiveState(boolean active)
    {
        // Only toggle if state needs to change
        if (_active != active)
        {
            // Session state is saved before the collaborators are switched off.
            if (!active)
            {
                _sessionState.saveAll();
            }

            // Every collaborator gets the same flag; the handoff manager gets its inverse as a
            // background switch.
            _active = active;
            _scheduleManager.setDelayScheduling(_active);
            _pausableScheduler.setRunning(_active);
            _networkState.setActive(_active);
            _eventDispatcher.setEnabled(_active);
            _placesManager.setBackground(!_active);
            getHistoryManager().setActive(_active);
            getTransportManager().setEnabled(_active);
            getActivityTracker().setActive(_active);
            getStatsManager().setTracking(_active);
            getAccountManager().setActive(_active);
            getTicketListManager().setEnabled(_active);
            getMessageManager().setSyncEnabled(_active);

            // The card provider exists only when the session state is active, so it is
            // null-checked here.
            TicketManager3 profile = getProfileManagerImpl();
            if (null != profile)
            {
                profile.setEnabled(_active);
            }

            // When refreshPolling finds a reason to poll, the poster is told to finish its current
            // cycle.
            final boolean needsPolling = refreshPolling();

            if (needsPolling)
            {
                _eventDispatcher.finish();
            }

            // The network state is the NetworkRequestManager from getMessages().
            getNetworkStateImpl().pause();

            // Category 1 again, with detail 67108864 for an active-state change. Listeners read
            // isActive() to learn the new state.
            dispatchEvent((BrirotoSession) com.briroto.android.hal.StringUtil.wrapThis(this), 1, 67108864, null);

            // The clock records a request as sent at each switch.
            _timerSink.markRequestSent();

            // Report the state change
            _diagnosticsLog.report(
                com.briroto.android.hal.StringUtil.staticString("platform"),
                com.briroto.android.hal.StringUtil.staticString("state"),
                com.briroto.android.hal.StringUtil.staticString((_active) ? "active" : "inactive"));

            Logger2.log(Logger2.LEVEL_INFO,
                com.briroto.android.hal.StringUtil.staticString("[Briroto.setActive] active:")
                    + ((_active) ? "true post:" : "false post:")
                    + ((needsPolling) ? "true" : "false"));
        }
    }

    @Override
    public boolean isActive()
    {
        return _active;
    }

    @Override
    public String getNetworkAddress()
    {
        String preferredAddress = null;
        // This returns null when not started. With no valid stored token, a session key the
        // poster still holds ends that session (onMessage restarts it), but null is still
        // returned on this call.
        if (!_started) return null;
        preferredAddress = _sessionState.getToken();
        if (null == preferredAddress)
        {
            final String activeCode = _eventDispatcher.getToken();
            if (null != activeCode)
            {
                _eventDispatcher.onMessage(activeCode);
            }
        }
        return preferredAddress;
    }

    @Override
    public com.briroto.android.api.Session getSessionInfo()
    {
        return (com.briroto.android.api.Session) _sessionState;
    }

    @Override
    public com.briroto.android.api.StateController getAccount()
    {
        // The battery monitor doubles as the account controller and is returned only after
        // initialization.
        return (_initialized) ? _apiTracker : null;
    }

    @Override
    public com.briroto.android.api.Settings2 getContacts()
    {
        // Each getter below returns null before the first start and builds its manager once,
        // attaching it only while started. One first built after remove() stays unattached.
        if (!_initialized)
        {
            return null;
        }

        // The manager is kept after remove(), so a later call returns the same instance.
        if (null == _contactManager)
        {
            _contactManager = new LocationManager2();
            if (_started)
            {
                _contactManager.start(com.briroto.android.hal.StringUtil.wrapThis(this));
            }
        }
        return (com.briroto.android.api.Settings2) _contactManager;
    }

    @Override
    public com.briroto.android.api.ArrivalList getSession()
    {
        if (!_initialized)
        {
            return null;
        }

        if (null == _ticketListManager)
        {
            _ticketListManager = new UserManager2();
            if (_started)
            {
                _ticketListManager.setOwner(com.briroto.android.hal.StringUtil.wrapThis(
                        this), _sessionState.getCurrentAccount());
            }
        }
        return _ticketListManager;
    }

    @Override
    public com.briroto.android.api.Outbox getTickets()
    {
        if (!_initialized) return null;
        if (_messageManager == null)
        {
            // When it does not exist yet and the caller is not on the scheduler thread, null is
            // returned and nothing is created; creation happens only on the scheduler thread.
            if (!_listener.isCurrentThread())
            {
                return null;
            }
            _messageManager = new HistoryManager();
            if (_started)
            {
                _messageManager.attachSession(com.briroto.android.hal.StringUtil.wrapThis(this));
            }
        }
        return _messageManager;
    }

    @Override
    public com.briroto.android.api.GroupList getGroups()
    {
        if (!_initialized)
        {
            return null;
        }

        if (null == _groupManager)
        {
            _groupManager = new GroupManager();
            if (_started)
            {
                _groupManager.start(com.briroto.android.hal.StringUtil.wrapThis(this));
            }
        }
        return (com.briroto.android.api.GroupList) _groupManager;
    }

    @Override
    public com.briroto.android.api.Status getMessages()
    {
        if (!_initialized)
        {
            return null;
        }

        if (null == _networkRequestManager)
        {
            _networkRequestManager = new NetworkRequestManager();
            if (_started)
            {
                _networkRequestManager.setListener(com.briroto.android.hal.StringUtil.wrapThis(this));
            }
        }
        return _networkRequestManager;
    }

    @Override
    public com.briroto.android.api.Contacts getSettings()
    {
        if (!_initialized)
        {
            return null;
        }

        if (null == _linkedAccountsManager)
        {
            _linkedAccountsManager = new LinkedAccountsManager();
            if (_started)
            {
                _linkedAccountsManager.attach(com.briroto.android.hal.StringUtil.wrapThis(this));
            }
        }
        return (com.briroto.android.api.Contacts) _linkedAccountsManager;
    }

    @Override
    public com.briroto.android.api.Lookup getPreferences()
    {
        if (!_initialized)
        {
            return null;
        }

        if (null == _pairingManager)
        {
            _pairingManager = new PairingManager();
            if (_started)
            {
                _pairingManager.setListener(com.briroto.android.hal.StringUtil.wrapThis(this));
            }
        }
        return _pairingManager;
    }

    @Override
    public com.briroto.android.api.ItemCollection getFormatter()
    {
        if (!_initialized)
        {
            return null;
        }

        if (null == _ticketActionHandler)
        {
            _ticketActionHandler = new TicketActionHandler();
            if (_started)
            {
                _ticketActionHandler.attach(com.briroto.android.hal.StringUtil.wrapThis(this));
            }
        }
        return _ticketActionHandler;
    }

    @Override
    public com.briroto.android.api.Navigator getNavigator()
    {
        // These three require the session to be started rather than initialized, and start the
        // manager at creation instead of waiting for resume().
        if (!_started)
        {
            return null;
        }

        // Created at most once; remove() stops it but keeps the field.
        if (null == _directionsManager)
        {
            _directionsManager = new DirectionsManager();
            _directionsManager.start(com.briroto.android.hal.StringUtil.wrapThis(this));
        }
        return (com.briroto.android.api.Navigator) _directionsManager;
    }

    @Override
    public com.briroto.android.api.Preferences getLocations()
    {
        if (!_started)
        {
            return null;
        }

        if (null == _shortcutManager)
        {
            _shortcutManager = new TriggersManager();
            _shortcutManager.start(com.briroto.android.hal.StringUtil.wrapThis(this));
        }
        return _shortcutManager;
    }

    @Override
    public com.briroto.android.api.Attributes getShares()
    {
        if (!_started)
        {
            return null;
        }

        if (null == _placeSearcher)
        {
            _placeSearcher = new PlaceSearcher();
            _placeSearcher.setListener(com.briroto.android.hal.StringUtil.wrapThis(this));
        }
        return _placeSearcher;
    }

    @Override
    public com.briroto.android.api.ShareList getStatus()
    {
        // Returned without a start check; the handoff manager is built in the constructor.
        return (com.briroto.android.api.ShareList) _placesManager;
    }

    @Override
    public com.briroto.android.hal.HalNetwork getHalNetwork()
    {
        // Created on first use from the platform context, with no start check.
        if (null == _halNetwork)
        {
            _halNetwork = com.briroto.android.hal.HalFactory.createNetwork(_platform.getContext());
        }
        return _halNetwork;
    }

    @Override
    public String encodeCode(String code)
    {
        return CodeParser.normalize(code);
    }

    @Override
    public boolean isSameCode(String code1, String code2)
    {
        // Both codes are reduced to numeric ids. Example: two codes with the same non-zero id
        // match, but two codes that both give id 0 do not.
        long id1 = CodeParser.toId(code1);
        long id2 = CodeParser.toId(code2);

        return ((id1 == id2 && id1 != 0));
    }

    @Override
    public com.briroto.android.api.Container decodeInvite(String code, int flags)
    {
        return decodeInviteWith(code, flags, null);
    }

    @Override
    public com.briroto.android.api.Container decodeInviteWith(String code, int flags, com.briroto.android.api.Invite mc)
    {
        // Null is returned when not started, when the code does not normalize, or when its type is
        // 0.
        com.briroto.android.api.Container result = null;
        final String invite = encodeCode(code);
        // The code is normalized first, so the logged value and the stored attribute are the
        // normalized form.
        if ((_started) && (null != invite))
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[Briroto.decodeInvite] Code: " + invite);
            // The type is read from the decoded value and selects the branch below.
            final int ticket = CodeParser.getType(CodeParser.decode(invite));
            if (0 != ticket)
            {
                result = new EventSourceWrapper();
                // The normalized code is stored on the result container under a fixed key before
                // any request is made.
                result.put(281474976710657L, invite);
                final BrirotoSession self = com.briroto.android.hal.StringUtil.wrapThis(this);

                // Handle each type
                switch (ticket)
                {
                    // Types 1 and 2 become an invite request for the server poster; the result is
                    // filled in later by that request.
                    case 1:
                    case 2:
                        InviteRequest2 inviteRequest = new InviteRequest2(self, invite, result, flags, mc);
                        _eventDispatcher.applyOption(inviteRequest, true);
                        break;

                    // Type 3 goes to the card provider only while the session state is active;
                    // otherwise the result gets event 2, 2 with the code.
                    case 3:
                        if (_sessionState.isActive())
                        {
                            getProfileManagerImpl().addEntry(result, invite, flags, mc);
                        }
                        else
                        {
                            result.onEvent(self, 2, 2, invite);
                        }
                        break;

                    // Any other non-zero type gets the same event right away, so the caller still
                    // receives a container.
                    default:
                        result.onEvent(self, 2, 2, invite);
                        break;
                }
            }
        }
        return result;
    }

    @Override
    public boolean openUrl(String url, int flags, com.briroto.android.api.Invite mc)
    {
        // false only for a stopped client or an empty URL; every other call returns true, whatever
        // the URL held.
        if ((!_started) || (com.briroto.android.hal.StringUtil.isEmpty(url)))
        {
            return false;
        }

        Logger2.log(Logger2.LEVEL_VERBOSE, "[Briroto.openUrl] Message: " + url);
        final com.briroto.android.api.Briroto self = com.briroto.android.hal.StringUtil.wrapThis(this);
        final Settings2 urlParser = new Settings2();
        // The parser is given the allowed URL list, and the server part is checked against the
        // same state below.
        urlParser.parsePath(url, _sessionState.getAllowedUrls(), false);

        // Nickname and avatar from the URL go to sendFeedback, which does nothing when both are
        // empty.
        sendFeedback(urlParser.getNickname(), urlParser.getAvatar());

        String path = urlParser.getServer();
        // Only URLs on an allowed server have their invite codes and groups handled; others
        // produce one event with detail 32768 and the server path.
        if (_sessionState.isAllowedUrl(path))
        {
            // Process any invites
            final com.briroto.android.core.Collection2<String> vectors = urlParser.getInviteCodes();
            if (null != vectors)
            {
                final int inviteCount = vectors.length();
                if (inviteCount > 0)
                {
                    final com.briroto.android.hal.VectorList events = new com.briroto.android.hal.VectorList<>(
                            inviteCount);
                    // Each code goes through decodeInviteWith with the caller's flags; codes that
                    // decode to null are left out.
                    for (int i = 0; i < inviteCount; ++i)
                    {
                        final com.briroto.android.api.Container event = decodeInviteWith(
                                vectors.at(i), flags, mc);
                        if (null != event)
                        {
                            events.addElement(event);
                        }
                    }
                    // Sent whenever the URL had codes, even if none decoded; then the list is
                    // empty.
                    dispatchEvent(self, 65538, 1, events);
                }
            }

            // Process any message keys
            final com.briroto.android.core.Collection2<String> keys = urlParser.getGroups();
            if (null != keys)
            {
                final int keyCount = keys.length();
                if (keyCount > 0)
                {
                    final com.briroto.android.hal.VectorList caches = new com.briroto.android.hal.VectorList<>(
                            keyCount);
                    for (int i = 0; i < keyCount; ++i)
                    {
                        final String key = keys.at(i);

                        // With bit 1 of flags set, each key is passed to the group list as an
                        // invite entry and the list sent below stays empty; otherwise the existing
                        // groups are collected.
                        if (0 != (flags & 1))
                        {
                            final InviteEntry entry = new InviteEntry(key, mc);
                            getGroups().onEvent(self, 9, 1, entry);
                        }
                        else
                        {
                            caches.addElement(getGroups().getGroup(key));
                        }
                    }
                    // Detail 8 carries the collected groups; details 1, 2, 4, 8 and 32768 all
                    // share category 65538.
                    dispatchEvent(self, 65538, 8, caches);
                }
            }
        }
        else
        {
            dispatchEvent(self, 65538, 32768, path);
        }

        // The URL's log level first sets only the debug level; the same value is read again below.
        final String device = urlParser.getLogLevel();
        if (!com.briroto.android.hal.StringUtil.isEmpty(device))
        {
            _sessionState.setDebugLogLevel(device);
        }

        final com.briroto.android.api.Ticket tt = urlParser.buildRequest();
        if (null != tt)
        {
            dispatchEvent(self, 65538, 2, tt);
        }

        final String app = urlParser.getScreen();
        if (null != app)
        {
            dispatchEvent(self, 65538, 4, app);
        }

        // The same value now sets both levels, is saved, and is reapplied to the logger before
        // listeners hear of it.
        path = urlParser.getLogLevel();
        if (!com.briroto.android.hal.StringUtil.isEmpty(path))
        {
            _sessionState.setDebugLogLevel(path);
            _sessionState.setFileLogLevel(path);
            _sessionState.saveAll();
            Logger2.applyConfig(_sessionState);
            // Example: a stored file level of 3 gives detail 128; 5 or more gives 256.
            final int code = (5L > _sessionState.getFileLogLevel())
                    ? 128
                    : 256;
            dispatchEvent(self, 65538, code, null);
        }

        return true;
    }

    @Override
    public com.briroto.android.core.Collection2<String> getDeviceKey(String url)
    {
        // Parses like openUrl but only returns the invite codes, with no start check and no
        // events.
        if (com.briroto.android.hal.StringUtil.isEmpty(url)) return null;
        final Settings2 parser = new Settings2();
        parser.parsePath(url, _sessionState.getAllowedUrls(), false);
        return parser.getInviteCodes();
    }

    @Override
    public int decodeSequence(String code)
    {
        // 0 for an empty code or one whose id is 0; otherwise the code's type, the same type that
        // decodeInviteWith switches on.
        if (com.briroto.android.hal.StringUtil.isEmpty(code)) return 0;
        final long id = CodeParser.toId(code);
        return (0L != id) ? CodeParser.getType(id) : 0;
    }

    @Override
    public com.briroto.android.api.Sender createSender(
            String code,
            com.briroto.android.core.Node start,
            com.briroto.android.core.Node end)
    {
        // Null unless the code is non-empty, a start node is given, the session is started and the
        // poster's count is exactly 3.
        if ((com.briroto.android.hal.StringUtil.isEmpty(code)) || (null == start)
                || (!_started) || (3 != _eventDispatcher.getCount()))
        {
            return null;
        }

        // The same request object is given to the queued snapshot request and returned to the
        // caller.
        final DefaultImageRequest invite = new DefaultImageRequest();

        getTransportManager().getQueue().enqueue(new InviteSnapshotRequest(
                com.briroto.android.hal.StringUtil.wrapThis(this), invite, code, start, end));

        return invite;
    }

    @Override
    public com.briroto.android.api.Share createShare(com.briroto.android.api.ShareEditor ticket)
    {
        // Null while stopped; otherwise the editor's own share is returned.
        return (!_started) ? null : ticket.getShare();
    }

    @Override
    public boolean addShare(com.briroto.android.api.Share ticket)
    {
        // The share must be a Ticket, since it is cast to one before it is added.
        return (!_started) ? false : getMessageManager().addTicket((Ticket) ticket);
    }

    @Override
    public void updateShare(com.briroto.android.api.Share ticket)
    {
        if (_started)
        {
            // Only a ticket with exactly one invite, of type "1", is sent; zero or several invites
            // send nothing.
            com.briroto.android.api.Invite vector = null;
            final com.briroto.android.core.Collection2<com.briroto.android.api.Invite> vectors =
                    (null != ticket) ? ((Ticket) ticket).getInvites() : null;
            if (null != vectors)
            {
                // Only a single invite is handled
                if (vectors.count() == 1)
                {
                    vector = vectors.at(0);
                }
            }

            if ((null != ticket) && (null != vector) && ("1".equals(ticket.getType())))
            {
                // The invite carries the lower-cased id from setNormalizedId as the sender name.
                vector.setSenderName(_normalizedId);

                getObjectStore().addEntry(vector);

                CreateRequest request = new CreateRequest(com.briroto.android.hal.StringUtil.wrapThis(this),
                        (Ticket) ticket, (ParticipantSink) vector);
                _eventDispatcher.applyOption(request, true);
            }
        }
    }

    @Override
    public int getFileLogLevelValue()
    {
        // Returns the HAL network's type; setMode and isNetworkAvailable test it against 3.
        return getHalNetwork().getNetworkType();
    }

    @Override
    public void setMode(int mode)
    {
        // Modes 1 and 3 always take effect; mode 2 only when the network type is not 3; any other
        // value is ignored. Example: setMode(2) while the type is 3 keeps the earlier mode.
        if (1 == mode)
        {
            _logLevel = mode;
        }
        else if (3 == mode)
        {
            _logLevel = mode;
        }
        else if ((2 == mode) && (3 != getFileLogLevelValue()))
        {
            _logLevel = mode;
        }
    }

    @Override
    public int getLogLevel()
    {
        return _logLevel;
    }

    @Override
    public void setPaused(boolean pause)
    {
        // Ignored once started, like the other plain flags.
        if (!_started) _paused = pause;
    }

    @Override
    public boolean getPausedSetting()
    {
        return _paused;
    }

    @Override
    public void setNetworkMode(int mode)
    {
        // The mode is stored in any state, but only a started session passes it on.
        _pollMode = mode;
        if (_started)
        {
            // The navigator, which exists while started, is told it is moving for mode 2 and not
            // moving for any other mode.
            if (2 == mode)
            {
                getStatsManager().setMoving(true);
            }
            else
            {
                getStatsManager().setMoving(false);
            }
        }
    }

    @Override
    public int getPollMode()
    {
        return _pollMode;
    }

    public void setPollInterval(int seconds)
    {
        // Ignored while started; getCapacity likewise reports -1 then instead of the stored
        // interval.
        if (!_started)
        {
            _sessionState.setPollInterval(seconds);
        }
    }

    public int getCapacity()
    {
        return (_started) ? -1 : _sessionState.getPollInterval();
    }

    @Override
    public void stop()
    {
        // Hands the session to ServiceController; it does not call remove() itself.
        com.briroto.android.hal.ServiceController.stop(com.briroto.android.hal.StringUtil.wrapThis(this));
    }

    @Override
    public void setTrace(int flags, int level)
    {
        // Both values must lie in 1..7; for example setTrace(0, 3) changes nothing.
        if ((flags < 1) || (flags > 7) ||
            (level < 1) || (level > 7))
        {
            return;
        }

        Logger2.setLevelRange(flags, level);
    }

    @Override
    public String getLogTag()
    {
        return Logger2.describe(com.briroto.android.hal.ProcessInfo.getLogTarget());
    }

    @Override
    public com.briroto.android.core.Collection2<com.briroto.android.api.Container> findInvites(
            com.briroto.android.api.EventListener collector)
    {
        // A null collector gives null rather than an empty collection.
        if (null == collector)
        {
            return null;
        }

        final BrirotoSession briroto = com.briroto.android.hal.StringUtil.wrapThis(this);
        return ItemCollector.collectItemsFor(briroto, collector);
    }

    @Override
    public void setHandled(boolean state)
    {
        if (!_started) _debugFlag = state;
    }

    @Override
    public boolean isDebug()
    {
        return _debugFlag;
    }

    @Override
    public void setLastSequence(long sequence)
    {
        // Only -1 is accepted as a negative value
        if ((sequence >= 0) || (-1 == sequence))
        {
            // Example: -5 is ignored, -1 and 0 are stored.
            _lastSequence = sequence;
        }
    }

    @Override
    public long getLastSequence()
    {
        return _lastSequence;
    }

    @Override
    public void setSilent(boolean state)
    {
        if (!_started) _silent = state;
    }

    @Override
    public boolean isPrivate()
    {
        return _silent;
    }

    @Override
    public void setRoaming(boolean state)
    {
        if (!_started) _roaming = state;
    }

    @Override
    public boolean isMuted()
    {
        return _roaming;
    }

    @Override
    public boolean hasUser()
    {
        return (null != _sessionState.getCurrentAccount());
    }

    @Override
    public void setNormalizedId(String id)
    {
        // Null and empty ids are stored as given; other ids are lower-cased with the default
        // locale.
        if (com.briroto.android.hal.StringUtil.isEmpty(id))
        {
            _normalizedId = id;
        }
        else
        {
            _normalizedId = id.toLowerCase();
        }
    }

    @Override
    public String getNormalizedId()
    {
        return _normalizedId;
    }

    @Override
    public void setBackground(boolean state)
    {
        if (!_started)
        {
            // Changes are taken only before start; the poster is told at the same time.
            _background = state;
            // The poster's requests read the scheme from its own flag.
            _eventDispatcher.setDebug(state);
        }
    }

    @Override
    public boolean isSecure()
    {
        return _background;
    }

    @Override
    public String getClientVersion()
    {
        return _clientVersion;
    }

    @Override
    public String getAppKey()
    {
        return _appKey;
    }

    @Override
    public String getAppVersion()
    {
        return _appVersion;
    }

    @Override
    public String getApiKey()
    {
        // getApiKey and getAppKey read the same field.
        return _appKey;
    }

    /**
     * The key is recorded the way the constructor records it, for the session and for
     * diagnostics.
     */
    @Override
    public void setApiKey(String key)
    {
        _appKey = key;
        Diagnostics.appKey = _appKey;
    }

    /**
     * A client is valid once it is configured: both the client version and the app key are set.
     */
    @Override
    public boolean isValid()
    {
        return isConfigured(com.briroto.android.hal.StringUtil.wrapThis(this));
    }

    /**
     * The API URL given at construction, which the server poster builds its base URL from.
     */
    @Override
    public String getServerUrl()
    {
        return Diagnostics.baseUrl;
    }

    @Override
    public boolean isLoggedIn()
    {
        return hasUser();
    }

    /**
     * Stored data of this client is keyed by the app version (see clearStoredData), so the version
     * names its storage.
     */
    @Override
    public String getSessionId()
    {
        return _appVersion;
    }

    @Override
    public com.briroto.android.hal.ContextHolder getContextHolder()
    {
        return _platform;
    }

    @Override
    public com.briroto.android.core.Scheduler getScheduler()
    {
        return _listener;
    }

    @Override
    public boolean isInitialized()
    {
        return _initialized;
    }

    @Override
    public void pause()
    {
        // Asks the platform context to check the manifest against this session; no flags change.
        _platform.checkManifest(com.briroto.android.hal.StringUtil.wrapThis(this));
    }

    @Override
    public String getVersion()
    {
        // Joins three numbers with dots; getFullVersion and getBuildId return the same text.
        final StringBuilder builder = new StringBuilder(10);
        builder.append(2);
        builder.append('.');
        builder.append(38);
        builder.append('.');
        builder.append(149);
        return builder.toString();
    }

    @Override
    public String getFullVersion()
    {
        final StringBuilder builder = new StringBuilder(20);
        builder.append(getVersion());
        return builder.toString();
    }

    @Override
    public void setDeviceTokenOwner(String id)
    {
        // Uses the device's default push service as the service id.
        registerTokens(com.briroto.android.hal.DeviceInfo.getPushService(), id);
    }

    @Override
    public void registerTokens(String serviceId, String id)
    {
        // Only allow registration if we are started
        if ((_started) && (!com.briroto.android.hal.StringUtil.isEmpty(serviceId))
                && (!com.briroto.android.hal.StringUtil.isEmpty(id)))
        {
            // Reached only when started and both strings are non-empty.
            Logger2.log(Logger2.LEVEL_DEBUG, "[Briroto.registerDeviceToken]");

            // The network state is paused before the stored token is compared.
            getNetworkStateImpl().pause();

            // Ignore device token if it already matches the stored token
            final String stored = _sessionState.getPushId(serviceId);
            // A token equal to the stored one sends no request, so repeated registration costs
            // nothing.
            if (!com.briroto.android.hal.StringUtil.isEqual(stored, id))
            {
                _eventDispatcher.applyOption(new DeviceRegistrationRequest(
                        com.briroto.android.hal.StringUtil.wrapThis(this), serviceId, id), true);
            }
        }
    }

    @Override
    public void unregisterDefaultDeviceToken()
    {
        unregisterDeviceToken(com.briroto.android.hal.DeviceInfo.getPushService());
    }

    @Override
    public void unregisterDeviceToken(String serviceId)
    {
        // Only allow unregistration if we are started
        if ((_started) && (!com.briroto.android.hal.StringUtil.isEmpty(serviceId)))
        {
            // Reached only when started with a non-empty service id; no check is made that a token
            // is stored.
            Logger2.log(Logger2.LEVEL_DEBUG, "[Briroto.unregisterDeviceToken]");

            getNetworkStateImpl().pause();

            // A null token unregisters the device
            _eventDispatcher.applyOption(new DeviceRegistrationRequest(
                    com.briroto.android.hal.StringUtil.wrapThis(this), serviceId, null), true);
        }
    }

    @Override
    public boolean hasDeviceToken()
    {
        return hasDeviceToken(com.briroto.android.hal.DeviceInfo.getPushService());
    }

    @Override
    public boolean hasDeviceToken(String serviceId)
    {
        // Looks only at the stored push id, so a registration still in flight is not counted.
        return !com.briroto.android.hal.StringUtil.isEmpty(_sessionState.getPushId(serviceId));
    }

    @Override
    public void handleRemoteNotification(String data)
    {
        // No service name is passed.
        handleNotification(data, null);
    }

    @Override
    public void handleNotification(String data, String service)
    {
        // Push data received while stopped is dropped, not queued.
        if (_started)
        {
            Logger2.log(Logger2.LEVEL_DEBUG, "[Briroto.handleRemoteNotification] PUSH notification was received");
            Logger2.logBlock(data, false);
            getHistoryManager().setPair(data, service);
        }
    }

    @Override
    public void setOptOut(boolean optIn)
    {
        // The argument is stored unchanged; isPaused returns it.
        _optOut = optIn;
    }

    @Override
    public boolean isPaused()
    {
        return _optOut;
    }

    private boolean hasActivity()
    {
        // Only an active session can report activity here; any one of the three checks is enough.
        if (_active)
        {
            if (getTicketListManager().isRunning()) return true;
            if (getGroups().hasActivity()) return true;
            if ((_sessionState.isActive()) && (getGroupProvider().isFull())) return true;
        }
        return false;
    }

    @Override
    public boolean updateActivity()
    {
        // Activity needs tracking switched on and pending tickets.
        boolean activity = _sessionState.isTrackingOn();
        if ((activity) && (getTickets().hasPending(false)))
        {
            activity = true;
        }
        else
        {
            activity = false;
        }

        // Send an event when the activity state changes
        if (activity != _activityState)
        {
            // Event 65538 is sent only on a change: detail 8192 when activity starts, 16384 when
            // it ends. isMotionEnabled reads the stored value.
            _activityState = activity;
            final int detail = (_activityState) ? 8192 : 16384;
            dispatchEvent((com.briroto.android.api.Briroto) com.briroto.android.hal.StringUtil.wrapThis(this),
                    65538, detail, null);
        }

        return activity;
    }

    @Override
    public boolean hasPendingWork()
    {
        // Inactive sessions never report pending work.
        return ((_active) && (getTickets().hasPending(true)));
    }

    @Override
    public boolean refreshPolling()
    {
        // Activity is updated first, so an event for a change goes out before the polling
        // decision.
        final boolean activity = updateActivity();

        // The account manager follows the fresh activity value.
        getAccountManager().setActive(activity);

        // The tracker state is refreshed before low power mode is read from it.
        getApiTrackerImpl().updateState();

        // Low power mode vetoes polling: with it on the result is false even when tickets are
        // pending.
        final boolean canPoll = !getApiTrackerImpl().isLowPowerMode();

        // Otherwise any one reason to poll is enough: activity, hasActivity, pending work, or an
        // expired poster.
        return (canPoll) && ((activity) || (hasActivity()) || (hasPendingWork())
                || _eventDispatcher.isExpired());
    }

    @Override
    public void refreshActivity()
    {
        // Same update as refreshPolling without the polling decision.
        getAccountManager().setActive(updateActivity());
    }

    @Override
    public com.briroto.android.hal.PlatformContext getContext()
    {
        return _platform;
    }

    @Override
    public void setVerbose(boolean state)
    {
        if (!_started) _verbose = state;
    }

    @Override
    public boolean isPaused2Flag()
    {
        // True when set before start, or on a platform whose DeviceInfo name is "bb".
        return _verbose || com.briroto.android.hal.DeviceInfo.getPlatform().equals("bb");
    }

    @Override
    public void sendFeedback(String userEmail, String body)
    {
        // Only allow reports if we are started
        if ((_started) && ((!com.briroto.android.hal.StringUtil.isEmpty(userEmail))
                || (!com.briroto.android.hal.StringUtil.isEmpty(body))))
        {
            // Runs only when started and at least one of the two strings is non-empty.
            FeedbackSender sender = new FeedbackSender();
            sender.send(com.briroto.android.hal.StringUtil.wrapThis(this), userEmail, body);
        }
    }

    @Override
    public ErrorSink getErrorSink()
    {
        return _diagnosticsLog;
    }

    @Override
    public ObjectStore getObjectStore()
    {
        // Built with no start check; if built before start, resume() attaches it.
        if (null == _mapProvider)
        {
            _mapProvider = new RecipientManager();
            // Attached immediately only while started.
            if (_started)
            {
                _mapProvider.setHandler(com.briroto.android.hal.StringUtil.wrapThis(this));
            }
        }
        return _mapProvider;
    }

    @Override
    public FriendStore getFriendStore()
    {
        // Loaded from storage under the app version on first use; resume() attaches it if it was
        // built before start.
        if (null == _inviteProvider)
        {
            _inviteProvider = new RecentMessageStore();
            _inviteProvider.loadFrom(_platform, _appVersion);
            if (_started)
            {
                _inviteProvider.setHandler(com.briroto.android.hal.StringUtil.wrapThis(this));
            }
        }
        return _inviteProvider;
    }

    @Override
    public TicketManager3 getGroupProvider()
    {
        // Null before initialization or while the session state is not active; setActiveState and
        // decodeInviteWith allow for that null.
        if ((!_initialized) || (!_sessionState.isActive()))
        {
            return null;
        }

        // Built once and kept; remove() detaches it but keeps the field.
        if (null == _groupProvider)
        {
            _groupProvider = new CardManager();
            if (_started)
            {
                _groupProvider.setCurrent(com.briroto.android.hal.StringUtil.wrapThis(this));
            }
        }
        return _groupProvider;
    }

    @Override
    public com.briroto.android.api.ShareList getTransportProvider()
    {
        // Requires initialization and the session state's POI switch.
        if ((!_initialized) || (!_sessionState.isPois()))
        {
            return null;
        }

        if (null == _transportManager)
        {
            _transportManager = new PoiManager();
            if (_started)
            {
                _transportManager.setHandler(com.briroto.android.hal.StringUtil.wrapThis(this));
            }
        }
        return _transportManager;
    }

    @Override
    public SubscriberSink getOnlineSubscribersManager()
    {
        // Initialized from platform storage under the app version before being started.
        if (null == _onlineSubscribersManager)
        {
            _onlineSubscribersManager = new OnlineSubscribersManager();
            _onlineSubscribersManager.init(_platform, _appVersion);
            if (_started)
            {
                _onlineSubscribersManager.start(com.briroto.android.hal.StringUtil.wrapThis(this));
            }
        }
        return _onlineSubscribersManager;
    }

    @Override
    public ActivitySink getActivityTracker()
    {
        if (null == _activityTracker)
        {
            _activityTracker = new ActivityTracker();
            if (_started)
            {
                _activityTracker.start(com.briroto.android.hal.StringUtil.wrapThis(this));
            }
        }
        return _activityTracker;
    }

    @Override
    public TicketStore getTicketStore()
    {
        if (null == _chatManager)
        {
            _chatManager = new TicketProtocol();
            if (_started)
            {
                _chatManager.setListener(com.briroto.android.hal.StringUtil.wrapThis(this));
            }
        }
        return _chatManager;
    }

    @Override
    public PermissionSink getPermissionSink()
    {
        // Exists only once started; getTransportManager, getQueue and getImageCache all reach this
        // same object.
        if (!_started)
        {
            return null;
        }

        if (null == _permissionManager)
        {
            // A DiskImageCache serves as the permission sink.
            _permissionManager = new DiskImageCache();
            _permissionManager.setSession(com.briroto.android.hal.StringUtil.wrapThis(this));
        }
        return _permissionManager;
    }

    @Override
    public void setDebugLevel(int level)
    {
        // Values outside 1..7 are ignored, with nothing applied or saved; setRetryCount shares
        // this range.
        if ((level < 1) || (level > 7)) return;
        Logger2.setMinLevel(level);

        // Store value for when we start
        _sessionState.getSettings().put(com.briroto.android.hal.StringUtil.staticString("g.dbgLog"), level);
        // Saved at once, so the level is kept even if the session never starts.
        _sessionState.saveAll();
    }

    @Override
    public int getDebugLevel()
    {
        return Logger2.getMinLevel();
    }

    @Override
    public void setFileLogLevel(int level)
    {
        // Same range and saving rule as setDebugLevel, applied to the logger's upper level.
        if ((level < 1) || (level > 7)) return;
        Logger2.setMaxLevel(level);

        // Store value for when we start
        _sessionState.getSettings().put(com.briroto.android.hal.StringUtil.staticString("g.fileLog"), level);
        _sessionState.saveAll();
    }

    @Override
    public int getFileLogLevel()
    {
        return Logger2.getMaxLevel();
    }

    @Override
    public void setAppName(String name)
    {
        // A static field, shared by every instance; getAppName reads it back.
        Config2.apiPathSegment = name;
    }

    @Override
    public com.briroto.android.core.Primitive getCurrentUser()
    {
        return _currentUser;
    }

    @Override
    public TicketController getEventDispatcher()
    {
        return _eventDispatcher;
    }

    @Override
    public WorkerTaskQueue getScheduleManager()
    {
        // Null while stopped, and also after remove(), which drops the queue.
        return (_started) ? _scheduleManager : null;
    }

    @Override
    public UsageSink getUsageTracker()
    {
        if (null == _usageTracker)
        {
            _usageTracker = new UsageTracker();
            if (_started)
            {
                _usageTracker.start(com.briroto.android.hal.StringUtil.wrapThis(this));
            }
        }
        return _usageTracker;
    }

    @Override
    public ChainedActionSink getClockSource()
    {
        if (!_started)
        {
            return null;
        }

        // Built on first call while started and kept afterwards.
        if (null == _clockSource)
        {
            _clockSource = new HandlerChain();
        }
        return _clockSource;
    }

    @Override
    public AvatarController getNotificationManager()
    {
        if (!_started)
        {
            return null;
        }

        // Attached to the session as soon as it is built; remove() detaches it.
        if (null == _notificationManager)
        {
            _notificationManager = new SelfAvatarController();
            _notificationManager.attach(com.briroto.android.hal.StringUtil.wrapThis(this));
        }
        return _notificationManager;
    }

    @Override
    public SessionControl getHistoryManager()
    {
        if (!_started)
        {
            return null;
        }

        // Built with the platform and app version and listens to the session immediately.
        if (null == _historyManager)
        {
            _historyManager = new NotificationProcessor(_platform, _appVersion);
            _historyManager.setListener(com.briroto.android.hal.StringUtil.wrapThis(this));
        }
        return _historyManager;
    }

    @Override
    public TicketSink2 getPointManager()
    {
        // The point manager is built in the constructor but is handed out only while started.
        return (_started) ? _pointManager : null;
    }

    @Override
    public TimerSink getSettingsStore()
    {
        return _timerSink;
    }

    @Override
    public TaskRunner getTaskRunner()
    {
        // Null until the first start builds it.
        return _pausableScheduler;
    }

    @Override
    public Member getSessionStateImpl()
    {
        return _sessionState;
    }

    @Override
    public com.briroto.android.core.Node getRootNode()
    {
        // The sign-in node handed in through setSender before start, if any.
        return (com.briroto.android.core.Node) _currentUser;
    }

    @Override
    public Subscription getNetworkStateImpl()
    {
        // Each view below casts one of the lazy getters' results and inherits its null rule: this
        // one is null before initialization.
        return (Subscription) getMessages();
    }

    @Override
    public PermissionSet getTransportManager()
    {
        // Null while stopped, since the permission sink is.
        return (PermissionSet) getPermissionSink();
    }

    @Override
    public ProfileSink getStatsManager()
    {
        // The navigator, null while stopped.
        return (ProfileSink) getNavigator();
    }

    @Override
    public MediaSink getAccountManager()
    {
        // The location manager from getContacts(), null before initialization.
        return (MediaSink) getContacts();
    }

    @Override
    public PointListSink getSessionManagerImpl()
    {
        return (PointListSink) getSettings();
    }

    @Override
    public UserController getTicketListManager()
    {
        // The user manager from getSession(), null before initialization.
        return (UserController) getSession();
    }

    @Override
    public GroupModel getMessageManager()
    {
        // The history manager from getTickets(), with the same thread rule on first creation.
        return (GroupModel) getTickets();
    }

    @Override
    public CardSource getApiTrackerImpl()
    {
        return (CardSource) getAccount();
    }

    @Override
    public ScheduledTask getShortcutManager()
    {
        return (ScheduledTask) getLocations();
    }

    @Override
    public TicketManager3 getProfileManagerImpl()
    {
        return getGroupProvider();
    }

    @Override
    public ShareControl getShareManagerImpl()
    {
        return (ShareControl) getTransportProvider();
    }

    @Override
    public void flushActivity()
    {
        // Only a started session refreshes the transport manager.
        if (_started) getTransportManager().refresh();
    }

    @Override
    public void onLocationChanged(com.briroto.android.core.Location androidLocation)
    {
        // One clock reading is used for both the ticket update and the poster's schedule.
        final long time = _timerSink.getTime();
        // An inactive session first ages its tickets to the current time.
        if (!_active)
        {
            getMessageManager().updateTicketStates(time);
            // In process mode 1 the tracker is refreshed, and low power mode ends the handling
            // here, before activity is recomputed.
            if (com.briroto.android.hal.ProcessInfo.getMode() == 1)
            {
                getApiTrackerImpl().refresh();
                if (getApiTrackerImpl().isLowPowerMode())
                {
                    return;
                }
            }
        }

        // Activity decides whether this location is posted.
        final boolean active = updateActivity();
        if (active)
        {
            // With activity, the poster schedules a send of the location at the reading's time.
            _eventDispatcher.scheduleAt(time, androidLocation);
        }
        else
        {
            // Without activity, the account manager is switched off and an expired poster
            // finishes.
            getAccountManager().setActive(false);
            if (_eventDispatcher.isExpired())
            {
                _eventDispatcher.finish();
            }
        }
        // The third flag is true only when the session is active and activity is on; example:
        // active with no activity gives false.
        getTicketListManager().setFlags(androidLocation, active, (!_active || !active) ? false : true);
        // The network state is paused after every location update.
        getNetworkStateImpl().pause();
    }

    @Override
    public void onLocationLost(com.briroto.android.core.Location androidLocation)
    {
        // Losing location switches the account manager off only when activity has also ended.
        if (!updateActivity())
        {
            getAccountManager().setActive(false);
        }
    }

    @Override
    public boolean addListener(com.briroto.android.api.EventListener listener)
    {
        // The listener set lives in the event queue, which remove() empties.
        return _eventQueue.addListener(listener);
    }

    @Override
    public boolean removeListener(com.briroto.android.api.EventListener listener)
    {
        return _eventQueue.removeListener(listener);
    }

    @Override
    public com.briroto.android.core.Collection2<com.briroto.android.api.EventListener> getListeners()
    {
        return _eventQueue.getListeners();
    }

    @Override
    public void dispatchEvent(
            com.briroto.android.api.Briroto briroto,
            int oa,
            int code,
            Object info)
    {
        // The session is passed as the container, with the given object as source.
        _eventQueue.eventsOccurred((com.briroto.android.api.Container) com.briroto.android.hal.StringUtil.wrapThis(this),
                briroto, oa, code, info);
    }

    @Override
    public boolean containsKey(long key)
    {
        // Attribute keys are longs, kept in the same event queue as the listeners.
        return _eventQueue.hasAttribute(key);
    }

    @Override
    public void put(long key, Object value)
    {
        _eventQueue.setAttribute(key, value);
    }

    @Override
    public Object get(long key)
    {
        return _eventQueue.getAttribute(key);
    }

    @Override
    public void remove(long key)
    {
        _eventQueue.removeAttribute(key);
    }

    @Override
    public Enumeration<Long> keys()
    {
        return _eventQueue.getAttributeKeys();
    }

    @Override
    public void putAll(com.briroto.android.api.Container event)
    {
        _eventQueue.copyAttributesFrom(event);
    }

    // Deactivates the client once the delay has passed while still started
    private static class DeactivateTask implements Runnable
    {
        /**
         * Holds the client so the delayed run can reach its private state.
         */
        public DeactivateTask(BrirotoImpl client)
        {
            _client = client;
        }

        @Override
        public void run()
        {
            // A task that fires after remove() does nothing.
            if (_client._started)
            {
                // The reference is cleared first, so adjustActiveRefs can schedule a new task
                // later.
                _client._deactivateTask = null;
                _client.setActiveState(false);
            }
        }

        private BrirotoImpl _client;
    }

    /**
     * The optional managers below start null and are built by their getters on first use.
     */
    private TicketGroupSink _groupManager;
    private Subscription _networkRequestManager;
    private PointListSink _linkedAccountsManager;
    private GroupControl _pairingManager;
    private CardController _ticketActionHandler;
    private com.briroto.android.hal.HalNetwork _halNetwork;
    private FriendStore _inviteProvider;
    private MemberList _memberList;
    private CardManager _groupProvider;
    private ShareControl _transportManager;
    private ObjectStore _mapProvider;
    private SubscriberSink _onlineSubscribersManager;
    private TicketStore _chatManager;
    private TaskRunner _pausableScheduler;
    private WorkerTaskQueue _scheduleManager;
    private ChainedActionSink _clockSource;
    private PermissionSet _permissionManager;
    private AvatarController _notificationManager;
    private SessionControl _historyManager;
    private ClientSettings _placeSearcher;
    private ProfileSink _directionsManager;
    private ActivitySink _activityTracker;
    private String _normalizedId;
    private com.briroto.android.core.Primitive _currentUser;
    /**
     * Non-null only while a deferred deactivation is posted on the scheduler.
     */
    private Runnable _deactivateTask;
    private UsageSink _usageTracker;
    private LocationManager2 _contactManager;
    private UserController _ticketListManager;
    private GroupModel _messageManager;
    private String _appKey;
    private String _appVersion;
    /**
     * Written only by setActiveState.
     */
    private boolean _active;
    /**
     * Kept at zero or above by adjustActiveRefs.
     */
    private int _activeRefs;
    private com.briroto.android.hal.PlatformContext _platform;
    private int _logLevel;
    private int _pollMode;
    private boolean _debugFlag;
    private long _lastSequence;
    private boolean _paused;
    private boolean _verbose;
    private boolean _silent;
    private boolean _roaming;
    private boolean _optOut;
    private boolean _background;
    /**
     * Set by resume() and cleared by remove(); most setters check it.
     */
    private boolean _started;
    /**
     * Set by resume() and never cleared, so resume() runs only once.
     */
    private boolean _initialized;
    /**
     * Last activity value from updateActivity, used to send change events only on a change.
     */
    private boolean _activityState;
    private com.briroto.android.core.Scheduler _listener;
    private TimerSink _timerSink;
    /**
     * Holds both the listener set and the attribute map of this container.
     */
    private CommonSink _eventQueue;
    private com.briroto.android.hal.Controller _networkState;
    /**
     * Session state and settings; opened in the constructor and in clearStoredData.
     */
    private Member _sessionState;
    /**
     * Server poster that the invite, share and device token requests are handed to.
     */
    private ServerPoster _eventDispatcher;
    private TicketSink2 _pointManager;
    private CardSource _apiTracker;
    private DiagnosticsReporter _diagnosticsLog;
    private SessionSink _placesManager;
    /**
     * Built in the constructor, so getLocations finds it already present.
     */
    private TriggersManagerInternal _shortcutManager;
    private String _clientVersion;

    @Override
    public ImageCache getImageCache()
    {
        // Null while stopped; otherwise the permission sink, cast to DiskImageCache and kept.
        if (!_started)
        {
            return null;
        }

        if (null == _imageCache)
        {
            // The image cache is the session's permission sink: one cache, attached there.
            _imageCache = (DiskImageCache) getPermissionSink();
        }
        return _imageCache;
    }

    private ImageCache _imageCache;

    /**
     * The session's user, group and diagnostics managers under the names their callers use. The
     * user and group managers are created by getSession() and getGroups() and are null before
     * initialization.
     */
    @Override
    public UserController getUserManager()
    {
        return getTicketListManager();
    }

    @Override
    public TicketGroupSink getGroupManager()
    {
        // Called for its side effect of creating the group manager; the field is then returned,
        // null before initialization.
        getGroups();
        return _groupManager;
    }

    @Override
    public DiagnosticsReporter getDiagnostics()
    {
        return _diagnosticsLog;
    }

    /**
     * The location manager that getContacts() creates, and the handoff manager the constructor
     * builds.
     */
    @Override
    public LocationManager2 getLocationManager()
    {
        // Same pattern: getContacts() creates the manager, and the field is returned.
        getContacts();
        return _contactManager;
    }

    @Override
    public SessionSink getHandoffManager()
    {
        return _placesManager;
    }

    @Override
    public boolean containsListener(com.briroto.android.api.EventListener listener)
    {
        // Asks the event queue whether the listener is registered.
        return _eventQueue.containsListener(listener);
    }

    /**
     * api.Briroto's names for members this class holds under others: running is the _started
     * flag (isStopped), start is resume, the scheduler is the handler (setListener), secure is the
     * background flag (isSecure reads it) and muted is the roaming flag (isMuted reads it).
     */
    @Override
    public boolean isRunning()
    {
        // Each of these forwards to the method named in the comment above, with its guards.
        return isStopped();
    }

    @Override
    public void start()
    {
        resume();
    }

    @Override
    public void setScheduler(com.briroto.android.core.Scheduler scheduler)
    {
        setListener(scheduler);
    }

    @Override
    public void setSecure(boolean secure)
    {
        setBackground(secure);
    }

    @Override
    public void setMuted(boolean muted)
    {
        setRoaming(muted);
    }

    /**
     * More api.Briroto names: the containers a listener is collected from (findInvites), the app
     * name that setAppName stores, the build id as the full version, the trace range (setTrace)
     * and the user id as the normalized id.
     */
    @Override
    public com.briroto.android.core.Collection2<com.briroto.android.api.Container> getContainers(
            com.briroto.android.api.EventListener excluding)
    {
        return findInvites(excluding);
    }

    @Override
    public String getAppName()
    {
        return Config2.apiPathSegment;
    }

    @Override
    public String getBuildId()
    {
        return getFullVersion();
    }

    @Override
    public void setRange(int level, int ttl)
    {
        setTrace(level, ttl);
    }

    @Override
    public void setUserId(String key)
    {
        setNormalizedId(key);
    }

    @Override
    public String getUserId()
    {
        return getNormalizedId();
    }

    /**
     * Container's event entry point is the session's dispatch.
     */
    @Override
    public void onEvent(com.briroto.android.api.Briroto briroto, int oa, int code, Object info)
    {
        // An event handed in without a source (the sync commands') comes from this session.
        dispatchEvent((null != briroto) ? briroto : com.briroto.android.hal.StringUtil.wrapThis(this), oa, code, info);
    }

    @Override
    public InvitationSink getFavoritesManager()
    {
        // Built with no start check and given the session as owner at once.
        if (null == _favoritesManager)
        {
            _favoritesManager = new FavoritesManager();
            _favoritesManager.setOwner(com.briroto.android.hal.StringUtil.wrapThis(this));
        }
        return _favoritesManager;
    }

    private InvitationSink _favoritesManager;

    @Override
    public RefCounter<Integer> getCounters()
    {
        if (null == _counters)
        {
            // Created on first call and kept for the life of the session.
            _counters = new RefCounter<Integer>();
        }
        return _counters;
    }

    private RefCounter<Integer> _counters;

    @Override
    public boolean isSiblingsEnabled()
    {
        // Read from the session state, with no start check.
        return getSessionStateImpl().isSiblingsEnabled();
    }

    @Override
    public boolean isViewersEnabled()
    {
        return getSessionStateImpl().isViewersEnabled();
    }

    @Override
    public boolean isSomeoneWatching()
    {
        // Null-safety rests on the history manager existing; an empty list gives false.
        com.briroto.android.core.Collection2<com.briroto.android.api.Ticket> tickets = getMessageManager().getTickets();
        int count = tickets.length();
        for (int i = 0; i < count; i++)
        {
            Ticket ticket = (Ticket) tickets.at(i);
            // Returns at the first ticket that is both the user's own and being watched.
            if (ticket.isMine() && ticket.isWatching())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * api.Briroto, BrirotoSink and BrirotoSession names for members this class holds under
     * others: the three createContainer forms are the invite decoders and the sign-in flow, the
     * sender directory is the card provider, the items are the shortcut manager, the count is the
     * active reference count, the status is the SMS send mode (setMode), the limit is the poll
     * interval, the update time is the last sequence, the priority is the network mode, the retry
     * count is the debug level, credentials compare two codes, keys are the invite codes of a URL
     * and indexOf is the type of a code. Preferences are the device tokens kept per push service.
     */
    @Override
    public com.briroto.android.hal.Requester getRequester()
    {
        // Created from the platform context on first call, with no start check.
        if (null == _requester)
        {
            _requester = com.briroto.android.hal.HalFactory.createRequester(_platform.getContext());
        }
        return _requester;
    }

    private com.briroto.android.hal.Requester _requester;

    @Override
    public com.briroto.android.api.ItemList getItems()
    {
        // The shortcut manager, null while stopped.
        return getShortcutManager();
    }

    /**
     * The ordered ticket list is the favorites manager.
     */
    @Override
    public com.briroto.android.api.TicketCollection getOutbox()
    {
        return getFavoritesManager();
    }

    @Override
    public com.briroto.android.api.Directory getSender()
    {
        // The card provider, null unless initialized with an active session state.
        return getGroupProvider();
    }

    /**
     * The session clock's time.
     */
    @Override
    public long getUptime()
    {
        return getCurrentTime();
    }

    @Override
    public int getCount(boolean open)
    {
        // This changes the count: each call adds or releases one hold. Example: two calls with
        // true from zero return 1, then 2.
        return adjustActiveRefs(open);
    }

    @Override
    public com.briroto.android.api.Container createContainer(String prefix, int type)
    {
        // The type argument is passed as the decode flags.
        return decodeInvite(prefix, type);
    }

    @Override
    public com.briroto.android.api.Container createContainer(String userId, int type, com.briroto.android.api.Invite invite)
    {
        return decodeInviteWith(userId, type, invite);
    }

    @Override
    public com.briroto.android.api.Container createContainer(String prefix, com.briroto.android.core.Node settings)
    {
        return createTicket(prefix, settings);
    }

    /**
     * The ticket list manager is null before initialization, and so is the ticket then.
     */
    @Override
    public com.briroto.android.api.Ticket findTicket(com.briroto.android.api.Participant sender)
    {
        final UserController tickets = getTicketListManager();
        return (null == tickets) ? null : tickets.findTicket(sender);
    }

    @Override
    public void setStatus(int forecast)
    {
        setMode(forecast);
    }

    @Override
    public int getStatusCode()
    {
        return getLogLevel();
    }

    /**
     * Whether the given node is the account of the signed-in user.
     */
    @Override
    public boolean contains(com.briroto.android.core.Node user)
    {
        return (null != user) && user.equals(_sessionState.getCurrentAccount());
    }

    /**
     * Whether the ticket is one of the tickets the session holds. None are held before
     * initialization.
     */
    @Override
    public boolean hasTicket(com.briroto.android.api.Ticket ticket)
    {
        final com.briroto.android.api.Outbox outbox = getTickets();
        // Null before initialization and null tickets both give false.
        if ((null == outbox) || (null == ticket)) return false;
        final com.briroto.android.core.Collection2<com.briroto.android.api.Ticket> tickets = outbox.getTickets();
        for (int i = 0; i < tickets.length(); ++i)
        {
            // Compared by identity, so an equal but distinct ticket object is not found.
            if (ticket == tickets.at(i)) return true;
        }
        return false;
    }

    @Override
    public void removeTicket(com.briroto.android.api.Ticket ticket)
    {
        final GroupModel history = getMessageManager();
        // The ticket must be a TicketImpl for the cast.
        if (null != history) history.removeTicket((TicketImpl) ticket);
    }

    @Override
    public boolean isAllowed(String name, int type, com.briroto.android.api.Invite invite)
    {
        // Opening the URL has side effects and events; the result is false only for a stopped
        // client or an empty URL.
        return openUrl(name, type, invite);
    }

    @Override
    public boolean checkCredentials(String userId, String appId)
    {
        // Same rule as isSameCode: equal non-zero ids.
        return isSameCode(userId, appId);
    }

    @Override
    public String getPreference(String name)
    {
        // The stored push id for the named service.
        return _sessionState.getPushId(name);
    }

    @Override
    public void setPreference(String key, String value)
    {
        // The key is the push service and the value the token, with registerTokens' guards.
        registerTokens(key, value);
    }

    @Override
    public void removePreference(String name)
    {
        unregisterDeviceToken(name);
    }

    @Override
    public boolean hasPreference(String name)
    {
        return hasDeviceToken(name);
    }

    @Override
    public void clearAll()
    {
        // Only the default push service's token is unregistered.
        unregisterDefaultDeviceToken();
    }

    /**
     * A pushed value (the notification data) for the service named by the key.
     */
    @Override
    public void putValue(String key, String value)
    {
        // The key names the service and the value is the notification payload.
        handleNotification(value, key);
    }

    @Override
    public com.briroto.android.core.Collection2<String> getKeys(String prefix)
    {
        return getDeviceKey(prefix);
    }

    @Override
    public int indexOf(String name)
    {
        // 0 for an empty or unparseable code.
        return decodeSequence(name);
    }

    /**
     * Resetting stops a started client (see remove).
     */
    @Override
    public void reset()
    {
        // Same as remove(): a stopped client is left as it is.
        remove();
    }

    @Override
    public void setLimit(int limit)
    {
        setPollInterval(limit);
    }

    @Override
    public void setUpdateTime(long updated)
    {
        setLastSequence(updated);
    }

    @Override
    public long getLastUpdate()
    {
        return getLastSequence();
    }

    @Override
    public void setTracking(boolean tracking)
    {
        // Tracking is one of the two conditions updateActivity needs.
        _sessionState.setTracking(tracking);
    }

    @Override
    public boolean isTracking()
    {
        return _sessionState.isTrackingOn();
    }

    /**
     * The logger's global switch, which takes a change only before the logger is initialized.
     */
    @Override
    public void setLogging(boolean isLogging)
    {
        Logger2.setEnabled(isLogging);
    }

    /**
     * Recorded the way the constructor records the API URL; getServerUrl reads it back.
     */
    @Override
    public void setServerUrl(String url)
    {
        Diagnostics.baseUrl = url;
    }

    @Override
    public int getErrorCount()
    {
        // Returns the logger's upper level.
        return getFileLogLevel();
    }

    /**
     * Connected is the network state's answer; there is none before initialization.
     */
    @Override
    public boolean isConnected()
    {
        final Subscription network = getNetworkStateImpl();
        return (null != network) && network.isConnected();
    }

    @Override
    public boolean isSynced()
    {
        // Both report the _started flag.
        return isStarted();
    }

    @Override
    public boolean isReady()
    {
        return isStopped();
    }

    /**
     * Network type 3 is the one in which nothing can be sent (see setMode).
     */
    @Override
    public boolean isNetworkAvailable()
    {
        return (3 != getFileLogLevelValue());
    }

    @Override
    public boolean isInvited()
    {
        // True when the default push service has a stored token.
        return hasDeviceToken();
    }

    @Override
    public String getDeviceName()
    {
        // Read straight from DeviceInfo.
        return com.briroto.android.hal.DeviceInfo.getDeviceName();
    }

    @Override
    public void setPriority(int priority)
    {
        setNetworkMode(priority);
    }

    @Override
    public int getPriority()
    {
        return getPollMode();
    }

    /**
     * The option is stored in the session settings and saved, the way setDebugLevel stores its
     * level.
     */
    @Override
    public void setOption(String key, String type)
    {
        // Stored as given and saved immediately, with no start check.
        _sessionState.getSettings().put(key, type);
        _sessionState.saveAll();
    }

    /**
     * The recent destinations list, created and loaded from the app's storage on first use, like
     * the friend store.
     */
    @Override
    public MemberList getMemberList()
    {
        if (null == _memberList)
        {
            // Loaded from storage under the app version on first use.
            _memberList = new RecentPlaceStore();
            _memberList.loadFrom(_platform, _appVersion);
        }
        return _memberList;
    }

    @Override
    public void setRetryCount(int retries)
    {
        // Same as setDebugLevel, including its 1..7 range.
        setDebugLevel(retries);
    }

    @Override
    public int getRetryCount()
    {
        return getDebugLevel();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Stores the flag that isPaused returns.
        setOptOut(enabled);
    }

    /**
     * The subscription is the network state (NetworkRequestManager), which is null before
     * initialization.
     */
    @Override
    public SubscriptionSink getSubscription()
    {
        return (SubscriptionSink) getNetworkStateImpl();
    }

    /**
     * Sync is the history manager's sync switch, which setActiveState also sets; there is no
     * history manager before initialization.
     */
    @Override
    public void startSync()
    {
        final GroupModel history = getMessageManager();
        // Does nothing when no history manager exists yet.
        if (null != history) history.setSyncEnabled(true);
    }

    @Override
    public void stopSync()
    {
        final GroupModel history = getMessageManager();
        if (null != history) history.setSyncEnabled(false);
    }

    /**
     * The ticket sync is the history manager (see startSync).
     */
    @Override
    public TicketSyncSink getTicketSyncSink()
    {
        return getMessageManager();
    }

    @Override
    public boolean isSessionReady()
    {
        // True only while started; after remove() it is false, though _initialized stays set.
        return (_started) && (_initialized);
    }

    @Override
    public void addObserver(com.briroto.android.core.Lifecycle listener)
    {
        // A listener already present is not added again.
        if (!_observers.contains(listener)) _observers.addElement(listener);
    }

    @Override
    public void removeObserver(com.briroto.android.core.Lifecycle observer)
    {
        // Removing an observer that was never added changes nothing.
        _observers.removeElement(observer);
    }

    private com.briroto.android.hal.VectorList<com.briroto.android.core.Lifecycle> _observers =
            new com.briroto.android.hal.VectorList<com.briroto.android.core.Lifecycle>();

    /**
     * The config is the session state (ConfigManager).
     */
    @Override
    public Member getConfig()
    {
        return _sessionState;
    }

    /**
     * The queue is the permission manager's, which exists only once started.
     */
    @Override
    public QueueSink getQueue()
    {
        final PermissionSet permissions = getTransportManager();
        return (null == permissions) ? null : permissions.getQueue();
    }

    @Override
    public boolean isOffline()
    {
        return !isConnected();
    }

    /**
     * The ticket manager is the history manager.
     */
    @Override
    public TicketManagerSink getTicketManager()
    {
        return (TicketManagerSink) getMessageManager();
    }

    @Override
    public Presenter getPresenter()
    {
        if (null == _presenter)
        {
            // Created on first call with the session as listener, with no start check.
            _presenter = new WifiMonitor();
            _presenter.setListener(com.briroto.android.hal.StringUtil.wrapThis(this));
        }
        return _presenter;
    }

    private Presenter _presenter;

    @Override
    public boolean isMotionEnabled()
    {
        // The last activity value from updateActivity.
        return _activityState;
    }

    @Override
    public boolean isHideInactive()
    {
        return getSessionStateImpl().isHideInactive();
    }

    @Override
    public long getHistoryWindow()
    {
        // Read from the session state, with no start check.
        return getSessionStateImpl().getHistoryWindow();
    }
}
