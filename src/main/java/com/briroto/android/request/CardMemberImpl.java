/*
 * Represents one member of a card: text properties, two timestamps, a peer, a clock and two status
 * records, with listener and attribute calls forwarded to a CommonSink. attach binds the session,
 * sets the clock's listener to an event for this member, and loads any status that has no point
 * yet; detach reverses this. Setting the primary or secondary status posts a type-24 event and
 * starts a load or join task. Many interface methods are aliases: setOwnerName sets name,
 * setOwnerPhone sets cardId and setOwnerId sets nickname, and the getters return these fields
 * under other names.
 */
package com.briroto.android.request;

import com.briroto.android.api.Clock;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Identity;
import com.briroto.android.api.Peer;
import com.briroto.android.api.Account;
import com.briroto.android.api.Participant2;
import com.briroto.android.api.Status2;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Collection2;
import com.briroto.android.hal.StringUtil;
import java.util.Enumeration;

/**
 * Card member: properties, status records and listeners.
 */
class CardMemberImpl implements ShareSink
{
    private BrirotoSession host;
    private CommonSink log = new CommonSink(StringUtil.literal("CardMember"));
    private String name;
    private String cardId;
    private String nickname;
    private String avatarurl;

    private long createdTime;
    private long updatedTime;
    private Peer target;
    private TicketSink clock = new CardClockImpl();
    private UserSink primaryItem;
    private UserSink secondaryItem;
    private boolean flagged = false;

    public CardMemberImpl()
    {
    }

    @Override
    public boolean isOnline()
    {
        boolean online = false;

        // An empty name counts as online without asking the session. Otherwise the account found
        // by cardId decides, and with no session or no such account the member is offline.
        if (StringUtil.isEmpty(name))
        {
            online = true;
        }
        else if (null != host)
        {
            Account entry = host.getGroupProvider().findById(cardId);
            if (null != entry)
            {
                online = entry.isLive();
            }
        }

        return online;
    }
    @Override
    public String getAddress()
    {
        return name;
    }

    /**
     * Returns cardId, while getAvatarUrl returns nickname; they match setCardId and setNickname.
     */
    @Override
    public String getDisplayName()
    {
        return cardId;
    }

    @Override
    public String getAvatarUrl()
    {
        return nickname;
    }

    @Override
    public Peer getPeer()
    {
       return target;
    }
    @Override
    public Status2 getStatusRecord()
    {
        return primaryItem;
    }

    @Override
    public Status2 getLastStatus()
    {
        return secondaryItem;
    }

    @Override
    public Clock getLocationRecord()
    {
        return clock;
    }


    /**
     * getLastSeen returns createdTime and getJoinedAt returns updatedTime, filled by
     * setCreatedTime or setStartTime and by setUpdatedTime or setExpireTime.
     */
    @Override
    public long getLastSeen()
    {
        return createdTime;
    }
    @Override
    public long getJoinedAt()
    {
        return updatedTime;
    }
    @Override
    public void attach(BrirotoSession host)
    {
        // host is stored first because the clock listener, isOnline and both status tasks read it.
        this.host = host;
        this.clock.attach(host);
        Participant2 member = StringUtil.wrap(this);
        // Each time change on the clock posts a type-24 code-256 event naming this member.
        this.clock.setListener(new EventCallback(member, 24, 256, member));
        attachPrimary();
        attachSecondary();
    }

    @Override
    public void detach()
    {
        // The primary ticket is cancelled while host is still set, as detachPrimary needs it; the
        // secondary status is dropped with no cancel.
        detachPrimary();
        clock.detach();
        log.removeAllListeners();
        primaryItem = null;
        secondaryItem = null;
        this.host = null;
    }

    /**
     * Returns the avatar URL field and changes nothing.
     */
    @Override
    public String remove()
    {
        return avatarurl;
    }
    @Override
    public void setName(String name)
    {
        this.name = name;
    }
    @Override
    public void setCardId(String cardId)
    {
        this.cardId = cardId;
    }
    @Override
    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }
    @Override
    public void setTarget(Peer target)
    {
        this.target = target;
    }
    @Override
    public void setAvatarUrl(String url)
    {
        this.avatarurl = url;
    }
    @Override
    public void setPrimaryItem(UserSink primaryItem)
    {
        // Passing the current status again does nothing.
        if (primaryItem != this.primaryItem)
        {
            // Swapping one status for another first recurses with null, so listeners see a code-2
            // removal before the code-1 addition, and the old ticket is cancelled once.
            if ((null != this.primaryItem) && (null != primaryItem))
            {
                // One or the other needs to be null.
                setPrimaryItem((UserSink) null);
            }

            // Close the ticket of the current status if active.
            detachPrimary();
            this.primaryItem = primaryItem;

            // Without a session the field changes without events, and attach loads the status
            // later.
            if (null != host)
            {
                ShareSink member = StringUtil.wrap(this);

                // Event.
                if (null != this.primaryItem)
                {
                    dispatchEvent(host, 24, 1, member);
                }
                else
                {
                    dispatchEvent(host, 24, 2, member);
                }

                // Load the ticket of the new status if needed.
                attachPrimary();
            }
        }
    }
    @Override
    public void setSecondaryItem(UserSink secondaryItem)
    {
        if (secondaryItem != this.secondaryItem)
        {
            // As with the primary status, a swap passes through null first, giving code 32 and
            // then 16; no ticket of the old secondary is cancelled.
            if ((null != this.secondaryItem) && (null != secondaryItem))
            {
                // One or the other needs to be null.
            setSecondaryItem((UserSink) null);
            }

            this.secondaryItem = secondaryItem;

            if (null != host)
            {
                ShareSink member = StringUtil.wrap(this);

                // Event.
                if (null != this.secondaryItem)
                {
                    dispatchEvent(host, 24, 16, member);
                }
                else
                {
                    dispatchEvent(host, 24, 32, member);
                }

                // Load the ticket of the new status if needed.
                attachSecondary();
            }
        }
    }


    @Override
    public void setCreatedTime(long seen)
    {
        this.createdTime = seen;
    }

    @Override
    public void setUpdatedTime(long joined)
    {
        this.updatedTime = joined;
    }

    @Override
    public void setFlagged(boolean flagged)
    {
        this.flagged = flagged;
    }

    @Override
    public boolean isFlagged()
    {
        return flagged;
    }

    private void attachPrimary()
    {
        // A status that already has a point is left alone; only one without a point starts a
        // CardLoadTask.
        if (null != primaryItem && null == primaryItem.getPoint())
        {
            ShareSink member = StringUtil.wrap(this);

            CardLoadTask task = new CardLoadTask(host, member, primaryItem);
            task.loadCard();
        }
    }


    private void attachSecondary()
    {
        // The secondary status is joined only for a member that is not online.
        if (!isOnline())
        {
            if (null != secondaryItem && null == secondaryItem.getPoint())
            {
                ShareSink member = StringUtil.wrap(this);

                CardJoinTask task = new CardJoinTask(host, member, secondaryItem);
                task.checkExisting();
            }
        }
    }


    private void detachPrimary()
    {
        // Close the active ticket of the primary status.
        if (null != host && host.isActive())
        {
            boolean online = isOnline();
            if (online && null != primaryItem)
            {
                Ticket ticket = primaryItem.getPoint();
                if (null != ticket && ((com.briroto.android.request.Ticket)ticket).isActive())
                {
                    ((com.briroto.android.request.Ticket)ticket).cancel();
                }
            }
        }
    }

    @Override
    public boolean addListener(EventListener l)
    {
        return log.addListener(l);
    }

    @Override
    public boolean removeListener(EventListener l)
    {
        return log.removeListener(l);
    }

    @Override
    public Collection2<EventListener> getListeners()
    {
        return log.getListeners();
    }

    @Override
    public void dispatchEvent(Briroto obj, int type, int code, Object extra)
    {
        // Events carry the wrapped member as their source.
        log.eventsOccurred(StringUtil.wrap(this), obj, type, code, extra);
    }

    @Override
    public boolean containsKey(long key)
    {
        return log.hasAttribute(key);
    }

    @Override
    public void put(long key, Object val)
    {
        log.setAttribute(key, val);
    }

    @Override
    public Object get(long key)
    {
        return log.getAttribute(key);
    }

    @Override
    public void removeValue(long key)
    {
        log.removeAttribute(key);
    }

    @Override
    public Enumeration<Long> keys()
    {
        return log.getAttributeKeys();
    }

    @Override
    public void copyAttributesFrom(Container extra)
    {
        log.copyAttributesFrom(extra);
    }

    @Override
    public void remove(long key)
    {
        removeValue(key);
    }

    @Override
    public void putAll(Container extra)
    {
        copyAttributesFrom(extra);
    }

    @Override
    public boolean containsListener(EventListener l)
    {
        return log.containsListener(l);
    }

    @Override
    public void onEvent(Briroto obj, int type, int code, Object extra)
    {
        dispatchEvent(obj, type, code, extra);
    }

    @Override
    public boolean isSelf()
    {
        // A member not yet given a user id is the local one, as is the one holding the session's user id.
        return StringUtil.isEmpty(nickname) || (null != host && StringUtil.isEqual(nickname, host.getUserId()));
    }

    @Override
    public void setStartTime(long startTime)
    {
        setCreatedTime(startTime);
    }

    @Override
    public void setExpireTime(long expireTime)
    {
        setUpdatedTime(expireTime);
    }

    @Override
    public void setLabel(String label)
    {
        setAvatarUrl(label);
    }

    /**
     * isReady and setActive share the flagged field with isFlagged and setFlagged.
     */
    @Override
    public boolean isReady()
    {
        return isFlagged();
    }

    @Override
    public void setIdentity(Identity id)
    {
        setTarget((Peer)id);
    }

    @Override
    public void reset()
    {
        detach();
    }

    /**
     * This overload sets the primary status, and removeListener(UserSink) sets the secondary one;
     * neither changes the event listeners.
     */
    @Override
    public void addListener(UserSink sink)
    {
        setPrimaryItem(sink);
    }

    @Override
    public void setSession(BrirotoSession session)
    {
        attach(session);
    }

    @Override
    public void setActive(boolean active)
    {
        setFlagged(active);
    }

    @Override
    public void removeListener(UserSink sink)
    {
        setSecondaryItem(sink);
    }

    @Override
    public void setOwnerPhone(String value)
    {
        setCardId(value);
    }

    @Override
    public void setOwnerId(String value)
    {
        setNickname(value);
    }

    @Override
    public void setOwnerName(String value)
    {
        setName(value);
    }

    @Override
    public String getTitle()
    {
        return name;
    }

    @Override
    public String getSubtitle()
    {
        return nickname;
    }

    @Override
    public String getIconUrl()
    {
        return avatarurl;
    }

    @Override
    public String getNote()
    {
        return cardId;
    }

    /**
     * getPlace, getColor and getExtra return null for every member.
     */
    @Override
    public com.briroto.android.core.Node getPlace()
    {
        return null;
    }

    @Override
    public String getColor()
    {
        return null;
    }

    @Override
    public String getExtra()
    {
        return null;
    }


}
