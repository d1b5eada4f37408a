package com.briroto.android.request;

import com.briroto.android.core.Identity;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.VectorList;

public class TicketCache {
    /**
     * One versioned view of the tickets, as a list and indexed by key.
     */
    public static class Snapshot implements Identity {
        public long version = 0;
        public VectorList<TicketPrivate> tickets = new VectorList<TicketPrivate>();
        public HashtableMap<String, TicketPrivate> ticketsByKey = new HashtableMap<String, TicketPrivate>();
        public long timestamp = 0;
    }
}
