/*
 * Streams a JSON invite response into a ticket, a ticket group and lists of items and recipients,
 * acting as a handler on a JsonStateStack. InviteParser reads the top-level keys. When it meets
 * the properties, data, recipients or location arrays, or the reply object, it pushes a nested
 * handler that writes back into this parser's public fields. The nested handlers shown here pop
 * themselves at their end depth, which returns later events to the handler beneath them. Callers
 * read the public fields once parsing is over.
 */
package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.api.Invite;
import com.briroto.android.api.RosterEntry;
import com.briroto.android.b.json.DefaultJsonHandler;
import com.briroto.android.b.json.JsonStateStack;
import com.briroto.android.b.json.JsonStringReader;
import com.briroto.android.b.json.JsonUtil;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

class InviteParser extends DefaultJsonHandler
{
    /**
     * m_depth is the depth at which onStart pops this handler. The lists start empty rather than
     * null, so callers can read their sizes straight away. trail is built with TicketImpl(true)
     * and history with TicketManager.
     */
    public InviteParser(
        JsonStateStack stack,
        int newDepth)
    {
        m_stack = stack;
        m_depth = newDepth;
        history = new TicketManager();
        trail = new TicketImpl(true);
        isProperties = false;
        hasMessage = false;
        hasDestination = false;
        hasApp = false;
        hasEta = false;
        hasRoute = false;
        hasTravelMode = false;
        entries = new VectorList<>();
        metaEntries = new VectorList<>();
        recipients = new VectorList<>();
    }

    @Override
    public boolean onKey(int depth, String key)
    {
        // Keeps the latest key so that onValue, onStartObject and onStartArray can tell which
        // field a value or container belongs to.
        m_tag = key;
        return true;
    }

    @Override
    public boolean onValue(
        int depth,
        JsonStringReader reader)
    {
        // Only depth-2 values are read here, and keys other than next and reference are ignored.
        switch(depth)
        {
        case 2:
            if (m_tag.equals("next"))
            {
                // The numeric next value becomes the trail's expiry through setExpire.
                trail.setExpire(reader.getLongValue());
            }
            else if (m_tag.equals("reference"))
            {
                // reference stays null when the response carries no such key.
                reference = reader.readStringCopy(true);
            }
            break;
        }

        // Success
        return true;
    }

    @Override
    public boolean onStartObject(int depth)
    {
        // Handle new object
        if ((3 == depth) && m_tag.equals("reply"))
        {
            // A reply object at depth 3 gets its own ticket, built with TicketImpl(false) and
            // filled by ShareParser. reply stays null when the response has no reply.
            reply = new TicketImpl(false);
            m_stack.pushWithDepth(new InviteParsers.ShareParser(m_stack, reply), 1);
        }
        return true;
    }

    @Override
    public boolean onStartArray(int depth)
    {
        // Handle new array
        if (3 == depth)
        {
            // Both properties and data arrays go to TicketParser. isProperties records the name of
            // the latest one seen, so a data array after a properties array sets it back to false.
            boolean props = m_tag.equals("properties");
            if (props || m_tag.equals("data"))
            {
                isProperties = props;
                // TicketParser is pushed with pushWithDepth and a depth of 1, and gets this parser
                // as its owner so it can fill entries, metaEntries, trail and history.
                m_stack.pushWithDepth(new TicketParser(m_stack, StringUtil.wrapThis(this)), 1);
            }
            else if (m_tag.equals("recipients"))
            {
                // Recipient objects inside this array are sorted by RecipientParser into trail's
                // invites or into recipients.
                m_stack.push(new RecipientParser(m_stack, depth, StringUtil.wrapThis(this)));
            }
            else if (m_tag.equals("location"))
            {
                // Each inner array of numbers becomes one record on trail's track.
                m_stack.push(new LocationParser(m_stack, depth, StringUtil.wrapThis(this)));
            }
        }
        return true;
    }

    @Override
    public boolean onStart(int depth)
    {
        // Once events come back to the depth this handler was pushed at, it pops itself so that
        // the handler underneath receives what follows.
        if (depth == m_depth)
        {
            m_stack.pop();
        }
        return true;
    }

    private int m_depth;
    private String m_tag;
    private JsonStateStack m_stack;
    public com.briroto.android.request.Invite history;
    public Ticket reply;
    public Ticket trail;
    /**
     * True when the latest item array was named properties rather than data.
     */
    public boolean isProperties;
    /**
     * The has flags are set only for type-64 items with point id 0. They record that such an item
     * arrived for the key, not what it held.
     */
    public boolean hasMessage;
    public boolean hasDestination;
    public boolean hasApp;
    public boolean hasEta;
    public boolean hasRoute;
    public boolean hasTravelMode;
    /**
     * Items whose node type is not 64. Each of them is also added to trail.
     */
    public VectorList<RosterEntry> entries;
    /**
     * Items of node type 64. These are kept apart and are not added to trail.
     */
    public VectorList<RosterEntry> metaEntries;
    /**
     * Recipients whose object carried no type key. Recipients that did have a type are added to
     * trail's invites instead.
     */
    public VectorList<Invite> recipients;
    public String reference;

    /**
     * Reads the objects of a recipients array at depth 4, one Invitation per object. It pops
     * itself when onEndObject reports its end depth.
     */
    private static class RecipientParser extends DefaultJsonHandler
    {
        public RecipientParser(
            JsonStateStack handler,
            int end_depth,
            InviteParser owner)
        {
            m_handler = handler;
            m_endDepth = end_depth;
            m_owner = owner;
        }

        @Override
        public boolean onStartObject(int depth)
        {
            if (4 == depth)
            {
                // A fresh entry and a cleared type flag for every recipient object, so nothing
                // carries over from the previous object.
                entry = new Invitation();
                m_typeSet = false;
            }
            return true;
        }

        @Override
        public boolean onStart(int depth)
        {
            // Assign to owner ticket
            if (4 == depth)
            {
                // Whether a type key appeared decides where the finished entry goes. Typed
                // recipients join trail's invites, and untyped ones are only listed in recipients.
                if (m_typeSet)
                {
                    m_owner.trail.addInvite(entry);
                }
                else
                {
                    m_owner.recipients.addElement(entry);
                }
                // Cleared so that a stray value before the next object cannot write into an entry
                // that has already been stored.
                entry = null;
            }
            return true;
        }

        @Override
        public boolean onKey(int depth, String key)
        {
            m_currentTag = key;
            return true;
        }

        @Override
        public boolean onValue(
            int depth,
            JsonStringReader reader)
        {
            // For each key value pair of a recipient object at depth 4
            if (4 == depth)
            {
                if (m_currentTag.equals("id"))
                {
                    // The numeric id is turned into a string and stored as the entry's code.
                    long id = reader.getLongValue();
                    entry.setCode(StringUtil.fromLong(id));
                }
                else if (m_currentTag.equals("type"))
                {
                    String type = reader.readString(true);
                    // The type name is mapped through Invitation.typeFromName, and m_typeSet marks
                    // the entry as typed even if the mapping does not recognise the name.
                    entry.setType(Invitation.typeFromName(type));
                    m_typeSet = true;
                }
                else if (m_currentTag.equals("subtype"))
                {
                    entry.setSubtype(reader.readStringCopy(false));
                }
                else if (m_currentTag.equals("name"))
                {
                    entry.setName(reader.readStringCopy(false));
                }
                else if (m_currentTag.equals("address"))
                {
                    entry.setAddress(reader.readStringCopy(false));
                }
            }

            // Success
            return true;
        }

        @Override
        public boolean onEndObject(int depth)
        {
            // Ends this handler when the recipients container closes at the depth it was pushed
            // with.
            if (m_endDepth == depth)
            {
                m_handler.pop();
            }
            return true;
        }

        private int m_endDepth;
        private String m_currentTag;
        private JsonStateStack m_handler;
        private InviteParser m_owner;
        private boolean m_typeSet;
        private ParticipantSink entry;
    }

    /**
     * Decodes location arrays of up to eight numbers into GeoLocation records on trail's track.
     * Each number is a delta from the value at the same position in the previous array.
     */
    private static class LocationParser extends DefaultJsonHandler
    {
        public LocationParser(
            JsonStateStack handler,
            int end_depth,
            InviteParser owner)
        {
            m_handler = handler;
            m_endDepth = end_depth;
            m_owner = owner;
            // All records are appended straight to the owner trail's track, which is cast to
            // RecordList.
            m_track = (RecordList)owner.trail.getTrack();
            m_index = 0;
            // The accumulators start at zero, so the first array's values are taken as they stand.
            for (int ii=0; ii<8; ++ii)
            {
                m_accum[ii] = 0;
            }
        }

        @Override
        public boolean onValue(
            int depth,
            JsonStringReader reader)
        {
            // For each value of a location array; extra values beyond the known fields are ignored
            if (m_index >= m_values.length)
            {
                return true;
            }
            // A value whose reader type is 5 stores the sentinel and resets that position's
            // accumulator to 0, so the next number at that position is read as absolute.
            if (5 == reader.getType())
            {
                // Use sentinal value to indicate no data
                m_values[m_index] = 268435455;
                m_accum[m_index] = 0;
                ++m_index;
            }
            else
            {
                // The running sum turns deltas into absolute values. For example, reading 37774900
                // and then 120 at index 1 gives 37774900 and then 37775020.
                long value = m_accum[m_index] + reader.getLongValue();
                m_values[m_index] = value;
                m_accum[m_index] = value;
                ++m_index;
            }
            return true;
        }

        @Override
        public boolean onStartArray(int depth)
        {
            // Each new array starts filling again from index 0.
            m_index = 0;
            return true;
        }

        @Override
        public boolean onEndObject(int depth)
        {
            // At the end of each location array, build the location and add it to the track.
            if (4 == depth)
            {
                // Positions missing from a short array are padded with the sentinel. For example,
                // a three-number array leaves indices 3 to 7 as the sentinel, and those become NaN
                // below.
                while (m_index < 8)
                {
                    m_values[m_index] = 268435455;
                    ++m_index;
                }
                // Index 0 is passed through unchanged, indices 1 and 2 are divided by one million,
                // and index 3 is divided by 100. For example, 37775020 becomes 37.77502 and 1234
                // becomes 12.34f. Indices 3 to 7 become NaN when they hold the sentinel.
                GeoLocation l = new GeoLocation(
                    m_values[0],
                    m_values[1] / 1000000.0,
                    m_values[2] / 1000000.0,
                    (268435455 == m_values[3]) ? Float.NaN : (m_values[3] / 100.0f),
                    (268435455 == m_values[4]) ? Float.NaN : m_values[4],
                    (268435455 == m_values[5]) ? Float.NaN : m_values[5],
                    (268435455 == m_values[6]) ? Float.NaN : m_values[6],
                    (268435455 == m_values[7]) ? Float.NaN : m_values[7]
                );
                m_track.addRecord(l);
            }
            // When origin depth is reached, return control to ticket parser
            else if (m_endDepth == depth)
            {
                // Hands control back to the handler below once the location container closes at
                // its start depth.
                m_handler.pop();
            }
            return true;
        }

        private int m_endDepth;
        private long[] m_values = new long[8];
        private long[] m_accum = new long[8];
        private int m_index;
        private JsonStateStack m_handler;
        private InviteParser m_owner;
        private RecordList m_track;
    }

    /**
     * Reads an array of item objects. Each object gives a timestamp t, a point id pid and a key n,
     * and its value v is built as a node tree. parseItem then turns that tree into a GroupMember
     * and applies known keys to the owner's ticket or group.
     */
    public static class TicketParser extends MessageRecord
    {
        public TicketParser() {}

        public TicketParser(
            JsonStateStack stack,
            InviteParser owner)
        {
            // payload is the stack used to push the tree builder and to pop this handler.
            this.payload = stack;
            this.m_owner = owner;
        }

        /**
         * Works with the t, pid and n values read for the current object. A null item is skipped,
         * so nothing is stored for it.
         */
        public void parseItem(Node item)
        {
            // If item is valid
            if (null != item)
            {
                // Create member from item
                GroupMember member = new GroupMember(itemTimestamp, pointId, key, item);

                // Type 64 items go to the meta entries
                boolean trail = (64 == item.getType());

                // Items that are not type 64 go to both entries and trail, so the ticket already
                // holds them before the fields below are applied.
                if (trail)
                {
                    // Add to meta entries
                    m_owner.metaEntries.addElement(member);
                }
                else
                {
                    // Add to entries
                    m_owner.entries.addElement(member);
                    m_owner.trail.addItem(member);
                }

                // Only items without a point id update the ticket fields
                if (0 == pointId)
                {
                    // For meta items only the matching has flag is set. Ticket values are taken
                    // only from items that are not type 64.
                    if (trail)
                    {
                        // Check all the different types
                        if (key.equals("message"))
                        {
                            m_owner.hasMessage = true;
                        }
                        else if (key.equals("destination"))
                        {
                            m_owner.hasDestination = true;
                        }
                        else if (key.equals("app"))
                        {
                            m_owner.hasApp = true;
                        }
                        else if (key.equals("eta"))
                        {
                            m_owner.hasEta = true;
                        }
                        else if (key.equals("route"))
                        {
                            m_owner.hasRoute = true;
                        }
                        else if (key.equals("travel_mode"))
                        {
                            m_owner.hasTravelMode = true;
                        }
                    }
                    else if (key.equals("end_time"))
                    {
                        // end_time is passed to setEnabledAt with true.
                        m_owner.trail.setEnabledAt(item.longValue(), true);
                    }
                    else if (key.equals("message"))
                    {
                        m_owner.trail.setName(item.stringValue());
                    }
                    else if (key.equals("destination"))
                    {
                        // The destination subtree provides lat, lng and name, which are wrapped in
                        // a Place.
                        double lat = item.getDouble(StringUtil.staticString("lat"));
                        double lng = item.getDouble(StringUtil.staticString("lng"));
                        String name = item.getString(StringUtil.staticString("name"));
                        Place place = new Place(lat, lng, name);
                        m_owner.trail.setDest(place);
                    }
                    else if (key.equals("app"))
                    {
                        // Store it
                        String id = item.getString(StringUtil.staticString("id"));
                        // The app subtree's id, name and icon become a UserProfile on the trail.
                        String name = item.getString(StringUtil.staticString("name"));
                        String icon = item.getString(StringUtil.staticString("icon"));
                        m_owner.trail.setAppInfo(new UserProfile(id, name, icon));
                    }
                    else if (key.equals("eta"))
                    {
                        // Store it
                        long eta = item.getLong(StringUtil.staticString("eta"));
                        long ts = item.getLong(StringUtil.staticString("eta_ts"));
                        // A zero eta_ts falls back to the item's own timestamp. For example, with
                        // eta_ts 0 and t 5000, setTimes receives 5000 together with the eta.
                        m_owner.trail.setTimes(0 == ts ? itemTimestamp : ts, eta);
                    }
                    else if (key.equals("route"))
                    {
                        // Store it
                        int src = (int)item.getLong(StringUtil.staticString("src"));
                        // src becomes the route level and distance becomes its count, both cast to
                        // int.
                        int pts = (int)item.getLong(StringUtil.staticString("distance"));
                        String encoded = item.getString(StringUtil.staticString("points"));
                        RecordList route = (RecordList)PolylineCodec.decodePath(encoded);
                        // When decoding yields null, the level and count are skipped but setRoute
                        // still gets the null.
                        if (null != route)
                        {
                            route.setLevel(src);
                            route.setCount(pts);
                        }
                        m_owner.trail.setRoute(route);
                    }
                    else if (key.equals("travel_mode"))
                    {
                        // Store it
                        int type = TravelMode.parseMode(item.getString(StringUtil.staticString("type")));
                        // The settings subtree is handed to TravelMode as a node, without further
                        // reading.
                        Node settings = item.getChild(StringUtil.staticString("settings"));
                        m_owner.trail.setTravelMode(new TravelMode(type, settings));
                    }
                    else if (key.equals("start_time"))
                    {
                        m_owner.trail.setStart(item.longValue());
                    }
                    else if (key.equals("completed"))
                    {
                        // Any completed item with point id 0 marks the trail complete, whatever
                        // its value.
                        m_owner.trail.complete();
                    }
                    else if (key.equals("name"))
                    {
                        // name, avatar and owner update history, the ticket group, rather than
                        // trail.
                        m_owner.history.setDescription(item.stringValue());
                    }
                    else if (key.equals("avatar"))
                    {
                        // The group's profile is cast to PermissionModel so its URL can be set.
                        PermissionModel pm = (PermissionModel)m_owner.history.getProfile();
                        pm.setUrl(item.stringValue());
                    }
                    else if (key.equals("owner"))
                    {
                        m_owner.history.setLabel(item.stringValue());
                    }
                }
            }
        }

        @Override
        public boolean onKey(
            int depth,
            String value)
        {
            // The key is kept for onValue. A v key at depth 2 pushes a tree builder, so the whole
            // value subtree, whatever its shape, is captured as one node.
            this.text = value;
            if ((2 == depth) && text.equals("v"))
            {
                m_event = new JsonUtil.JsonTreeBuilder(payload, depth);
                payload.push(m_event);
            }
            return true;
        }

        @Override
        public boolean onStartObject(int depth)
        {
            if (2 == depth)
            {
                // pointId is reset at the start of every item, so an item without pid is treated
                // as point id 0.
                pointId = 0;
            }
            return true;
        }

        @Override
        public boolean onStart(int depth)
        {
            // When the item's object ends and a v value was captured, the built tree is parsed and
            // the builder is dropped, so the next item starts without one.
            if ((2 == depth) && (null != m_event))
            {
                parseItem(m_event.getRoot());
                m_event = null;
            }
            return true;
        }

        @Override
        public boolean onValue(int depth, JsonStringReader reader)
        {
            if (2 == depth)
            {
                // t and pid are read as longs, and n as a string copy.
                if (text.equals("t"))
                {
                    itemTimestamp = reader.getLongValue();
                }
                else if (text.equals("pid"))
                {
                    pointId = reader.getLongValue();
                }
                else if (text.equals("n"))
                {
                    key = reader.readStringCopy(true);
                }
            }
            return true;
        }

        @Override
        public boolean onEndObject(int depth)
        {
            if (1 == depth)
            {
                // The item array's end at depth 1 removes this handler from the stack.
                payload.pop();
            }
            return true;
        }

        private InviteParser m_owner;
        /**
         * These three fields are set by onValue for the current item and read by parseItem.
         */
        protected long itemTimestamp;
        protected long pointId;
        protected String key;
        private JsonUtil.JsonTreeBuilder m_event;
    }
}
