/*
 * Holds only the nested Snapshot type.
 */
package com.briroto.android.request;

import com.briroto.android.core.Identity;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.VectorList;

public class TicketCache {
    /**
     * One bundle of tickets kept both in order and by string id, with an oldest-expiry time and a
     * history time that start at zero.
     */
    public static class Snapshot implements Identity {
        public long oldestExpireTime = 0;
        public VectorList<TicketImpl> tickets = new VectorList<TicketImpl>();
        public HashtableMap<String, TicketImpl> ticketsById = new HashtableMap<String, TicketImpl>();
        public long historyTime = 0;
    }
}
