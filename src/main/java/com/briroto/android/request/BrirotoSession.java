/*
 * Central handle for one session. It extends BrirotoSink with accessors for every sub-component,
 * sync start and stop, lifecycle observers, device-token and notification entry points, invite and
 * code handling, logging levels, location callbacks and an event-listener registry. Many sink
 * interfaces in this package take a BrirotoSession through setSession, attach or bind, so this
 * type is the link between them. Most remaining members are getter and setter pairs over one
 * session setting.
 */
package com.briroto.android.request;

import com.briroto.android.core.Lifecycle;
import com.briroto.android.core.Node;

/**
 * A BrirotoSink that gives access to all the session's controllers, stores and sinks. It can start
 * and stop sync and accepts lifecycle observers.
 */
public interface BrirotoSession extends BrirotoSink
{
    /**
     * Go by the return type, not the name, for these accessors: this one yields an
     * AvatarController and getStatsManager yields a ProfileSink.
     */
    AvatarController getNotificationManager();

    boolean isActive();

    SubscriptionSink getSubscription();

    SessionControl getHistoryManager();

    ProfileSink getStatsManager();

    /**
     * Counterpart of stopSync further down.
     */
    void startSync();

    ChainedActionSink getClockSource();

    ShareControl getShareManagerImpl();

    TicketController getEventDispatcher();

    TicketSyncSink getTicketSyncSink();

    PermissionSet getTransportManager();

    MediaSink getAccountManager();

    TimerSink getSettingsStore();

    void setApiKey(String key);

    boolean isSessionReady();

    void addObserver(Lifecycle listener);

    /**
     * getConfig and getSessionStateImpl both return a Member.
     */
    Member getConfig();

    void removeObserver(Lifecycle observer);

    QueueSink getQueue();

    void stopSync();

    CardSource getApiTrackerImpl();

    TaskRunner getTaskRunner();

    ScheduledTask getShortcutManager();

    boolean isOffline();

    TicketManagerSink getTicketManager();

    Member getSessionStateImpl();

    PointListSink getSessionManagerImpl();

    Presenter getPresenter();

    /**
     * getTicketListManager and getUserManager both return a UserController, and getGroupProvider
     * and getProfileManagerImpl both return a TicketManager3.
     */
    UserController getTicketListManager();

    Node getRootNode();

    TicketStore getTicketStore();

    /**
     * registerTokens, hasDeviceToken(serviceId) and unregisterDeviceToken(serviceId) all take a
     * service id, while the argument-free hasDeviceToken and unregisterDefaultDeviceToken take
     * none.
     */
    void registerTokens(String serviceId, String id);

    boolean hasDeviceToken(String serviceId);

    boolean hasDeviceToken();

    /**
     * One of two notification entry points: this one takes only the data string, and
     * handleNotification also takes the service name.
     */
    void handleRemoteNotification(String data);

    /**
     * setListener and getListener hold a core Scheduler, not an event listener; event listeners go
     * through addListener and removeListener.
     */
    void setListener(com.briroto.android.core.Scheduler scheduler);

    long getCurrentTime();

    com.briroto.android.core.Scheduler getListener();

    com.briroto.android.api.Container createTicket(String recipient, com.briroto.android.core.Node sender);

    boolean setSender(com.briroto.android.core.Primitive user);

    boolean clearStoredData();

    void resume();

    void remove();

    boolean isStarted();

    boolean isStopped();

    int adjustActiveRefs(boolean inc);

    String getNetworkAddress();

    com.briroto.android.hal.HalNetwork getHalNetwork();

    /**
     * encodeCode, isSameCode, decodeInvite, decodeInviteWith, decodeSequence and openUrl all work
     * on code or URL strings; decodeInviteWith's signature differs from decodeInvite's only by the
     * extra Invite argument.
     */
    String encodeCode(String code);

    boolean isSameCode(String code1, String code2);

    com.briroto.android.api.Container decodeInvite(String code, int flags);

    com.briroto.android.api.Container decodeInviteWith(String code, int flags, com.briroto.android.api.Invite mc);

    boolean openUrl(String url, int flags, com.briroto.android.api.Invite mc);

    com.briroto.android.core.Collection2<String> getDeviceKey(String url);

    int decodeSequence(String code);

    com.briroto.android.api.Share createShare(com.briroto.android.api.ShareEditor ticket);

    boolean addShare(com.briroto.android.api.Share ticket);

    void updateShare(com.briroto.android.api.Share ticket);

    /**
     * Logging settings: debug level and file log level each have a setter and a getter,
     * getFileLogLevelValue is a second int reader, and setTrace takes flags together with a level.
     */
    int getFileLogLevelValue();

    void setMode(int mode);

    int getLogLevel();

    boolean getPausedSetting();

    void setNetworkMode(int mode);

    int getPollMode();

    void setTrace(int flags, int level);

    String getLogTag();

    com.briroto.android.core.Collection2<com.briroto.android.api.Container> findInvites(com.briroto.android.api.EventListener collector);

    void setHandled(boolean state);

    boolean isDebug();

    /**
     * Paired with getLastSequence below, over one long value.
     */
    void setLastSequence(long sequence);

    long getLastSequence();

    void setSilent(boolean state);

    boolean isPrivate();

    void setRoaming(boolean state);

    boolean isMuted();

    boolean hasUser();

    void setNormalizedId(String id);

    String getNormalizedId();

    void setBackground(boolean state);

    String getClientVersion();

    String getAppKey();

    String getAppVersion();

    String getFullVersion();

    void setDeviceTokenOwner(String id);

    void unregisterDefaultDeviceToken();

    void unregisterDeviceToken(String serviceId);

    void handleNotification(String data, String service);

    void setOptOut(boolean optIn);

    boolean updateActivity();

    boolean hasPendingWork();

    boolean refreshPolling();

    void refreshActivity();

    com.briroto.android.hal.PlatformContext getContext();

    void setVerbose(boolean state);

    boolean isPaused2Flag();

    void sendFeedback(String userEmail, String body);

    TicketManager3 getGroupProvider();

    com.briroto.android.api.ShareList getTransportProvider();

    SubscriberSink getOnlineSubscribersManager();

    ActivitySink getActivityTracker();

    void setDebugLevel(int level);

    int getDebugLevel();

    void setFileLogLevel(int level);

    int getFileLogLevel();

    void setAppName(String name);

    com.briroto.android.core.Primitive getCurrentUser();

    WorkerTaskQueue getScheduleManager();

    UsageSink getUsageTracker();

    TicketSink2 getPointManager();

    Subscription getNetworkStateImpl();

    GroupModel getMessageManager();

    TicketManager3 getProfileManagerImpl();

    void flushActivity();

    /**
     * Both location callbacks take a core Location, unlike the api Location2 used elsewhere.
     */
    void onLocationChanged(com.briroto.android.core.Location androidLocation);

    void onLocationLost(com.briroto.android.core.Location androidLocation);

    /**
     * addListener, removeListener and dispatchEvent match CommonSink's addListener, removeListener
     * and dispatchEvents signatures, and remove(long) and putAll(Container) match removeAttribute
     * and copyAttributesFrom.
     */
    boolean addListener(com.briroto.android.api.EventListener listener);

    boolean removeListener(com.briroto.android.api.EventListener listener);

    void dispatchEvent(com.briroto.android.api.Briroto briroto, int oa, int code, Object info);

    void remove(long key);

    void putAll(com.briroto.android.api.Container event);

    com.briroto.android.api.Sender createSender(String code, com.briroto.android.core.Node start, com.briroto.android.core.Node end);

    ImageCache getImageCache();

    UserController getUserManager();

    TicketGroupSink getGroupManager();

    DiagnosticsReporter getDiagnostics();

    LocationManager2 getLocationManager();

    SessionSink getHandoffManager();

    InvitationSink getFavoritesManager();

    /**
     * Session counters, each counted by its id.
     */
    RefCounter<Integer> getCounters();

    /**
     * Whether syncs include sibling tickets (a session state setting).
     */
    boolean isSiblingsEnabled();

    /**
     * Whether syncs include invite viewers (a session state setting).
     */
    boolean isViewersEnabled();

    /**
     * Whether someone is viewing one of the user's own tickets now.
     */
    boolean isSomeoneWatching();

    /** Whether motion tracking runs: tracking allowed with a pending ticket (events 65538/8192, 16384). */
    boolean isMotionEnabled();

    /**
     * Whether ticket lists leave out inactive tickets (a session state setting).
     */
    boolean isHideInactive();

    /**
     * How far back history reaches, in ms, -1 for no limit (a session state setting).
     */
    long getHistoryWindow();
}
