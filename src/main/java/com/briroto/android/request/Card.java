/*
 * Holds one card's model: a state code, an id and subtitle, members, stored invite messages, notes
 * and an activity channel, and turns user actions into tasks bound to the session. Nearly all
 * action methods act only in state 16, and they start a task instead of changing the local lists.
 * The lists change through addShare, removeShare, addTicket, removeTicket and the MessageSink
 * overloads, which post or fire type-22 events with a distinct reason bit each. setSession, setId
 * and setChannel each call notifyChanged, which starts the initial sync once a session, state 16
 * and a non-empty id are all present. Listener and attribute calls delegate to a CommonSink.
 */
package com.briroto.android.request;

import com.briroto.android.api.CardEvent;
import com.briroto.android.api.Channel;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Message3;
import com.briroto.android.api.Participant2;
import com.briroto.android.api.Profile2;
import com.briroto.android.api.Status2;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Collection2;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import java.util.Enumeration;

class Card implements AccountSink {
  /**
   * Session the card is bound to; null until setSession and set back to null by clear. Event posts
   * in addTicket, addShare, removeShare and removeTicket are skipped while it is null.
   */
  private BrirotoSession key;
  private CommonSink listeners;
  /**
   * State code, starting at 1; isLive and nearly every action method test it for 16, and
   * setChannel is what changes it.
   */
  private int state;
  /**
   * Subtitle, set through setSubtitle and returned by remove().
   */
  private String sourceId;
  /**
   * Card id: set by setId, returned by getName, copied to every member and stored ticket, and
   * compared with message senders and status bodies.
   */
  private String key2;
  /**
   * The member that reported isSelf when added; set back to null when that member is removed.
   */
  private ShareSink primary;
  /**
   * Value from setName, returned by getId.
   */
  private String name;
  private long startTime;
  private long endTime;
  private VectorList<Participant2> members;
  private VectorList<Message3> events;
  private VectorList<Profile2> notes;
  private GroupController activities;
  private String label;
  /**
   * Set when the initial sync starts; nothing in this class sets it back to false, so
   * notifyChanged starts that sync at most once per card.
   */
  private boolean syncing;

  /**
   * Returns null when name is empty; otherwise builds an owner list carrying the name and subtitle
   * and one account-set member.
   */
  public static AccountSink create(String name, String sourceId) {
    AccountSink card = null;
    if (!StringUtil.isEmpty(name)) {
      card = ModelFactory.createOwnerList();
      card.setName(name);
      card.setSubtitle(sourceId);
      card.addShare(ModelFactory.createAccountSet());
    }

    return card;
  }

  public Card() {
    this.listeners = new CommonSink(StringUtil.literal("Card"));
    this.state = 1;
    this.startTime = 0L;
    this.endTime = 0L;
    this.members = new VectorList<>();
    this.events = new VectorList<>();
    this.notes = new VectorList<>();
    this.activities = new CardActivities();
    this.syncing = false;
  }

  /**
   * Returns the card id from setId, not the value from setName, which getId returns instead.
   */
  public String getName() {
    return this.key2;
  }

  public String getId() {
    return this.name;
  }

  /**
   * Returns the subtitle; nothing is removed.
   */
  public String remove() {
    return this.sourceId;
  }

  /**
   * Returns the state code, not a count.
   */
  public int size() {
    return this.state;
  }

  public Participant2 getOwner() {
    return this.primary;
  }

  public Collection2<Participant2> getParticipants() {
    return this.members;
  }

  /**
   * Linear scan matching on getAddress; the first match wins and null means none matched.
   */
  public Participant2 getEntryByKey(String id) {
    int count = this.members.size();

    for(int index = 0; index < count; ++index) {
      Participant2 participant = this.members.elementAt(index);
      if (StringUtil.isEqual(id, participant.getAddress())) {
        return participant;
      }
    }

    return null;
  }

  /**
   * Same scan, matching on getAvatarUrl.
   */
  public Participant2 findParticipant(String userId) {
    Participant2 found = null;
    int count = this.members.size();

    for(int index = 0; index < count; ++index) {
      Participant2 participant = this.members.elementAt(index);
      if (StringUtil.isEqual(userId, participant.getAvatarUrl())) {
        found = participant;
        break;
      }
    }

    return found;
  }

  /**
   * Matches on each message's remove() value.
   */
  public Message3 findMessage(String id) {
    Message3 found = null;
    int count = this.events.size();

    for(int index = 0; index < count; ++index) {
      Message3 message = this.events.elementAt(index);
      if (StringUtil.isEqual(id, message.remove())) {
        found = message;
        break;
      }
    }

    return found;
  }

  public Collection2<Message3> getMessages() {
    return this.events;
  }

  public Collection2<Profile2> getProfiles() {
    return this.notes;
  }

  /**
   * Matches on getColor; addProfile treats a null color as a profile not yet sent.
   */
  public Profile2 findProfile(String id) {
    Profile2 found = null;
    int count = this.notes.size();

    for(int index = 0; index < count; ++index) {
      Profile2 profile = this.notes.elementAt(index);
      if (StringUtil.isEqual(id, profile.getColor())) {
        found = profile;
        break;
      }
    }

    return found;
  }

  public Channel getChannel() {
    return this.activities;
  }

  public long getStartTime() {
    return this.startTime;
  }

  public long getEndTime() {
    return this.endTime;
  }

  /**
   * Accepts a new subtitle only in state 1 or 16, and only when it is non-empty and differs; with
   * a session it also starts an activity load. Both paths return true, and the fall-through into
   * default carries the result out.
   */
  public boolean hasKey(String newName) {
    boolean changed = false;
    switch(this.state) {
    case 1:
    case 16:
      if (!StringUtil.isEmpty(newName) && !StringUtil.isEqual(newName, this.sourceId)) {
        this.setSubtitle(newName);
        if (null == this.key) {
          changed = true;
        } else {
          (new CardActivityTask(this.key, StringUtil.wrap(this))).loadActivity();
          changed = true;
        }
      }
    default:
      return changed;
    }
  }

  /**
   * Only in state 16, and only for a status with a ticket but no body. When the own member's
   * status record has a ticket with neither bit 0x10 nor 0x40 set, the request is refused: a
   * ticket state of 0x20 gives 0x20 & 0x50 = 0 and returns false, while 0x10 gives 0x10 and the
   * load task starts.
   */
  public boolean addStatus(Status2 status) {
    boolean added = false;
    switch(this.state) {
    case 16:
      // The cast requires a UserSink; any other Status2 fails with a ClassCastException.
      UserSink user = (UserSink)status;
      if (user != null) {
        Object cardId = user.getBody();
        if (cardId == null) {
          Object ticket = user.getPoint();
          if (ticket == null) {
            return false;
          }

          UserSink owner = (UserSink)this.primary.getStatusRecord();
          if (owner != null) {
            Ticket ownerTicket = owner.getPoint();
            if (ownerTicket != null && (ownerTicket.getState() & 0x50) == 0) {
              return false;
            }
          }

          AccountSink card = StringUtil.wrap(this);
          (new CardLoadTask(this.key, card, user)).start();
          added = true;
        }
      }
    default:
      return added;
    }
  }

  /**
   * Starts an accept on the own member's status record when it has no ticket or its ticket has bit
   * 0x10 or 0x40, the opposite of the test that refuses in addStatus.
   */
  public boolean clearStatus() {
    boolean cleared = false;
    switch(this.state) {
    case 16:
      UserSink owner = (UserSink)this.primary.getStatusRecord();
      if (owner == null) {
        return false;
      }

      Ticket ticket = owner.getPoint();
      if (ticket == null || (ticket.getState() & 0x50) != 0) {
        AccountSink card = StringUtil.wrap(this);
        (new CardLoadTask(this.key, card, owner)).startAccept();
        cleared = true;
      }
    default:
      return cleared;
    }
  }

  /**
   * Defers to CardJoinTask.isRequestOutdated only for a status whose body equals this card's id;
   * otherwise false.
   */
  public boolean containsStatus(Status2 status) {
    boolean joinable = false;
    switch(this.state) {
    case 16:
      if (status != null && StringUtil.isEqual(this.key2, status.getBody())) {
        joinable = CardJoinTask.isRequestOutdated(StringUtil.wrap(this), status);
      }
    default:
      return joinable;
    }
  }

  /**
   * Starts a join for a UserSink status that has a ticket but no body.
   */
  public boolean hasStatus(Status2 status) {
    boolean joined = false;
    switch(this.state) {
    case 16:
      UserSink user = (UserSink)status;
      if (user != null && user.getBody() == null) {
        Object ticket = user.getPoint();
        if (ticket != null) {
          AccountSink card = StringUtil.wrap(this);
          (new CardJoinTask(this.key, card, user)).start();
          joined = true;
        }
      }
    default:
      return joined;
    }
  }

  /**
   * Starts an accept join on the own member's last status; isClosed calls this, so asking isClosed
   * also starts that task.
   */
  public boolean leave() {
    boolean left = false;
    switch(this.state) {
    case 16:
      UserSink user = (UserSink)this.primary.getLastStatus();
      if (user == null) {
        return false;
      }

      AccountSink card = StringUtil.wrap(this);
      (new CardJoinTask(this.key, card, user)).startAccept();
      left = true;
    default:
      return left;
    }
  }

  /**
   * Needs a status body equal to the card id and a count of exactly 2 before the load starts.
   */
  public boolean removeStatus(Status2 status) {
    boolean ended = false;
    switch(this.state) {
    case 16:
      if (StringUtil.isEqual(this.key2, status.getBody()) && 2 == status.getCount()) {
        AccountSink card = StringUtil.wrap(this);
        (new CardJoinTask(this.key, card, (UserSink)status)).startLoad();
        ended = true;
      }
    default:
      return ended;
    }
  }

  /**
   * In states 1, 2, 4, 8 and 16 it stores only invites of type 1, 2, 3, 6 or 9 with status 0; the
   * message must carry a ticket reference and be a TicketBuilder. Outside state 16, or before a
   * session and id exist, no sync starts here, and notifyChanged later starts one for every stored
   * ticket.
   */
  public boolean addMessage(Message3 message) {
    boolean added = false;
    switch(this.state) {
    case 1:
    case 2:
    case 4:
    case 8:
    case 16:
      Invite invite = message.getTicketRef();
      switch(invite.getType()) {
      case 1:
      case 2:
      case 3:
      case 6:
      case 9:
        if (invite.getStatus() == 0) {
          TicketBuilder builder = (TicketBuilder)message;
          this.addTicket(builder);
          if (this.key != null && 16 == this.state && !StringUtil.isEmpty(this.key2)) {
            AccountSink card = StringUtil.wrap(this);
            (new InviteSyncTask(this.key, card, builder)).start();
          }

          added = true;
        }
      default:
        return added;
      }
    default:
      return added;
    }
  }

  /**
   * Tags the ticket with the card id before storing it so setId can relabel it; reason 128 is
   * posted only with a session.
   */
  public void addTicket(TicketBuilder builder) {
    builder.setLabel(this.key2);
    this.events.addElement(builder);
    if (this.key != null) {
      EventCallback.post(this.key, StringUtil.wrap(this), 22, 128, builder);
    }

  }

  /**
   * Only starts a server delete and leaves the local list as it is. Needs a non-empty message id,
   * this card as sender, and an invite whose status is not 5.
   */
  public boolean removeMessage(Message3 message) {
    boolean deleted = false;
    switch(this.state) {
    case 16:
      if (message != null && !StringUtil.isEmpty(message.remove()) && StringUtil.isEqual(message.getSender(), this.key2)) {
        Invite invite = message.getTicketRef();
        if (invite != null && 5 != invite.getStatus()) {
          AccountSink card = StringUtil.wrap(this);
          new DeleteInviteTask(this.key, card, (TicketBuilder)message).start();
          deleted = true;
        }
      }
    default:
      return deleted;
    }
  }

  /**
   * Starts a send only for a message with a recipient and an invite.
   */
  public boolean updateMessage(Message3 message) {
    boolean updated = false;
    switch(this.state) {
    case 16:
      if (message != null && message.getTo() != null) {
        Invite invite = message.getTicketRef();
        if (invite != null) {
          AccountSink card = StringUtil.wrap(this);
          TicketBuilder builder = (TicketBuilder)message;
          (new CardMemberTask(this.key, card, builder)).send();
          updated = true;
        }
      }
    default:
      return updated;
    }
  }

  /**
   * Only for an unflagged member of this card in state 16; the member stays in the list, since
   * this method does not call removeShare.
   */
  public boolean removeParticipant(Participant2 participant) {
    boolean removed = false;
    if (participant != null && this.members.contains(participant)) {
      ShareSink member = (ShareSink)participant;
      if (!member.isFlagged()) {
        switch(this.state) {
        case 16:
          AccountSink card = StringUtil.wrap(this);
          (new CardExitTask(this.key, card, member)).exit();
          removed = true;
        default:
        }
      }
    }

    return removed;
  }

  /**
   * False without an own member, or when the newest activity is later than the own member's
   * location epoch: own 1000 and newest 1500 gives false. With no activities it stays true.
   */
  public boolean isUpToDate() {
    boolean upToDate = true;
    if (this.primary == null) {
      upToDate = false;
    } else {
      CardEvent latest = this.activities.getFirst();
      if (latest != null && this.primary.getLocationRecord().getEpochMillis() < latest.getTime()) {
        upToDate = false;
      }
    }

    return upToDate;
  }

  /**
   * A null color marks the profile as new, so it is added locally and then sent. Because note is
   * typed MessageSink, the MessageSink overload of addMessage runs, not the Message3 one.
   */
  public void addProfile(Profile2 profile) {
    if (profile != null && profile.getColor() == null) {
      switch(this.state) {
      case 16:
        MessageSink note = (MessageSink)profile;
        this.addMessage(note);
        AccountSink card = StringUtil.wrap(this);
        (new ObjectAddRequest(this.key, card, note)).send();
      default:
      }
    }
  }

  /**
   * Only sends the remove request; this method leaves the local list unchanged.
   */
  public void removeProfile(Profile2 profile) {
    if (profile != null) {
      switch(this.state) {
      case 16:
        MessageSink note = (MessageSink)profile;
        AccountSink card = StringUtil.wrap(this);
        (new ObjectRemoveRequest(this.key, card, note)).send();
      default:
      }
    }
  }

  public BrirotoSession getSession() {
    return this.key;
  }

  /**
   * Pushes the session to every member and the activity channel, then lets notifyChanged start the
   * initial sync if the card already has state 16 and an id.
   */
  public void setSession(BrirotoSession session) {
    this.key = session;
    int count = this.members.size();

    for(int index = 0; index < count; ++index) {
      ShareSink member = (ShareSink)this.members.elementAt(index);
      member.setSession(session);
    }

    this.activities.setTicket(this.key);
    this.notifyChanged();
  }

  /**
   * Empties members and tickets from the end while the session is still set, so each removal is
   * still posted; listeners and the session go last.
   */
  public void clear() {
    int index;
    // Each pass computes the last index in the body, and the update clause removes that member.
    for(; this.members.size() > 0; this.removeShare((ShareSink)this.members.elementAt(index))) {
      index = this.members.size() - 1;
    }

    while(this.events.size() > 0) {
      index = this.events.size() - 1;
      this.removeTicket((TicketBuilder)this.events.elementAt(index));
    }

    this.activities.release();
    this.listeners.removeAllListeners();
    this.key = null;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getLabel() {
    return this.label;
  }

  /**
   * Does nothing for an unchanged id; otherwise every member, stored ticket and the activity
   * channel take the new id, and a non-empty id may start the initial sync.
   */
  public void setId(String cardId) {
    if (!StringUtil.isEqual(this.key2, cardId)) {
      this.key2 = cardId;
      this.activities.setGroupName(cardId);
      int count = this.members.size();

      int index;
      for(index = 0; index < count; ++index) {
        ShareSink member = (ShareSink)this.members.elementAt(index);
        member.setCardId(cardId);
      }

      count = this.events.size();

      for(index = 0; index < count; ++index) {
        TicketBuilder builder = (TicketBuilder)this.events.elementAt(index);
        builder.setLabel(cardId);
      }

      if (!StringUtil.isEmpty(this.key2)) {
        this.notifyChanged();
      }
    }

  }

  public void setName(String name) {
    this.name = name;
  }

  //  Update the current state.
  public void setChannel(int state)
  {
    // An unchanged state does nothing; a move to 16 may start the initial sync, and any change
    // posts reason 1 with a session. Example: 1 to 16 syncs and fires, 16 to 16 does neither.
    if (state != this.state)
    {
      this.state = state;

      if (16 == this.state)
      {
        this.notifyChanged();
      }

      if (null != this.key)
      {
        this.fire(this.key, 22, 1, StringUtil.wrap(this));
      }
    }
  }

  public void setSubtitle(String sourceId)
  {
    // Fires reason 8 only on a real change and only with a session.
    if (!StringUtil.isEqual(this.sourceId, sourceId))
    {
      this.sourceId = sourceId;
      if (null != this.key)
      {
        this.fire(this.key, 22, 8, StringUtil.wrap(this));
      }
    }

  }

  /**
   * The card id is set before storing, and a self member becomes primary even without a session;
   * with one, the member gets the session and reason 32 is posted.
   */
  public void addShare(ShareSink member) {
    member.setCardId(this.key2);
    this.members.addElement(member);
    if (member.isSelf()) {
      this.primary = member;
    }

    if (this.key != null) {
      member.setSession(this.key);
      if (member.isSelf()) {
        this.primary = member;
      }

      EventCallback.post(this.key, StringUtil.wrap(this), 22, 32, member);
    }

  }

  /**
   * Clears the member's card id and detaches it before removing it; reason 64 is posted only with
   * a session.
   */
  public void removeShare(ShareSink member) {
    if (member.isSelf()) {
      this.primary = null;
    }

    member.setCardId((String)null);
    member.detach();
    this.members.removeElement(member);
    if (this.key != null) {
      EventCallback.post(this.key, StringUtil.wrap(this), 22, 64, member);
    }

  }

  /**
   * Clears the label, removes the ticket, and posts reason 256 with a session.
   */
  public void removeTicket(TicketBuilder builder) {
    builder.setLabel((String)null);
    this.events.removeElement(builder);
    if (null != this.key) {
      EventCallback.post(this.key, StringUtil.wrap(this), 22, 256, builder);
    }

  }

  /**
   * Unlike addTicket, fires reason 512 straight to this card's listeners whether or not a session
   * is set, passing the session, possibly null, as source.
   */
  public void addMessage(MessageSink note) {
    this.notes.addElement(note);
    note.setOwner(this.key, this.key2);
    this.fire(this.key, 22, 512, note);
  }

  /**
   * Fires reason 1024 the same way after detaching the note.
   */
  public void removeMessage(MessageSink note) {
    this.notes.removeElement(note);
    note.detach();
    this.fire(this.key, 22, 1024, note);
  }

  public void setStartTime(long startTime) {
    this.startTime = startTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  //  Start the initial sync once the card is active and has an id.
  private void notifyChanged() {
    // All four conditions must hold, and the flag is set first so a reentrant call finds it set.
    // Then it starts a card update, one invite sync per stored ticket, and a syncer refresh.
    if (!this.syncing && this.key != null && 16 == this.state && !StringUtil.isEmpty(this.key2)) {
      this.syncing = true;
      AccountSink card = StringUtil.wrap(this);
      (new CardUpdateTask(this.key, card, true, true, true)).start();
      int count = this.events.size();

      for(int index = 0; index < count; ++index) {
        TicketBuilder builder = (TicketBuilder)this.events.elementAt(index);
        (new InviteSyncTask(this.key, card, builder)).start();
      }

      (new CardSyncer(this.key, card)).refresh(1);
    }

  }

  public boolean addListener(EventListener listener) {
    return this.listeners.addListener(listener);
  }

  public boolean removeListener(EventListener listener) {
    return this.listeners.removeListener(listener);
  }

  public Collection2<EventListener> getListeners() {
    return this.listeners.getListeners();
  }

  public void fire(Briroto source, int type, int reason, Object info) {
    // Each event names this card, wrapped by StringUtil.wrap, as sink, with the given source.
    this.listeners.eventsOccurred(StringUtil.wrap(this), source, type, reason, info);
  }

  public boolean containsKey(long entryKey) {
    return this.listeners.hasAttribute(entryKey);
  }

  public void put(long entryKey, Object object) {
    this.listeners.setAttribute(entryKey, object);
  }

  public Object get(long entryKey) {
    return this.listeners.getAttribute(entryKey);
  }

  public void removeEntry(long entryKey) {
    this.listeners.removeAttribute(entryKey);
  }

  public Enumeration<Long> keys() {
    return this.listeners.getAttributeKeys();
  }

  public void addObserver(Container container) {
    this.listeners.copyAttributesFrom(container);
  }

  /**
   * remove and putAll forward to removeEntry and addObserver.
   */
  public void remove(long entryKey) {
    removeEntry(entryKey);
  }

  public void putAll(Container container) {
    addObserver(container);
  }

  public boolean containsListener(EventListener listener) {
    return this.listeners.containsListener(listener);
  }

  /**
   * Same as fire.
   */
  public void onEvent(Briroto source, int type, int reason, Object info) {
    fire(source, type, reason, info);
  }

  /**
   * Casts to ShareSink and always reports true.
   */
  public boolean addParticipant(Participant2 participant) {
    addShare((ShareSink)participant);
    return true;
  }

  public boolean hasMessage(Message3 message) {
    return this.events.contains(message);
  }

  public boolean isLive() {
    return 16 == this.state;
  }

  public boolean isClosed() {
    // isClosed runs leave and so starts its task; isPublic is isUpToDate.
    return leave();
  }

  public boolean isPublic() {
    return isUpToDate();
  }
}
