package com.briroto.android.request;

import com.briroto.android.core.Lifecycle;
import com.briroto.android.core.Node;

/**
 * A BrirotoSink that gives access to all the session's controllers, stores and sinks. It can start
 * and stop sync and accepts lifecycle observers.
 */
public interface BrirotoSession extends BrirotoSink
{
    CardView getCardView();

    boolean isActive();

    SubscriptionSink getSubscription();

    SessionControl getSessionControl();

    ProfileSink getProfileSink();

    void startSync();

    ChainedActionSink getChainedAction();

    ShareControl getShareControl();

    TicketController getTicketController();

    TicketSyncSink getTicketSyncSink();

    PermissionSet getPermissions();

    MediaSink getMediaSink();

    TimerSink getTimer();

    void setApiKey(String key);

    boolean isSessionReady();

    void addObserver(Lifecycle listener);

    ConfigSink getConfig();

    void removeObserver(Lifecycle observer);

    QueueSink getQueue();

    void stopSync();

    CardSource getCardSource();

    TaskRunner getTaskRunner();

    ScheduledTask getScheduledTask();

    boolean isOffline();

    TicketManagerSink getTicketManager();

    TicketStateSink getTicketStateSink();

    PointListSink getPointListSink();

    Presenter getPresenter();

    UserController getUserController();

    Node getRootNode();

    TicketStore getTicketStore();

    void registerTokens(String serviceId, String id);

    boolean hasDeviceToken(String serviceId);

    void handleRemoteNotification(String data);
}
