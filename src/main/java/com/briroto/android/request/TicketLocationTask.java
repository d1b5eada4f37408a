/*
 * Uploads a batch of locations to tickets/append_location and applies the invite sync reply. The
 * constructor captures the session's sibling, viewer and speed flags, the throttle ids and the
 * last sync time, so the URL and body reflect the state at creation. getBody encodes each location
 * as an array of up to eight values, delta-coded against the last written point. The body is
 * cached until reset. applyResponse applies the parsed invites and dispatches an event when the
 * result is "ok"; reset clears the cached body and parser for a retry.
 */
package com.briroto.android.request;

import com.briroto.android.core.Location;
import com.briroto.android.hal.ListImpl;
import com.briroto.android.hal.StringUtil;
import java.util.Enumeration;

class TicketLocationTask extends Request2
{
    public TicketLocationTask(BrirotoSession session, Share throttle, ListImpl<Location> locations)
    {
        this.session = session;
        // A null throttle leaves ids null.
        this.ids = (null == throttle) ? null : throttle.getId();
        this.locations = locations;
        this.includeSiblings = this.session.isSiblingsEnabled();
        this.includeViewers = this.session.isViewersEnabled();
        this.includeSpeed = this.session.getSessionStateImpl().isSpeedEnabled();

        // Do the encoding later at the last responsible moment
        this.cachedJson = null;

        // The parser only reads ticket viewers when they were requested.
        this.parser = new InviteSyncRequest.InviteSyncParser(this.includeViewers);
        this.response = parser;

        // Only ask for changes since the last invite sync.
        this.since = this.session.getConfig().getLastSyncTime();
    }

    @Override
    public boolean buildUrl(StringBuilder builder)
    {
        builder.append("tickets/append_location?since=");
        builder.append(since);
        // expired=true is only added for a nonzero since. With since 0 the URL starts
        // "tickets/append_location?since=0".
        if (0 != since) {
            builder.append("&expired=true");
        }
        if (!StringUtil.isEmpty(ids)) {
            builder.append("&ids=");
            builder.append(ids);
        }
        if (includeSiblings) {
            builder.append("&siblings=true");
        }
        if (includeViewers) {
            builder.append("&viewers=true");
        }
        return true;
    }

    @Override
    public int priorityOf(Request request)
    {
        return (request instanceof InviteSyncRequest) ? 4 : 0;
    }

    @Override
    public int getPriority()
    {
        return 2;
    }

    @Override
    public String getBody()
    {
        // The first call builds and stores the JSON; later calls reuse it until reset clears it.
        if (!StringUtil.isEmpty(cachedJson)) {
            return cachedJson;
        }

        // Marks a missing value; such values are written as null
        final long invalid = 268435455;
        // lastV starts at zero, so the first written point's deltas equal its absolute values.
        long lastV[] = new long[8];
        long dv[] = new long[8];
        for (int i=0; i<8; ++i) {
            lastV[i] = 0;
        }

        StringBuilder sb = new StringBuilder(locations.size() * 100);
        sb.append('[');

        int numLocations = locations.size();
        int index = 0;
        Enumeration<Location> enumeration = locations.elements();
        while (enumeration.hasMoreElements())
        {
            Location loc = enumeration.nextElement();
            dv[0] = loc.getTime();
            // Degrees become truncated microdegrees: a latitude of 47.1234567 gives 47123456.
            dv[1] = (long)(loc.getLatitude() * 1e6);
            dv[2] = (long)(loc.getLongitude() * 1e6);
            // Speed is stored in hundredths, truncated: 3.456 gives 345. It is treated as missing
            // when speed upload is disabled.
            dv[3] = (!includeSpeed || !loc.hasSpeed()) ? invalid : (long)(loc.getSpeed() * 100.0f);
            dv[4] = !loc.hasHeading() ? invalid : (long)loc.getHeading();
            dv[5] = !loc.hasAltitude() ? invalid : (long)loc.getAltitude();
            dv[6] = !loc.hasHAccuracy() ? invalid : (long)loc.getHAccuracy();
            dv[7] = !loc.hasVAccuracy() ? invalid : (long)loc.getVAccuracy();

            // The first and last points are always written; others only when something besides the time changed
            boolean isdiff = (0 == index) || (numLocations - 1 == index);
            if (!isdiff)
            {
                for (int i=1; i<8; ++i) {
                    if (lastV[i] != dv[i]) {
                        isdiff = true;
                        break;
                    }
                }
            }
            if (isdiff) {
                int leastSignificantGroup = 7;
                // Trailing missing values are cut off, while missing values before the last
                // present one are written as null. For example, if only vertical accuracy is
                // missing, seven values are written.
                for (; leastSignificantGroup>=0 && invalid == dv[leastSignificantGroup]; --leastSignificantGroup);
                sb.append('[');
                for (int i=0; i<=leastSignificantGroup; ++i) {
                    if (invalid != dv[i]) {
                        // After a missing value, the next present value in that slot is written
                        // absolute rather than as a delta.
                        if (invalid != lastV[i]) {
                            sb.append(dv[i] - lastV[i]);
                        } else {
                            sb.append(dv[i]);
                        }
                    } else {
                        sb.append("null");
                    }
                    if (leastSignificantGroup != i) {
                        sb.append(',');
                    }
                }
                sb.append(']');
                // The last location is always written, so the comma rule leaves no trailing comma
                // before the closing bracket.
                if (index != numLocations - 1) {
                    sb.append(',');
                }
                // Only written points become the delta base for later points.
                for (int i=0; i<8; ++i) {
                    lastV[i] = dv[i];
                }
            }
            ++index;
        }

        sb.append(']');

        cachedJson = sb.toString();
        return cachedJson;
    }

    @Override
    public boolean applyResponse()
    {
        // Invites are applied only on "ok", and the event follows once they are in place.
        if (parser.author.equals("ok")) {
            InviteSyncRequest.applyInvites(session, parser);
            session.dispatchEvent(session, 1, 2048, null);
            return true;
        }
        return false;
    }

    @Override
    public void reset()
    {
        cachedJson = null;
        // since, ids and the locations stay as captured, so a retry sends the same request with a
        // fresh parser.
        parser = new InviteSyncRequest.InviteSyncParser(this.includeViewers);
        this.response = parser;
    }

    private BrirotoSession session;
    private String ids;
    private boolean includeSiblings;
    private boolean includeViewers;
    private boolean includeSpeed;
    private InviteSyncRequest.InviteSyncParser parser;
    private String cachedJson;
    private ListImpl<Location> locations;
    private long since;
}
