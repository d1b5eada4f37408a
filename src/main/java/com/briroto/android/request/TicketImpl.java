/*
 * Implements a shareable ticket that holds ids, start and end times, an ETA, a route, a
 * destination, a list of invite records, tagged events keyed by timestamp and then tag, and a
 * bitwise state value. Public setters change the in-memory fields first. When a session is
 * attached, the change is also sent to the ticket store (only once the ticket has an id) and
 * announced through dispatch to observers and to the session. Time drives the state: hasId
 * compares the current time with _endTime and _activeEndTime, hasFlag enforces the allowed
 * transitions, and the expire and completion timers posted on the session listener re-run that
 * check and then mark the ticket completed once 120000 ms have passed after the end.
 * setOwnerListener must attach a session before the timers, clock and store exist. mergeFrom folds
 * in a server copy and reports the differences as mask bits, and writeTo and readFrom persist the
 * ticket to a Node.
 */
package com.briroto.android.request;

import com.briroto.android.api.Alert;
import com.briroto.android.api.Arrival;
import com.briroto.android.api.Container;
import com.briroto.android.api.Destination;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.ExtendedShareKeys;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Invite;
import com.briroto.android.api.NamedItem;
import com.briroto.android.api.Progress;
import com.briroto.android.api.RosterEntry;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;
import com.briroto.android.core.Persistable;
import com.briroto.android.core.PlatformListener;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import java.util.Enumeration;

/**
 * Most mutators check the same guards before acting: the ticket is not local, is active, and its
 * state is not 64 (some check instead that the state lies outside _hiddenMask). When a guard
 * fails, they return false or do nothing, and no field is changed.
 */
public class TicketImpl implements Share
{
    /**
     * Runnable posted through the session listener's post by scheduleRefresh, so refreshIfNeeded
     * runs later from that queue rather than inside hasFlag's state change.
     */
    private static class RefreshTask implements Runnable
    {
        public RefreshTask(TicketImpl ticket)
        {
            _ticket = ticket;
        }

        @Override
        public void run() { _ticket.refreshIfNeeded(); }

        private TicketImpl _ticket;
    }

    /**
     * Posted with a delay by startExpireTimer. When it fires, completeExpireTimer clears the
     * stored handle and derives the state again from the clock.
     */
    private class ExpireTimer implements Runnable
    {
        public ExpireTimer(TicketImpl ticket)
        {
            _ticket = ticket;
        }

        @Override
        public void run()
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[Ticket.ExpireTimer.run] Fired");
            _ticket.completeExpireTimer();
        }

        private TicketImpl _ticket;
    }

    /**
     * Posted by startCompletion with the time left in the completion window. Firing calls
     * onCompletionTimer, which marks the ticket completed only if a session is still attached.
     */
    private class CompletionTimer implements Runnable
    {
        public CompletionTimer(TicketImpl ticket)
        {
            _ticket = ticket;
        }

        @Override
        public void run()
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[Ticket.CompletionTimer.run] Fired");
            _ticket.onCompletionTimer();
        }

        private TicketImpl _ticket;
    }

    /**
     * Returns copy(), which carries over only the duration, message, destination and records, not
     * ids, times, state, ETA or events.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }

    /**
     * A new ticket starts active and stale, in state 1 (named "none" by stateName), with every
     * time set to 0 and no session. _completionTime starts at 120000 ms; for non-local tickets
     * setOwnerListener replaces it from the session configuration.
     */
    public TicketImpl(boolean local)
    {
        /* General. */
        _local = local;
        _active = true;
        _stale = true;
        _state = 1;
        _records = new VectorList<Invite>();

        /* Expire. */
        _startTime = 0;
        _endTime = 0;
        _activeEndTime = 0;
        _duration = 0;

        /* ETA / Duration. */
        _route = new LocationTrack();
        _etaTime = 0;
        _etaCreate = 0;

        /* Completion. */
        _completed = false;
        _lastUpdate = 0;

        /* Events. */
        _eventsByTime = new HashtableMap<Long, HashtableMap<String, RosterEntry>>();

        /* Internal. */
        _completionTime = 120000;
        _completionTimestamp = 0;
        _completionPending = false;
        // 992 is 32+64+128+256+512, so 0 == (_hiddenMask & _state) holds only outside the
        // expiring, expired, deleting, deleted and failed_to_create states. The cancelled state,
        // 1024, is not masked.
        _hiddenMask = 992;

        _observers = new CommonSink(StringUtil.literal("Ticket"));
        _sharing = false;
    }

    //
    // Ticket interface
    //

    @Override
    public String getTicketId()
    {
        return _ticketId;
    }

    @Override
    public boolean isLocal()
    {
        return _local;
    }

    /**
     * Reports the _active flag. mergeFrom reads this value from the incoming ticket and passes it
     * to setReadOnly, which copies the flag.
     */
    @Override
    public boolean remove()
    {
        return _active;
    }

    @Override
    public boolean isInactive()
    {
        return !_active;
    }

    /**
     * The visibility setting is kept as an ordinary tagged event at timestamp 0 under tag
     * "visibility". Returns the stored node's copy(), or null when visibility was never set.
     */
    @Override
    public Node getVisibility()
    {
        Node tinyData = getEventData(0, StringUtil.literal("visibility"));
        return ((null != tinyData) ? tinyData.copy() : null);
    }

    /**
     * With no visibility event the ticket counts as open. Otherwise it is open only when the
     * stored mode equals openMode(), so a null or unknown mode reads as closed.
     */
    @Override
    public boolean isOpen()
    {
        boolean open = true;
        Node tinyData = getVisibility();
        if (null != tinyData)
        {
            String mode = tinyData.getString(ExtendedShareKeys.modeKey());
            open = StringUtil.isEqual(mode, ExtendedShareKeys.openMode());
        }
        return open;
    }

    @Override
    public String getId()
    {
        return _ticketId;
    }

    @Override
    public String getName()
    {
        return _ref;
    }

    @Override
    public int getState()
    {
        return _state;
    }

    @Override
    public NamedItem getOwnerProfile()
    {
        return _owner;
    }

    @Override
    public String getKey()
    {
        return _path;
    }

    @Override
    public Node getPayload()
    {
        return _payload;
    }

    /**
     * When the listener is the session's groups object, the host is the session's own self entry.
     * Any other listener is cast to Arrival and must implement it. Without a session the host is
     * null.
     */
    @Override
    public Arrival getHost()
    {
        Arrival host = null;
        if (null != _session)
        {
            if (_listener == _session.getGroups())
            {
                host = _session.getTicketListManager().getSelf();
            }
            else
            {
                host = (Arrival)_listener;
            }
        }
        return host;
    }

    /**
     * 0x12 is 2|16, so the ticket is live in the adding or active states, and only while _active
     * is set.
     */
    @Override
    public boolean isLive()
    {
        return (((_state & 0x12) != 0) && _active);
    }

    /**
     * Overdue means state 64 and more than 120000 ms past _endTime. For example, with _endTime
     * 100000 this holds from a current time of 220001 onward.
     */
    @Override
    public boolean isCompletedOrOverdue()
    {
        return (_completed || (64 == _state && _endTime + 120000L < now()));
    }

    @Override
    public Collection2<Invite> getRecords()
    {
        return _records;
    }

    /**
     * Once both times are known, returns end minus start, cast to int; for example, start 1000 and
     * end 601000 give 600000. Otherwise returns the stored _duration.
     */
    @Override
    public int getDuration()
    {
        return ((0 != _startTime && 0 != _endTime) ? (int)(_endTime - _startTime) : _duration);
    }

    @Override
    public long getStartTime()
    {
        return _startTime;
    }

    @Override
    public long getExpireTime()
    {
        return _endTime;
    }

    @Override
    public String getDestination()
    {
        return _message;
    }

    @Override
    public Destination getDestinationLocation()
    {
        return _dest;
    }

    @Override
    public Progress getProgress()
    {
        return _route;
    }

    /**
     * Goes through update. etaMillis 0 becomes etaState 0, which clears the ETA. Any other value
     * becomes etaState 1 stamped with now(); update only accepts it when etaMillis > 0. Route
     * state -1 leaves the route untouched.
     */
    @Override
    public void setEta(long etaMillis)
    {
        /* Use the existing share progress, change the ETA. */
        update((0 == etaMillis ? 0 : 1), now(), etaMillis, -1, null);
    }

    /**
     * Returns the ETA time still remaining: _etaTime minus the time elapsed since _etaCreate. For
     * example, _etaTime 600000 set at 1000, with current time 61000, gives 540000. Without a
     * session, or when no ETA is set, the raw _etaTime comes back.
     */
    @Override
    public long getUpdateTime()
    {
        /* Calculate the ETA time remaining if we have a live, active session. */
        long eta = _etaTime;
        if (null != _session && 0 != _etaTime)
        {
            long delta = _session.getCurrentTime() - _etaCreate;
            eta = _etaTime - delta;
        }
        return eta;
    }

    /**
     * ETA state -1 leaves the ETA alone. A null info becomes route state 0 and clears the route;
     * any other info becomes route state 1 and replaces it.
     */
    @Override
    public void setRouteData(Progress info)
    {
        /* Use the existing ETA, change the share progress. */
        update(-1, 0, 0, ((null == info) ? 0 : 1), info);
    }

    @Override
    public Progress getShare()
    {
        return _share;
    }

    @Override
    public Alert getTravelMode()
    {
        return _slot;
    }

    @Override
    public long getEta()
    {
        return _etaTime;
    }

    @Override
    public long getCreateTime()
    {
        return _etaCreate;
    }

    /**
     * Linear scan that returns the first record whose code equals ref. A null or empty ref, and
     * records with empty codes, never match.
     */
    @Override
    public Invite findRecordByRef(String ref)
    {
        Invite record = null;
        if (!StringUtil.isEmpty(ref))
        {
            int count = _records.size();
            for (int ii =0; ii < count; ++ii)
            {
                Invite candidate = _records.elementAt(ii);
                String recordRef = candidate.getCode();
                if ((!StringUtil.isEmpty(recordRef)) &&
                    (ref.equals(recordRef)))
                {
                    record = candidate;
                    break;
                }
            }
        }
        return record;
    }

    /**
     * Same scan as findRecordByRef, but compares getName(). The default branch of canAddRecord
     * relies on it to keep names unique.
     */
    @Override
    public Invite findRecordByName(String name)
    {
        Invite record = null;
        if (!StringUtil.isEmpty(name))
        {
            int count = _records.size();
            for (int ii =0; ii < count; ++ii)
            {
                Invite candidate = _records.elementAt(ii);
                String recordName = candidate.getName();
                if ((!StringUtil.isEmpty(recordName)) &&
                    (name.equals(recordName)))
                {
                    record = candidate;
                    break;
                }
            }
        }
        return record;
    }

    /**
     * Returns the first record of the given type, or null. canAddRecord uses it to enforce the
     * per-type limits.
     */
    @Override
    public Invite findRecordByType(int type)
    {
        Invite record = null;
        int count = _records.size();
        for (int ii =0; ii < count; ++ii)
        {
            Invite candidate = _records.elementAt(ii);
            if (candidate.getType() == type)
            {
                record = candidate;
                break;
            }
        }
        return record;
    }

    @Override
    public boolean canAddRecord(Invite record)
    {
        boolean canAdd = false;
        // A record already in the list, or one whose getTarget() is non-null, is refused whatever
        // its type. The cast requires every record to be a ParticipantSink.
        if ((!_records.contains(record)) && (null == ((ParticipantSink)record).getTarget()))
        {
            int type = record.getType();
            switch (type)
            {
                // At most one record each of types 4, 5, 9 and 10; a second record of any of these
                // types is refused.
                case 4:
                case 5:
                case 9:
                case 10:
                    /* One each maximum. */
                    canAdd = (null == findRecordByType(type));
                    break;
                // Type 6 has no limit.
                case 6:
                    canAdd = true;
                    break;
                // Types 8 and 11 exclude each other: with a type-11 record present, a type-8
                // record is refused. A type-8 record also needs a non-empty name and a type-11
                // record a non-empty address.
                case 8:
                case 11:
                     /* Types 8 and 11 share a single slot. */
                     canAdd = ((null == findRecordByType(11))
                                   && (null == findRecordByType(8)));
                     if (canAdd)
                     {
                         if ((8 == type) && (StringUtil.isEmpty(record.getName())))
                         {
                             canAdd = false;
                         }
                         else if ((11 == type) && (StringUtil.isEmpty(record.getAddress())))
                         {
                             canAdd = false;
                         }
                     }
                    break;
                // Any other type must have a non-empty name that no current record uses.
                default:
                    {
                        /* Verify name is not empty and does not already exist. */
                        String tempRef = record.getName();
                        canAdd = (!StringUtil.isEmpty(tempRef) && null == findRecordByName(tempRef));
                    }
                    break;
            }
        }
        return canAdd;
    }

    /**
     * The record is appended before any session work, so it is kept in memory even without a
     * session. With a session it gets the self entry's sender and, once the ticket has an id, is
     * sent to the store through updateMember. Returns false when a guard or canAddRecord refuses
     * it.
     */
    @Override
    public boolean addRecord(Invite record)
    {
        boolean accepted = false;
        if (!_local && _active && 64 != _state && null != record && canAddRecord(record))
        {
            /* Add record in-memory. */
            addEntry(record);

            if (null == _session)
            {
                /* If there is no session, we treat this as a successful addition but skip the rest. */
                accepted = true;
            }
            else
            {
                /* Assign to user. */
                ((ParticipantSink)record).setSender(_session.getTicketListManager().getSelf().getSender());

                /* If the ticket exists, try to assign it. */
                if (!StringUtil.isEmpty(_ticketId))
                {
                    _store.updateMember(StringUtil.wrap(this), (ParticipantSink)record);
                }
                accepted = true;
            }
        }
        return accepted;
    }

    @Override
    public boolean removeRecord(Invite record)
    {
        boolean removed = false;
        // Only records already in the list can be removed, and types 5 and 6 never can be.
        if (!_local && _active && 64 != _state && null != record && _records.contains(record))
        {
            int type = record.getType();
            if (5 != type && 6 != type)
            {
                // Types 7 and 9 are dropped locally with fireUpdated set, so a change in
                // completion state is dispatched.
                if (7 == type || 9 == type)
                {
                    /* Local-only. */
                    setEntry(record, true);
                    removed = true;
                }
                else if (null != _session && !StringUtil.isEmpty(_ticketId))
                {
                    /* Verify that we can actually remove in cloud. */
                    String code = record.getCode();
                    removed = !StringUtil.isEmpty(code);
                    if (removed)
                    {
                        _store.removeMember(StringUtil.wrap(this), (ParticipantSink)record);
                    }
                }
                else
                {
                    /* Local-only. */
                    setEntry(record, false);
                    removed = true;
                }
            }
        }
        return removed;
    }

    /**
     * Compares the clock with _completionTimestamp as isCancelled last computed it. Without a
     * clock the time counts as 0, so any positive timestamp reads as true.
     */
    @Override
    public boolean isCompletionDue()
    {
        long timeElapsed = ((null != _clock) ? _clock.getTime() : 0);
        return (timeElapsed < _completionTimestamp);
    }

    /**
     * Takes effect only while the ticket has no session, id or code; after that the call is
     * ignored. setSharing and setComment follow the same rule.
     */
    @Override
    public void setEndTime(long endTime)
    {
        /* Verify ticket has not been saved. */
        if (null == _session && StringUtil.isEmpty(_ticketId) && StringUtil.isEmpty(_code))
        {
            _endTime = endTime;
        }
    }

    @Override
    public void setTarget(Ticket parent)
    {
        _parent = parent;
    }

    @Override
    public Ticket getParent()
    {
        return _parent;
    }

    @Override
    public void setSharing(boolean sharing)
    {
        /* Verify ticket has not been saved. */
        if (null == _session && StringUtil.isEmpty(_ticketId) && StringUtil.isEmpty(_code))
        {
            _sharing = sharing;
        }
    }

    @Override
    public boolean isSharing()
    {
        return _sharing;
    }

    @Override
    public void setComment(String comment)
    {
        /* Verify ticket has not been saved. */
        if (null == _session && StringUtil.isEmpty(_ticketId) && StringUtil.isEmpty(_code))
        {
            _comment = comment;
        }
    }

    @Override
    public String getComment()
    {
        return _comment;
    }

    /**
     * Only non-local tickets outside the _hiddenMask states accept a change, and only to
     * closedMode() or openMode(). Any other value returns false.
     */
    @Override
    public boolean setVisibility(String value, String etag)
    {
        boolean visibility = false;

        /* Apply properties. */
        if (!_local && 0 == (_hiddenMask & _state) &&
            (StringUtil.isEqual(ExtendedShareKeys.closedMode(), value) ||
             StringUtil.isEqual(ExtendedShareKeys.openMode(), value)))
        {
            /* First, check to ensure something actually needs to change. */
            Node oldData = getVisibility();
            // Returns false, without storing or notifying, when both the mode and the etag already
            // match, so repeated calls do not dispatch again.
            if (null != oldData)
            {
                String oldValue = oldData.getString(ExtendedShareKeys.modeKey());
                String oldEtag = oldData.getString(ExtendedShareKeys.etagKey());
                if (StringUtil.isEqual(oldValue, value) && StringUtil.isEqual(oldEtag, etag))
                {
                    return false;
                }
            }

            /* Apply change. */
            Node update = new Variant(2);
            update.put(ExtendedShareKeys.modeKey(), value);
            update.put(ExtendedShareKeys.etagKey(), etag);
            storeEvent(0, StringUtil.literal("visibility"), update);
            // With a session, the listener refreshes, the store is updated once getTicketId() is
            // non-null, cached tickets are saved, and observers then get mask 8.
            if (null != _session)
            {
                /* Notify. */
                if (null != _listener)
                {
                    _listener.onRefresh();
                }

                /* Store. */
                if (null != getTicketId())
                {
                    _store.updateWith(StringUtil.wrap(this), update);
                }

                /* Update internal cache. */
                _session.getMessageManager().saveTickets(false);

                dispatch(_session, 4, 8, StringUtil.wrap(this));
            }
            visibility = true;
        }
        return visibility;
    }

    /**
     * A duration of -1 means unchanged, and any other negative value refuses the whole call before
     * anything is applied. A non-empty text and a non-null dest are applied too. Each applied
     * field adds a mask bit (16, 0x20, 0x40), and the final mask decides whether observers are
     * notified.
     */
    @Override
    public boolean updateProgress(int duration, String text, Destination dest)
    {
        boolean updated = false;
        if (!_local && 0 == (_hiddenMask & _state))
        {
            /* Apply properties. */
            int mask = 0;
            if (-1 != duration)
            {
                if (duration >= 0)
                {
                    mask = 16;
                    _duration = duration;
                }
                else
                {
                    return false;
                }
            }
            if (!StringUtil.isEmpty(text))
            {
                mask |= 0x20;
                _message = text;
            }
            if (null != dest)
            {
                mask |= 0x40;
                setDest(dest);
            }

            // Fields are already set at this point, so without a session the call still succeeds
            // locally and nothing is stored or dispatched.
            if (null != _session)
            {
                Share ticket = StringUtil.wrap(this);

                /* Set ticket expiration time. */
                if (-1 != duration)
                {
                    // A duration of 0 is first reported to diagnostics. Any new duration is then
                    // capped at the session's maximum ticket length and becomes the non-definitive
                    // end time, current time plus duration. For example, 600000 at time 1000 gives
                    // _activeEndTime 601000 while _endTime stays the same.
                    if (0 == duration)
                    {
                        detachStore(ticket);
                    }

                    /* Cap time duration at maximum allowed. */
                    _duration = Math.min(_duration, _session.getSessionStateImpl().getMaxTicketLength());

                    /* Update ticket enabled time. */
                    setEnabledAt(_session.getCurrentTime() + _duration, false);
                }

                /* Update destination. */
                if (null != dest && 2 == _session.getLogLevel())
                {
                    // When a destination is given and the session log level is 2, the ETA and
                    // route are also cleared, and their bits 256 and 512 (0x300) join the mask.
                    mask |= 0x300;
                    setTimes(0, 0);
                    removeAction(null);
                }

                /* Store ticket. */
                if (!StringUtil.isEmpty(_ticketId))
                {
                    // With an id, duration 0 goes to the store through addTicket, any other
                    // explicit duration through onExpired, and the text and destination through
                    // addWithMember.
                    if (0 == duration)
                    {
                        _store.addTicket(ticket);
                    }
                    else if (-1 != duration)
                    {
                        _store.onExpired(ticket);
                    }
                    _store.addWithMember(ticket, text, dest);
                }

                // Observers get the combined mask, then the session gets its 524288 event for the
                // same ticket.
                if (0 != mask)
                {
                    dispatch(_session, 4, mask, ticket);
                    _session.dispatchEvent(_session, 1, 524288, ticket);
                }
            }
            updated = true;
        }
        return updated;
    }

    /**
     * Extends by adding minutes, as given, to a base duration, then reapplies it through
     * updateProgress. A non-positive value, or a state inside _hiddenMask, returns false.
     */
    @Override
    public boolean extendDuration(int minutes)
    {
        boolean extended = false;
        if (!_local && 0 == (_hiddenMask & _state))
        {
            if (minutes > 0)
            {
                /* Figure out existing duration. */
                int duration;
                // Before any start time, the stored _duration is the base.
                if (0 == _startTime)
                {
                    /* No start time yet, just extend from what we know. */
                    duration = _duration;
                }
                else if (null == _ticketId)
                {
                    /* First, base duration off time remaining. */
                    if (null == _session)
                    {
                        return false;
                    }
                    duration = (int)(_endTime - _session.getCurrentTime());
                }
                else
                {
                    // With an id, start 1000 and end 601000 give 600000. If that equals _duration,
                    // the time remaining is used instead, for example 300000 at current time
                    // 301000. Otherwise the stored _duration is kept as the base.
                    duration = (int)(_endTime - _startTime);
                    if (_duration == duration)
                    {
                        /* If they match, base off time remaining. */
                        if (null == _session)
                        {
                            return false;
                        }
                        duration = (int)(_endTime - _session.getCurrentTime());
                    }
                    else
                    {
                        /* Otherwise, use stored value. */
                        duration = _duration;
                    }
                }
                duration += minutes;

                /* Apply via standard method. */
                extended = updateProgress(duration, null, null);
            }
        }
        return extended;
    }

    /**
     * Clears the destination text and/or the destination with the shared route, then stores and
     * notifies. Returns true whenever the guards pass, even if both flags are false.
     */
    @Override
    public boolean endSharing(boolean removeDestination, boolean removeShare)
    {
        boolean shareRemoved = false;
        if (!_local && _active && 64 != _state)
        {
            /* If there has been a change, update. */
            int mask = 0;
            if (removeDestination)
            {
                mask = 32;
                _message = null;
            }
            // Clearing the share also calls update with both states 0, which clears the ETA and
            // route and, with a session, publishes its own mask before this method's own dispatch.
            if (removeShare)
            {
                setDest(null);
                update(0, 0, 0, 0, null);
                mask |= 0x40;
            }

            /* Store on server (if needed). */
            if (null != _session)
            {
                Ticket ticket = StringUtil.wrap(this);

                /* Update store with the latest. */
                if (!StringUtil.isEmpty(_ticketId))
                {
                    // addFlagged receives both flags, so the store learns which parts were
                    // removed.
                    _store.addFlagged(ticket, removeDestination, removeShare);
                }

                /* Dispatch. */
                if (0 != mask)
                {
                    dispatch(_session, 4, mask, ticket);
                    _session.dispatchEvent(_session, 1, 524288, ticket);
                }
            }
            shareRemoved = true;
        }
        return shareRemoved;
    }

    /**
     * Same as updateProgress with duration 0. With a session this takes the zero path: a
     * diagnostics report, the non-definitive end set to the current time, and addTicket once an id
     * exists.
     */
    @Override
    public boolean restart()
    {
        /* Sets the duration to zero. */
        return updateProgress(0, null, null);
    }

    /**
     * Stores or removes a tagged event for this ticket.
     *
     * @param timestamp       Timestamp of event, in milliseconds since 1970.
     * @param tag             Tag associated with arbitrary details.
     * @param data            Details; a node of type 64 removes the tag.
     */
    @Override
    public boolean addEvent(long timestamp, String tag, Node data)
    {
        boolean started = false;
        if (!_local && _active && 64 != _state &&
            timestamp >= 0 && !StringUtil.isEmpty(tag) && null != data)
        {
            // A node of type 64 removes the tag and selects the removal mask; any other node is
            // stored and selects the added mask. mergeFrom dispatches the same two masks for
            // server changes.
            int mask;
            if (64 == data.getType())
            {
                /* Remove the tag. */
                setLabel(timestamp, tag);
                mask = 8388608;
            }
            else
            {
                /* Create locally. */
                storeEvent(timestamp, tag, data);
                mask = 4194304;
            }

            // The dispatched group holds one GroupMember stamped with the session's current time.
            // The store is told only once the ticket has an id.
            if (null != _session)
            {
                /* Create an incremental group. */
                RosterEntry tinyData = new GroupMember(_session.getCurrentTime(), timestamp, tag, data);
                VectorList<RosterEntry> recs = new VectorList<RosterEntry>();
                recs.addElement(tinyData);
                MemberGroup group = new MemberGroup(StringUtil.wrap(this), recs);

                /* Dispatch. */
                dispatch(_session, 4, mask, group);

                /* Store on server. */
                if (!StringUtil.isEmpty(_ticketId))
                {
                    _store.updateTicket(StringUtil.wrap(this), timestamp, tag, data);
                }
            }
            started = true;
        }
        return started;
    }

    /**
     * Returns the properties of the event at that timestamp and tag, or null when there is none.
     */
    @Override
    public Node getEventData(long timestamp, String tag)
    {
        RosterEntry data = getEvent(timestamp, tag);
        return ((null == data) ? null : data.getProperties());
    }

    /**
     * Two-level lookup, by timestamp and then by tag. Returns null when either level is missing.
     */
    @Override
    public RosterEntry getEvent(long timestamp, String tag)
    {
        RosterEntry tinyData = null;
        HashtableMap<String, RosterEntry> tinyTags = _eventsByTime.get(timestamp);
        if (null != tinyTags)
        {
            tinyData = tinyTags.get(tag);
        }
        return tinyData;
    }

    /**
     * Applies only to an inactive non-local ticket that has a session, an id, and state bit 2 or
     * 16. It hands the ticket to the store's insertTicket and leaves local state unchanged.
     */
    @Override
    public boolean removeInactive()
    {
        /* Ensure session and ticket is valid. */
        boolean removed = false;
        if (!_local && !_active && null != _session && !StringUtil.isEmpty(_ticketId) && 0 != (_state & 0x12))
        {
            /* Remove ticket from store. */
            _store.insertTicket(StringUtil.wrap(this));
            removed = true;
        }
        return removed;
    }

    /**
     * Both path and payload must be non-null, or the call does nothing. Once the ticket has an id
     * and a session, the change goes to the store through removeTicket.
     */
    @Override
    public void setPath(String path, Node payload)
    {
        /* Verify call is not ignored. */
        if (null != path && null != payload)
        {
            /* Send to internal storage. */
            _path = path;
            _payload = payload;
            if (null != _ticketId && null != _session)
            {
                /* If ticket exists remotely, update. */
                _store.removeTicket(StringUtil.wrap(this));
            }
        }
    }

    /**
     * Refused for local tickets, tickets without a session or id, and while the state is 32.
     * Otherwise it passes the ticket to the store's onRemoved and returns true without changing
     * local state.
     */
    @Override
    public boolean stopSharing()
    {
        boolean expired = false;
        if (!_local && null != _session && !StringUtil.isEmpty(_ticketId) && 32 != _state)
        {
            _store.onRemoved(StringUtil.wrap(this));
            expired = true;
        }
        return expired;
    }

    /**
     * Builds a fresh non-local ticket and carries over the duration, message, a duplicated
     * destination and duplicated records. Each record goes through addRecord on the copy, which
     * has no session, so it is kept only if canAddRecord accepts it.
     */
    @Override
    public Ticket copy()
    {
        TicketImpl copy = new TicketImpl(false);
        copy._duration = _duration;
        copy._message = _message;
        if (null != _dest)
        {
            copy._dest = (Destination)_dest.duplicate();
        }

        /* Copy records. */
        int count = _records.size();
        for (int ii =0; ii < count; ++ii)
        {
            Invite record = _records.elementAt(ii);
            copy.addRecord((Invite)record.duplicate());
        }
        return copy;
    }

    //
    // Internal interface
    //

    @Override
    public void setReadOnly(boolean isReadOnly)
    {
        _active = isReadOnly;
    }

    @Override
    public void setHost(String id)
    {
        _ticketId = id;
    }

    @Override
    public void setUrl(String code)
    {
        _code = code;
    }

    @Override
    public void setTicketName(String ref)
    {
        _ref = ref;
    }

    @Override
    public void setPathValue(String path)
    {
        _pathValue = path;
    }

    /**
     * Writes the flag into _stale, which isStale returns and writeTo saves as "stal".
     */
    @Override
    public void setHidden(boolean isHidden)
    {
        _stale = isHidden;
    }

    @Override
    public boolean isStale()
    {
        return _stale;
    }

    @Override
    public void setToken(String name)
    {
        _name = name;
    }

    @Override
    public String getToken()
    {
        return _name;
    }

    @Override
    public String getPathValue()
    {
        return _pathValue;
    }

    /**
     * Builds the caption URL from StringUtil.wrap(this) and the stored path value.
     */
    @Override
    public String getCaption()
    {
        return TicketUrlBuilder.buildTicketUrl(StringUtil.wrap(this), _pathValue);
    }

    @Override
    public void setExpire(long lastUpdate)
    {
        _lastUpdate = lastUpdate;
    }

    @Override
    public long getLastUpdate()
    {
        return _lastUpdate;
    }

    @Override
    public int getStatusValue()
    {
        return _duration;
    }

    /**
     * Once an end time exists, the duration is recomputed as end minus start. readFrom calls this
     * before setEnabledAt so the definitive end can do the same.
     */
    @Override
    public void setStart(long startTime)
    {
        _startTime = startTime;
        if (0 != _endTime)
        {
            _duration = (int)(_endTime - _startTime);
        }
    }

    /**
     * -1 leaves the duration alone, and other negative values are clamped to 0.
     */
    @Override
    public void setFlags(int duration)
    {
        if (-1 != duration)
        {
            _duration = ((duration < 0) ? 0 : duration);
        }
    }

    @Override
    public void setName(String message)
    {
        _message = message;
    }

    @Override
    public void setDest(Destination dest)
    {
        _dest = dest;
    }

    /**
     * Note the parameter order: the creation time comes first and the ETA time second.
     */
    @Override
    public void setTimes(long etaCreate, long etaTime)
    {
        _etaTime = etaTime;
        _etaCreate = etaCreate;
    }

    @Override
    public void setDuration(long etaCreate)
    {
        _etaCreate = etaCreate;
    }

    /**
     * Replaces the shared route outright; null clears it, as updateProgress does on its
     * log-level-2 destination path.
     */
    @Override
    public void removeAction(Progress share)
    {
        _share = share;
    }

    /**
     * Refreshes the listener and sends observers mask 8 without changing any field.
     */
    @Override
    public void activate()
    {
        if (null != _listener)
        {
            _listener.onRefresh();
        }
        if (null != _session)
        {
            dispatch(_session, 4, 8, StringUtil.wrap(this));
        }
    }

    @Override
    public void setSlot(Alert slot)
    {
        _slot = slot;
    }

    /**
     * Applies only to an active non-local ticket outside the _hiddenMask states. The slot is set
     * locally first, then, with a session and id, stored through updateSlot and published with bit
     * 1024.
     */
    @Override
    public void removeSlot(Alert slot)
    {
        if (!_local && _active && 0 == (_hiddenMask & _state))
        {
            setSlot(slot);

            if (null != _session && !StringUtil.isEmpty(_ticketId))
            {
                Share ticket = StringUtil.wrap(this);
                _store.updateSlot(ticket, slot);
                publish(ticket, 1024);
            }
        }
    }

    /**
     * The creation time comes from the session's settings store clock, or 0 without a session.
     */
    public void storeEvent(long timestamp, String tag, Node data)
    {
        setDetails(((null != _session) ? _session.getSettingsStore().getTime() : 0), timestamp, tag, data);
    }

    @Override
    public void setDetails(long created, long timestamp, String tag, Node data)
    {
        addItem(new GroupMember(created, timestamp, tag, data));
    }

    /**
     * Events are grouped by getEndTime() and then keyed by getKey(). A second entry with the same
     * time and key replaces the first.
     */
    @Override
    public void addItem(RosterEntry tinyData)
    {
        Long tinyTime = tinyData.getEndTime();
        HashtableMap<String, RosterEntry> tinyTags = _eventsByTime.get(tinyTime);
        if (null == tinyTags)
        {
            tinyTags = new HashtableMap<String, RosterEntry>();
            _eventsByTime.put(tinyTime, tinyTags);
        }
        tinyTags.put(tinyData.getKey(), tinyData);
    }

    /**
     * Removes only the tag. An emptied per-time map stays in _eventsByTime, so its timestamp still
     * shows up in getEventTimes.
     */
    @Override
    public void setLabel(long timestamp, String tag)
    {
        HashtableMap<String, RosterEntry> tinyTags = _eventsByTime.get(timestamp);
        if (null != tinyTags)
        {
            tinyTags.remove(tag);
        }
    }

    @Override
    public Enumeration<Long> getEventTimes()
    {
        return _eventsByTime.keys();
    }

    @Override
    public HashtableMap<String, RosterEntry> getEventsAt(long timestamp)
    {
        return _eventsByTime.get(timestamp);
    }

    /**
     * Runs only once, since a completed ticket returns here immediately. With a session it cancels
     * the completion timer, publishes 67108864, and disconnects the list manager for local
     * tickets.
     */
    @Override
    public void markCompleted()
    {
        if (!_completed)
        {
            _completed = true;
            if (null != _session)
            {
                /* Stop completion timer. */
                cancelCompletionTimer(_session);

                /* Notify. */
                notifyState(67108864);

                finishSession();

                /* Log. */
                Logger2.log(Logger2.LEVEL_VERBOSE, "[Ticket.setCompleted] Ticket completed: " + StringUtil.normalize(_ticketId));
            }
        }
    }

    @Override
    public boolean isExpired()
    {
        return _completed;
    }

    /**
     * For each part, state 0 clears it, a positive state sets it when the value is usable (etaTime
     * > 0, or routeData non-null), and a negative state leaves it. For example, update(1, 1000, 0,
     * -1, null) changes nothing and sends nothing, because the mask stays 0.
     */
    @Override
    public void update(int etaState, long etaCreate, long etaTime, int routeState, Progress routeData)
    {
        if (!_local && _active && 64 != _state)
        {
            /* Determine if we need to do anything. */
            int mask = 0;
            if (0 == etaState)
            {
                _etaTime = 0;
                _etaCreate = 0;
                mask = 256;
            }
            else if (etaState > 0 && etaTime > 0)
            {
                _etaTime = etaTime;
                _etaCreate = etaCreate;
                mask = 256;
            }
            if (0 == routeState)
            {
                _share = null;
                mask |= 0x200;
            }
            else if (routeState > 0 && null != routeData)
            {
                _share = routeData;
                mask |= 0x200;
            }

            /* Update store. */
            if (null != _session && 0 != mask)
            {
                // The store gets the stored _etaCreate and _etaTime rather than the arguments, so
                // a refused ETA sends the old values.
                Ticket ticket = StringUtil.wrap(this);

                /* Update internal cache. */
                publish(ticket, mask);

                /* Update store with the latest. */
                if (!StringUtil.isEmpty(_ticketId))
                {
                    _store.addWithAction(ticket, etaState, _etaCreate, _etaTime, routeState, _share);
                }
            }
        }
    }

    /**
     * Folds a server copy into this ticket. The active flag and end time are always compared,
     * records only with includeRecords, and the remaining properties and events only with
     * includeProps. Each difference sets a bit, and one dispatch at the end reports them all.
     */
    @Override
    public void mergeFrom(InternalTicket ticket,
        BrirotoSession session, boolean includeRecords, boolean includeProps)
    {
        /* Process various properties. */
        int mask = 0;
        // The incoming ticket's remove() value, its active flag, is copied through setReadOnly.
        boolean expired = ticket.remove();
        if (expired != _active)
        {
            setReadOnly(expired);
            mask = 16777216;
        }
        // The incoming end time is applied as definitive, which also recomputes _duration from a
        // known start and may change the state.
        long atime = ticket.getExpireTime();
        if (atime != _endTime)
        {
            setEnabledAt(atime, true);
            mask |= 0x10;
        }

        /* Update records. */
        if (includeRecords)
        {
            /* Generate list of current records. */
            HashtableMap<String, Invite> currentRecords = new HashtableMap<String, Invite>();
            // Local records are indexed by code. Records without a code are left out, so the merge
            // never updates or drops them.
            int count = _records.size();
            for (int ii =0; ii < count; ++ii)
            {
                Invite record = _records.elementAt(ii);
                String key = record.getCode();
                if (!StringUtil.isEmpty(key))
                {
                    currentRecords.put(key, record);
                }
            }

            /* Iterate over all new records. */
            Collection2<Invite> records = ticket.getRecords();
            int rcount = records.length();
            // Server records unknown here are added; known ones are merged into the local instance
            // and leave the index. At the end the index holds only records the server no longer
            // has.
            for (int ii =0; ii < rcount; ++ii)
            {
                ParticipantSink rrecord = (ParticipantSink)records.at(ii);
                String rkey = rrecord.getCode();
                if (!StringUtil.isEmpty(rkey))
                {
                    ParticipantSink crecord = (ParticipantSink)currentRecords.get(rkey);
                    if (null == crecord)
                    {
                        addEntry(rrecord);
                    }
                    else
                    {
                        /* Update existing entry. */
                        crecord.merge(session, rrecord);
                        currentRecords.remove(rkey);
                    }
                }
            }

            /* Everything in currentRecords now should only be in memory, as does not exist on server. */
            Enumeration<String> keys = currentRecords.keys();
            // These leftover records are dropped without the per-record completion dispatch; the
            // single 0x4000 bit below reports the change.
            while (keys.hasMoreElements())
            {
                String key = keys.nextElement();
                Invite record = currentRecords.get(key);
                setEntry(record, false);
            }

            /* Recompute completion and notify. */
            isCancelled();
            // isCancelled has just recomputed the completion timestamp from the merged records.
            // The 0x4000 bit is set whenever records were merged, even if nothing differed.
            mask |= 0x4000;
        }

        /* Merge properties. */
        if (includeProps)
        {
            // A change in the destination text, including to or from null, replaces it and sets
            // 0x20.
            String message = ticket.getDestination();
            if (!StringUtil.isEqual(_message, message))
            {
                _message = message;
                mask |= 0x20;
            }
            // Destination, owner and travel mode each follow the same three-way comparison: a
            // change to or from null, or an isEqual mismatch, replaces the local value and sets
            // its bit.
            Destination dest = ticket.getDestinationLocation();
            if (null == dest)
            {
                if (null != _dest)
                {
                    /* _dest is valid and dest is invalid, change. */
                    _dest = dest;
                    mask |= 0x40;
                }
            }
            else if (null != _dest)
            {
                /* They are both valid, compare. */
                if (!dest.isEqual(_dest))
                {
                    _dest = dest;
                    mask |= 0x40;
                }
            }
            else
            {
                /* _dest is invalid and dest is valid, change. */
                _dest = dest;
                mask |= 0x40;
            }

            /* Update owner. */
            NamedItem owner = ticket.getOwnerProfile();
            if (null == owner)
            {
                if (null != _owner)
                {
                    /* _owner is valid and owner is invalid, change. */
                    setAction(owner);
                    mask |= 0x1000000;
                }
            }
            else if (null != _owner)
            {
                /* They are both valid, compare. */
                if (!owner.isEqual(_owner))
                {
                    setAction(owner);
                    mask |= 0x1000000;
                }
            }
            else
            {
                /* _owner is invalid and owner is valid, change. */
                setAction(owner);
                mask |= 0x1000000;
            }

            /* Update travel mode. */
            Alert slot = ticket.getTravelMode();
            if (null == slot)
            {
                if (null != _slot)
                {
                    /* _slot is valid and slot is invalid, change. */
                    setSlot(slot);
                    mask |= 0x400;
                }
            }
            else if (null != _slot)
            {
                /* They are both valid, compare. */
                if (!slot.isEqual(_slot))
                {
                    setSlot(slot);
                    mask |= 0x400;
                }
            }
            else
            {
                /* _slot is invalid and slot is valid, change. */
                setSlot(slot);
                mask |= 0x400;
            }

            /* Update visibility. */
            boolean open = ticket.isOpen();
            // Only bit 8 is set here; the visibility value itself arrives with the event map that
            // replaces the local one below.
            if (open != isOpen())
            {
                mask |= 8;
            }

            // Completion only moves forward: a completed server copy completes this ticket, but a
            // completed local ticket never reverts.
            boolean completed = ticket.isExpired();
            if (!_completed && completed != _completed)
            {
                markCompleted();
            }

            /* Compare tiny data. */
            VectorList<RosterEntry> add = new VectorList<RosterEntry>();
            VectorList<RosterEntry> remove = new VectorList<RosterEntry>();
            // Walks every server event and compares it with the local entry at the same timestamp
            // and tag.
            Enumeration<Long> tinyTimes = ticket.getEventTimes();
            while (tinyTimes.hasMoreElements())
            {
                /* For each time. */
                long timestamp = tinyTimes.nextElement().longValue();
                HashtableMap<String, RosterEntry> byTime = ticket.getEventsAt(timestamp);
                if (null != byTime)
                {
                    /* For each tag. */
                    Enumeration<String> tinyTags = byTime.keys();
                    while (tinyTags.hasMoreElements())
                    {
                        /* Get the data. */
                        String tag = tinyTags.nextElement();
                        RosterEntry td1 = byTime.get(tag);

                        /* See if we have a match. */
                        RosterEntry td2 = getEvent(timestamp, tag);
                        // An entry counts when it is missing locally or its properties fail
                        // matches(). Type-64 nodes go to the removal list and others to the added
                        // list. Entries present only locally are not reported.
                        if (null == td2 || !td2.getProperties().matches((Identity)td1.getProperties()))
                        {
                            /* These are new or modified. */
                            if (64 == td1.getProperties().getType())
                            {
                                remove.addElement(td1);
                            }
                            else
                            {
                                add.addElement(td1);
                            }
                        }
                    }
                }
            }
            // The server's map replaces the local one after the comparison, so the comparison has
            // to run first. Both tickets then hold the same map object.
            _eventsByTime = ticket.getMembers();

            /* Create pre-processed message to send. */
            Ticket cloned = StringUtil.wrap(this);
            if (add.length() > 0)
            {
                MemberGroup group = new MemberGroup(cloned, add);
                dispatch(_session, 4, 4194304, group);
            }
            if (remove.length() > 0)
            {
                MemberGroup group = new MemberGroup(cloned, remove);
                dispatch(_session, 4, 8388608, group);
            }
        }

        /* Process updates. */
        if (0 != mask)
        {
            // One dispatch carries every changed bit, followed by the session-level 524288 event.
            // Any set bit requires _session to be attached here.
            Ticket cloned = StringUtil.wrap(this);
            dispatch(_session, 4, mask, cloned);
            _session.dispatchEvent(_session, 1, 524288, cloned);
        }
    }

    @Override
    public void setMembers(HashtableMap<Long, HashtableMap<String, RosterEntry>> tinyData)
    {
        _eventsByTime = tinyData;
    }

    @Override
    public HashtableMap<Long, HashtableMap<String, RosterEntry>> getMembers()
    {
        return _eventsByTime;
    }

    /**
     * Attaching a session passes it to every record. Detaching cancels both timers on the old
     * session and drops the store.
     */
    @Override
    public void setOwnerListener(BrirotoSession session, TicketEvents listener)
    {
        /* Store session and listener, and update timers. */
        BrirotoSession oldSession = _session;
        _session = session;
        _listener = listener;

        /* Update records. */
        int count = _records.size();
        for (int ii =0; ii < count; ++ii)
        {
            ParticipantSink record = (ParticipantSink)_records.elementAt(ii);
            record.setSession(_session);
        }

        // The timers were posted on the old session's listener, so they are cancelled through that
        // session.
        if (null == _session)
        {
            /* No session, stop timers if necessary. */
            if (null != oldSession)
            {
                cancelExpireTimer(oldSession);
                cancelCompletionTimer(oldSession);
            }

            /* Remove store. */
            _store = null;
        }
        else
        {
            // Only non-local tickets get a state check, the configured completion delay, the clock
            // and the store. Local tickets keep a null _store and the default 120000 ms delay.
            if (!_local)
            {
                /* Check for initial expire state. */
                if (0 == (_state & 2))
                {
                    // Unless the state has the adding bit 2, the state is derived from the current
                    // time at once, which may also start the expire timer.
                    hasId(_session.getCurrentTime());
                }

                /* Completion delay from configuration. */
                _completionTime = (int)_session.getSessionStateImpl().getStartTime();

                /* Setup clock. */
                _clock = _session.getSettingsStore();

                /* Store store. */
                _store = _session.getTicketStore();
            }

            /* Rebind owner. */
            if (null != _owner)
            {
                // An owner set before the session existed is bound now that the session can supply
                // a permission sink.
                bindOwner();
            }
        }
    }

    /**
     * Requires a session. Entering derives the state (non-local only), may restart the expire
     * timer, and then tries to start completion without initiating it. Leaving cancels the expire
     * timer (non-local only) and the completion timer.
     */
    @Override
    public void setLocked(boolean entered)
    {
        if (entered)
        {
            long now = _session.getCurrentTime();
            if (!_local)
            {
                applyActivity(entered, hasId(now));
            }

            startCompletion(false, now);
        }
        else
        {
            if (!_local)
            {
                applyActivity(entered, false);
            }

            cancelCompletionTimer(_session);
        }
    }

    @Override
    public boolean hasFlag(int state)
    {
        /* Reject invalid state transitions. */
        boolean changed = (_state != state);
        switch (_state)
        {
            // From 32 the only targets are states with bit 64 or 128. A repeated 32 is refused,
            // and false is returned with nothing changed.
            case 32:
                {
                    /* May only transition to expired or deleting. */
                    if (0 == (state & 0xc0))
                    {
                        return false;
                    }
                }
                break;
            // From 64 only a state with bit 128 is allowed, so a repeated 64 is refused.
            case 64:
                {
                    /* May only transition to deleting. */
                    if (0 == (state & 0x80))
                    {
                        return false;
                    }
                }
                break;
            // From 128 only a state with bit 256 is allowed. Any state not listed may move
            // anywhere.
            case 128:
                {
                    /* May only transition to deleted. */
                    if (0 == (state & 0x100))
                    {
                        return false;
                    }
                }
                break;
            default:
                break;
        }

        // A same-state call from another state is stored but triggers nothing below, because
        // changed is false.
        _state = state;
        if (null != _session && changed)
        {
            /* Log. */
            Logger2.log(Logger2.LEVEL_VERBOSE, "[Ticket.setState] New state: " + StringUtil.fromInt(_state));

            /* Handle states. */
            long now = _session.getCurrentTime();
            // On reaching 64 the steps run in order: queue a refresh, sync messages when enabled
            // and online (non-local only), publish bit 2, start completion with initiation, then
            // disconnect the list manager for local tickets.
            if (64 == state)
            {
                /* Refresh from server, if possible. */
                scheduleRefresh();

                if (!_local)
                {
                    GroupModel sync = _session.getMessageManager();
                    if (sync.isEnabled() && !_session.isOffline())
                    {
                        sync.refresh();
                    }
                }

                /* Notify listeners immediately that ticket has expired. */
                notifyState(2);

                /* Start completion timer. */
                startCompletion(true, now);

                finishSession();

                /* Log. */
                Logger2.log(Logger2.LEVEL_VERBOSE, "[Ticket.setState] Ticket expired: " + StringUtil.normalize(_ticketId));
            }
            else if (32 == state)
            {
                /* Refresh from server, if possible. */
                scheduleRefresh();
            }

            /* Modify expire. */
            if (!_local)
            {
                // For non-local tickets, states with bit 2 or 16 keep an expire timer running, and
                // every other state cancels it.
                if (0 != (state & 0x12))
                {
                    /* New state requires timer. */
                    startExpireTimer(now);
                }
                else
                {
                    /* New state requires no timer. */
                    cancelExpireTimer(_session);
                }
            }
        }
        return changed;
    }

    /**
     * Derives the state from now and both end times and returns what hasFlag returned: true on an
     * accepted change.
     */
    @Override
    public boolean hasId(long now)
    {
        /* Derive the ticket state from the current time and the end times. */
        boolean removed = false;

        // With no end time the state is left alone and false is returned.
        if (0 == _endTime)
        {
            removed = false;
        }
        else if (_activeEndTime == _endTime)
        {
            // When both ends agree, the state is active up to and including _endTime and expired
            // after it.
            if (now <= _endTime)
            {
                /* Started, not finished. */
                removed = hasFlag(16);
            }
            else
            {
                /* Finished. */
                removed = hasFlag(64);
            }
        }
        else
        {
            /* Determine bounds. */
            long maxTime;
            long minTime;
            // With differing ends the earlier one starts the expiring window and the later one
            // closes it. For example, with ends 8000 and 10000, now 7000 gives 16, now 9000 gives
            // 32, and now 11000 gives 64.
            if (_activeEndTime < _endTime)
            {
                maxTime = _endTime;
                minTime = _activeEndTime;
            }
            else
            {
                maxTime = _activeEndTime;
                minTime = _endTime;
            }

            /* Now figure out where we fall. */
            if (now < minTime)
            {
                removed = hasFlag(16);
            }
            else if (now > maxTime)
            {
                removed = hasFlag(64);
            }
            else
            {
                removed = hasFlag(32);
            }
        }
        return removed;
    }

    /**
     * Binds the owner's permission model only when both a session and an owner exist.
     * setOwnerListener binds it later otherwise.
     */
    @Override
    public void setAction(NamedItem owner)
    {
        _owner = owner;
        if (null != _session && null != _owner)
        {
            bindOwner();
        }
    }

    /**
     * Always records the end as _activeEndTime. A definitive call also sets _endTime, recomputes
     * the duration from a known start, and refreshes the listener.
     */
    @Override
    public void setEnabledAt(long lastDate, boolean definitive)
    {
        /* Store date. */
        boolean changed = _activeEndTime != lastDate;
        _activeEndTime = lastDate;

        /* Handle definitive events. */
        if (definitive)
        {
            /* Setting end time uses hard setting of end time. */
            _endTime = lastDate;
            if (0 != _startTime)
            {
                _duration = (int)(_endTime - _startTime);
            }
        }

        /* Notify. */
        if (null != _session)
        {
            if (null != _listener)
            {
                if (definitive)
                {
                    _listener.onRefresh();
                }
            }

            /* Reset timer if needed. */
            if (!_local)
            {
                long now = _session.getCurrentTime();
                boolean near = hasId(now);

                // The timer is restarted only when the end moved but hasId changed no state, and
                // the state has bit 2, 16 or 32 (0x32). For example, extending an active ticket's
                // end from 5000 to 9000 keeps it active, so a new timer aims at the new end.
                if ((changed && !near) && (0 != (_state & 0x32)))
                {
                    /* Changed but state unchanged, start a new timer. */
                    startExpireTimer(now);
                }
            }
        }
    }

    @Override
    public boolean isNoReply()
    {
        return _noReply;
    }

    @Override
    public void setNoReply(boolean noReply)
    {
        _noReply = noReply;
    }

    @Override
    public String getScenario()
    {
        return _scenario;
    }

    @Override
    public void setScenario(String scenario)
    {
        _scenario = scenario;
    }

    @Override
    public long getEnabledAt()
    {
        return _activeEndTime;
    }

    @Override
    public BrirotoSession getOwner()
    {
        return _session;
    }

    @Override
    public TicketEvents getListener()
    {
        return _listener;
    }

    /**
     * Records in the list are always bound to the current session; setOwnerListener rebinds them
     * when it changes.
     */
    @Override
    public void addEntry(Invite invite)
    {
        /* Add and assign to session. */
        ((ParticipantSink)invite).setSession(_session);
        _records.addElement(invite);
    }

    /**
     * Unbinds the record and removes it, then always tells the listener. The completion dispatch
     * happens only with fireUpdated set and a changed pending state.
     */
    @Override
    public void setEntry(Invite invite, boolean fireUpdated)
    {
        /* Detach from session. */
        ((ParticipantSink)invite).setSession((BrirotoSession)null);
        _records.removeElement(invite);

        /* Notify. */
        if (null != _listener)
        {
            _listener.onRemoved(StringUtil.wrap(this), invite);
        }
        if (fireUpdated && isCancelled())
        {
            /* Completion pending state has changed. */
            if (null != _session)
            {
                dispatch(_session, 4, 16384, StringUtil.wrap(this));
            }
        }
    }

    /**
     * Removes from the end so the index stays valid as the list shrinks. fireUpdated false keeps
     * the completion dispatch out, but onRemoved still fires for each record.
     */
    @Override
    public void cancel()
    {
        /* For each record, manually remove and prevent notification during remove. */
        while (_records.size() > 0)
        {
            setEntry(_records.elementAt(_records.size() - 1), false);
        }
    }

    /**
     * The completion timestamp is the latest record expire time plus _completionTime. For example,
     * records expiring at 5000 and 9000 with a 120000 delay give 129000. Returns true only when
     * the pending flag flipped.
     */
    @Override
    public boolean isCancelled()
    {
        /* Determine when the ticket is supposed to complete. */
        long maxComplete = 0;
        int count = _records.size();
        for (int ii =0; ii < count; ++ii)
        {
            Invite record = _records.elementAt(ii);
            long rcomplete = record.getExpireTime();
            if (rcomplete > maxComplete)
            {
                maxComplete = rcomplete;
            }
        }
        _completionTimestamp = (maxComplete + _completionTime);

        /* Determine if it's pending. */
        boolean last = _completionPending;
        // Without a clock (no non-local session attached yet) the time counts as 0.
        _completionPending = (((null != _clock) ? _clock.getTime() : 0) < _completionTimestamp);
        return (last != _completionPending);
    }

    //
    // Platform interface
    //

    @Override
    public void setCallback(PlatformListener listener)
    {
        _platformListener = listener;
    }

    @Override
    public PlatformListener getObserver()
    {
        return _platformListener;
    }

    //
    // Local interface
    //

    private void notifyState(int state)
    {
        publish(StringUtil.wrap(this), state);
    }

    /**
     * Observers always get the state with the ticket. The session then gets 32768 with no details
     * for local tickets, or 524288 with the ticket otherwise.
     */
    private void publish(Ticket ticket, int state)
    {
        dispatch(_session, 4, state, ticket);

        if (_local)
        {
            _session.dispatchEvent(_session, 1, 32768, null);
        }
        else
        {
            _session.dispatchEvent(_session, 1, 524288, ticket);
        }
    }

    /**
     * Only local tickets disconnect the session's ticket list manager, at expiry and at
     * completion.
     */
    private void finishSession()
    {
        /* Finish local session. */
        if (_local)
        {
            _session.getTicketListManager().disconnect();
        }
    }

    /**
     * The owner's getKind() must be a PermissionModel. It receives the session's permission sink
     * as its callback.
     */
    private void bindOwner()
    {
        /* Bind model. */
        PermissionModel model = (PermissionModel)_owner.getKind();
        model.setCallback(_session.getPermissionSink());
    }

    /**
     * Only reports the ticket to the session diagnostics with the "ticket", "state" and
     * "truncated" literals. updateProgress calls it for a zero duration.
     */
    private void detachStore(Ticket ticket)
    {
        _session.getDiagnostics().report(ticket,
            StringUtil.literal("ticket"),
            StringUtil.literal("state"),
            StringUtil.literal("truncated"));
    }

    /**
     * Does nothing when HalFactory.getPlatform() returns 2. Otherwise entering restarts the expire
     * timer when hasId changed nothing and the state has bit 2, 16 or 32, and leaving cancels it.
     */
    private void applyActivity(boolean entered, boolean near)
    {
        if (2 != HalFactory.getPlatform())
        {
            if (entered)
            {
                if (!near && 0 != (_state & 0x32))
                {
                    startExpireTimer(_session.getCurrentTime());
                }
            }
            else
            {
                cancelExpireTimer(_session);
            }
        }
    }

    /**
     * Falls back to the HAL clock when no session is attached, so setEta still gets a creation
     * time.
     */
    private long now()
    {
        return (null != _session) ? _session.getCurrentTime() : HalFactory.currentTime();
    }

    private void startExpireTimer(long now)
    {
        /* Cancel existing timer (if any). */
        if (null != _expireTimer)
        {
            // Only one expire timer runs at a time; any earlier one is cancelled before the new
            // one replaces it.
            _session.getListener().cancel(_expireTimer);
        }

        /* Set timer (if possible), shortly after the earliest pending end time. */
        _expireTimer = new ExpireTimer(StringUtil.wrap(this));
        if (null != _session.getListener())
        {
            // Aims at the earlier end that is not yet past, or at now + 50 when both are past. For
            // example, now 1000 with ends 5000 and 3000 aims at 3000.
            long alarmAt = (_endTime < now)
                                ? ((_activeEndTime < now)
                                        ? (now + 50)
                                        : _activeEndTime)
                                : ((_activeEndTime < now)
                                        ? _endTime
                                        : ((_endTime < _activeEndTime) ? _endTime : _activeEndTime));
            // The target time becomes a delay with 250 ms added: 3000 + 250 - 1000 = 2250. When
            // both ends are past, the delay is 300.
            alarmAt += (250 - now);

            _session.getListener().postDelayed(_expireTimer, alarmAt);
            Logger2.log(Logger2.LEVEL_VERBOSE, "[Ticket.startExpireTimer] Scheduling timer:" + StringUtil.fromLong(alarmAt));
        }
    }

    /**
     * Takes the session as a parameter because setOwnerListener cancels on the old session after
     * _session has already changed.
     */
    private void cancelExpireTimer(BrirotoSession session)
    {
        if (null != _expireTimer)
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[Ticket.cancelExpireTimer] Cancelled");
            session.getListener().cancel(_expireTimer);
            _expireTimer = null;
        }
    }

    /**
     * Clears the handle first, because this timer has fired. It then derives the state from the
     * settings store time, logging a warning when that time is still before _endTime.
     */
    protected void completeExpireTimer()
    {
        _expireTimer = null;
        if (null != _session)
        {
            long now = _session.getSettingsStore().getTime();
            if (now < _endTime)
            {
                Logger2.log(Logger2.LEVEL_WARN, "[Ticket.completeExpireTimer] Timer has fired prematurely");
            }

            /* Update ticket's state. */
            hasId(now);
        }
    }

    /**
     * Starts only for a ticket that has an id, is in state 64, is not completed, and has no
     * completion timer yet.
     */
    private void startCompletion(boolean initiate, long now)
    {
        if (null == _completionTimer && null != _ticketId && 64 == _state && !_completed)
        {
            /* Only initiate completion if it's remaining time > 0. */
            long delta = (_endTime + 120000L - now);
            // The window closes 120000 ms after _endTime. For example, end 100000 at now 150000
            // leaves 70000 ms for the timer. Once the window has passed, the ticket is marked
            // completed at once.
            if (delta > 0)
            {
                /* Initiate completion if necessary (and not a local user). */
                if (initiate && !_local && _active)
                {
                    // Only a non-local active ticket asks the message manager to complete it, and
                    // only when called with initiate set, as from hasFlag on reaching 64.
                    _session.getMessageManager().completeTicket(StringUtil.wrap(this));

                    Logger2.log(Logger2.LEVEL_VERBOSE, "[Ticket.initiateCompletion] Completion initiated");
                }

                /* Set timer (if possible). */
                if (null != _session.getListener())
                {
                    _completionTimer = new CompletionTimer(StringUtil.wrap(this));
                    _session.getListener().postDelayed(_completionTimer, delta);

                    Logger2.log(Logger2.LEVEL_VERBOSE, "[Ticket.initiateCompletion] Timer scheduled");
                }
            }
            else
            {
                /* Just mark completed. */
                markCompleted();
            }
        }
    }

    /**
     * Takes the session explicitly for the same reason as cancelExpireTimer.
     */
    private void cancelCompletionTimer(BrirotoSession session)
    {
        if (null != _completionTimer)
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[Ticket.cancelCompletionTimer] Cancelled");
            session.getListener().cancel(_completionTimer);
            _completionTimer = null;
        }
    }

    /**
     * markCompleted cancels and clears the handle itself when it runs. The explicit clear covers
     * the case where the ticket was already completed and markCompleted returned early.
     */
    private void onCompletionTimer()
    {
        /* Verify ticket is still valid. */
        if (null != _session)
        {
            /* Mark completed. */
            markCompleted();
            _completionTimer = null;
        }
    }

    /**
     * Needs a session with a listener. The refresh runs later, off the state-change call stack.
     */
    private void scheduleRefresh()
    {
        _session.getListener().post(new RefreshTask(StringUtil.wrap(this)));
    }

    /**
     * The listener refreshes only while the session has started, since the task may run after a
     * detach.
     */
    @Override
    public void refreshIfNeeded()
    {
        if (null != _session && _session.isStarted() && null != _listener)
        {
            _listener.onRefresh();
        }
    }

    /**
     * Two tickets match when their messages are equal, their destinations are both null or
     * isEqual, and their record counts match with every record here having an isEqual partner
     * there. The argument must be a TicketImpl.
     */
    @Override
    public boolean matches(Identity rid)
    {
        TicketImpl ticket = (TicketImpl)rid;
        boolean match = false;
        if (null == ticket)
        {
            match = false;
        }
        else if (StringUtil.wrap(this) == rid)
        {
            match = true;
        }
        else if (!StringUtil.isEqual(_message, ticket._message))
        {
            match = false;
        }
        else
        {
            /* Compare destinations. */
            if (null != _dest)
            {
                if (!_dest.isEqual(ticket._dest))
                {
                    return false;
                }
            }
            else if (null != ticket._dest)
            {
                return false;
            }

            /* Compare records. */
            int rcount = _records.size();
            int tcount = ticket._records.size();
            // Different record counts leave match false.
            if (rcount == tcount)
            {
                match = true;
                for (int ii =0; ii < rcount; ++ii)
                {
                    boolean found = false;
                    Invite current = _records.elementAt(ii);
                    for (int jj =0; jj < tcount; ++jj)
                    {
                        Invite test = ticket._records.elementAt(jj);
                        if (current.isEqual(test))
                        {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                    {
                        match = false;
                        break;
                    }
                }
            }
        }
        return match;
    }

    //
    // Serializable interface
    //

    @Override
    public void writeTo(Node output, int width)
    {
        /* Write out string values. */
        if (!StringUtil.isEmpty(_ticketId))
        {
            output.put(StringUtil.literal("id"), _ticketId);
        }
        if (!StringUtil.isEmpty(_code))
        {
            output.put(StringUtil.literal("code"), _code);
        }
        if (!StringUtil.isEmpty(_ref))
        {
            output.put(StringUtil.literal("ref"), _ref);
        }
        if (!StringUtil.isEmpty(_name))
        {
            output.put(StringUtil.literal("name"), _name);
        }

        /* General. */
        output.put(StringUtil.literal("stal"), _stale);
        output.put(StringUtil.literal("sts"), _startTime);
        output.put(StringUtil.literal("ets"), _endTime);
        output.put(StringUtil.literal("dur"), _duration);
        output.put(StringUtil.literal("st"), _state);
        output.put(StringUtil.literal("cmpl"), _completed);

        /* Expire. */
        output.put(StringUtil.literal("lets"), _activeEndTime);

        /* Local. */
        if (!StringUtil.isEmpty(_message))
        {
            output.put(StringUtil.literal("msg"), _message);
        }
        if (null != _dest)
        {
            Persistable msg = (Persistable)_dest;
            Node msgData = new Variant(2);
            msg.writeTo(msgData, width);
            output.put(StringUtil.literal("dst"), msgData);
        }

        /* Record. */
        int rcount = _records.length();
        // Records are written as a list node (Variant(1)) of per-record maps, and only when at
        // least one record exists.
        if (rcount > 0)
        {
            Node temp = new Variant(1);
            for (int ii=0; ii<rcount; ++ii)
            {
                /* Serialize record. */
                ParticipantSink record = (ParticipantSink)_records.elementAt(ii);
                Node rdata = new Variant(2);
                record.writeTo(rdata, width);
                temp.add(rdata);
            }

            /* Write out to output. */
            output.put(StringUtil.literal("recs"), temp);
        }

        /* ETA. */
        output.put(StringUtil.literal("eta"), _etaTime);
        output.put(StringUtil.literal("etaTs"), _etaCreate);

        /* Share/Route. */
        if (null != _share)
        {
            Node temp = new Variant(2);
            ((RecordList)_share).writeLocations(temp, width);
            output.put(StringUtil.literal("route"), temp);
        }

        /* Owner. */
        if (null != _owner)
        {
            Node temp = new Variant(2);
            ((UserProfile)_owner).writeTo(temp, width);
            output.put(StringUtil.literal("owner"), temp);
        }

        /* Travel mode. */
        if (null != _slot)
        {
            Node temp = new Variant(2);
            _slot.writeTo(temp, width);
            output.put(StringUtil.literal("trMd"), temp);
        }
    }

    /**
     * Reads the keys written by writeTo. Missing strings are taken as read, and nested objects are
     * only built when their node exists.
     */
    @Override
    public void readFrom(Node input)
    {
        /* General. */
        _ticketId = input.getString(StringUtil.literal("id"));
        String code = input.getString(StringUtil.literal("code"));
        // A non-empty code is normalized and then stored as both the code and the ticket id,
        // replacing the id read above.
        if (!StringUtil.isEmpty(code))
        {
            code = CodeParser.normalize(code);
            setUrl(code);
            setHost(code);
        }
        _ref = input.getString(StringUtil.literal("ref"));
        _stale = input.getBoolean(StringUtil.literal("stal"));
        _completed = input.getBoolean(StringUtil.literal("cmpl"));

        /* Expire. */
        long startTime = input.getLong(StringUtil.literal("sts"));
        long endTime = input.getLong(StringUtil.literal("ets"));
        long duration = input.getLong(StringUtil.literal("dur"));
        int state = (int)input.getLong(StringUtil.literal("st"));
        // The order matters: setStart first, so the definitive setEnabledAt can compute end minus
        // start, then setFlags replaces that with the stored duration unless it is -1.
        setStart(startTime);
        setEnabledAt(endTime, true);
        setFlags((int)duration);
        // A missing or zero state becomes 1, the state a new ticket starts in.
        _state = ((0 != state) ? state : 1);

        /* Local. */
        _name = input.getString(StringUtil.literal("name"));
        _message = input.getString(StringUtil.literal("msg"));
        Node temp = input.getNode(StringUtil.literal("dst"));
        if (null != temp)
        {
            Persistable message = new Place();
            message.readFrom(temp);
            setDest((Destination)message);
        }

        /* Record. */
        temp = input.getNode(StringUtil.literal("recs"));
        if (null != temp)
        {
            int limit = temp.size();
            for (int ii = 0; ii < limit; ++ii)
            {
                Node recData = temp.get(ii);
                ParticipantSink record = new Invitation();
                record.readFrom(recData);
                // Records are added with addEntry, bypassing canAddRecord, so every stored record
                // is restored.
                addEntry(record);
            }
        }

        /* ETA. */
        _etaTime = input.getLong(StringUtil.literal("eta"));
        _etaCreate = input.getLong(StringUtil.literal("etaTs"));

        /* Share/Route. */
        temp = input.getNode(StringUtil.literal("route"));
        if (null != temp)
        {
            RecordList route = new LocationTrack();
            route.readLocations(temp);
            _share = route;
        }

        /* Owner. */
        temp = input.getNode(StringUtil.literal("owner"));
        if (null != temp)
        {
            _owner = new UserProfile();
            ((UserProfile)_owner).readFrom(temp);
        }

        /* Travel mode. */
        temp = input.getNode(StringUtil.literal("trMd"));
        if (null != temp)
        {
            _slot = new TravelMode();
            _slot.readFrom(temp);
        }
    }

    /**
     * Names a single state value. Combined bits and unlisted values give "unknown".
     */
    public static String stateName(int state)
    {
        String name;
        switch (state)
        {
            case 1:
                name = StringUtil.literal("none");
                break;
            case 2:
                name = StringUtil.literal("adding");
                break;
            case 4:
                name = StringUtil.literal("invalid");
                break;
            case 16:
                name = StringUtil.literal("active");
                break;
            case 32:
                name = StringUtil.literal("expiring");
                break;
            case 64:
                name = StringUtil.literal("expired");
                break;
            case 128:
                name = StringUtil.literal("deleting");
                break;
            case 256:
                name = StringUtil.literal("deleted");
                break;
            case 512:
                name = StringUtil.literal("failed_to_create");
                break;
            case 1024:
                name = StringUtil.literal("cancelled");
                break;
            default:
                name = StringUtil.literal("unknown");
                break;
        }
        return name;
    }

    /**
     * Case-insensitive. Null, empty or unrecognised names give 1.
     */
    public static int parseState(String stateName)
    {
        int state = 1;
        if (!StringUtil.isEmpty(stateName))
        {
            String lowercase = stateName.toLowerCase();
            if (lowercase.equals("adding"))
            {
                state = 2;
            }
            else if (lowercase.equals("invalid"))
            {
                state = 4;
            }
            else if (lowercase.equals("active"))
            {
                state = 16;
            }
            else if (lowercase.equals("expiring"))
            {
                state = 32;
            }
            else if (lowercase.equals("expired"))
            {
                state = 64;
            }
            else if (lowercase.equals("deleting"))
            {
                state = 128;
            }
            else if (lowercase.equals("delete"))
            {
                state = 256;
            }
            else if (lowercase.equals("failed_to_create"))
            {
                state = 512;
            }
            else if (lowercase.equals("cancelled"))
            {
                state = 1024;
            }
        }
        return state;
    }

    /**
     * Listener registration, dispatch and attributes all delegate to _observers.
     */
    @Override
    public boolean addListener(EventListener aListener)
    {
        return _observers.addListener(aListener);
    }

    @Override
    public boolean removeListener(EventListener aListener)
    {
        return _observers.removeListener(aListener);
    }

    @Override
    public Collection2<EventListener> getListeners()
    {
        return _observers.getListeners();
    }

    /**
     * Every notification in this class goes through here, with StringUtil.wrap(this) as the ticket
     * and aSource usually the session.
     */
    @Override
    public void dispatch(Briroto aSource, int aEventType, int aState, Object aDetails)
    {
        _observers.eventsOccurred(StringUtil.wrap(this), aSource, aEventType, aState, aDetails);
    }

    //
    // Attributes
    //

    @Override
    public boolean hasAttribute(long aTag)
    {
        return _observers.hasAttribute(aTag);
    }

    @Override
    public void setAttribute(long aTag, Object aValue)
    {
        _observers.setAttribute(aTag, aValue);
    }

    @Override
    public Object getAttribute(long aTag)
    {
        return _observers.getAttribute(aTag);
    }

    @Override
    public void removeAttachment(long aTag)
    {
        _observers.removeAttribute(aTag);
    }

    @Override
    public Enumeration<Long> keys()
    {
        return _observers.getAttributeKeys();
    }

    @Override
    public void registerCallback(Container aAttribs)
    {
        _observers.copyAttributesFrom(aAttribs);
    }

    /**
     * Set once in the constructor. A local ticket skips the store, the expire timer and most
     * mutators.
     */
    private boolean _local;
    /**
     * Mutators act only while this is true. It is also reported by remove() and copied across by
     * mergeFrom.
     */
    private boolean _active;
    private int _hiddenMask;
    private boolean _stale;

    private String _ticketId;
    private String _code;
    private String _ref;
    private String _name;
    private String _pathValue;
    private String _path;
    private Node _payload;
    private String _message;
    private Destination _dest;
    private NamedItem _owner;
    private Progress _share;
    private Alert _slot;
    private boolean _completed;

    /**
     * One value from the set named by stateName, tested against bit masks such as 0x12, 0x32 and
     * _hiddenMask.
     */
    private int _state;

    private long _startTime;
    /**
     * The definitive end time, set by setEnabledAt with definitive set, or by setEndTime before
     * the ticket is saved. 0 means no end.
     */
    private long _endTime;
    private long _activeEndTime;           /* The potentially non-definitive end time. */

    /**
     * Time the ETA was stamped. getUpdateTime subtracts the time elapsed since then from _etaTime.
     */
    private long _etaCreate;
    private long _etaTime;

    /**
     * Stored duration in the same units as the time fields. getDuration prefers end minus start
     * when both times exist.
     */
    private int _duration;

    /**
     * Handles of the posted timers, or null when none is pending. They are needed to cancel
     * through the session listener.
     */
    private Runnable _expireTimer;
    private Runnable _completionTimer;

    /**
     * Null until setOwnerListener attaches a session. Store, dispatch and timer work happens only
     * with a session.
     */
    private BrirotoSession _session;
    private TicketEvents _listener;

    private PlatformListener _platformListener;
    private Ticket _parent;
    private String _comment;
    private boolean _sharing;
    private boolean _noReply;
    private String _scenario;

    /* List of records for this ticket. */
    private VectorList<Invite> _records;

    /* Internal eta / duration. */
    private RecordList _route;

    /* Internal completion. */
    private long _lastUpdate;
    /**
     * Delay added after the latest record expire time to form _completionTimestamp.
     */
    private int _completionTime;
    /**
     * Last value computed by isCancelled; isCompletionDue compares the clock against it.
     */
    private long _completionTimestamp;
    /**
     * Lets isCancelled report only flips of the pending flag rather than every recomputation.
     */
    private boolean _completionPending;

    /* Internal details. */
    private HashtableMap<Long, HashtableMap<String, RosterEntry>> _eventsByTime;

    /* Internal observers. */
    private CommonSink _observers;
    /**
     * The session's settings store, set only for non-local tickets. isCancelled and
     * isCompletionDue treat its absence as time 0.
     */
    private TimerSink _clock;
    /**
     * Set only for non-local tickets with a session. Every store call is also gated on a non-empty
     * ticket id.
     */
    private TicketStore _store;

    /**
     * The ticket is watched while any of its invites reports someone viewing it (the viewing count
     * InviteSyncRequest stores in the invite's flags).
     */
    @Override
    public boolean isWatching()
    {
        // Returns at the first record with positive flags; an empty list gives false.
        int count = _records.size();
        for (int ii = 0; ii < count; ++ii)
        {
            ParticipantSink candidate = (ParticipantSink)_records.elementAt(ii);
            if (0 < candidate.getFlags())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves the ticket's whole state (writeTo) to session storage under its ticket id. The level
     * of detail is 0 for a minimized save, else 1; local tickets and tickets without an id have
     * no stored state.
     */
    public void saveState(boolean minimize)
    {
        // Builds the state node fresh on each call, then opens, writes and closes the session
        // storage named "ticket_" plus the id, all in one call.
        if (!_local && null != _session && !StringUtil.isEmpty(_ticketId))
        {
            Node state = new Variant(2);
            writeTo(state, minimize ? 0 : 1);
            SessionStorage storage = new SessionStorage();
            storage.openSession(_session, null, StringUtil.literal("ticket_") + _ticketId);
            storage.write(state);
            storage.close();
        }
    }
}
