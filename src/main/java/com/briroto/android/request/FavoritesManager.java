package com.briroto.android.request;

import java.util.Enumeration;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Container;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;
import com.briroto.android.hal.ContextHolder;
import com.briroto.android.hal.PreferenceStore;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

/**
 * Keeps favorites as a server blob plus a queue of local operations; every change is queued,
 * applied to the local blob preview, then rebuilt into the ticket list and persisted.
 */
class FavoritesManager implements InvitationSink
{
    //  Constructor.
    public FavoritesManager()
    {
        // Initialize.
        m_syncedStore = new SessionStorage();
        m_favoritesStore = new SessionStorage();
        m_cache = new CommonSink(StringUtil.literal("FavoritesManager"));
        // Operation indices start at zero and are taken in order by the operation builders, so
        // later operations always carry larger indices.
        m_nextOperation = 0L;
    }

    //  Removes the synced favorites data of a user.
    public static void removeSyncedFavorites(PreferenceStore storage, String userId)
    {
        // Only the synced file is removed; the legacy store is left alone.
        storage.remove(SessionStorage.buildFileName(userId, StringUtil.literal("favorites_synced_v2")));
    }

    //  Sets the owning context.
    @Override
    public void setOwner(Briroto owner)
    {
        // Stash the context.
        m_context = (BrirotoSession)owner;
    }

    //  Draft ticket accessor.
    @Override
    public Ticket getDraft()
    {
        //  Ensure favorites are loaded.
        if (m_favorites == null)
        {
            // Loading happens lazily on first access; restore also rebuilds the favorites list
            // through sync.
            restore();
        }

        return m_draft;
    }

    //  Draft ticket setter.
    @Override
    public void setDraft(Ticket ticket)
    {
        //  Ensure favorites are loaded.
        if (m_favorites == null)
        {
            restore();
        }

        m_draft = ticket;
        save();
    }

    //  Favorites accessor.
    @Override
    public Collection2<Ticket> getFavorites()
    {
        //  Ensure favorites are loaded.
        if (m_favorites == null)
        {
            restore();
        }

        return m_favorites;
    }

    //  Adds a ticket to the favorites.
    @Override
    public void addFavorite(Ticket ticket)
    {
        if (ticket != null)
        {
            //  Ensure favorites are loaded.
            if (m_favorites == null)
            {
                restore();
            }

            //  Take the next tag.
            long nextTag = m_blob.getLong(StringUtil.literal("next_tag"));
            m_blob.put(StringUtil.literal("next_tag"), 1L + nextTag);

            //  Add the new ticket.
            appendOperation(addOperation(nextTag, serializeTicket((com.briroto.android.request.Ticket)ticket)));

            // Lastly, notify that we changed.
            notifyChanged();
        }
    }

    //  Finds a ticket in the favorites list.
    @Override
    public Ticket findFavorite(Ticket target)
    {
        if (target != null)
        {
            //  Ensure favorites are loaded.
            if (m_favorites == null)
            {
                restore();
            }

            //  Look for matching favorite.
            int numFavs = m_favorites.length();
            for (int ii = 0; ii < numFavs; ++ii)
            {
                Ticket element = m_favorites.elementAt(ii);
                // Matches by identity, so a separate copy of a favorite is only found if isEqual
                // treats it as equal.
                if (element.isEqual((Identity)target))
                {
                    return element;
                }
            }
        }

        // Not found.
        return null;
    }

    //  Check if the ticket exists in the favorites list.
    @Override
    public boolean hasFavorite(Ticket target)
    {
        return (findFavorite(target) != null);
    }

    //  Removes a favorite from the specified index.
    @Override
    public void removeFavoriteAt(int index)
    {
        //  Ensure favorites are loaded.
        if (m_favorites == null)
        {
            restore();
        }

        //  Check arguments.
        if (index < m_favorites.length())
        {
            //  Remove the item at this position.
            if (removeFavoriteTag(index))
            {
                // Lastly, notify that we changed.
                notifyChanged();
            }
        }
    }

    //  Removes a favorite.
    @Override
    public void removeFavorite(Ticket target)
    {
        if (target != null)
        {
            //  Ensure favorites are loaded.
            if (m_favorites == null)
            {
                restore();
            }

            //  Loop on set and look for matches.
            boolean modified = false;
            // Walks backwards so that several matches can be removed in one pass, for example
            // duplicates at positions 1 and 3.
            for (int ii = m_favorites.size() - 1; ii >= 0; --ii)
            {
                Ticket favorite = m_favorites.elementAt(ii);
                if (favorite.isEqual((Identity)target))
                {
                    //  We found a basic match so remove this item.
                    modified |= removeFavoriteTag(ii);
                }
            }

            //  Lastly, notify that we changed.
            if (modified)
            {
                notifyChanged();
            }
        }
    }

    //  Moves an item.
    @Override
    public void moveFavorite(int index, int newPosition)
    {
        //  Ensure favorites are loaded.
        if (m_favorites == null)
        {
            restore();
        }

        // Be strict about arguments.
        int size = m_favorites.length();
        // Needs at least two entries and distinct positions; a move onto the same slot is ignored
        // without queuing anything.
        if ((size >= 2) && (index < size) && (newPosition < size) && (index != newPosition))
        {
            //  Grab the unique tag for this entry.
            long tag = getTagAt(index);
            // A negative tag means the entry has no tag, and then nothing is queued.
            if (tag >= 0L)
            {
                //  Move to the new position.
                appendOperation(moveOperation(tag, newPosition));

                // Lastly, notify that we changed.
                notifyChanged();
            }
        }
    }

    //  Inserts into a slot.
    @Override
    public void insertFavorite(Ticket ticket, int slot)
    {
        if (ticket != null)
        {
            //  Ensure favorites are loaded.
            if (m_favorites == null)
            {
                restore();
            }

            //  Take the next tag.
            long nextTag = m_blob.getLong(StringUtil.literal("next_tag"));
            m_blob.put(StringUtil.literal("next_tag"), 1L + nextTag);

            //  Add new ticket to the list and then move it to the target slot.
            appendOperation(addOperation(nextTag, serializeTicket((com.briroto.android.request.Ticket)ticket)));
            // The add puts the new ticket at the front, so it is moved by tag to the slot right
            // after.
            appendOperation(moveOperation(nextTag, slot));

            //  Remove the entry that was in this slot.
            removeFavoriteTag(slot + 1);

            // Lastly, notify that we changed.
            notifyChanged();
        }
    }

    //  Rebases the operations on a new blob.
    @Override
    public void rebaseOperations(Node blob, String newVersion, long operation)
    {
        //  Rebase at this operation.
        rebase(blob, newVersion, operation);

        //  Attempt sync.
        sync();
        // Saved after sync so the rebased blob and the shortened operation queue are written
        // together.
        save();

        // Lastly, notify that we changed.
        notifyChanged();
    }

    //  Sets the version.
    @Override
    public void setBlobVersion(String version)
    {
        //  Ensure favorites are loaded.
        if (m_favorites == null)
        {
            restore();
        }

        // Has version changed?
        if (! StringUtil.isEqual(version, m_blobVersion))
        {
            // Sync our local data.
            m_context.getEventDispatcher().applyOptions(new FavoritesRequest(m_context), false, true);
        }
    }

    //  Opens the storage for the given user.
    @Override
    public void load(ContextHolder contextHolder, String userId)
    {
        //  Save for later.
        m_contextHolder = contextHolder;
        m_userId = userId;

        //  Open stores for storage.
        m_syncedStore.open(m_contextHolder, m_userId, null, StringUtil.literal("favorites_synced_v2"));
        m_favoritesStore.open(m_contextHolder, m_userId, null, StringUtil.literal("favorites_v2"));
    }

    //  Closes the stores and drops the context.
    @Override
    public void remove()
    {
        m_syncedStore.close();
        m_favoritesStore.close();

        // Clear all references.
        m_context = null;
    }

    //  Removes a favorite tag.
    private boolean removeFavoriteTag(int index)
    {
        //  Get the tag at the index, then remove.
        long serverTag = getTagAt(index);
        // True only when a remove operation was queued.
        boolean rc;

        // Found tag for removal?
        if (serverTag < 0L)
        {
            rc = false;
        }
        else
        {
            //  Remove the tagged item.
            appendOperation(removeOperation(serverTag));
            rc = true;
        }

        return rc;
    }

    //  Saves state.
    private void save()
    {
        //  Create combined structure to store.
        Node combined = new Variant(2);

        //  Append the blob and version.
        if (m_blob != null)
        {
            combined.put(StringUtil.literal("blob"), m_blob);
            // The version is only stored next to a blob, so a restored version without a blob is
            // always null.
            combined.put(StringUtil.literal("blob_version"), m_blobVersion);
        }

        //  Append the locally queued operations.
        if (m_operations != null)
        {
            combined.put(StringUtil.literal("operations"), m_operations);
            combined.put(StringUtil.literal("next_operation"), m_nextOperation);
        }

        // Do we have a draft to save?
        if (m_draft != null)
        {
            Node draftNode = serializeTicket((com.briroto.android.request.Ticket)m_draft);
            combined.put(StringUtil.literal("draft"), draftNode);
        }

        m_syncedStore.write(combined);
    }

    //  Restores state.
    private void restore()
    {
        //  Check if new synced format exists.
        if (m_syncedStore.hasStoredSession())
        {
            //  Discard the legacy store.
            if (m_favoritesStore.hasStoredSession())
            {
                m_favoritesStore.delete();
            }

            // Load persisted state.
            Node restored = m_syncedStore.read();
            m_blob = restored.get(StringUtil.literal("blob"));
            m_blobVersion = restored.getString(StringUtil.literal("blob_version"));
            m_operations = restored.get(StringUtil.literal("operations"));
            m_nextOperation = restored.getLong(StringUtil.literal("next_operation"));

            // Do we have a worker draft?
            Node draftNode = restored.get(StringUtil.literal("draft"));
            if (draftNode != null)
            {
                m_draft = deserializeTicket(draftNode);
            }
        }
        else
        {
            //  Set up an empty operations array.
            m_operations = new Variant(1);

            // See if we should migrate.
            if (m_favoritesStore.hasStoredSession())
            {
                //  Migrate both draft and favorites.
                migrateLegacy();
                // The migrated state is written to the synced store right away, so the next
                // restore takes the first branch and clears the legacy file.
                save();
            }
        }

        //  Sync up.
        sync();
    }

    //  Appends an operation.
    private void appendOperation(Node operation)
    {
        //  Push the operation.
        m_operations.add(operation);

        //  Apply to preview.
        applyOperation(m_blob, operation);
        sync();
        save();
    }

    //  Migrates from the legacy format to the modern one.
    private void migrateLegacy()
    {
        Node legacyState = m_favoritesStore.read();
        if (legacyState != null)
        {
            //  Check for a draft.
            Node draftNode = legacyState.get(StringUtil.literal("dr"));

            //  Have one?
            if (draftNode != null)
            {
                com.briroto.android.request.Ticket draftTicket = new TicketImpl(false);
                draftTicket.readFrom(draftNode);
                m_draft = draftTicket;
            }

            //  Check for favorites.
            Node favsNode = legacyState.get(StringUtil.literal("favs"));

            //  Have some?
            if (favsNode != null)
            {
                //  Make sure the favorites list exists.
                ensureSections();

                // Add each favorite in order.
                long nextTag = m_blob.getLong(StringUtil.literal("next_tag"));
                // Walks from the end because each add inserts at the front; going backwards keeps
                // the legacy order.
                for (int i = favsNode.size() - 1; i >= 0; --i)
                {
                    // Add this item.
                    Node ticketNode = favsNode.get(i);

                    //  Dress up the ticket.
                    com.briroto.android.request.Ticket ticket = new TicketImpl(false);
                    ticket.readFrom(ticketNode);

                    //  Queue the operation.
                    Node addOperation = addOperation(nextTag, serializeTicket(ticket));

                    //  Persist this operation.
                    m_operations.add(addOperation);

                    //  Apply to preview.
                    applyOperation(m_blob, addOperation);
                    // Tags are counted here and written back once after the loop, since
                    // appendOperation is bypassed.
                    ++nextTag;
                }

                // Save next tag.
                m_blob.put(StringUtil.literal("next_tag"), nextTag);

                //  Sync up.
                sync();
            }
        }
    }

    //  Serializes a ticket.
    private static Node serializeTicket(com.briroto.android.request.Ticket ticket)
    {
        // Set up commonly used strings.
        String idxName = StringUtil.literal("name");

        //  Set up a new Node.
        Node msgNode = new Variant(2);

        //  Append appropriate items.
        msgNode.put(StringUtil.literal("duration"), ticket.getDuration());
        // Null fields are left out of the node; deserializeTicket then reads them back as missing
        // values.
        if (ticket.getMessage() != null)
        {
            msgNode.put(StringUtil.literal("message"), ticket.getMessage());
        }
        if (ticket.getName() != null)
        {
            msgNode.put(idxName, ticket.getName());
        }

        //  Stash position information if it's here.
        LocationMessage pos = (LocationMessage)ticket.getTarget();
        if (pos != null)
        {
            //  Destination node.
            Node posNode = new Variant(2);
            posNode.put(StringUtil.literal("lat"), pos.getLatitude());
            posNode.put(StringUtil.literal("lng"), pos.getLongitude());
            if (pos.getName() != null)
            {
                posNode.put(idxName, pos.getName());
            }

            //  Append destination.
            msgNode.put(StringUtil.literal("destination"), posNode);
        }

        //  Serialize out applicable pieces of the individual invites.
        Collection2<Invite> invs = ticket.getInvites();
        int numInvs = invs.length();
        if (numInvs > 0)
        {
            //  Since we have to add each entry individually, cache some of the strings.
            String idxType = StringUtil.literal("type");
            String idxSubtype = StringUtil.literal("subtype");
            String idxAddr = StringUtil.literal("address");
            String idxVis = StringUtil.literal("visibility");
            String idxRef = StringUtil.literal("reference");
            String idxRequest = StringUtil.literal("request");

            //  Set up the invites array.
            Node invsNode = new Variant(1);

            //  Convert each element to node and append.
            for (int ii = 0; ii < numInvs; ++ii)
            {
                // Pull this invite.
                ParticipantSink invite = (ParticipantSink)invs.at(ii);

                //  Start a node.
                Node invNode = new Variant(2);
                invNode.put(idxType, Invitation.getTypeName(invite.getType()));
                if (invite.getSubtype() != null)
                {
                    invNode.put(idxSubtype, invite.getSubtype());
                }
                if (invite.getName() != null)
                {
                    invNode.put(idxName, invite.getName());
                }
                if (invite.getAddress() != null)
                {
                    invNode.put(idxAddr, invite.getAddress());
                }
                invNode.put(idxVis, invite.isVisible());
                if (invite.getReference() != null)
                {
                    invNode.put(idxRef, invite.getReference());
                }

                //  Request included?
                if (invite.getTicket() != null)
                {
                    // A request ticket is written recursively with the same format.
                    Node reqNode = serializeTicket((com.briroto.android.request.Ticket)invite.getTicket());
                    invNode.put(idxRequest, reqNode);
                }

                //  Append to the array.
                invsNode.add(invNode);
            }

            //  Append array to message.
            msgNode.put(StringUtil.literal("invites"), invsNode);
        }

        //  All done.
        return msgNode;
    }

    //  Deserializes a ticket.
    private static com.briroto.android.request.Ticket deserializeTicket(Node msgNode)
    {
        // Set up commonly used strings.
        String idxName = StringUtil.literal("name");

        //  Set up the fields from the values.
        com.briroto.android.request.Ticket ticket = new TicketImpl(false);
        // Duration is stored as a long and narrowed back to int.
        ticket.setDuration((int)msgNode.getLong(StringUtil.literal("duration")));
        ticket.setName(msgNode.getString(StringUtil.literal("message")));
        ticket.setTicketName(msgNode.getString(idxName));

        //  Check for a position.
        Node destNode = msgNode.get(StringUtil.literal("destination"));
        if (destNode != null)
        {
            ticket.setDest(new Place(destNode.getDouble(StringUtil.literal("lat")), destNode.getDouble(StringUtil.literal("lng")), destNode.getString(idxName)));
        }

        //  Retrieve each of the invites from the array.
        Node invsNode = msgNode.get(StringUtil.literal("invites"));
        if (invsNode != null)
        {
            // Set up commonly used strings.
            String idxType = StringUtil.literal("type");
            String idxSubtype = StringUtil.literal("subtype");
            String idxAddr = StringUtil.literal("address");
            String idxVis = StringUtil.literal("visibility");
            String idxRef = StringUtil.literal("reference");
            String idxRequest = StringUtil.literal("request");

            // Loop through all invites in the collection and add as objects.
            int numInvites = invsNode.size();
            for (int i = 0; i < numInvites; ++i)
            {
                //  Create an invite object from each item.
                Node invNode = invsNode.get(i);
                ParticipantSink invite = new Invitation();
                invite.setType(Invitation.typeFromName(invNode.getString(idxType)));
                invite.setSubtype(invNode.getString(idxSubtype));
                invite.setName(invNode.getString(idxName));
                invite.setAddress(invNode.getString(idxAddr));
                invite.setVisible(invNode.getBool(idxVis));
                invite.setReference(invNode.getString(idxRef));

                //  Do we have an attached request node?
                Node reqNode = invNode.get(idxRequest);
                if (reqNode != null)
                {
                    invite.setTarget(deserializeTicket(reqNode));
                }

                //  Add the invite to the ticket.
                ticket.addInvite(invite);
            }
        }

        //  All done.
        return ticket;
    }

    //  Make sure important preview sections exist.
    private void ensureSections()
    {
        //  Blob node.
        if (m_blob == null)
        {
            m_blob = new Variant(2);
        }

        //  Favorites array.
        String idxFavorites = StringUtil.literal("favorites");
        if (! m_blob.hasKey(idxFavorites))
        {
            // Create new array and attach ...
            Variant favsNode = new Variant(1);
            m_blob.put(idxFavorites, favsNode);
        }

        //  Next tag.
        String idxNextTag = StringUtil.literal("next_tag");
        if (! m_blob.hasKey(idxNextTag))
        {
            // Tags start at one when the blob is created locally.
            m_blob.put(idxNextTag, 1L);
        }
    }

    //  Updates the preview.
    private void refresh()
    {
        //  Clear out the existing favorites.
        m_favorites = new VectorList<Ticket>();

        //  Ensure basic blob state is there to be used.
        ensureSections();

        //  Load favorites and concatenate entries.
        Node favoritesNode = m_blob.get(StringUtil.literal("favorites"));
        for (int i = 0; i < favoritesNode.size(); ++i)
        {
            com.briroto.android.request.Ticket element = deserializeTicket(favoritesNode.get(i));
            m_favorites.addElement(element);
        }
    }

    //  Syncs up.
    private void sync()
    {
        //  Ensure this is synced up with local preview state.
        refresh();

        //  Do we need to tell the server about some changes?
        if ((m_operations != null) && (m_operations.size() != 0))
        {
            //  Grab the last operation index and ask the server to update its state.
            Node lastOperation = m_operations.get(m_operations.size() - 1);
            // The sync request carries the index of the newest queued operation, and a copy of the
            // blob so later local edits do not change it.
            long index = lastOperation.getLong(StringUtil.literal("op_index"));
            FavoritesUpdateRequest syncRequest = new FavoritesUpdateRequest(m_context, m_blob.copy(), m_blobVersion, index);
            m_context.getEventDispatcher().applyOptions(syncRequest, false, true);
        }
    }

    //  Applies an operation to a store.
    private static void applyOperation(Node blob, Node operation)
    {
        String action = operation.getString(StringUtil.literal("action"));
        Node favoritesNode = blob.get(StringUtil.literal("favorites"));
        if (action.equals("add"))
        {
            //  Add the ticket with appropriate tag.
            String idxTicket = StringUtil.literal("ticket");
            String idxTag = StringUtil.literal("tag");
            Node ticketNode = operation.get(idxTicket);
            ticketNode.put(idxTag, operation.getLong(idxTag));

            //  Add to the front of the list.
            favoritesNode.insert(0, ticketNode);
        }
        else if (action.equals("remove"))
        {
            //  Loop through favorites and look for match.
            String idxTag = StringUtil.literal("tag");
            long clientTag = operation.getLong(idxTag);
            for (int ii = 0, count = favoritesNode.size(); ii < count; ++ii)
            {
                //  Match?
                if (clientTag == favoritesNode.get(ii).getLong(idxTag))
                {
                    //  We found a basic match so remove this item.
                    favoritesNode.removeAt(ii);
                    // Tags are unique, so the first match is the only one; an unknown tag removes
                    // nothing.
                    return;
                }
            }
        }
        else if (action.equals("move"))
        {
            //  Loop through favorites and look for match.
            String idxTag = StringUtil.literal("tag");
            long tag = operation.getLong(idxTag);
            String idxLocation = StringUtil.literal("location");
            for (int ii = 0, count = favoritesNode.size(); ii < count; ++ii)
            {
                //  Pull it.
                Node favoriteNode = favoritesNode.get(ii);

                //  Match?
                if (tag == favoriteNode.getLong(idxTag))
                {
                    //  Move to new location.
                    favoritesNode.removeAt(ii);
                    // The position is used after the entry is taken out, so it counts within the
                    // list without the moved entry.
                    favoritesNode.insert((int)operation.getLong(idxLocation), favoriteNode);
                    return;
                }
            }
        }
    }

    //  Rebases our operations on the server state.
    private void rebase(Node blob, String version, long operationIndex)
    {
        //  Cache several strings.
        String idxTag = StringUtil.literal("tag");
        String idxNextTag = StringUtil.literal("next_tag");
        String idxOpIndex = StringUtil.literal("op_index");
        String idxAction = StringUtil.literal("action");

        //  Grab the next tag.
        long serverNextTag = blob.getLong(idxNextTag);
        // A negative start tag means no local add has been seen yet, so the tags met so far are
        // left unshifted.
        long startTag = -1L;

        //  Create a new local operations array.
        Node operations = new Variant(1);
        long nextTag = serverNextTag;

        //  Re-append all the user actions after the specified operation.
        for (int i = 0; i < m_operations.size(); ++i)
        {
            //  Get the operation.
            Node operation = m_operations.get(i);

            //  Does the operation index require consideration?
            if (operation.getLong(idxOpIndex) > operationIndex)
            {
                //  The first local add marks where local tags start to be shifted.
                long tag = operation.getLong(idxTag);
                if (startTag < 0L && operation.getString(idxAction).equals("add"))
                {
                    startTag = tag;
                }

                //  Has the point at which the local tags must be shifted been detected?
                if (startTag >= 0L && tag >= startTag)
                {
                    //  Shift the tag past the tags of the new blob.
                    long shiftedTag = (tag - startTag + serverNextTag);
                    if (shiftedTag >= nextTag)
                    {
                        nextTag = 1L + shiftedTag;
                    }
                    operation.put(idxTag, shiftedTag);
                }

                //  Append to operations list and apply to blob.
                operations.add(operation);
                applyOperation(blob, operation);
            }
        }

        //  Re-assign operations.
        m_operations = operations;

        //  Replace blob and version.
        m_blob = blob;
        // The new next tag stays past every renumbered local tag, so later adds do not collide
        // with them.
        m_blob.put(idxNextTag, nextTag);
        m_blobVersion = version;
    }

    //  Gets the tag at the specified position.
    private long getTagAt(int index)
    {
        String idxTag = StringUtil.literal("tag");
        Node favoritesNode = m_blob.get(StringUtil.literal("favorites"));
        Node favNode = ((favoritesNode != null) ? favoritesNode.get(index) : null);
        // Returns -1 when there is no favorites array, no entry at that index, or no tag on the
        // entry.
        return ((favNode != null) && favNode.hasKey(idxTag)) ? favNode.getLong(idxTag) : -1L;
    }

    //  Creates a new add operation.
    private Node addOperation(long tag, Node ticketNode)
    {
        Node operation = new Variant(2);
        operation.put(StringUtil.literal("action"), StringUtil.literal("add"));
        operation.put(StringUtil.literal("tag"), tag);
        operation.put(StringUtil.literal("ticket"), ticketNode);
        // Each builder takes the next operation index, so building an operation without queuing it
        // leaves a gap in the indices.
        operation.put(StringUtil.literal("op_index"), m_nextOperation++);
        return operation;
    }

    //  Creates a new remove operation.
    private Node removeOperation(long tag)
    {
        Node operation = new Variant(2);
        operation.put(StringUtil.literal("action"), StringUtil.literal("remove"));
        operation.put(StringUtil.literal("tag"), tag);
        operation.put(StringUtil.literal("op_index"), m_nextOperation++);
        return operation;
    }

    //  Creates a new move operation.
    private Node moveOperation(long tag, int location)
    {
        Node operation = new Variant(2);
        operation.put(StringUtil.literal("action"), StringUtil.literal("move"));
        operation.put(StringUtil.literal("tag"), tag);
        operation.put(StringUtil.literal("location"), location);
        operation.put(StringUtil.literal("op_index"), m_nextOperation++);
        return operation;
    }

    //  Notifies any listeners of changes.
    private void notifyChanged()
    {
        if (m_context != null)
        {
            //  Post an event to notify all listeners.
            EventCallback.post(m_context, StringUtil.wrap(this), 18, 1, null);
        }
    }

    @Override
    public boolean addListener(EventListener listener)
    {
        return m_cache.addListener(listener);
    }

    @Override
    public boolean removeListener(EventListener listener)
    {
        return m_cache.removeListener(listener);
    }

    @Override
    public Collection2<EventListener> getListeners()
    {
        return m_cache.getListeners();
    }

    @Override
    public boolean containsListener(EventListener listener)
    {
        for (EventListener each : m_cache.getListeners())
        {
            if (each == listener)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onEvent(Briroto source, int type, int events, Object param)
    {
        m_cache.eventsOccurred(StringUtil.wrap(this), source, type, events, param);
    }

    @Override
    public boolean containsKey(long key)
    {
        return m_cache.hasAttribute(key);
    }

    @Override
    public void put(long key, Object value)
    {
        m_cache.setAttribute(key, value);
    }

    @Override
    public Object get(long key)
    {
        return m_cache.getAttribute(key);
    }

    @Override
    public void remove(long key)
    {
        m_cache.removeAttribute(key);
    }

    @Override
    public Enumeration<Long> keys()
    {
        return m_cache.getAttributeKeys();
    }

    @Override
    public void putAll(Container sink)
    {
        m_cache.copyAttributesFrom(sink);
    }

    //  ------------------------------------------------------------------------
    //  MEMBERS
    //  ------------------------------------------------------------------------
    private SessionStorage                                  m_syncedStore;                                      //! The synced storage view.
    private SessionStorage                                  m_favoritesStore;                                   //! The legacy favorites storage.
    private BrirotoSession                                      m_context;                                          //! The context we're dealing with.
    private VectorList<Ticket>                              m_favorites;                                        //! The cached favorites structure.
    private Ticket                                          m_draft;                                            //! The draft "worker" ticket.
    private CommonSink                                      m_cache;                                            //! For handling event listeners.
    private ContextHolder                                   m_contextHolder;                                    //! The context holder we're using for storage.
    private Node                                            m_blob;                                             //! The server supplied data blob.
    private String                                          m_blobVersion;                                      //! The last version of the server supplied blob.
    private Node                                            m_operations;                                       //! The list of operations queued up for the server.
    private long                                            m_nextOperation;                                    //! The next operation to use.
    private String                                          m_userId;                                           //! The user whose storage we're linked to.
}
