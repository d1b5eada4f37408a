package com.briroto.android.request;

import com.briroto.android.api.Alert;
import com.briroto.android.api.Arrival;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Container;
import com.briroto.android.api.Destination;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Invite;
import com.briroto.android.api.NamedItem;
import com.briroto.android.api.Progress;
import com.briroto.android.api.RosterEntry;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;
import com.briroto.android.core.PlatformListener;
import com.briroto.android.hal.HashtableMap;
import java.util.Enumeration;

/**
 * The ticket as the session keeps it: the members TicketImpl implements.
 */
public interface InternalTicket
{
    String getTicketId();

    boolean isLocal();

    boolean remove();

    boolean isInactive();

    Node getVisibility();

    boolean isOpen();

    String getId();

    String getName();

    int getState();

    NamedItem getOwnerProfile();

    String getKey();

    Node getPayload();

    Arrival getHost();

    boolean isLive();

    boolean isCompletedOrOverdue();

    Collection2<Invite> getRecords();

    int getDuration();

    long getStartTime();

    long getExpireTime();

    String getDestination();

    Destination getDestinationLocation();

    Progress getProgress();

    void setEta(long etaMillis);

    long getUpdateTime();

    void setRouteData(Progress info);

    Progress getShare();

    Alert getTravelMode();

    long getEta();

    long getCreateTime();

    Invite findRecordByRef(String ref);

    Invite findRecordByName(String name);

    Invite findRecordByType(int type);

    boolean canAddRecord(Invite record);

    boolean addRecord(Invite record);

    boolean removeRecord(Invite record);

    boolean isCompletionDue();

    void setEndTime(long endTime);

    void setTarget(Ticket parent);

    Ticket getParent();

    void setSharing(boolean sharing);

    boolean isSharing();

    void setComment(String comment);

    String getComment();

    boolean setVisibility(String value, String etag);

    boolean updateProgress(int duration, String text, Destination dest);

    boolean extendDuration(int minutes);

    boolean endSharing(boolean removeDestination, boolean removeShare);

    boolean restart();

    boolean addEvent(long timestamp, String tag, Node data);

    Node getEventData(long timestamp, String tag);

    RosterEntry getEvent(long timestamp, String tag);

    boolean removeInactive();

    void setPath(String path, Node payload);

    boolean stopSharing();

    Ticket copy();

    void setReadOnly(boolean isReadOnly);

    void setHost(String id);

    void setUrl(String code);

    void setTicketName(String ref);

    void setPathValue(String path);

    void setHidden(boolean isHidden);

    boolean isStale();

    void setToken(String name);

    String getToken();

    String getPathValue();

    String getCaption();

    void setExpire(long lastUpdate);

    long getLastUpdate();

    int getStatusValue();

    void setStart(long startTime);

    void setFlags(int duration);

    void setName(String message);

    void setDest(Destination dest);

    void setTimes(long etaCreate, long etaTime);

    void setDuration(long etaCreate);

    void removeAction(Progress share);

    void activate();

    void setSlot(Alert slot);

    void removeSlot(Alert slot);

    void setDetails(long created, long timestamp, String tag, Node data);

    void addItem(RosterEntry tinyData);

    void setLabel(long timestamp, String tag);

    Enumeration<Long> getEventTimes();

    HashtableMap<String, RosterEntry> getEventsAt(long timestamp);

    void markCompleted();

    boolean isExpired();

    void update(int etaState, long etaCreate, long etaTime, int routeState, Progress routeData);

    void mergeFrom(InternalTicket ticket, BrirotoSession session, boolean includeRecords, boolean includeProps);

    void setMembers(HashtableMap<Long, HashtableMap<String, RosterEntry>> tinyData);

    HashtableMap<Long, HashtableMap<String, RosterEntry>> getMembers();

    void setOwnerListener(BrirotoSession session, TicketEvents listener);

    void setLocked(boolean entered);

    boolean hasFlag(int state);

    boolean hasId(long now);

    void setAction(NamedItem owner);

    void setEnabledAt(long lastDate, boolean definitive);

    BrirotoSession getOwner();

    TicketEvents getListener();

    void addEntry(Invite invite);

    void setEntry(Invite invite, boolean fireUpdated);

    void cancel();

    boolean isCancelled();

    void setCallback(PlatformListener listener);

    PlatformListener getObserver();

    boolean matches(Identity rid);

    void writeTo(Node output, int width);

    void readFrom(Node input);

    boolean addListener(EventListener aListener);

    boolean removeListener(EventListener aListener);

    Collection2<EventListener> getListeners();

    void dispatch(Briroto aSource, int aEventType, int aState, Object aDetails);

    boolean hasAttribute(long aTag);

    void setAttribute(long aTag, Object aValue);

    Object getAttribute(long aTag);

    void removeAttachment(long aTag);

    Enumeration<Long> keys();

    void registerCallback(Container aAttribs);
}
