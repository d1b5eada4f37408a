/*
 * Keeps a card's stored event state in step with the server and applies fetched events to the
 * card. A sync starts at refresh: a pushed member_state_updated payload leads to a single member
 * fetch, and otherwise fetchCard asks for activity events. applyResponse then writes those events
 * into the GroupController state, and with FLAG_REBUILD dispatchEvent sorts each one into
 * PendingUpdates. flushPending then fetches changed members, invites and objects one by one, or
 * runs a CardUpdateTask for a full refresh. PendingUpdates.batchDepth counts outstanding member
 * fetches and the reconcile task, and declined-request events become notifications only once that
 * count returns to zero.
 */
package com.briroto.android.request;

import com.briroto.android.api.CardEvent;
import com.briroto.android.api.Participant2;
import com.briroto.android.api.Profile2;
import com.briroto.android.api.Status2;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import java.util.Enumeration;

/**
 * session and card come from CardListenerBase; cardState is the card's channel cast to
 * GroupController, and the visible, locked and active flags and the stored groups used here all
 * live on it.
 */
class CardSyncer extends CardListenerBase {

    /**
     * Pushed notification kept for refresh; stays null when the syncer is built from a card.
     */
    private Node payload;
    /**
     * Type string from the payload body, read only when the body names a card_id.
     */
    private String eventType;
    /**
     * Flags of the fetch in flight, stored by fetchCard and read back by applyResponse when its
     * answer arrives; a later fetchCard overwrites them.
     */
    private int flags;

    /**
     * Profile manager used to resolve a payload's card_id to its card.
     */
    private TicketManager3 store;
    private GroupController cardState;

    public static final int FLAG_RECENT = 1;        // fetch only the events of the last 24 hours
    public static final int FLAG_CLEAR_PENDING = 2; // reload stored state before merging the response
    public static final int FLAG_REBUILD = 4;       // apply fetched events to the card's members, invites and objects

    /**
     * If the payload has no body or card_id, or the id is unknown, card and cardState stay unset
     * and refresh does nothing.
     */
    public CardSyncer(BrirotoSession s, Node n) {
        session = s;
        store = session.getProfileManagerImpl();
        parsePayload(n);
    }

    /**
     * payload stays null here, so refresh always goes straight to fetchCard.
     */
    public CardSyncer(BrirotoSession s, AccountSink c) {
        session = s;
        store = session.getProfileManagerImpl();
        card = c;
        cardState = (GroupController)(card.getChannel());
    }

    /**
     * When handleMemberStateUpdate accepts the payload, no activity fetch is made and the flags
     * argument goes unused.
     */
    public void refresh(int flags) {
        if (card != null && (payload == null || !handleMemberStateUpdate(payload))) {
            fetchCard(flags);
        }
    }

    private void parsePayload(Node root) {
        // Save payload
        payload = root;

        // Figure out card for payload
        Node body = root.getNode(StringUtil.staticString("body"));
        // With no body or an empty card_id, neither eventType nor card is recorded.
        if (body != null) {
            String cardId = body.getString(StringUtil.staticString("card_id"));
            if (!StringUtil.isEmpty(cardId)) {
                eventType = body.getString(StringUtil.staticString("type"));
                // findById may return null for an unknown id; cardState is then left unset as
                // well.
                card = (AccountSink)store.findById(cardId);
                if (card != null) {
                    cardState = (GroupController)card.getChannel();
                }
            }
        }
    }

    /**
     * Returns true whenever eventType is member_state_updated, even when body or member_id is
     * missing and no request goes out, so refresh skips the activity fetch in those cases too.
     */
    private boolean handleMemberStateUpdate(Node payload) {
        if (StringUtil.isEmpty(eventType) || !eventType.equals("member_state_updated")) {
            return false;
        }

        Node body = payload.getNode(StringUtil.staticString("body"));
        if (body == null) {
            return true;
        }

        // Get member identifier
        String memberId = body.getString(StringUtil.staticString("member_id"));
        if (StringUtil.isEmpty(memberId)) {
            return true;
        }

        // Queue-up member retrieval
        MemberRequest req = new MemberRequest(new MemberCallback(StringUtil.wrapThis(this), memberId, null),
                                              card.getId(),
                                              memberId);
        // The callback was given a null PendingUpdates, so its batch calls are no-ops and no
        // declined-request notifications follow this fetch.
        session.getEventDispatcher().applyOptions(req, true, true);
        return true;
    }

    /**
     * While cardState.isReady() is true nothing is sent and only setLocked(true) is recorded;
     * applyResponse later starts a FLAG_REBUILD fetch when cardState.isEmpty() holds.
     */
    private void fetchCard(int flags) {
        if (cardState.isReady()) {
            // Card is in use. Ignore request.
            // (We'll initiate a sync once it's freed up.)
            cardState.setLocked(true);
        }
        else {
            // Saved so applyResponse knows which flags its response belongs to.
            this.flags = flags;

            // Card is not in use.
            // Initiate a fetch
            cardState.setVisible(true);

            // Create request listener
            CardCallback listener = new CardCallback(StringUtil.wrapThis(this));

            // Fetch latest card state
            long since = -1L;
            // -1 and null are what a parameter keeps when nothing below sets it; before is never
            // set in this method.
            long before = -1L;
            String cursor = null;
            long limit = -1L;
            String order = StringUtil.staticString("newest");
            // since is now minus 86,400,000 ms (86400 s times 1000): a clock of 1,000,000,000 ms
            // gives 913,600,000. The limit is 128 and no cursor is sent. Otherwise since and limit
            // stay -1 and the stored group's id, if any, becomes the cursor.
            if ((flags & FLAG_RECENT) != 0) {
                // Request notifications from the last 24 hours only
                since = (session.getCurrentTime() - 86400 * 1000);
                limit = 128L;
            }
            else {
                // Pick up from where we left off
                CardEvent group = cardState.getGroup();
                if (group != null) {
                    cursor = group.getId();
                }
            }
            ActivityRequest req = new ActivityRequest(listener, card, since, before, cursor, null, limit, order);
            session.getEventDispatcher().applyOptions(req, true, true);
        }
    }

    /**
     * Runs on CardCallback's success path, using the flags fetchCard stored for this request.
     */
    private void applyResponse(Node response) {
        // Parse and merge incoming results
        VectorList<CardEvent> groups = new VectorList<CardEvent>();
        GroupJsonReader.readNotifications(groups, response);

        // Reload state if requested
        if ((flags & FLAG_CLEAR_PENDING) != 0) {
            // Loading before setGroups puts the fetched groups on top of freshly loaded state
            // rather than the state already in memory.
            cardState.load();
        }

        // Merge updates into state
        cardState.setGroups(groups);
        // Saved before the rebuild step, whether or not FLAG_REBUILD is set.
        cardState.save();

        // Apply updates to card
        if ((flags & FLAG_REBUILD) != 0) {
            PendingUpdates pending = new PendingUpdates();
            // Walks from the last element back to index 0, so for a repeated member, invite or
            // object id the event at the lower index is the one left in the map. For example,
            // member_added events for one id at indexes 0 and 3 keep the one at 0.
            for (int ii = groups.size() - 1; ii >= 0; --ii) {
                // Apply event to card
                dispatchEvent(groups.elementAt(ii), pending);
            }
            flushPending(pending);
        }

        // Update activate state, wrap up
        cardState.setActive(true);
        cardState.setVisible(false);

        // Kick off another cycle if a sync was requested meanwhile
        if (cardState.isEmpty()) {
            // locked is cleared before the new fetch, and FLAG_REBUILD is used whatever flags the
            // finished fetch had.
            cardState.setLocked(false);
            fetchCard(FLAG_REBUILD);
        }
    }

    /**
     * Unknown types and member_stopped_sharing change nothing. member_added, member_state_updated,
     * member_started_sharing and member_started_requesting all queue a member fetch, and
     * object_added and object_updated both queue an object fetch. member_declined_request events
     * are only collected here and handled in notifyPendingRequests.
     */
    private void dispatchEvent(CardEvent group, PendingUpdates pending) {
        // Apply event to card
        String eventType = group.getType();
        if (eventType.equals("card_modified")) {
            pending.hasCardChange = true;
        }
        else if (eventType.equals("member_added")) {
            trackMember(group, pending);
        }
        else if (eventType.equals("member_removed")) {
            removeMember(group, pending);
        }
        else if (eventType.equals("member_state_updated")) {
            trackMember(group, pending);
        }
        else if (eventType.equals("invite_added")) {
            addInvite(group, pending);
        }
        else if (eventType.equals("invite_removed")) {
            removeInvite(group, pending);
        }
        else if (eventType.equals("object_added")) {
            addObject(group, pending);
        }
        else if (eventType.equals("object_updated")) {
            addObject(group, pending);
        }
        else if (eventType.equals("object_removed")) {
            removeObject(group, pending);
        }
        else if (eventType.equals("member_started_sharing")) {
            trackMember(group, pending);
        }
        else if (eventType.equals("member_stopped_sharing")) {
            // Nothing to do
        }
        else if (eventType.equals("member_started_requesting")) {
            trackMember(group, pending);
        }
        else if (eventType.equals("member_stopped_requesting")) {
            removeRequest(group, pending);
        }
        else if (eventType.equals("member_declined_request")) {
            pending.events.addElement(group);
        }
    }

    /**
     * The data node's member_id wins; the event's own member id is used when data is null or that
     * field is empty. The result may still be null or empty.
     */
    private String memberIdOf(CardEvent group) {
        String memberId = null;
        Node data = group.getData();
        if (data != null) {
            memberId = data.getString(StringUtil.staticString("member_id"));
        }
        if (StringUtil.isEmpty(memberId)) {
            memberId = group.getMemberId();
        }
        return memberId;
    }

    /**
     * Keyed by id, so repeated events for one member lead to one fetch; an empty id is dropped.
     */
    private void trackMember(CardEvent group, PendingUpdates pending) {
        String id = memberIdOf(group);
        if (!StringUtil.isEmpty(id)) {
            pending.members.put(id, group);
        }
    }

    /**
     * Also cancels a fetch queued earlier in this pass for the id, and takes the member off the
     * card at once rather than after the batch.
     */
    private void removeMember(CardEvent group, PendingUpdates pending) {
        String id = memberIdOf(group);
        if (!StringUtil.isEmpty(id)) {
            pending.members.remove(id);
            ShareSink member = (ShareSink)card.getEntryByKey(id);
            if (member != null) {
                card.removeShare(member);
            }
        }
    }

    /**
     * Only clears the member's secondary item; a fetch already queued for the id is kept.
     */
    private void removeRequest(CardEvent group, PendingUpdates pending) {
        String id = memberIdOf(group);
        if (!StringUtil.isEmpty(id)) {
            ShareSink member = (ShareSink)card.getEntryByKey(id);
            if (member != null) {
                member.setSecondaryItem((UserSink) null);
            }
        }
    }

    /**
     * The id comes only from the data node's invite_id, with no fallback like memberIdOf has.
     */
    private void addInvite(CardEvent group, PendingUpdates pending) {
        Node data = group.getData();
        if (data != null) {
            String inviteId = data.getString(StringUtil.staticString("invite_id"));
            if (!StringUtil.isEmpty(inviteId)) {
                pending.invites.put(inviteId, group);
            }
        }
    }

    /**
     * Drops any queued invite fetch and removes the matching ticket from the card at once.
     */
    private void removeInvite(CardEvent group, PendingUpdates pending) {
        Node data = group.getData();
        if (data != null) {
            String inviteId = data.getString(StringUtil.staticString("invite_id"));
            if (!StringUtil.isEmpty(inviteId)) {
                pending.invites.remove(inviteId);
                TicketBuilder invite = (TicketBuilder)card.findMessage(inviteId);
                if (invite != null) {
                    card.removeTicket(invite);
                }
            }
        }
    }

    /**
     * object_id from the data node keys the map; an event without data or an id is ignored.
     */
    private void addObject(CardEvent group, PendingUpdates pending) {
        Node data = group.getData();
        if (data != null) {
            String objectId = data.getString(StringUtil.staticString("object_id"));
            if (!StringUtil.isEmpty(objectId)) {
                pending.objects.put(objectId, group);
            }
        }
    }

    /**
     * The object is looked up with findProfile and removed through removeProfile.
     */
    private void removeObject(CardEvent group, PendingUpdates pending) {
        Node data = group.getData();
        if (data != null) {
            String objectId = data.getString(StringUtil.staticString("object_id"));
            if (!StringUtil.isEmpty(objectId)) {
                pending.objects.remove(objectId);
                MessageSink object = (MessageSink)card.findProfile(objectId);
                if (object != null) {
                    card.removeProfile((Profile2) object);
                }
            }
        }
    }

    /**
     * The outer beginBatch/endBatch pair keeps batchDepth above zero while requests are created,
     * so a callback finishing mid-loop cannot trigger notifyPendingRequests. If nothing else
     * raised the depth, the final endBatch triggers it directly.
     */
    private void flushPending(PendingUpdates pending) {
        // Start request batch
        beginBatch(pending);

        // Fetch members one by one when fewer than a third of them changed,
        // otherwise refresh all of them.
        boolean refreshMembers = true;
        // With 10 participants, 3 changed members give 9 < 10 and three single fetches, while 4
        // give 12 and a full refresh. With no participants the test is 0 < 0, which is false, so a
        // full refresh is asked for even with nothing pending.
        if (pending.members.size() * 3 < card.getParticipants().length()) {
            String memberId;
            Enumeration<String> keys = pending.members.keys();
            while (keys.hasMoreElements()) {
                // Create member update request
                memberId = keys.nextElement();
                // Each MemberCallback raises batchDepth in its constructor, so this fetch is
                // counted before it is sent.
                MemberRequest req = new MemberRequest(new MemberCallback(StringUtil.wrapThis(this), memberId, pending),
                                                      card.getId(),
                                                      memberId);
                session.getEventDispatcher().applyOptions(req, true, true);
            }
            refreshMembers = false;
        }

        // Fetch invites one by one when fewer than a third of them changed,
        // otherwise refresh all of them.
        boolean refreshInvites = true;
        // Same one-third rule against card.getMessages(); InviteCallback takes no part in
        // batching, so invite results don't delay notifyPendingRequests.
        if (pending.invites.size() * 3 < card.getMessages().length()) {
            String inviteId;
            Enumeration<String> keys = pending.invites.keys();
            while (keys.hasMoreElements()) {
                // Create invite update request
                inviteId = keys.nextElement();
                InviteRequest req = new InviteRequest(new InviteCallback(StringUtil.wrapThis(this), inviteId),
                                                      card.getId(),
                                                      inviteId);
                session.getEventDispatcher().applyOptions(req, true, true);
            }
            refreshInvites = false;
        }

        // Fetch objects one by one when fewer than a third of them changed,
        // otherwise refresh all of them.
        boolean refreshObjects = true;
        // Same rule against card.getProfiles(); ObjectCallback is also outside the batch count.
        if (pending.objects.size() * 3 < card.getProfiles().length()) {
            String objectId;
            Enumeration<String> keys = pending.objects.keys();
            while (keys.hasMoreElements()) {
                // Create object update request
                objectId = keys.nextElement();
                ObjectRequest req = new ObjectRequest(new ObjectCallback(StringUtil.wrapThis(this), objectId),
                                                      card.getId(),
                                                      objectId);
                session.getEventDispatcher().applyOptions(req, true, true);
            }
            refreshObjects = false;
        }

        // Evaluate necessity for a card update
        if (pending.hasCardChange ||
            refreshMembers ||
            refreshInvites ||
            refreshObjects) {
            // Run card update
            CardUpdateTask task = new CardUpdateTask(session, card, refreshMembers, refreshInvites, refreshObjects);
            // ReconcileCompletion adds one to batchDepth until the task reports onCardUpdated, so
            // declined-request notifications wait for the task.
            task.setListener(new ReconcileCompletion(StringUtil.wrapThis(this), pending));
            task.start();
        }

        // End request batch
        endBatch(pending);
    }

    /**
     * A member not yet on the card is created, filled by readMember and only then added with
     * addShare; an existing one is updated in place and not re-added.
     */
    private void updateMember(String memberId, Node obj) {
        boolean changed = false;
        ShareSink sender = (ShareSink)card.getEntryByKey(memberId);
        if (sender == null) {
            sender = ModelFactory.createAccountSet();
            changed = true;
        }
        GroupJsonReader.readMember(sender, obj);
        if (changed) {
            card.addShare(sender);
        }
    }

    /**
     * Same create-or-update pattern for invites, through findMessage and addTicket.
     */
    private void updateInvite(String inviteId, Node obj) {
        boolean changed = false;
        TicketBuilder sender = (TicketBuilder)card.findMessage(inviteId);
        if (sender == null) {
            sender = ModelFactory.createCardEntry();
            changed = true;
        }
        GroupJsonReader.readInvite(sender, obj);
        if (changed) {
            card.addTicket(sender);
        }
    }

    /**
     * A new object is built from the JSON by createObjectFromJson, then read again with readObject
     * before addProfile.
     */
    private void updateObject(String objectId, Node obj) {
        boolean changed = false;
        MessageSink sender = (MessageSink)card.findProfile(objectId);
        if (sender == null) {
            sender = GroupJsonReader.createObjectFromJson(obj);
            changed = true;
        }
        GroupJsonReader.readObject(sender, obj);
        if (changed) {
            card.addProfile((Profile2)sender);
        }
    }

    /**
     * Handles the activity fetch's outcome: invalid_access calls deactivate, too_many_events
     * switches to reload, and any other code only clears visible and locked through finishLoading.
     */
    private static class CardCallback extends CardListenerBase.ChangeListener<CardSyncer> {
        public CardCallback(CardSyncer owner) {
            setTarget(owner);
        }

        @Override
        public void onResult(PoiRequest sender, Node obj) {
            target.applyResponse(obj);
        }

        @Override
        public void onError(PoiRequest sender, String code) {
            if (code.equals("invalid_access")) {
                target.deactivate();
            }
            else if (code.equals("too_many_events")) {
                target.reload();
            }
            else {
                target.finishLoading();
            }
        }
    }

    /**
     * Clears visible and locked and starts a CardUpdateTask for members, invites and objects with
     * no listener. It then fetches with FLAG_CLEAR_PENDING alone, so the cursor path is used and
     * the new events reach the reloaded state without being dispatched, since FLAG_REBUILD is off.
     */
    private void reload() {
        cardState.setVisible(false);
        cardState.setLocked(false);

        // Kick-off a full reconciliation
        CardUpdateTask task = new CardUpdateTask(session, card, true, true, true);
        task.start();

        // Start syncing latest group events
        fetchCard(FLAG_CLEAR_PENDING);
    }

    /**
     * Resets both flags without starting another fetch.
     */
    private void finishLoading() {
        cardState.setVisible(false);
        cardState.setLocked(false);
    }

    /**
     * A null pending, as handleMemberStateUpdate passes, makes both beginBatch and endBatch
     * no-ops.
     */
    private void beginBatch(PendingUpdates pending) {
        if (pending != null) {
            ++(pending.batchDepth);
        }
    }

    private void endBatch(PendingUpdates pending) {
        if (pending != null) {
            --(pending.batchDepth);
            // Only the endBatch that takes the depth from 1 to 0 notifies, so each begin must be
            // matched by exactly one end.
            if (pending.batchDepth == 0) {
                // Notify request to join events
                notifyPendingRequests(pending);
            }
        }
    }

    /**
     * Builds one binding per member_declined_request event whose details all resolve. An event is
     * skipped silently if its ticket can't be parsed, the requester or the decliner (keyed by the
     * ticket's getUrl()) isn't on the card, the decliner has no last status, or that status's URL
     * differs from the ticket's.
     */
    private void notifyPendingRequests(PendingUpdates pending) {
        int count = pending.events.size();
        for (int ii = 0; ii < count; ++ii) {
            CardEvent group = pending.events.elementAt(ii);

            // Parse ticket out of the event
            UserSink ticket = GroupJsonReader.parseRequestTicket(group.getData());
            if (ticket == null) {
                continue;
            }

            // Read original requester tracker
            Participant2 from = card.getEntryByKey(group.getMemberId());
            if (from == null) {
                continue;
            }

            // Read declining responder tracker
            Participant2 decliner = card.getEntryByKey(ticket.getUrl());
            if (decliner == null) {
                continue;
            }

            // Fetch responder location
            Status2 stat = decliner.getLastStatus();
            if (stat == null) {
                continue;
            }

            // Make sure location is for the correct ticket
            if (!StringUtil.isEqual(ticket.getUrl(), stat.getUrl())) {
                continue;
            }

            // Have enough details to create a group
            GroupSink result = ModelFactory.createCardBinding();
            // The requester is cast to ShareSink and the decliner's status to UserSink; the event
            // is sent from the requester.
            result.setShare((ShareSink)from);
            result.addListener((UserSink)stat);

            // Generate event to notify listeners
            ((ShareSink)from).dispatchEvent(session, 24, 128, result);
        }
    }

    /**
     * Ties one member fetch to a PendingUpdates batch: the constructor raises batchDepth and both
     * onResult and onError lower it, so the count falls even when the fetch fails.
     */
    private static class MemberCallback extends CardListenerBase.ChangeListener<CardSyncer> {
        private String memberId;
        private PendingUpdates pending;

        public MemberCallback(CardSyncer owner, String memberId, PendingUpdates pending) {
            setTarget(owner);
            this.memberId = memberId;
            this.pending = pending;

            // Start request batch
            target.beginBatch(this.pending);
        }

        @Override
        public void onResult(PoiRequest sender, Node obj) {
            // The member is written before the batch closes, so a notification set off by this
            // endBatch already sees it.
            target.updateMember(memberId, obj);

            // End request batch
            target.endBatch(pending);
        }

        @Override
        public void onError(PoiRequest sender, String code) {
            // Bring card to idle if not reachable
            if (code.equals("invalid_access")) {
                target.deactivate();
            }

            // End request batch
            target.endBatch(pending);
        }
    }

    /**
     * Path is cards/{cardId}/members/{memberId}, e.g. cards/c1/members/m7 for ids c1 and m7;
     * appendPath returns false, whereas ObjectActivityRequest returns true.
     */
    private static class MemberRequest extends PoiRequest {
        private String cardId;
        private String memberId;

        public MemberRequest(PoiRequestListener listener, String cardId, String memberId) {
            _listener = listener;
            this.cardId = cardId;
            this.memberId = memberId;
        }

        @Override
        public boolean appendPath(StringBuilder path) {
            path.append("cards/");
            path.append(cardId);
            path.append("/members/");
            path.append(memberId);
            return false;
        }

        @Override
        public int priority() {
            return 1;
        }
    }

    /**
     * Takes no PendingUpdates, so invite fetches don't hold back notifyPendingRequests; errors
     * other than invalid_access are ignored.
     */
    private static class InviteCallback extends CardListenerBase.ChangeListener<CardSyncer> {
        private String inviteId;

        public InviteCallback(CardSyncer owner, String inviteId) {
            setTarget(owner);
            this.inviteId = inviteId;
        }

        @Override
        public void onResult(PoiRequest sender, Node obj) {
            target.updateInvite(this.inviteId, obj);
        }

        @Override
        public void onError(PoiRequest sender, String code) {
            // Bring card to idle if not reachable
            if (code.equals("invalid_access")) {
                target.deactivate();
            }
        }
    }

    /**
     * Builds cards/{cardId}/invites/{inviteId}, with the same return value and priority as
     * MemberRequest.
     */
    private static class InviteRequest extends PoiRequest {
        private String cardId;
        private String inviteId;

        public InviteRequest(PoiRequestListener listener, String cardId, String inviteId) {
            _listener = listener;
            this.cardId = cardId;
            this.inviteId = inviteId;
        }

        @Override
        public boolean appendPath(StringBuilder path) {
            path.append("cards/");
            path.append(cardId);
            path.append("/invites/");
            path.append(inviteId);
            return false;
        }

        @Override
        public int priority() {
            return 1;
        }
    }

    /**
     * Routes an object fetch to updateObject; like InviteCallback it takes no batch and ignores
     * errors other than invalid_access.
     */
    private static class ObjectCallback extends CardListenerBase.ChangeListener<CardSyncer> {
        private String objectId;

        public ObjectCallback(CardSyncer owner, String objectId) {
            setTarget(owner);
            this.objectId = objectId;
        }

        @Override
        public void onResult(PoiRequest sender, Node obj) {
            target.updateObject(objectId, obj);
        }

        @Override
        public void onError(PoiRequest sender, String code) {
            // Bring card to idle if not reachable
            if (code.equals("invalid_access")) {
                target.deactivate();
            }
        }
    }

    /**
     * Builds cards/{cardId}/objects/{objectId}.
     */
    private static class ObjectRequest extends PoiRequest {
        private String cardId;
        private String objectId;

        public ObjectRequest(PoiRequestListener listener, String cardId, String objectId) {
            _listener = listener;
            this.cardId = cardId;
            this.objectId = objectId;
        }

        @Override
        public boolean appendPath(StringBuilder path) {
            path.append("cards/");
            path.append(cardId);
            path.append("/objects/");
            path.append(objectId);
            return false;
        }

        @Override
        public int priority() {
            return 1;
        }
    }

    /**
     * Collects one rebuild pass: the three maps hold the latest event per id still to fetch,
     * events holds member_declined_request events, and batchDepth counts open begins.
     */
    private static class PendingUpdates implements Identity {
        public boolean hasCardChange = false;
        public HashtableMap<String, CardEvent> members = new HashtableMap<String, CardEvent>();
        public HashtableMap<String, CardEvent> invites = new HashtableMap<String, CardEvent>();
        public HashtableMap<String, CardEvent> objects = new HashtableMap<String, CardEvent>();
        public VectorList<CardEvent> events = new VectorList<CardEvent>();
        public int batchDepth = 0;
    }

    /**
     * Holds one batch slot for the CardUpdateTask, raised on construction and released in
     * onCardUpdated; the card argument is not used.
     */
    private static class ReconcileCompletion implements CardUpdateTask.CardUpdateObserver {
        private CardSyncer owner;
        private PendingUpdates pending;

        public ReconcileCompletion(CardSyncer owner, PendingUpdates pending) {
            this.owner = owner;
            this.pending = pending;

            // Start request batch
            owner.beginBatch(this.pending);
        }

        @Override
        public void onCardUpdated(AccountSink card) {
            // End request batch
            owner.endBatch(pending);
        }
    }
}
