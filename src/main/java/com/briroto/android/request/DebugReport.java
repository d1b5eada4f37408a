/*
 * Builds plain-text diagnostic reports for a session, a user, a group and a ticket. Each public
 * method writes into a fresh StringBuilder of initial capacity 1000 and returns its string, while
 * the private helpers append shared pieces: booleans, text with an <empty> placeholder, positions,
 * locations, profiles, listener lists and a recursive node dump. Numeric codes are turned into
 * names by switch helpers, which give an empty string for any code they do not list. Ages and
 * remaining times are differences against session_.getCurrentTime() divided by 1000.
 */
package com.briroto.android.request;

import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.api.Arrival;
import com.briroto.android.api.CodeConverter;
import com.briroto.android.api.Container;
import com.briroto.android.api.Destination;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Member;
import com.briroto.android.api.Ticket;
import com.briroto.android.api.Navigator;
import com.briroto.android.api.StateController;
import com.briroto.android.api.Status;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.JsonSerializer;
import com.briroto.android.core.LatLng;
import com.briroto.android.core.Location;
import com.briroto.android.core.LocationProfile;
import com.briroto.android.core.LocationProvider;
import com.briroto.android.core.Node;
import com.briroto.android.core.LocationCollector;
import com.briroto.android.core.ProximityProvider;
import com.briroto.android.hal.Platform;
import com.briroto.android.hal.StringUtil;

import java.util.Enumeration;

public class DebugReport
{
    /**
     * Sections come out in a fixed order: settings, CONFIG, SERVER POST, DIRECTIONS, LOCATION with
     * PROFILES, NETWORK, BATTERY, PUSH and PLATFORM PROPERTIES. Most headings are written before
     * the null check on their source, so a missing source leaves an empty heading; PROFILES
     * appears only when the account manager exists, and PLATFORM PROPERTIES only when properties
     * exist.
     */
    public static String buildReport(BrirotoSession session_)
    {
        // Create the output buffer
        StringBuilder sb = new StringBuilder(1000);
        // Read once and used both as the printed server name and as the key for looking up this
        // server's account in the config.
        String serverName = session_.getServerUrl();

        // Basic settings
        sb.append("BRIROTO");
        sb.append("\nPlatform version: ");
        sb.append(session_.getVersion());
        sb.append("\nServer:\t");
        sb.append(serverName);
        sb.append("\nKey:\t\t");
        sb.append(session_.getApiKey());
        sb.append("\nAccount Sharing:\t");
        appendBoolean(sb, session_.getSessionStateImpl().isSharingLocation());
        sb.append("\nShow Siblings:\t");
        appendBoolean(sb, session_.getSessionStateImpl().isSharingSp());

        // First report the configuration
        sb.append("\n");
        sb.append("\nCONFIG\n");
        // config is checked again for the PUSH section further down, which writes its heading but
        // no lines when config is null.
        com.briroto.android.request.Member config = session_.getConfig();
        if (config != null)
        {
            Node account = config.getAccount(serverName);
            sb.append("Account:\t");
            // The account node for this server is serialised to JSON, and appendText prints
            // <empty> if that text is empty.
            appendText(sb, JsonSerializer.toJson(account));
            sb.append("\nDevice ID:\t");
            sb.append(config.getLabel());
            sb.append("\n");
        }

        // Add the server post info
        sb.append("\nSERVER POST\n");
        TicketController controller = session_.getEventDispatcher();
        if (controller != null)
        {
            String token = controller.getToken();
            sb.append("Token:\t");
            appendText(sb, token);
            sb.append("\nisSomeoneWatching:\t");
            appendBoolean(sb, session_.isSomeoneWatching());
            sb.append("\nRate:\t");
            sb.append(controller.getStatus());
            sb.append("\nAgent:\t");
            sb.append(controller.getName());
            sb.append("\n");
        }

        // Add the direction information
        sb.append("\nDIRECTIONS\n");
        // The activity and refresh-interval codes are printed by name through activityName and
        // travelModeName, which give an empty string for unlisted codes.
        ProfileSink navigator = session_.getStatsManager();
        if (navigator != null)
        {
            sb.append("Activity:\t");
            sb.append(activityName(navigator.getActivity()));
            sb.append("\nTravel:\t");
            sb.append(travelModeName(navigator.getRefreshInterval()));
            sb.append("\n");
        }

        // Add the location title
        sb.append("\nLOCATION\n");
        MediaSink media = session_.getAccountManager();
        if (media != null)
        {
            // First list the location and proximity providers used
            sb.append("Location Provider:\t");
            // Each provider is printed through toString, with a null provider shown as <empty>.
            LocationProvider locationProvider = media.getLocationProvider();
            appendText(sb, (locationProvider == null) ? null : locationProvider.toString());
            sb.append("\nProximity Provider:\t");
            LocationCollector proximityProvider = media.getLocationCollector();
            appendText(sb, (proximityProvider == null) ? null : proximityProvider.toString());

            // Now describe the last location we had
            appendLocation(sb, media.getLocation(), session_);

            // Now report on all the possible profiles
            sb.append("\n\nPROFILES\n");
            // Without a current profile the PROFILES heading stands alone; otherwise profiles 3,
            // 2, 1 and 0 are printed as IS_WATCHED, NOT_WATCHED, FOREGROUND and BACKGROUND, and
            // appendProfile marks whichever is the current one.
            LocationProfile active = media.getCurrentProfile();
            if (active != null)
            {
                // List each profile state
                appendProfile(sb, StringUtil.staticString("IS_WATCHED"), media.getProfile(3), active);
                appendProfile(sb, StringUtil.staticString("NOT_WATCHED"), media.getProfile(2), active);
                appendProfile(sb, StringUtil.staticString("FOREGROUND"), media.getProfile(1), active);
                appendProfile(sb, StringUtil.staticString("BACKGROUND"), media.getProfile(0), active);
            }
        }

        // Add some network info
        sb.append("\nNETWORK\n");
        // The network section shows the ready flag and the raw numeric code.
        Status network = session_.getMessages();
        if (network != null)
        {
            sb.append("init:\t");
            appendBoolean(sb, network.isReady());
            sb.append("\nerror:\t");
            sb.append(network.getCode());
            sb.append("\n");
        }

        // Add some battery info
        sb.append("\nBATTERY\n");
        StateController battery = session_.getAccount();
        if (battery != null)
        {
            sb.append("good:\t");
            appendBoolean(sb, battery.isEnabled());
            sb.append("\nok:\t");
            appendBoolean(sb, battery.isRunning());
            sb.append("\n");
        }

        // Add PUSH info
        sb.append("\nPUSH\n");
        // An empty push id for the current push service prints as Not Registered instead of
        // <empty>.
        if (config != null)
        {
            sb.append("provider:\t");
            sb.append(DeviceInfo.getPushService());
            sb.append("\ntoken:\t");
            String token = config.getPushId(DeviceInfo.getPushService());
            if (StringUtil.isEmpty(token))
            {
                sb.append("Not Registered");
            }
            else
            {
                sb.append(token);
            }
            sb.append("\n");
        }

        // Add the platform properties
        Node node = Platform.getPlatformProperties();
        // The dump starts with a null offset, so top-level entries are indented by two spaces and
        // the closing brace has no indent.
        if (node != null)
        {
            sb.append("\nPLATFORM PROPERTIES\n");
            appendValue(sb, node, null);
        }

        // Return the output
        return sb.toString();
    }

    /**
     * Prints name, owner and avatar, then the user's last location if any, then the SUBSCRIBERS
     * listing.
     */
    public static String describeUser(TicketGroup user_, BrirotoSession session_)
    {
        // Create the output buffer
        StringBuilder sb = new StringBuilder(1000);

        // Basic settings
        sb.append("name:\t");
        appendText(sb, user_.getName());
        sb.append("\nowner:\t");
        appendText(sb, session_.getUserId());
        sb.append("\navatar:\t");
        // user_.getUser() is cast to PermissionModel, so any other user type throws
        // ClassCastException here.
        appendText(sb, ((PermissionModel) user_.getUser()).getUrl());

        // Add the location
        appendLocation(sb, user_.getTime(), session_);

        // Describe the local 'subscribers'
        appendSubscribers(sb, user_);

        // Return the output
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Each member gets a MEMBER line, followed by userId and ticketId lines only for the parts
     * that exist.
     */
    public static String describeGroup(TicketModel group_, BrirotoSession session_)
    {
        // Create the output buffer
        StringBuilder sb = new StringBuilder(1000);

        // Store the simple things first
        sb.append("id:\t\t");
        appendText(sb, group_.getId());
        sb.append("\nname:\t");
        appendText(sb, group_.getName());

        // Now add the members
        Collection2<Member> members = group_.getMembers();
        // A null member collection is treated as empty, giving just the id and name lines.
        int len = (members == null) ? 0 : members.length();
        for (int i = 0; i < len; i++)
        {
            sb.append("\nMEMBER:");
            Member member = members.at(i);
            Arrival arrival = member.getArrival();
            if (arrival != null)
            {
                String userId = arrival.getName();
                sb.append("\nuserId:\t");
                appendText(sb, userId);
            }

            Ticket ticket = member.getTicket();
            if (ticket != null)
            {
                String ticketId = ticket.getId();
                sb.append("\nticketId:\t");
                appendText(sb, ticketId);
            }
        }

        // Return the output
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Dumps one ticket: identity and flags, status, timing, destination, every invite, track count
     * and next token, the eta values and age, then its listeners.
     */
    public static String describeBriroto(com.briroto.android.request.Ticket ticket_, BrirotoSession session_)
    {
        // Create the output buffer
        StringBuilder sb = new StringBuilder(1000);

        // Store the simple things first
        sb.append("id:\t\t");
        appendText(sb, ticket_.getId());
        sb.append("\nmine:\t\t");
        appendBoolean(sb, ticket_.isMine());
        sb.append("\nwatching:\t\t");
        appendBoolean(sb, ticket_.isWatching());
        sb.append("\ncode:\t");
        appendText(sb, ticket_.getCode());
        sb.append("\tstatus:\t");
        sb.append(brirotoStatusName(ticket_.getState()));
        sb.append("\ncompleted:\t\t");
        appendBoolean(sb, ticket_.isCompleted());
        sb.append("\nstart:\t");
        sb.append(ticket_.getStartTime());
        sb.append("\nend:\t\t");
        sb.append(ticket_.getExpireTime());
        sb.append("\trem:\t");
        // The remaining time, for example expire 125000 and current 5000, gives 120; it turns
        // negative once the expire time has passed, and integer division truncates toward zero.
        sb.append((ticket_.getExpireTime() - session_.getCurrentTime()) / 1000);
        sb.append("\nduration:");
        sb.append(ticket_.getDuration());
        sb.append("\nmessage:\t");
        appendText(sb, ticket_.getMessage());

        // Describe the current destination
        sb.append("\ndest:\t\t");
        // The caller's dest label is printed first, so a null target reads as dest: followed by
        // <empty>.
        appendDestination(sb, ticket_.getTarget(), session_);

        // Describe the recipients
        sb.append("\nrecip:");
        Collection2<Invite> recipients = ticket_.getInvites();
        // Each invite prints four lines: code, name, event name, address and status; then create
        // and expire times; then count and priority; then its details.
        int recipLen = recipients.length();
        for (int i = 0; i < recipLen; i++)
        {
            Invite r = recipients.at(i);
            sb.append("\ni: ");
            appendText(sb, r.getCode());
            sb.append(", ");
            appendText(sb, r.getName());
            sb.append(", ");
            sb.append(eventName(r.getType()));
            sb.append(", ");
            appendText(sb, r.getAddress());
            sb.append(", ");
            sb.append(recipientStatusName(r.getStatus()));
            sb.append("\ncr: ");
            sb.append(r.getCreateTime());
            sb.append(", lv: ");
            sb.append(r.getExpireTime());
            sb.append("\nvc: ");
            sb.append(r.getCount());
            sb.append(", ving: ");
            sb.append(r.getPriority());
            sb.append("\nbody: ");
            appendText(sb, r.getDetails());
        }

        // Describe the track and the next item (if any)
        sb.append("\ntrack:\t");
        sb.append(ticket_.getTrack().getCount());
        sb.append("\tnext:\t\t");
        sb.append(ticket_.getNextToken());

        // Describe the arrival time
        sb.append("\neta: ");
        sb.append(ticket_.getUpdateTime());
        sb.append(", eta time: ");
        sb.append(ticket_.getCreateTime());

        // Describe the current existence time
        sb.append(", since:\t");
        // Age since creation, for example current 90000 and create 30000, gives 60.
        sb.append((session_.getCurrentTime() - ticket_.getCreateTime()) / 1000);
        sb.append("\n");

        // Describe the local 'subscribers'
        appendSubscribers(sb, ticket_);

        // Return the output
        return sb.toString();
    }

    /**
     * Maps codes 0 to 5 to their activity names; anything else, negatives included, gives an empty
     * string.
     */
    private static String activityName(int type_)
    {
        String name;
        switch (type_)
        {
            case 0:
                name = StringUtil.staticString("UNKNOWN");
                break;
            case 1:
                name = StringUtil.staticString("IN_VEHICLE");
                break;
            case 2:
                name = StringUtil.staticString("ON_BICYCLE");
                break;
            case 3:
                name = StringUtil.staticString("ON_FOOT");
                break;
            case 4:
                name = StringUtil.staticString("STILL");
                break;
            case 5:
                name = StringUtil.staticString("TILTING");
                break;
            default:
                name = StringUtil.staticString("");
                break;
        }
        return name;
    }

    /**
     * Maps codes 0 to 4 to travel mode names, with an empty string for anything else.
     */
    private static String travelModeName(int type_)
    {
        String name;
        switch (type_)
        {
            case 0:
                name = StringUtil.staticString("DEFAULT");
                break;
            case 1:
                name = StringUtil.staticString("DRIVE");
                break;
            case 2:
                name = StringUtil.staticString("CYCLE");
                break;
            case 3:
                name = StringUtil.staticString("WALK");
                break;
            case 4:
                name = StringUtil.staticString("AIRLINE");
                break;
            default:
                name = StringUtil.staticString("");
                break;
        }
        return name;
    }

    /**
     * The listed codes are single powers of two (1, 2, 4, 16 through 512), so a state holding two
     * at once, such as 48, matches no case and prints as an empty string.
     */
    private static String brirotoStatusName(int type_)
    {
        String name;
        switch (type_)
        {
            case 1:
                name = StringUtil.staticString("NONE");
                break;
            case 2:
                name = StringUtil.staticString("ADDING");
                break;
            case 16:
                name = StringUtil.staticString("ACTIVE");
                break;
            case 32:
                name = StringUtil.staticString("EXPIRING");
                break;
            case 64:
                name = StringUtil.staticString("EXPIRED");
                break;
            case 128:
                name = StringUtil.staticString("DELETING");
                break;
            case 256:
                name = StringUtil.staticString("DELETED");
                break;
            case 512:
                name = StringUtil.staticString("FAILED_TO_CREATE");
                break;
            case 4:
                name = StringUtil.staticString("INVALID");
                break;
            default:
                name = StringUtil.staticString("");
                break;
        }
        return name;
    }

    /**
     * Codes here run 0 to 9, and any value outside that range prints as an empty string.
     */
    private static String recipientStatusName(int type_)
    {
        String name;
        switch (type_)
        {
            case 0:
                name = StringUtil.staticString("NONE");
                break;
            case 1:
                name = StringUtil.staticString("SERVERSENDING");
                break;
            case 2:
                name = StringUtil.staticString("CLIENTSENDING");
                break;
            case 3:
                name = StringUtil.staticString("NEEDTOSEND");
                break;
            case 4:
                name = StringUtil.staticString("SUCCEEDED");
                break;
            case 5:
                name = StringUtil.staticString("DELETING");
                break;
            case 6:
                name = StringUtil.staticString("DELETED");
                break;
            case 7:
                name = StringUtil.staticString("FAILED_TO_CREATE");
                break;
            case 8:
                name = StringUtil.staticString("FAILED_TO_SEND");
                break;
            case 9:
                name = StringUtil.staticString("FAILED_TO_DELETE");
                break;
            default:
                name = StringUtil.staticString("");
                break;
        }
        return name;
    }

    private static String eventName(int type_)
    {
        return CodeConverter.describeCode(type_);
    }

    private static void appendBoolean(StringBuilder sb_, boolean t_)
    {
        sb_.append(t_ ? StringUtil.staticString("true") : StringUtil.staticString("false"));
    }

    /**
     * Null or empty text, as judged by StringUtil.isEmpty, prints as <empty>, which
     * appendDestination relies on when it passes null.
     */
    private static void appendText(StringBuilder sb_, String str_)
    {
        sb_.append(StringUtil.isEmpty(str_) ? StringUtil.staticString("<empty>") : str_);
    }

    /**
     * The marker uses reference equality, so only the very object returned as the current profile
     * is flagged, and profile_ must be non-null because its getters are called unconditionally.
     */
    private static void appendProfile(StringBuilder sb_, String name_, LocationProfile profile_, LocationProfile active_)
    {
        sb_.append("name :\t");
        sb_.append(name_);
        if (profile_ == active_)
        {
            sb_.append(" <<<< ");
        }
        sb_.append("\nmode:\t");
        sb_.append(profile_.getMode());
        sb_.append("\nsource:\t");
        sb_.append(profile_.getSource());
        sb_.append("\npriority:\t");
        sb_.append(profile_.getPriority());
        sb_.append("\ndistance:\t");
        sb_.append(profile_.getDistance());
        sb_.append("\nfreq:\t");
        sb_.append(profile_.getFrequency());
        sb_.append("\n");
    }

    /**
     * A null position appends nothing, so callers still print the separators they add around it.
     */
    private static void appendPosition(StringBuilder sb_, LatLng position_)
    {
        if (position_ != null)
        {
            sb_.append(position_.getLatitude());
            sb_.append(", ");
            sb_.append(position_.getLongitude());
        }
    }

    /**
     * Prints position, raw time and age divided by 1000; a null location adds nothing, not even
     * the loc label.
     */
    private static void appendLocation(StringBuilder sb_, Location location_, BrirotoSession session_)
    {
        if (location_ != null)
        {
            // Location
            sb_.append("\nloc:\t");
            appendPosition(sb_, location_);
            sb_.append(", ");
            sb_.append(location_.getTime());
            sb_.append(" ago: ");
            sb_.append((session_.getCurrentTime() - location_.getTime()) / 1000);
        }
    }

    /**
     * When the destination exists, a second dest label follows the one written by describeBriroto,
     * then the position and the name.
     */
    private static void appendDestination(StringBuilder sb_, Destination dest_, BrirotoSession session_)
    {
        if (dest_ != null)
        {
            sb_.append("\ndest:\t");
            appendPosition(sb_, dest_);
            sb_.append(", ");
            appendText(sb_, dest_.getName());
        }
        else
        {
            appendText(sb_, null);
        }
    }

    /**
     * The heading is always written; a null container or listener list gives no entries, and each
     * listener prints as its hashCode, then its toString.
     */
    private static void appendSubscribers(StringBuilder sb_, Container container_)
    {
        sb_.append("\n\nSUBSCRIBERS:\n");
        Collection2<EventListener> observers = (container_ == null) ? null : container_.getListeners();
        int len = (observers == null) ? 0 : observers.length();
        for (int i = 0; i < len; i++)
        {
            EventListener listener = observers.at(i);
            sb_.append(listener.hashCode());
            sb_.append(": ");
            sb_.append(listener.toString());
            sb_.append("\n");
        }
    }

    /**
     * Recursive pretty-printer: an object {a:[1]} at top level becomes a brace, then "  a: [",
     * then "    1,", then "  ],", then a closing brace, each on its own line.
     */
    private static void appendValue(StringBuilder sb_, Node node_, StringBuilder offset_)
    {
        // Handled types are 4 boolean, 8 long, 32 double, 16 string, 1 array and 2 object; any
        // other type appends nothing.
        int type = node_.getType();
        switch (type)
        {
            default:
                break;

            case 4:
                sb_.append(node_.getBoolValue());
                break;

            case 8:
                sb_.append(node_.getLongValue());
                break;

            case 32:
                sb_.append(node_.getDoubleValue());
                break;

            case 16:
                appendText(sb_, node_.getStringValue());
                break;

            case 1:
                {
                    // The child indent is the parent offset plus two spaces, and the closing
                    // bracket goes at the parent offset so nesting lines up; every element, the
                    // last included, is followed by a comma.
                    StringBuilder theOffset = new StringBuilder(100);
                    if (offset_ != null)
                    {
                        theOffset.append(offset_);
                    }
                    theOffset.append("  ");
                    Collection2<Node> children = node_.getArray();
                    sb_.append("[\n");
                    // A null child array prints as an empty bracket pair.
                    int len = (children == null) ? 0 : children.length();
                    for (int i = 0; i < len; i++)
                    {
                        sb_.append(theOffset);
                        appendValue(sb_, children.at(i), theOffset);
                        sb_.append(",\n");
                    }
                    if (offset_ != null)
                    {
                        sb_.append(offset_);
                    }
                    sb_.append("]");
                }
                break;

            case 2:
                {
                    StringBuilder theOffset = new StringBuilder(100);
                    if (offset_ != null)
                    {
                        theOffset.append(offset_);
                    }
                    theOffset.append("  ");
                    sb_.append("{\n");
                    // Object entries are printed in the order getKeys enumerates them, each as
                    // key, colon, then the recursively printed value.
                    Enumeration<String> keys = node_.getKeys();
                    while (keys.hasMoreElements())
                    {
                        String key = keys.nextElement();
                        sb_.append(theOffset);
                        sb_.append(key);
                        sb_.append(": ");
                        appendValue(sb_, node_.get(key), theOffset);
                        sb_.append(",\n");
                    }
                    if (offset_ != null)
                    {
                        sb_.append(offset_);
                    }
                    sb_.append("}");
                }
                break;
        }
    }
}
