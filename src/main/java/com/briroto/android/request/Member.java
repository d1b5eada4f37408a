package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;
import com.briroto.android.hal.ContextHolder;

import java.util.Enumeration;

/**
 * The session's configuration and account state, as ConfigManager keeps it: limits, sharing and
 * card flags, accounts and tokens, push ids, allowed urls, log levels and upload, and keyed
 * values with their listeners.
 */
public interface Member extends Identity
{
    void setArrivalExpiry(int arrivalExpiry);
    int getState();
    void setSharingLocation(boolean sharing);
    boolean isSharingLocation();
    void setSharingSp(boolean sharing);
    boolean isSharingSp();
    void setPauseGroupAware(boolean enabled);
    boolean isPauseGroupAware();
    void setTicketTerminate(boolean enabled);
    boolean isTicketTerminateEnabled();
    long getStartTime();
    long getIdleTimeout();
    int getMaxTicketLength();
    int getPointRefreshPeriod();
    int getMaxNameLength();
    long getExpireTime();
    void setDebug(boolean debug);
    Node getSettings();
    boolean isDebug();
    String getLabel();
    void setCards(boolean enabled);
    boolean isActive();
    void setPois(boolean enabled);
    boolean isPois();
    boolean applyDirectionsConfig(Node data);
    Node getDirectionsProvider();
    void setListener(BrirotoSession listener);
    void detach();
    void open(ContextHolder host, String key, String server, String apiKey);
    void saveAll();
    boolean isFirstRun();
    void setTracking(boolean tracking);
    boolean isTrackingOn();
    void setAccountLinked(boolean accountLinked);
    boolean isAccountLinked();
    void setAccountCreated(long accountCreated);
    void setCardsCreated(boolean cardsCreated);
    boolean isCardsCreated();
    void setCardsPolling(boolean cardsPolling);
    boolean isCardsPolling();
    void setCardsRefresh(boolean cardsRefresh);
    boolean isCardsRefresh();
    void setPoiCreated(boolean poiCreated);
    boolean isPoiCreated();
    void markInstallDisabled();
    boolean checkInstallDisabled();
    void setAccount(String inviteCode, String id, String key, String token);
    Node getAccount(String inviteCode);
    void setCredentials(String id, String key);
    Node getCurrentAccount();
    void setDeviceId(String deviceId);
    Node loadAccount(ContextHolder host, String accountId, String inviteCode);
    Node getAccounts();
    void resetState();
    void setToken(String token, long expires);
    String getToken();
    void clearToken();
    void setUrlOverrides(Node urls);
    Collection2<String> getAllowedUrls();
    boolean isAllowedUrl(String url);
    void setPushId(String senderId, String pushId);
    String getPushId(String senderId);
    Node getStalePushes();
    void removePush(String senderId);
    void setConfigLabel(String configLabel);
    String getConfigLabel();
    void saveConfigVersion();
    boolean isConfigOutdated();
    void setViewer(String viewer);
    String getViewer();
    long getDebugLogLevel();
    void setDebugLogLevel(String logLevel);
    long getFileLogLevel();
    void setFileLogLevel(String logLevel);
    void setLogUrl(String url);
    String getLogUrl();
    void setLogUploadFrequency(long frequency);
    long getLogUploadFrequencyValue();
    long getRefreshInterval();
    void setMaxTicketLength(int maxTicketLength);
    void setPointRefreshPeriod(int pointRefreshPeriod);
    void setMaxNameLength(int maxNameLength);
    void setForceRefresh(boolean forceRefresh);
    boolean isForceRefresh();
    boolean isForceBrirotoProximity();
    void setAdvancedProfile(Node profile);
    Node getOwner();
    void setPointPlugged(boolean pointPlugged);
    boolean isPointPlugged();
    void setAccuracyPlugged(boolean accuracyPlugged);
    boolean isAccuracyPlugged();
    void setPointStreamLowPower(boolean pointStreamLowPower);
    boolean isPointStreamLowPower();
    void setAccStreamLowPower(boolean accStreamLowPower);
    boolean isAccStreamLowPower();
    void setInvPolPush(boolean invPolPush);
    boolean isInvPolPush();
    boolean addListener(EventListener listener);
    boolean removeListener(EventListener listener);
    Collection2<EventListener> getListeners();
    void notifyListeners(Briroto source, int messageDomain, int messageType, Object userData);
    boolean containsKey(long key);
    void put(long key, Object object);
    Object get(long key);
    void removeObject(long key);
    Enumeration<Long> keys();
    void clearListeners(Container container);
    /**
     * Whether the user's avatar is kept in sync with the server.
     */
    boolean isAvatarSyncEnabled();
    /**
     * Whether the avatar is uploaded even when one is already stored.
     */
    boolean isAvatarUploadForced();
    /**
     * Whether ticket and invite syncs ask the server for sibling tickets too.
     */
    boolean isSiblingsEnabled();
    /**
     * Whether ticket and invite syncs ask the server for each invite's viewers too.
     */
    boolean isViewersEnabled();
    /**
     * Whether invite fetches get the full trail without asking for it (else they ask with
     * full_trail=true).
     */
    boolean getFullTrailSetting();
    void setPollInterval(int seconds);
    int getPollInterval();
    /**
     * The server time of the last invite sync; 0 before the first one.
     */
    long getLastSyncTime();
    void setLastSyncTime(long time);
    /**
     * Whether location uploads include each location's speed.
     */
    boolean isSpeedEnabled();
    /**
     * Whether ticket lists leave out inactive tickets.
     */
    boolean isHideInactive();
    /**
     * How far back history is fetched and kept, in ms; -1 for no limit.
     */
    long getHistoryWindow();
    /**
     * How long a ticket create request is retried, in ms; 0 for no limit.
     */
    long getCreateTimeout();

    void setHasTickets(boolean hasTickets);

    boolean hasHistory();

    boolean hasPendingState();

    boolean isGroupOwner();

    boolean isOwner();

}
