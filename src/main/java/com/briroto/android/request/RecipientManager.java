/*
 * Keeps recipients in most-recent-first order, loaded lazily from a SessionStorage that setHandler
 * opens under "recipients_v2", so setHandler must run before any load or save. Every change
 * (inserting, moving to the front, removing or trimming) is written back immediately by save. Only
 * the first 128 entries are persisted. Entries of type 0 are rejected on add and dropped on load.
 */
package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Invite;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

class RecipientManager implements ObjectStore
{
    private BrirotoSession session;
    private SessionStorage storage = new SessionStorage();
    private VectorList<Invite> recipients;

    @Override
    public void setHandler(Briroto briroto)
    {
        session = (BrirotoSession) briroto;
        storage.openSession(session, null, StringUtil.literal("recipients_v2"));
    }

    @Override
    public void clear()
    {
        // clear closes storage and drops the session but leaves the in-memory list as it is.
        storage.close();
        session = null;
    }

    @Override
    public Collection2<Invite> getAll()
    {
        // Force in memory load if necessary.
        if (recipients == null)
        {
            load();
        }
        return recipients;
    }

    @Override
    public Collection2<Invite> findByName(String filter)
    {
        // Force in memory load if necessary.
        if (recipients == null)
        {
            load();
        }

        if (StringUtil.isEmpty(filter))
        {
            // Return all of them.
            return recipients;
        }

        // The match is a case-insensitive substring test. For example, filter "OFF" becomes "off"
        // and matches a name such as "Main Office".
        filter = filter.toLowerCase();

        VectorList<Invite> filtered = new VectorList<Invite>();

        int count = recipients.length();
        for (int ii = 0; ii < count; ++ii)
        {
            Invite ticket = recipients.elementAt(ii);
            String name = ticket.getName();
            // The address is checked only when the name does not match, so each entry is added to
            // the result at most once.
            if ((!StringUtil.isEmpty(name)) && (-1 != name.toLowerCase().indexOf(filter)))
            {
                filtered.addElement(ticket);
            }
            else
            {
                String address = ticket.getAddress();
                if ((!StringUtil.isEmpty(address)) && (-1 != address.toLowerCase().indexOf(filter)))
                {
                    filtered.addElement(ticket);
                }
            }
        }

        return filtered;
    }

    @Override
    public void addEntry(Invite invite)
    {
        // Check for validity.
        if ((null == invite) || (0 == invite.getType()))
        {
            return;
        }

        // Force in memory load if necessary.
        if (recipients == null)
        {
            load();
        }

        // Does it already exist?
        if (!moveToFront(invite))
        {
            // A new recipient goes to index 0 as the result of copy() rather than as the caller's
            // object, and the change is saved.
            recipients.insertElementAt(((ParticipantSink)invite).copy(), 0);
            save();
        }
    }

    @Override
    public boolean removeEntry(Invite invite)
    {
        // Check for validity.
        if (null == invite)
        {
            return false;
        }

        // Force in memory load if necessary.
        if (recipients == null)
        {
            load();
        }

        // The first matching entry is removed from the list and the change is saved.
        int count = recipients.length();
        for (int ii = 0; ii < count; ++ii)
        {
            Invite test = recipients.elementAt(ii);
            if (((ParticipantSink)test).isSameAs(invite))
            {
                recipients.removeElementAt(ii);
                save();
                return true;
            }
        }

        return false;
    }

    @Override
    public void setLimit(int limit)
    {
        // Force in memory load if necessary.
        if (recipients == null)
        {
            load();
        }

        // Each call removes only the element at index limit. For example, with 10 entries and a
        // limit of 5, one call leaves 9 entries.
        if (limit < recipients.length())
        {
            recipients.removeElementAt(limit);
            save();
        }
    }

    /**
     * moveToFront expects recipients to be loaded already; addEntry loads the list before calling
     * it. An entry already at index 0 is left in place and nothing is saved.
     */
    public boolean moveToFront(Invite invite)
    {
        // Check for validity.
        if (null == invite)
        {
            return false;
        }

        int count = recipients.length();
        for (int ii = 0; ii < count; ++ii)
        {
            Invite test = recipients.elementAt(ii);
            if (((ParticipantSink)test).isSameAs(invite))
            {
                if (ii != 0)
                {
                    recipients.removeElementAt(ii);
                    recipients.insertElementAt(test, 0);
                    save();
                }
                return true;
            }
        }

        return false;
    }

    private void load()
    {
        // A reload always starts from a new empty list, and a missing file or a missing "recs"
        // node leaves the list empty.
        recipients = new VectorList<Invite>();

        Node root = storage.read();
        if (null != root)
        {
            // Clear out the current data.
            recipients.removeAllElements();

            Node iroot = root.get(StringUtil.literal("recs"));
            if (null != iroot)
            {
                int size = iroot.size();
                for (int ii = 0; ii < size; ++ii)
                {
                    Node node = iroot.get(ii);
                    ParticipantSink invite = new Invitation();
                    invite.readFrom(node);
                    // Entries that read back with type 0 are skipped, which keeps the same rule
                    // that addEntry applies.
                    if (0 != invite.getType())
                    {
                        recipients.addElement(invite);
                    }
                }
            }
        }
    }

    private void save()
    {
        Node root = new Variant(2);

        // Persist at most 128 entries.
        int count = recipients.length();
        // For example, with 200 entries only the first 128, the most recent ones, are written,
        // while the in-memory list still holds all 200 until the next load.
        if (count > 128)
        {
            count = 128;
        }

        Node iroot = new Variant(1);
        for (int ii = 0; ii < count; ++ii)
        {
            ParticipantSink invite = (ParticipantSink) recipients.elementAt(ii);
            Variant irec = new Variant(2);
            invite.writeTo(irec, 0);
            iroot.add(irec);
        }

        root.put(StringUtil.literal("recs"), iroot);

        storage.write(root);
    }
}
