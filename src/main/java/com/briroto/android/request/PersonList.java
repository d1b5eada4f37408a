/*
 * Searches a contact list for a query and keeps the latest results for listeners. addItems hands
 * the contacts to a new PersonSearchTask, cancelling any earlier one, and queues it through
 * Callbacks. When the task finishes it writes its results back with insertItems and fires event
 * 65539 detail 1. A contact is listed at most once, as an EntityRecord that holds only those of
 * its entries whose kind passes the flags and that matched the query. Listener and attribute calls
 * share one CommonSink.
 */
package com.briroto.android.request;

import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.ItemList;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

import java.util.Enumeration;

class PersonList implements MutableItemSource
{
    /**
     * Works on the query and flags captured when addItems ran; trimming its own query does not
     * change the PersonList's copy.
     */
    private static class PersonSearchTask extends BaseLocationTask
    {
        public PersonSearchTask(BrirotoSession session, MutableItemSource owner, VectorList<Contact> contacts,
            String query, int flags)
        {
            _session = session;
            _owner = owner;
            _contacts = contacts;
            _query = query;
            _flags = flags;
            // MAX_RESULTS is used only as the vector's starting capacity.
            _results = new VectorList<Contact>(MAX_RESULTS);
        }

        public void execute()
        {
            search();
        }

        /**
         * Publishes the results to the owner, then fires event 65539 detail 1; the count reported
         * is the number of matches.
         */
        public void onFinish()
        {
            // Replaces the owner's result vector with this task's vector instead of copying into
            // it.
            _owner.insertItems(_results, _results.size());
            _owner.onEvent(_session, 65539, 1, _owner);
        }

        public boolean isRequired()
        {
            return true;
        }

        private void search()
        {
            // Each contact goes through two stages: a contact-level name test, then a per-entry
            // test for entries the name test did not already accept.
            int count;
            boolean match;
            Contact candidate;
            int itemFlags;
            EntityRecord merged;
            ItemList<String> parts = null;
            int partsCount = 0;
            String match_prefix;
            String match_part;
            String match_name;
            String match_names;
            String match_item;
            String match_email = null;
            String match_phone;
            String phoneQuery;

            //  If query not empty trim it.
            if (!StringUtil.isEmpty(_query))
            {
                _query = _query.trim();
            }
            // With an empty query the match_* values stay null; match is then true for every
            // contact, so the per-entry switch that reads them is never reached.
            if (!StringUtil.isEmpty(_query))
            {
                String query = Person.normalize(_query);
                if (!StringUtil.isEmpty(query))
                {
                    // Splitting on spaces gives the parts for the word-by-word test, which runs
                    // only when there are at least two parts.
                    parts = StringUtil.split(query, " ");
                    partsCount = parts.length();
                }

                match_item = NormalizedKey.normalize(_query);

                // Strips dashes, dots, spaces and parentheses, so "(555) 123-4567" becomes
                // "5551234567".
                phoneQuery = _query.replace("-", "");
                phoneQuery = phoneQuery.replace(".", "");
                phoneQuery = phoneQuery.replace(" ", "");
                phoneQuery = phoneQuery.replace("(", "");
                phoneQuery = phoneQuery.replace(")", "");

                match_email = EmailAddress.normalize(_query);

                //  Looking for names starting with pieces of a query.
                match_prefix = query;
            }
            else
            {
                phoneQuery = null;
                match_item = null;
                match_prefix = null;
            }

            int i;
            int j;
            int index;
            count = _contacts.size();
            for (i = 0;i < count;++i)
            {
                // Cancellation is checked once per contact, and results gathered so far stay in
                // _results.
                if (cancelled)
                {
                    break;
                }

                //  Assume no match.
                candidate = _contacts.elementAt(i);
                merged = null;
                match = false;

                //  Check names if required.
                if (null == match_prefix)
                {
                    //  No search parameter provided, assume a name match.
                    match = true;
                }
                else
                {
                    //  First we try to match whole name from a query, starting from the begining of the target string.
                    match_name = candidate.getDisplayName();
                    match_part = candidate.getLastName();
                    match_phone = candidate.getPhone();
                    // Tests the whole normalized query as a prefix of the display name, then the
                    // last name, then the phone, then the title; the first hit ends the chain.
                    if (!StringUtil.isEmpty(match_name))
                    {
                        match = match_name.startsWith(match_prefix);
                    }
                    if (!match && !StringUtil.isEmpty(match_part))
                    {
                        match = match_part.startsWith(match_prefix);
                    }
                    if (!match && !StringUtil.isEmpty(match_phone))
                    {
                        match = match_phone.startsWith(match_prefix);
                    }
                    
                    if (!match)
                    {
                        String title = candidate.getTitle();
                        if (!StringUtil.isEmpty(title))
                        {
                            match = title.startsWith(match_prefix);
                        }
                    }

                    //  Try to match each piece of a string against the target string in a prefix manner.
                    if (!match && (partsCount > 1))
                    {
                        // Every part must be a prefix of the display name or of the last name.
                        // Example: for "ann lee" against display name "anna smith" and last name
                        // "lee", "ann" prefixes the display name and "lee" the last name, so the
                        // contact matches.
                        match = true;
                        for (j = 0;j < partsCount;++j)
                        {
                            match_names = parts.at(j);
                            if (StringUtil.isEmpty(match_name) || !match_name.startsWith(match_names))
                            {
                                if (StringUtil.isEmpty(match_part) || !match_part.startsWith(match_names))
                                {
                                    match = false;
                                    break;
                                }
                            }
                        }
                    }
                }

                // A name match alone lists nothing: a contact appears only if at least one of its
                // entries has a kind bit set in _flags.
                ItemList<StatusCodeInfo> entries = candidate.getEntries();
                int entriesCount = entries.length();
                for (j = 0;j < entriesCount;++j)
                {
                    StatusCodeInfo entry = entries.at(j);

                    //  Only bother with properly flagged items.
                    itemFlags = entry.getKind();
                    // Kinds are bit values tested against the flags mask; for example, flags 5
                    // admit kinds 1 and 4 but skip kind 2.
                    if (0 == (_flags & itemFlags))
                    {
                        continue;
                    }

                    //  Add if we actually matched this contact.
                    boolean matchItem = match;

                    // Without a name match each entry is tested on its own, by exact kind: kind 1
                    // needs the stripped phone query as a prefix, kind 4 must contain the
                    // normalized email query, and kind 2 needs the NormalizedKey form as a prefix.
                    // Any other kind cannot match here.
                    if (!matchItem)
                    {
                        //  Try to match the entry value against the query.
                        switch (itemFlags)
                        {
                            case 1:
                                // check if candidate item starts with the sort item
                                match_name = entry.getValue();
                                if (!StringUtil.isEmpty(match_name))
                                {
                                    matchItem = match_name.startsWith(phoneQuery);
                                }
                                break;
                            case 4:
                                match_name = entry.getValue();
                                if (!StringUtil.isEmpty(match_name))
                                {
                                    index = match_name.indexOf(match_email);
                                    matchItem = (-1 != index);
                                }
                                break;
                            case 2:
                                // check if candidate item starts with the sort item
                                match_name = entry.getValue();
                                if (!StringUtil.isEmpty(match_name))
                                {
                                    matchItem = match_name.startsWith(match_item);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    if (matchItem)
                    {
                        // The first accepted entry creates the contact's EntityRecord and adds it
                        // to the results; later accepted entries of the same contact join that
                        // record.
                        if (null == merged)
                        {
                            merged = EntityRecord.fromSource(candidate);
                            _results.addElement(merged);
                        }
                        merged.addEntry(entry);
                    }
                }
            }
        }

        /**
         * Only sets the flag; the search stops at its next per-contact check.
         */
        @Override
        public void cancel()
        {
            cancelled = true;
        }

        private boolean cancelled = false;
        private BrirotoSession _session;
        private MutableItemSource _owner;
        private VectorList<Contact> _contacts;
        private String _query;
        private int _flags;
        private VectorList<Contact> _results;

        public static final int MAX_RESULTS = 100;
    }

    /**
     * No search runs until addItems supplies contacts.
     */
    public PersonList(BrirotoSession session, Callbacks callbacks, String query, int flags)
    {
        _session = session;
        _callbacks = callbacks;
        _query = query;
        _flags = flags;
        _results = new VectorList<Contact>();
        _count = 0;
        _listeners = new CommonSink(StringUtil.literal("PersonList"));
    }

    public Collection2<Contact> getItems()
    {
        return _results;
    }

    /**
     * Stays 0 until a search task finishes.
     */
    public int getCount()
    {
        return _count;
    }

    /**
     * Each call starts over: the earlier task is cancelled, not awaited, and a new task with the
     * same query and flags is queued.
     */
    public void addItems(VectorList<Contact> results)
    {
        if (null != _task)
        {
            _task.cancel();
        }
        _contacts = results;
        _task = new PersonSearchTask(_session, StringUtil.wrap(this), _contacts, _query, _flags);
        _callbacks.enqueue(_task);
    }

    /**
     * Cancels and drops the running task; results already published stay in place.
     */
    public void remove()
    {
        if (null != _task)
        {
            _task.cancel();
            _task = null;
        }
    }

    /**
     * Called from the task's onFinish; the vector passed in becomes _results itself.
     */
    public void insertItems(VectorList<Contact> results, int count)
    {
        _results = results;
        _count = count;
    }

    public boolean addListener(EventListener listener)
    {
        return _listeners.addListener(listener);
    }

    public boolean removeListener(EventListener listener)
    {
        return _listeners.removeListener(listener);
    }

    public Collection2<EventListener> getListeners()
    {
        return _listeners.getListeners();
    }

    public boolean containsListener(EventListener listener)
    {
        return _listeners.containsListener(listener);
    }

    public void onEvent(Briroto briroto, int eventType, int detailType, Object payload)
    {
        _listeners.eventsOccurred(StringUtil.wrap(this), briroto, eventType, detailType, payload);
    }

    // attribute methods
    public boolean containsKey(long attrId)
    {
        return _listeners.hasAttribute(attrId);
    }

    public void put(long attrId, Object attrValue)
    {
        _listeners.setAttribute(attrId, attrValue);
    }

    public Object get(long attrId)
    {
        return _listeners.getAttribute(attrId);
    }

    public void remove(long attrId)
    {
        _listeners.removeAttribute(attrId);
    }

    public Enumeration<Long> keys()
    {
        return _listeners.getAttributeKeys();
    }

    public void putAll(Container attrContainer)
    {
        _listeners.copyAttributesFrom(attrContainer);
    }

    private BrirotoSession _session;
    private VectorList<Contact> _results;
    private VectorList<Contact> _contacts;
    private String _query;
    private int _flags;
    private Callbacks _callbacks;
    private BaseLocationTask _task;
    private int _count;
    private CommonSink _listeners;
}
