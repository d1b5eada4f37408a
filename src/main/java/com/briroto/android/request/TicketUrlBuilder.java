package com.briroto.android.request;

import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.api.Destination;
import com.briroto.android.api.Invite;
import com.briroto.android.b.json.JsonUtil;
import com.briroto.android.hal.StringUtil;

public class TicketUrlBuilder
{
    /**
     * Builds a URL for the specified ticket and source.
     *
     * @param ticket  Ticket for which to build the URL.
     * @param recip   If not empty, appended as the src parameter.
     * @return A URL representing the physical ticket.
     */
    public static String buildTicketUrl(Ticket ticket, String recip)
    {
        // The default scheme already ends with '?', so the first parameter follows it with no
        // separator.
        return buildTicketUrlWithSource(ticket, StringUtil.literal("tracker3:?"), recip);
    }

    /**
     * Builds a URL for the specified ticket, custom source protocol and source.
     *
     * @param ticket  Ticket to build a URL for.
     * @param source  The source protocol to be used.
     * @param recip   If not empty, appended as the src parameter.
     * @return A URL representing the physical ticket.
     */
    public static String buildTicketUrlWithSource(Ticket ticket,
                                                  String source,
                                                  String recip)
    {
        // Start building query elements
        StringBuilder sb = new StringBuilder(1024);
        // A source without '?' or a missing src makes later "&" parameters run on without a proper
        // first separator.
        if (!StringUtil.isEmpty(source))
        {
            sb.append(source);
        }
        if (!StringUtil.isEmpty(recip))
        {
            sb.append("src=");
            sb.append(StringUtil.urlEncode(recip));
        }

        // Append any supplemental data like recipients
        String recipients = serializeNode(buildTicketRecipients(ticket, false));
        // The recipients list is built without recipient URLs. It is null when there are no
        // invites, which leaves the parameter out.
        if (!StringUtil.isEmpty(recipients))
        {
            sb.append("&recipients=");
            sb.append(StringUtil.urlEncode(recipients));
        }

        // Append ticket duration
        int duration = ticket.getDuration();
        // A duration of zero or less is left out, not sent as 0.
        if (duration > 0)
        {
            sb.append("&duration=");
            sb.append(duration);
        }

        // Append tracking message
        String message = ticket.getMessage();
        if (!StringUtil.isEmpty(message))
        {
            sb.append("&message=");
            sb.append(StringUtil.urlEncode(message));
        }

        // Append destination
        Destination dest = ticket.getDestinationLocation();
        if ((null != dest) && (dest.isValid()))
        {
            sb.append("&destination=");
            sb.append(StringUtil.urlEncode(serializeNode(buildDestinationNode(dest))));
        }

        // Append ticket name
        String name = ticket.getName();
        if (!StringUtil.isEmpty(name))
        {
            sb.append("&name=");
            sb.append(StringUtil.urlEncode(name));
        }

        return sb.toString();
    }

    /**
     * Returns true if the string contains a ? or # before the given position.
     * @param str The string to check.
     * @param p The position before which to look.
     * @return True if the string contains a ? or # in the indicated part.
     */
    public static boolean hasQueryDelimiterBefore(String str, int p)
    {
        // Both delimiters are checked. A '#' before p counts too, so a fragment-only URL gets '&'
        // rather than '?'.
        int ch = str.indexOf('?');
        if (-1 != ch && ch < p)
        {
            return true;
        }
        ch = str.indexOf('#');
        if (-1 != ch && ch < p)
        {
            return true;
        }
        return false;
    }

    /**
     * Builds a URL for the specified ticket and event data.
     *  @param session The core instance.
     * @param baseUrl The base url.
     * @param ticket  The Ticket being referenced.
     * @param event   Optional event associated with the URL.
     * @param cx      Optional context buffer to provide hash parameters.
     */
    public static String buildUrlWithTicket(BrirotoSession session,
                                                   String baseUrl,
                                                   Ticket ticket,
                                                   String event,
                                                   String cx)
    {
        // A null return means there is nothing to link, not an empty URL.
        if (StringUtil.isEmpty(baseUrl) || null == ticket)
        {
            return null;
        }

        StringBuilder sb = new StringBuilder(2048);
        sb.append(baseUrl);

        // Check type of param and append to URL
        char paramPrefix = hasQueryDelimiterBefore(baseUrl, baseUrl.length())
                ? '&' : '?';
        appendTicketParams(session, sb, true, paramPrefix, ticket, event, cx);

        return sb.toString();
    }

    /**
     * Builds a string with ticket parameters for a specified ticket.
     *  @param session            The core instance.
     * @param shouldIncludePrefix If true, url parameter identifier is prefixed before the params.
     * @param paramPrefix         If shouldIncludePrefix is true, this is the prefix char for the parameters.
     * @param ticket              Ticket to associate with params.
     * @param event               Optional event associated with the URL.
     * @param cx                  Optional context buffer to provide hash parameters.
     */
    public static String buildParamString(BrirotoSession session,
                                                 boolean shouldIncludePrefix,
                                                 char paramPrefix,
                                                 Ticket ticket,
                                                 String event,
                                                 String cx)
    {
        // Build the string containing all relevant query elements
        StringBuilder sb = new StringBuilder(2048);
        appendTicketParams(session, sb, shouldIncludePrefix, paramPrefix, ticket, event, cx);
        return sb.toString();
    }

    /**
     * Appends a string with ticket parameters for a specified ticket.
     *  @param session            The core instance.
     * @param sb                  StringBuilder to append parameter strings to.
     * @param shouldIncludePrefix If true, url parameter identifier is prefixed before the params.
     * @param paramPrefix         If shouldIncludePrefix is true, this is the prefix char for the parameters.
     * @param ticket              Ticket to associate with params.
     * @param event               Optional event associated with the URL.
     * @param cx                  Optional context buffer to provide hash parameters.
     */
    public static void appendTicketParams(BrirotoSession session,
                                             StringBuilder sb,
                                             boolean shouldIncludePrefix,
                                             char paramPrefix,
                                             Ticket ticket,
                                             String event,
                                             String cx)
    {
        // Append parameter prefix.
        if (shouldIncludePrefix)
        {
            sb.append(paramPrefix);
        }

        // Append duration and remaining time.
        sb.append("gly_duration=").append(ticket.getDuration());
        // remainingSeconds subtracts getTime() from getExpireTime() with no unit change, so its
        // unit is theirs; a past expiry gives 0.
        sb.append("&gly_remaining=").append(TicketUrlBuilder.remainingSeconds(session, ticket));

        // Append any supplemental data like recipients.
        String recipients = serializeNode(buildTicketRecipients(ticket, true));
        if (!StringUtil.isEmpty(recipients))
        {
            // Unlike the ticket URL, these recipient entries carry each invite's URL.
            sb.append("&gly_recipients=").append(StringUtil.urlEncode(recipients));
        }

        // Append tracking message.
        String message = ticket.getMessage();
        if (!StringUtil.isEmpty(message))
        {
            sb.append("&gly_message=").append(StringUtil.urlEncode(message));
        }

        // Append destination.
        Destination dest = ticket.getDestinationLocation();
        if ((null != dest) && (dest.isValid()))
        {
            sb.append("&gly_destination=");
            // The destination is JSON and then URL-encoded as one value.
            sb.append(StringUtil.urlEncode(serializeNode(buildDestinationNode(dest))));
        }

        // Append event (if present).
        if (!StringUtil.isEmpty(event))
        {
            sb.append("&gly_event=").append(StringUtil.urlEncode(event));
        }

        // Append context (if present).
        if (!StringUtil.isEmpty(cx))
        {
            sb.append("&gly_context=").append(StringUtil.urlEncode(cx));
        }
    }

    /**
     * Get the amount of time remaining before the expiration of a ticket.
     *  @param session The core instance.
     * @param ticket  The Ticket being referenced.
     * @return The remaining time, never less than 0.
     */
    private static long remainingSeconds(BrirotoSession session, Ticket ticket)
    {
        return Math.max(0L, ticket.getExpireTime() - session.getCurrentTime());
    }


    //==========================================================================
    // Serialization methods
    //==========================================================================

    private static String serializeNode(Node json)
    {
        // A null node becomes a null string, which the callers' isEmpty checks treat as absent.
        return (null == json) ? null : JsonUtil.toJson(json);
    }


    //==========================================================================
    // Ticket serialization methods
    //==========================================================================

    private static Node buildTicketNode(ParticipantSink ticketInvite, boolean shouldIncludeRecipientTicketUrl)
    {
        // Build the node according to the invite type
        Node json = Builder.createNode(2);
        int type = ticketInvite.getType();
        String name = ticketInvite.getName();
        String address = ticketInvite.getAddress();
        switch (type)
        {
            case 1:
            case 2:
            case 3:
            case 8:
            {
                if (!StringUtil.isEmpty(address))
                {
                    json.put(StringUtil.literal("address"), address);
                    if (!StringUtil.isEmpty(name))
                    {
                        json.put(StringUtil.literal("name"), name);
                    }
                }
                else
                {
                    json = null;
                }
                break;
            }

            case 4:
            case 5:
            case 9:
            case 10:
            {
                // These types keep an entry with no address or name; type, brand and so on are
                // still added below.
                break;
            }

            case 6:
            {
                if (!StringUtil.isEmpty(name))
                {
                    json.put(StringUtil.literal("name"), name);
                }
                if (!StringUtil.isEmpty(address))
                {
                    json.put(StringUtil.literal("address"), address);
                }
                break;
            }

            case 7:
            {
                if (!StringUtil.isEmpty(address))
                {
                    // The prefix goes only on the serialized address, not on the invite itself.
                    address = ticketInvite.isVisible() ? "#" + address : "!" + address;
                    json.put(StringUtil.literal("address"), address);
                    if (!StringUtil.isEmpty(name))
                    {
                        json.put(StringUtil.literal("name"), name);
                    }
                }
                else
                {
                    json = null;
                }
                break;
            }

            case 11:
            {
                String subType = ticketInvite.getSubtype();
                if (!StringUtil.isEmpty(subType))
                {
                    json.put(StringUtil.literal("subtype"), subType);
                }
                if (!StringUtil.isEmpty(name))
                {
                    json.put(StringUtil.literal("name"), name);
                }
                if (!StringUtil.isEmpty(address))
                {
                    json.put(StringUtil.literal("address"), address);
                }
                break;
            }

            default:
            {
                json = null;
                break;
            }
        }

        // Add the additional fields if available
        if (null != json)
        {
            // Add the type name
            json.put(StringUtil.literal("type"), Invitation.getTypeName(type));

            String brand = ticketInvite.getHint();
            if (!StringUtil.isEmpty(brand))
            {
                json.put(StringUtil.literal("brand"), brand);
            }

            String reference = ticketInvite.getReference();
            if (!StringUtil.isEmpty(reference))
            {
                json.put(StringUtil.literal("reference"), reference);
            }

            // Write out the associated request.
            Share ticket = (Share)ticketInvite.getTicket();
            if (null != ticket)
            {
                // The nested request builds its own recipients, so invites that reach back to
                // their own ticket would recurse without end.
                Node request = buildTicketBody(ticket);
                if (null != request)
                {
                    json.put(StringUtil.literal("request"), request);
                }
            }

            if (shouldIncludeRecipientTicketUrl)
            {
                // Add the recipient's ticket url to the json.
                String recipientTicketUrl = ticketInvite.getUrl();
                if (!StringUtil.isEmpty(recipientTicketUrl)) {
                    json.put(StringUtil.literal("url"), recipientTicketUrl);
                }
            }
        }

        return json;
    }

    private static Node buildTicketRecipients(Ticket ticket, boolean shouldIncludeRecipientTicketUrl)
    {
        // Process all recipients
        Collection2<Invite> invites = ticket.getInvites();
        int n = invites.length();
        // No invites gives null, not an empty array, so callers leave the field out.
        if (0 == n)
        {
            return null;
        }
        Node json = Builder.createNode(1);
        for (int ii = 0; ii < n; ++ii)
        {
            // Invites that cannot be built are skipped, so the array may be shorter than the
            // invite count, or even empty.
            Node node = buildTicketNode((ParticipantSink)invites.at(ii), shouldIncludeRecipientTicketUrl);

            // Only add the node if we were able to build it
            if (null != node)
            {
                // Append this attribute to the array
                json.add(node);
            }
        }

        return json;
    }

    private static Node buildDestinationNode(Destination dest)
    {
        // Start by adding the name
        Node json = Builder.createNode(2);
        String name = dest.getName();
        if (!StringUtil.isEmpty(name))
        {
            json.put(StringUtil.literal("name"), name);
        }

        // Append location data
        json.put(StringUtil.literal("latitude"), dest.getLatitude());
        // Latitude and longitude are always written, even if the caller skipped hasLocation().
        json.put(StringUtil.literal("longitude"), dest.getLongitude());

        return json;
    }

    private static Node buildTicketBody(Share ticket)
    {
        Node json = Builder.createNode(2);

        // Append ticket configuration
        int duration = ticket.getDuration();
        if (duration > 0)
        {
            json.put(StringUtil.literal("duration"), duration);
        }
        String message = ticket.getMessage();
        if (!StringUtil.isEmpty(message))
        {
            json.put(StringUtil.literal("message"), message);
        }
        Destination dest = ticket.getDestinationLocation();
        if ((null != dest) && (dest.isValid()))
        {
            json.put(StringUtil.literal("destination"), buildDestinationNode(dest));
        }
        String label = ticket.getName();
        if (!StringUtil.isEmpty(label))
        {
            json.put(StringUtil.literal("name"), label);
        }

        // Build the recipients list
        Node recipients = buildTicketRecipients(ticket, false);
        if (null != recipients)
        {
            json.put(StringUtil.literal("recipients"), recipients);
        }

        return json;
    }
}
