/*
 * Builds a request for the signed-in user's invite changes since the last stored sync time, parses
 * the JSON reply into invite snapshots, and merges them into the session's tickets. The
 * constructor and reset create an InviteSyncParser and register it as the response; its callbacks
 * fill public fields keyed by nesting depth. Then applyResponse passes it to applyInvites only
 * when the top-level result is "ok". Applying updates location settings, the next sync time,
 * participant counters, status and visibility tokens, fires ticket and group events, and sets the
 * post-rate range. Viewer lists are kept as raw JSON nodes while parsing and only become tokens
 * when applied.
 */
package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Token;
import com.briroto.android.api.TokenStore;
import com.briroto.android.b.json.JsonStringReader;
import com.briroto.android.b.json.JsonUtil.JsonTreeBuilder;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

class InviteSyncRequest extends Request2
{
    /**
     * Captures the session's sibling and viewer options once, so the query and the parser stay
     * consistent for this request even if the settings change later.
     */
    public InviteSyncRequest(BrirotoSession account)
    {
        this.account = account;
        includeSiblings = account.isSiblingsEnabled();
        includeViewers = account.isViewersEnabled();
        parser = new InviteSyncParser(includeViewers);
        response = parser;
        // A value of 0 here means no earlier sync has been recorded, which also changes the query
        // built in appendQuery.
        m_since = account.getConfig().getLastSyncTime();
    }

    @Override
    public int priorityOf(Request r)
    {
        // Another invite sync gets the highest value here (4), a TicketLocationTask gets 3, and
        // every other request gets 0.
        if (r instanceof InviteSyncRequest)
        {
            return 4;
        }
        else if (r instanceof TicketLocationTask)
        {
            return 3;
        }
        return 0;
    }

    @Override
    public boolean appendQuery(StringBuilder sb)
    {
        // The since value is always sent, even when it is 0.
        sb.append("users/self/invites?only_views=true&since=");
        sb.append(m_since);
        // Expired invites are only requested once a previous sync time exists. For example,
        // since=0 with siblings on and viewers off gives
        // "users/self/invites?only_views=true&since=0&siblings=true".
        if (0 != m_since)
        {
            sb.append("&expired=true");
        }

        if (includeSiblings)
        {
            sb.append("&siblings=true");
        }

        if (includeViewers)
        {
            sb.append("&viewers=true");
        }

        return true; // all's good
    }

    @Override
    public boolean applyResponse()
    {
        boolean ok = false;
        // author holds the top-level "result" string read by the parser at depth 1, and only the
        // exact value "ok" applies the parsed data.
        if (parser.author.equals("ok"))
        {
            applyInvites(account, parser);
            ok = true;
        }

        return ok;
    }

    @Override
    public void reset()
    {
        // A fresh parser discards invites and settings collected by an earlier attempt, so a
        // repeated parse does not add them twice.
        parser = new InviteSyncParser(includeViewers);
        response = parser;
    }

    /**
     * Applies a parsed sync to the session in a fixed order: first global settings, then each
     * invite, then the history refresh and max-viewed time, then events for changed tickets, a
     * pass over the remaining due tickets, and last the post-rate range.
     */
    public static void applyInvites(BrirotoSession session, InviteSyncParser parser)
    {
        // apply any updated global settings
        if (null != parser.locationProfile)
        {
            MediaSink settings = session.getAccountManager();
            settings.enableProfiles(true);
            settings.setProfile(parser.locationProfile);
        }

        // update last refresh time so we know where to get updates from next time
        if (0 != parser.lastRefresh)
        {
            // The stored time becomes m_since for the next InviteSyncRequest. A reply without
            // last_refresh leaves the previous value in place.
            session.getConfig().setLastSyncTime(parser.lastRefresh);
        }

        // collect all the tickets that have been updated during this sync
        VectorList<Ticket> tickets = new VectorList<Ticket>();

        // apply all invites and collect any that need updating
        long maxUpdate = 0;
        GroupModel groupModel = session.getMessageManager();
        int count = parser.invites.size();
        for (int i=0; i<count; ++i)
        {
            ParticipantSink latest = parser.invites.elementAt(i);
            String ticketId = latest.getReference();
            // Invites are matched to tickets through the ticket id the parser stored as the
            // reference.
            Ticket ticket = (Ticket) groupModel.getTicketById(ticketId);
            if (null == ticket)
            {
                // ticket should already exist
                // if the ticket is missing we should probably grab it
                TicketImpl g = new TicketImpl(false);
                // An unknown ticket gets a placeholder TicketImpl carrying only its id, and it is
                // flagged in the ticket store. The invite itself is dropped for this sync.
                g.setHost(ticketId);
                session.getTicketStore().updateFlag(g, true);
                continue;
            }

            // The invite is matched to the local participant by its normalized code. Invites with
            // no local participant are skipped entirely, visibility included.
            ParticipantSink participant = (ParticipantSink) ticket.getInvite(latest.getCode());
            if (null == participant)
            {
                continue;
            }

            // check if any relationship data updated
            long lastViewed = latest.getUpdatedTime();
            int viewerCount = latest.getCount();
            int viewingCount = latest.getFlags();
            // Time, count and flags are copied together whenever any one of them differs, so the
            // local participant ends up matching the server snapshot.
            if ( (participant.getUpdatedTime() != lastViewed) ||
                 (participant.getCount() != viewerCount) ||
                 (participant.getFlags() != viewingCount) )
            {
                // something was updated
                participant.setUpdatedTime(lastViewed);
                participant.setCount(viewerCount);
                participant.setFlags(viewingCount);

                // if this ticket has not been updated yet we need to add it
                if (!tickets.contains(ticket))
                {
                    tickets.addElement(ticket);
                }

                // check if this invite has been viewed more recently
                // than the last ticket update
                if (ticket.isLocal() && (lastViewed > maxUpdate))
                {
                    maxUpdate = lastViewed;
                }
            }

            // if the participant status changed then dispatch event immediately
            int linkChange = latest.getStatus();
            // A status of 0 means the reply carried no usable status, so the local status is kept.
            // Status 4 fires event code 8192, status 8 fires 65536, and any other new status is
            // stored without an event.
            if ( (0 != linkChange) && (participant.getStatus() != linkChange) )
            {
                participant.setStatus(linkChange);

                if (4 == linkChange)
                {
                    ticket.fireEvent(session, 4, 8192, ticket);
                }
                else if (8 == linkChange)
                {
                    ticket.fireEvent(session, 4, 65536, ticket);
                }
            }

            // Visibility runs for every matched participant, whether or not its counters changed,
            // because the viewer lists are separate from those counters.
            applyVisibility(session, latest, participant);
        }

        if (parser.refreshHistory)
        {
            // server requested refresh of all cached data
            groupModel.refreshHistory();
        }

        // update maximum viewed time
        groupModel.setTime(maxUpdate);

        // refresh each updated ticket and dispatch update events
        int ticketCount = tickets.size();
        for (int i = 0; i < ticketCount; ++i)
        {
            Ticket ticket = tickets.elementAt(i);
            // The return value of isCancelled is ignored here; it is called before the events
            // fire.
            ticket.isCancelled();

            // top level event
            ticket.fireEvent(session, 4, 16384, ticket);

            // group level event
            session.dispatchEvent(session, 1, 524288, ticket);
        }

        // for any remaining tickets we need to recompute again if there was
        // any change or the current visible list could be out of date
        Collection2<com.briroto.android.api.Ticket> models = groupModel.getTickets();
        int modelCount = models.size();
        for (int i = 0; i < modelCount; ++i)
        {
            Ticket ticket = (Ticket) models.at(i);
            if (!ticket.isCompletionDue())
            {
                // stop as soon as the first culled model is seen
                break;
            }

            // tickets already refreshed above are skipped
            if (tickets.contains(ticket))
            {
                tickets.removeElement(ticket);
            }
            else
            {
                // make sure model state is expected after recompute
                if (ticket.isCancelled())
                {
                    // top level event
                    ticket.fireEvent(session, 4, 16384, ticket);

                    // group level event
                    session.dispatchEvent(session, 1, 524288, ticket);
                }
            }
        }

        // check if a change to the post rate has occurred
        if (0 != parser.postRate)
        {
            // A missing limit defaults to the rate itself. For example, post_rate 30 with no
            // post_rate_limit gives setRange(30, 30, postRateHigh).
            if (0 == parser.postRateLimit)
            {
                parser.postRateLimit = parser.postRate;
            }
            session.getEventDispatcher().setRange(parser.postRate, parser.postRateLimit, parser.postRateHigh);
        }
    }

    /**
     * Applies the two viewer lists: the primary attachment first, then the secondary one, each
     * paired with the same attachment on the local participant.
     */
    public static void applyVisibility(Briroto briroto, ParticipantSink latest, ParticipantSink participant)
    {
        // check all visibility rules in case anything has changed
        applyViewerUpdates(briroto, (RouteSink) latest.getPrimaryAttachment(), (RouteSink) participant.getPrimaryAttachment());
        applyViewerUpdates(briroto, (RouteSink) latest.getSecondaryAttachment(), (RouteSink) participant.getSecondaryAttachment());
    }

    static private void applyViewerUpdates(Briroto briroto, RouteSink latest, RouteSink participant)
    {
        // both sides are required
        if ((null == latest) || (null == participant))
        {
            // nope, bail immediately
            return;
        }

        Node node = latest.getNode();
        if (null == node)
        {
            // no visibility operations involved
            return;
        }

        // set serialized node to null
        latest.setNode((Node) null);

        // optional "all" key
        Node visibility = node.get(StringUtil.literal("all"));
        // An "all" list replaces the whole token set: existing tokens are cleared, every entry is
        // added, and any "started" or "stopped" lists are ignored.
        if (null != visibility)
        {
            // found one - process as an all command and clear out the rest of the processing
            participant.clearTokens(briroto);

            // all of the entries are direct additions
            Collection2<Node> viewers = visibility.getElements();
            int viewerCount = viewers.size();
            for (int i=0; i<viewerCount; i++)
            {
                participant.addToken(briroto, toViewerEntry(viewers.at(i)));
            }

            return;
        }

        // process explicit add/remove list on participant (if it exists)
        visibility = node.get(StringUtil.literal("started"));
        // Without "all", entries under "started" are added first and entries under "stopped" are
        // removed afterwards, so the removals come last.
        if (null != visibility) {
            Collection2<Node> viewers = visibility.getElements();
            int viewerCount = viewers.size();
            for (int i = 0; i < viewerCount; i++)
            {
                participant.addToken(briroto, toViewerEntry(viewers.at(i)));
            }
        }
        visibility = node.get(StringUtil.literal("stopped"));
        if (null != visibility)
        {
            Collection2<Node> viewers = visibility.getElements();
            int viewerCount = viewers.size();
            for (int i = 0; i < viewerCount; i++)
            {
                participant.removeToken(briroto, toViewerEntry(viewers.at(i)));
            }
        }
    }

    /**
     * Each viewer entry becomes a token from its "user_id" string and "last_viewed" number.
     */
    static private Token toViewerEntry(Node node)
    {
        String user_id = node.getString(StringUtil.literal("user_id"));
        long last_viewed = node.getLong(StringUtil.literal("last_viewed"));

        return new SequencedToken(user_id, last_viewed);
    }

    /**
     * Called from the parser once an invite object finishes, before the invite is added to the
     * invite list.
     */
    public static void applyProfiles(ParticipantSink invite, JsonTreeBuilder viewerUsers, JsonTreeBuilder viewingUsers)
    {
        // save info about whether we're received this info or not
        // this way we know if we should be using the default view list or not
        invite.setFlags((null != viewerUsers), (null != viewingUsers));

        applyProfile(invite.getPrimaryAttachment(), viewerUsers);
        applyProfile(invite.getSecondaryAttachment(), viewingUsers);
    }

    /**
     * Stores only the parsed JSON root on the attachment. The tokens are built later by
     * applyViewerUpdates, when the invite is matched to a local participant.
     */
    static private void applyProfile(TokenStore profiles, JsonTreeBuilder node)
    {
        // if either is not specified then bail immediately
        // missing tree means there's no data
        if ( (null == node) || (null == profiles) )
        {
            return;
        }

        Node jsonRoot = node.getRoot();
        if (null != jsonRoot)
        {
            ((RouteSink) profiles).setNode(jsonRoot);
        }
    }

    /**
     * Streaming JSON handler in which the depth picks the meaning of each key: depth 1 is the
     * top-level result, depth 2 holds the sync settings, depth 3 holds location profile fields,
     * and depth 4 holds the fields of a single invite.
     */
    public static class InviteSyncParser extends Response2
    {
        /**
         * includeUsers controls whether viewer_users and viewing_users subtrees are captured; when
         * it is false they are not captured.
         */
        public InviteSyncParser(boolean includeUsers)
        {
            this.includeUsers = includeUsers;

            invites = new VectorList<ParticipantSink>();
            lastRefresh = 0;
            postRate = 0;
            postRateLimit = 0;
            postRateHigh = false;
            refreshHistory = false;
        }

        @Override
        public boolean onStartObject(int depth)
        {
            // this is always called on each object
            // so make sure not to do costly operations that won't be needed during
            // this processing
            if (depth == 4)
            {
                currentInvite = new Invitation();
                viewerUsers = null;
                viewingUsers = null;
            }

            return true;
        }

        @Override
        public boolean onStart(int depth)
        {
            if (1 == depth)
            {
                // Clears the payload builder stack when depth 1 is reached.
                payload.clearAll();
            }
            else if (depth == 4)
            {
                // finished an invite so apply any profile objects for viewers and viewing
                InviteSyncRequest.applyProfiles(currentInvite, viewerUsers, viewingUsers);
                viewerUsers = null;
                viewingUsers = null;

                // make sure ticket is valid by this point
                if ((null != currentInvite.getReference()) && (null != currentInvite.getCode()))
                {
                    invites.addElement(currentInvite);
                }
                currentInvite = null;
            }

            return true; // always succeeds
        }

        @Override
        public boolean onKey(int depth, String key)
        {
            // The key is kept in text so that the following onValue call knows which field its
            // value belongs to.
            text = key;
            if (2 == depth)
            {
                if (text.equals("loc_profile"))
                {
                    // Once loc_profile has been seen, any depth-3 value with a matching key below
                    // is written into this ViewState.
                    locationProfile = new ViewState();
                }
            }
            else if (4 == depth && includeUsers)
            {
                if (text.equals("viewer_users"))
                {
                    // The builder is pushed onto the payload stack so that the nested viewer list
                    // is captured as a JSON tree rather than handled by onValue.
                    viewerUsers = new JsonTreeBuilder(payload, depth);
                    payload.push(viewerUsers);
                }
                else if (text.equals("viewing_users"))
                {
                    viewingUsers = new JsonTreeBuilder(payload, depth);
                    payload.push(viewingUsers);
                }
            }

            return true;
        }

        @Override
        public boolean onValue(int depth, JsonStringReader reader)
        {
            switch (depth)
            {
                case 1:
                    if (text.equals("result"))
                    {
                        author = reader.readStringCopy(true);
                    }
                    break;

                case 2:
                    if (text.equals("last_refresh"))
                    {
                        // last_refresh is kept as a long, while the post-rate values are narrowed
                        // to int by the casts below.
                        lastRefresh = reader.getLongValue();
                    }
                    else if (text.equals("post_rate"))
                    {
                        postRate = (int)reader.getLongValue();
                    }
                    else if (text.equals("post_rate_limit"))
                    {
                        postRateLimit = (int)reader.getLongValue();
                    }
                    else if (text.equals("post_rate_is_high"))
                    {
                        postRateHigh = reader.getBooleanValue();
                    }
                    else if (text.equals("refresh_history"))
                    {
                        refreshHistory = reader.getBooleanValue();
                    }
                    else if (text.equals("time"))
                    {
                        timestamp = reader.getLongValue();
                    }
                    else if (text.equals("error"))
                    {
                        // Error text and detail are stored in the inherited sender and tag fields.
                        sender = reader.readStringCopy(true);
                    }
                    else if (text.equals("error_detail"))
                    {
                        tag = reader.readStringCopy(true);
                    }
                    break;

                case 3:
                    // if we don't have a location profile then we shouldn't process this value
                    if (null != locationProfile)
                    {
                        if (text.equals("profile"))
                        {
                            // The profile name is converted to a state number by
                            // ViewState.parseState.
                            int state = ViewState.parseState(reader.readString(true));
                            locationProfile.setState(state);
                        }
                        else if (text.equals("mode"))
                        {
                            locationProfile.setPreviousState((int)reader.getLongValue());
                        }
                        else if (text.equals("dist"))
                        {
                            locationProfile.setLatitude(reader.getDoubleValue());
                        }
                        else if (text.equals("accuracy"))
                        {
                            // The accuracy value is read as a double and truncated toward zero, so
                            // 12.7 becomes 12.
                            locationProfile.setAccuracy((int)reader.getDoubleValue());
                        }
                        else if (text.equals("activity"))
                        {
                            locationProfile.setSpeed((int)reader.getLongValue());
                        }
                        else if (text.equals("pause"))
                        {
                            locationProfile.setActive(reader.getBooleanValue());
                        }
                        else if (text.equals("source"))
                        {
                            locationProfile.setInterval((int)reader.getLongValue());
                        }
                        else if (text.equals("freq"))
                        {
                            locationProfile.setLongitude(reader.getLongValue());
                        }
                        else if (text.equals("priority"))
                        {
                            locationProfile.setTimeout((int)reader.getLongValue());
                        }
                    }
                    break;

                case 4:
                    if (text.equals("id"))
                    {
                        String id = reader.readStringCopy(true);
                        // The invite code is normalized before it is stored, and applyInvites
                        // looks up the local participant using this normalized code.
                        currentInvite.setCode(CodeParser.normalize(id));
                    }
                    else if (text.equals("ticket_id"))
                    {
                        currentInvite.setReference(reader.readStringCopy(true));
                    }
                    else if (text.equals("status"))
                    {
                        String status = reader.readString(true);
                        // The status name is mapped to a number by Invitation.statusFromName. A
                        // result of 0 makes applyInvites keep the local status.
                        currentInvite.setStatus(Invitation.statusFromName(status));
                    }
                    else if (reader.getType() == 2)
                    {
                        if (text.equals("viewers"))
                        {
                            currentInvite.setCount((int)reader.getLongValue());
                        }
                        else if (text.equals("viewing"))
                        {
                            currentInvite.setFlags((int)reader.getLongValue());
                        }
                        else if (text.equals("last_view"))
                        {
                            currentInvite.setUpdatedTime(reader.getLongValue());
                        }
                    }
                    break;
            }

            return true;
        }

        /**
         * Invites that had both a ticket id and a code, in reply order; applyInvites reads them by
         * index.
         */
        public VectorList<ParticipantSink> invites;
        /**
         * Each of these values stays 0 or false unless its key appears at depth 2, and
         * applyInvites treats 0 or false as nothing to change.
         */
        public long lastRefresh;
        public int postRate;
        public int postRateLimit;
        public boolean postRateHigh;
        public boolean refreshHistory;
        /**
         * Stays null unless the reply has a depth-2 loc_profile key.
         */
        public ViewState locationProfile;

        private boolean includeUsers;

        // inline object processing
        private ParticipantSink currentInvite;
        private JsonTreeBuilder viewerUsers;
        private JsonTreeBuilder viewingUsers;
    }

    private BrirotoSession account;
    private boolean includeSiblings;
    private boolean includeViewers;
    /**
     * The same object is also stored as response, and reset replaces both together.
     */
    private InviteSyncParser parser;
    /**
     * The last sync time read when the request was built; appendQuery sends it as the since
     * parameter.
     */
    private long m_since;
}
