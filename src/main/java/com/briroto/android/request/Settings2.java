package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Destination;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Ticket;
import com.briroto.android.b.json.JsonUtil;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

/**
 * Collects settings parsed out of one or more URLs and turns them into a single request; parsed
 * fields are consumed by buildRequest, so a second build adds nothing new.
 */
public class Settings2 extends ParsedUrlData
{
    // Parser / controller settings.
    private String baseUrl;

    // Session settings.
    private String server;

    // Initial request settings.
    private String name;
    private Destination destination;
    private String source;
    private VectorList<Invite> recipients;
    private long flags;

    // Callback settings.
    private String callbackPackage;
    private String callbackAction;
    private String returnUrl;
    private String returnCancelUrl;
    private String launchMode;
    private String context;

    // Prefill settings.
    private String nickname;
    private String avatar;

    // Public settings.
    private String screen;
    private String logLevel;
    private String viewer;

    // Invite codes and group names found in the URL.
    private VectorList<String> inviteCodes;
    private VectorList<String> groups;

    public Settings2()
    {
        super();

        // A negative duration means no duration was given, so buildRequest adds no timed target.
        duration = -1;
        flags = 0;
    }

    /**
     * Scans the text for each occurrence of any scheme and parses what follows it; returns true if
     * any part yielded a setting, token or group.
     */
    public boolean parsePath(
        String path,
        Collection2<String> schemes,
        boolean stopAtWhitespace)
    {
        boolean result = false;
        if (!StringUtil.isEmpty(path))
        {
            // Grab the path and lowercase it (keep the original if lowercasing changes its length).
            int length = path.length();
            String lcPath = path.toLowerCase();
            // Lowercasing can change length for some characters; falling back keeps indexes into
            // lcPath valid for substrings taken from path.
            lcPath = (lcPath.length() == length) ? lcPath : path;

            // Remember how many schemes to process.
            int count = schemes.length();

            // Convert to array so we can check for spaces.
            char[] chars = lcPath.toCharArray();

            // Find the next scheme.
            int start = 0;
            // Each pass handles one URL and moves start past it, so several URLs in one text are
            // all parsed.
            while (start < length)
            {
                // Find the first matching scheme.
                int c = 0;
                int pos = -1;
                String scheme = null;
                // Schemes are tried in list order and the first one found anywhere after start
                // wins, not the nearest one, so order in the collection matters.
                for (; c < count; ++c)
                {
                    // Does this scheme match?
                    scheme = schemes.at(c);
                    pos = lcPath.indexOf(scheme, start);
                    if (pos >= 0)
                    {
                        start = pos + scheme.length();
                        break;
                    }
                }

                // Did we find the next scheme to process?
                if (c >= count)
                {
                    // No scheme left after start, so the rest of the text is ignored.
                    break;
                }

                // Did we find a scheme with a server? If so, grab it.
                if (scheme.endsWith("/"))
                {
                    // The server name runs back from the scheme's trailing slash to the previous '/'.
                    // Server names are whitespace terminated.
                    int serverStart = start - 2;
                    while (serverStart >= 0)
                    {
                        char ch = chars[serverStart];
                        if ('/' == ch)
                        {
                            // Found http[s]://xxx.yyy/ format.
                            break;
                        }
                        else if (ch <= 32)
                        {
                            // Don't accept "xxx.yyy zzz=123/" format names.
                            serverStart = -1;
                            // A space or control character before any slash means this is not a
                            // host name, so no server is taken.
                            break;
                        }

                        --serverStart;
                    }

                    // Reaching the start of the text without a slash also leaves serverStart at
                    // -1, so a bare "abc.com/" at position 0 sets no server.
                    if (-1 != serverStart)
                    {
                        // Found a server.
                        setServer(StringUtil.substring(path, serverStart + 1, start - 1));
                    }
                }

                // Find the end of the scheme.
                while (start < length && '/' == chars[start])
                {
                    // Skips any extra slashes after the scheme so they are not passed into the
                    // query.
                    ++start;
                }

                // Find the end of the URL.
                int end;
                if (stopAtWhitespace)
                {
                    // Find the first whitespace character.
                    end = start;
                    // Stops at the first character with code 32 or less, so spaces, tabs and
                    // newlines all end the URL.
                    for (; end < length; ++end)
                    {
                        if (chars[end] <= 32)
                        {
                            // Found another 'scheme'.
                            break;
                        }
                    }
                }
                else
                {
                    // Find the last whitespace character.
                    end = length;
                    // Without stopping at whitespace, the URL runs to the end of the text minus
                    // trailing whitespace, and inner spaces are kept.
                    for (; end > start; --end)
                    {
                        if (chars[end - 1] > 32)
                        {
                            // Non-whitespace.
                            break;
                        }
                    }
                }

                // Did we actually find anything?
                if (end > start)
                {
                    // Parse the part after the scheme.
                    result |= parseQuery(StringUtil.substring(path, start, end));
                }

                // Continue after this URL.
                start = end;
            }
        }

        // start = end always moves forward, so the loop ends even when nothing is parsed.
        return result;
    }

    /**
     * Parses "base?name=value&token"; pairs without '=' are treated as invite tokens or group
     * names, and values are URL-decoded.
     */
    public boolean parseQuery(String query)
    {
        // Is there a query delimiter present?
        boolean result = false;
        int delim = query.indexOf('?');
        if (delim >= 0)
        {
            // Pull out the base part of the URL (if any).
            baseUrl = StringUtil.substring(query, 0, delim);
            // The base part is checked for a token but never counted in the result.
            query = StringUtil.substring(query, delim + 1);

            // There could still be an invite token in the URL.
            parseToken(baseUrl);
        }

        // Split the query on the magic '&' character.
        VectorList<String> pairs = StringUtil.split(query, "&");
        int count = pairs.length();
        for (int i = 0; i < count; ++i)
        {
            // Grab the pair.
            String pair = pairs.elementAt(i);

            // Find the '=' sign and split if there.
            delim = pair.indexOf('=');
            // A bare piece such as an invite code.
            if (delim < 0)
            {
                // Some kind of invite format.
                result |= parseToken(StringUtil.decode(pair));
            }
            else
            {
                // Split apart the name and value of the pair.
                String name = StringUtil.substring(pair, 0, delim);
                String value = StringUtil.substring(pair, delim + 1);
                // Only the value is decoded; the name is matched as it appears.
                value = StringUtil.decode(value);

                // Filter both the name and the value (if needed).
                result |= parseIndexedPair(name, value);
            }
        }

        return result;
    }

    /**
     * Returns true only when a new group or a new invite code is added; a duplicate code returns
     * false.
     */
    public boolean parseToken(String token)
    {
        // If valid, catagorize and add to the appropriate collection of tokens.
        boolean result = false;
        if (!StringUtil.isEmpty(token))
        {
            // Check the first character.
            char ch = token.charAt(0);
            // A prefix character marks a group name rather than an invite code.
            if (Invitation.isPrefixChar(ch))
            {
                // Rest is the group name.
                addGroup(token);
                result = true;
            }
            else
            {
                // Attempt to extract the invite code.
                String code = CodeParser.extractCode(token);
                if (code != null)
                {
                    // Remember whatever we found.
                    Logger2.log(Logger2.LEVEL_INFO, "[UrlParser] Invite code found: " + code);
                    // The list is created lazily, so getInviteCodes returns null until a code is
                    // found.
                    if (null == inviteCodes)
                    {
                        inviteCodes = new VectorList<String>();
                    }
                    else
                    {
                        int size = inviteCodes.length();
                        for (int i = 0; i < size; ++i)
                        {
                            // Codes are compared case-insensitively.
                            if (inviteCodes.elementAt(i).equalsIgnoreCase(code))
                            {
                                // Already exists.
                                return false;
                            }
                        }
                    }
                    inviteCodes.addElement(code);
                    result = true;
                }
                else
                {
                    // Not sure what this is.
                    Logger2.log(Logger2.LEVEL_WARN, "[UrlParser] Unknown value: [" + token + "]");
                }
            }
        }
        return result;
    }

    /**
     * Splits a trailing decimal index off a name, e.g. "rec_addr2" becomes "rec_addr" with index
     * 2; names without digits get index 1.
     */
    public boolean parseIndexedPair(
        String name,
        String value)
    {
        // Is there an index?
        boolean result;
        int lastChar = name.length() - 1;
        char[] chars = name.toCharArray();
        int i = lastChar;
        for (; i >= 0; --i)
        {
            char ch = chars[i];
            if (ch < '0' || ch > '9')
            {
                // The first non-digit from the end marks where the base name stops.
                break;
            }
        }

        // Was there an index?
        if (i < lastChar)
        {
            // Yep, had an index, split it.
            String baseName = StringUtil.substring(name, 0, i + 1);
            // A name made only of digits gives an empty base name, which will match no parameter.
            int index = (int)StringUtil.parseLong(StringUtil.substring(name, i + 1));
            result = setParam(baseName, index, value);
        }
        else
        {
            // No index.
            result = setParam(name, 1, value);
        }

        return result;
    }

    /**
     * Returns false only for names neither this class nor setRecipientParam knows.
     */
    public boolean setParam(
        String name,
        int index,
        String value)
    {
        boolean result = true;
        if (name.equalsIgnoreCase("initial_nickname"))
        {
            // Initial nickname.
            nickname = value;
        }
        else if (name.equalsIgnoreCase("initial_avatar"))
        {
            // Initial avatar.
            avatar = value;
        }
        else if (name.equalsIgnoreCase("duration"))
        {
            // Wait duration (in milliseconds).
            duration = (int)StringUtil.parseLong(value);
        }
        else if (name.equalsIgnoreCase("recipients"))
        {
            // Initial list of recipients as JSON.
            Node root = parseJson(value);
            // An empty or unparsable value leaves recipients null, replacing any earlier list.
            recipients = parseRecipientList(root);
        }
        else if (name.equalsIgnoreCase("message"))
        {
            // Message text.
            message = value;
        }
        else if (name.equalsIgnoreCase("destination"))
        {
            // JSON-encoded latitude/longitude?
            Node root = parseJson(value);
            destination = parseDestination(root);
        }
        else if (name.equalsIgnoreCase("source") ||
                 name.equalsIgnoreCase("src"))
        {
            // Source of the request.
            source = value;
        }
        else if (name.equalsIgnoreCase("name"))
        {
            // Initial friendly name.
            this.name = value;
        }
        else if (name.equalsIgnoreCase("flags"))
        {
            // Flags.
            flags = StringUtil.parseLong(value);
        }
        else if (name.equalsIgnoreCase("callback_package"))
        {
            // Callback package.
            callbackPackage = value;
        }
        else if (name.equalsIgnoreCase("callback_action"))
        {
            // Callback action.
            callbackAction = value;
        }
        else if (name.equalsIgnoreCase("ret_url"))
        {
            // Return URL.
            returnUrl = value;
        }
        else if (name.equalsIgnoreCase("ret_cancel_url"))
        {
            // Return cancel URL.
            returnCancelUrl = value;
        }
        else if (name.equalsIgnoreCase("context"))
        {
            // Context.
            context = value;
        }
        else if (name.equalsIgnoreCase("launch_mode"))
        {
            // Launch mode.
            launchMode = value;
        }
        else if (name.equalsIgnoreCase("group"))
        {
            // Group ID to join.
            addGroup(value);
        }
        else if (name.equalsIgnoreCase("server"))
        {
            // Server name on host.
            setServer(value);
        }
        else if (name.equalsIgnoreCase("codes"))
        {
            // JSON-encoded list of invite codes.
            Node root = parseJson(value);
            // Codes go through parseToken, so duplicates are dropped and the result of each is
            // ignored here.
            parseCodes(root);
        }
        else if (name.equalsIgnoreCase("viewer"))
        {
            // Viewer on the host.
            viewer = value;
        }
        else if (name.equalsIgnoreCase("screen"))
        {
            // Screen on the host.
            screen = value;
        }
        else if (name.equalsIgnoreCase("log_level"))
        {
            // Log level on the client.
            logLevel = value;
        }
        else
        {
            // Try the recipient, duration, destination and message parameters.
            result = setRecipientParam(name, index, value);
            // Unknown pairs are only logged; parsing continues with the next pair.
            if (!result)
            {
                // Report.
                Logger2.log(Logger2.LEVEL_WARN, "[UrlParser] Unknown name/value pair: [" + name + "]=[" + value + "]");
                result = false;
            }
        }
        return result;
    }

    /**
     * A null server is ignored, so an earlier server is kept.
     */
    private void setServer(String server)
    {
        // Is there a name?
        if (server != null)
        {
            // Check for the magic "www." at the beginning of the host name. Strip if present.
            if (server.indexOf("www.", 0) == 0)
            {
                this.server = StringUtil.substring(server, 4);
            }
            else
            {
                this.server = server;
            }
        }
    }

    /**
     * Type 1 is the array type here; any other JSON shape is ignored.
     */
    private void parseCodes(Node node)
    {
        // Only an array of codes is accepted.
        if (node != null && 1 == node.getType())
        {
            int size = node.size();
            for (int i = 0; i < size; ++i)
            {
                parseToken(node.getString(i));
            }
        }
    }

    /**
     * Normalizes the name and adds it once; names that normalize to null are dropped, and
     * duplicates are compared case-insensitively.
     */
    private void addGroup(String name)
    {
        // Got a group ID?
        name = Invitation.normalizeAddress(name, true);
        if (name != null)
        {
            if (null == groups)
            {
                // Brand new.
                groups = new VectorList<String>();
            }
            else
            {
                // Ensure we don't already have the group ID.
                int size = groups.size();
                for (int i = 0; i < size; ++i)
                {
                    if (groups.elementAt(i).equalsIgnoreCase(name))
                    {
                        // Already in the list.
                        return;
                    }
                }
            }

            // Add this group to the list.
            groups.addElement(name);
        }
    }

    public Collection2<String> getInviteCodes()
    {
        return inviteCodes;
    }

    public Collection2<String> getGroups()
    {
        return groups;
    }

    public String getScreen()
    {
        return screen;
    }

    public String getSource()
    {
        return source;
    }

    public String getViewer()
    {
        return viewer;
    }

    public String getLogLevel()
    {
        return logLevel;
    }

    public String getServer()
    {
        return server;
    }

    public String getNickname()
    {
        return nickname;
    }

    public String getAvatar()
    {
        return avatar;
    }

    /**
     * Builds the request from the parsed fields, creating the builder only when something needs
     * it; returns null when nothing was parsed.
     */
    public Ticket buildRequest()
    {
        // Already built?
        if (null != this.builder)
        {
            // Once built, later calls return the same object without applying settings parsed
            // since.
            return this.builder;
        }

        // Add through invites.
        if (null != recipients)
        {
            int count = recipients.size();
            if (count > 0 && null == builder)
            {
                // Create message.
                builder = (Share)ApiFactory.newMessage(0, (String)null, (Destination)null);
            }

            // If recipients is an empty list, no builder is created and this loop does nothing.
            for (int i = 0; i < count; ++i)
            {
                // Add the recipient.
                Invite invite = recipients.elementAt(i);
                builder.addInvite(invite);
            }

            // Recipients processed.
            recipients = null;
        }

        // Add through duration.
        if (duration >= 0)
        {
            // Add a wait through time to the stack.
            if (null == builder)
            {
                // Create message.
                builder = (Share)ApiFactory.newMessage(0, (String)null, (Destination)null);
            }
            // The duration alone is added as its own target, separate from message and
            // destination.
            builder.addTarget(duration, (String)null, (Destination)null);
            duration = -1;
        }

        // Add destination.
        if (destination != null)
        {
            // Add the destination to the stack.
            if (null == builder)
            {
                // Create message.
                builder = (Share)ApiFactory.newMessage(0, (String)null, (Destination)null);
            }
            builder.addTarget(-1, null, destination);
            destination = null;
        }

        // Add message.
        if (message != null)
        {
            // Add message to the stack.
            if (null == builder)
            {
                // Create message.
                builder = (Share)ApiFactory.newMessage(0, (String)null, (Destination)null);
            }
            builder.addTarget(-1, message, (Destination)null);
            message = null;
        }

        // Assign name.
        if (name != null)
        {
            // Assign name to the message.
            if (null == builder)
            {
                // Create message.
                builder = (Share)ApiFactory.newMessage(0, (String)null, (Destination)null);
            }
            builder.setName(name);
            name = null;
        }

        // Apply parsed destination into builder.
        applyDestination();

        if (null != builder)
        {
            // Assign a token: the source, the scheme of the return URL, or the default key.
            if (!StringUtil.isEmpty(source))
            {
                // Already have a source, use it.
                builder.setToken(source);
            }
            else if (!StringUtil.isEmpty(returnUrl))
            {
                // Generate one from the scheme of the return URL.
                String src = returnUrl;
                int colon = returnUrl.indexOf(':');
                if (-1 != colon)
                {
                    src = StringUtil.substring(returnUrl, 0, colon);
                }

                // Add the URL key.
                String token = StringUtil.normalize("url_") + src;
                builder.setToken(token);
            }
            else
            {
                // Genericize the token.
                builder.setToken(CacheKeys.getUrlKey());
            }

            // Assign flags.
            builder.setAttribute(281474976710659L, new Long(flags));

            // Assign various pieces of info if they're available.
            if (!StringUtil.isEmpty(returnUrl))
            {
                builder.setAttribute(281474976710657L, returnUrl);
            }

            if (!StringUtil.isEmpty(returnCancelUrl))
            {
                builder.setAttribute(281474976710658L, returnCancelUrl);
            }

            if (!StringUtil.isEmpty(callbackPackage))
            {
                builder.setAttribute(281474976710660L, callbackPackage);
            }

            if (!StringUtil.isEmpty(callbackAction))
            {
                builder.setAttribute(281474976710661L, callbackAction);
            }

            if (!StringUtil.isEmpty(launchMode))
            {
                builder.setAttribute(281474976710662L, launchMode);
            }

            if (!StringUtil.isEmpty(context))
            {
                builder.setAttribute(281474976710663L, context);
            }
        }

        return builder;
    }

    /**
     * Returns the text before any slash if it has a period followed by at least two more
     * characters; e.g. "abc.de/x" gives "abc.de", "abc.d" gives null.
     */
    public static String parseInviteCode(String address)
    {
        // Sanity check.
        String code;
        if (StringUtil.isEmpty(address))
        {
            // Invalid.
            code = null;
        }
        else
        {
            // Trim whitespace before we do anything.
            code = address.trim();
            if (StringUtil.isEmpty(code))
            {
                // Had nothing but whitespace.
                code = null;
            }
            else
            {
                // Does it have a slash already?
                int slash = code.indexOf('/');
                // A leading slash has no host part to keep.
                if (slash == 0)
                {
                    // Starts with a slash which is invalid.
                    code = null;
                }
                else
                {
                    // Does it have a slash in it?
                    if (-1 != slash)
                    {
                        // Keep only the part before the slash.
                        code = StringUtil.substring(code, 0, slash);
                    }

                    // Scan from the end for the last period.
                    char[] chars = code.toCharArray();
                    int length = code.length();
                    int i = length - 1;
                    for (; i >= 0; --i)
                    {
                        if ('.' == chars[i])
                        {
                            break;
                        }
                    }

                    // Valid only if there is a period with at least two characters after it.
                    code = (-1 != i && length - i > 2) ? code : null;
                }
            }
        }
        return code;
    }

    public static String appendApiPath(String url)
    {
        // Adds "/v2/" then normalizes the path, which may collapse a doubled slash.
        return StringUtil.normalizePath(url + "/v2/");
    }

    public static String appendSuffix(String url)
    {
        // Append the versioned path.
        return url + Config2.getApiVersionPath();
    }

    public static String appendSlash(String url)
    {
        // Append a normalized slash.
        return url + StringUtil.normalize("/");
    }

    /**
     * Builds invites from a JSON array of objects; entries without a type or that fail to create
     * are skipped. Returns null for a non-array or empty array.
     */
    private static VectorList<Invite> parseRecipientList(Node node)
    {
        // Sanitize.
        VectorList<Invite> recipients = null;
        if (node != null)
        {
            // Is it really a list?
            int size = node.size();
            int type = node.getType();
            if (1 == type && 0 != size)
            {
                // Yes it is.
                recipients = new VectorList<Invite>(size);

                // Construct each recipient.
                for (int i = 0; i < size; ++i)
                {
                    // Grab the array element if present.
                    Node child = node.getNode(i);
                    // Type 2 is the object type here; other elements are skipped.
                    if (2 == child.getType())
                    {
                        // Recipient type is mandatory.
                        String recType = child.getString(StringUtil.normalize("type"));
                        if (!StringUtil.isEmpty(recType))
                        {
                            // Create and fill based on what fields have been given.
                            Invite recipient = ApiFactory.newEventWithExtra(
                                Invitation.typeFromName(recType),
                                child.getString(StringUtil.normalize("subtype")),
                                child.getString(StringUtil.normalize("name")),
                                child.getString(StringUtil.normalize("address")));
                            if (recipient != null)
                            {
                                // If a create_only entry exists, pass it along.
                                if (child.hasKey(StringUtil.normalize("create_only")))
                                {
                                    // Only set when the key exists, so the invite keeps its
                                    // default otherwise.
                                    boolean createOnly = child.getBoolean(StringUtil.normalize("create_only"));
                                    ((ParticipantSink)recipient).setLocked(createOnly);
                                }

                                // Pass along optional brand, reference, and request if present.
                                ((ParticipantSink)recipient).setHint(child.getString(StringUtil.normalize("brand")));
                                ((ParticipantSink)recipient).setReference(child.getString(StringUtil.normalize("reference")));
                                // A nested request is parsed recursively, including its own
                                // recipients.
                                Ticket request = parseRequest(child.getNode(StringUtil.normalize("request")));
                                if (request != null)
                                {
                                    ((ParticipantSink)recipient).setTarget(request);
                                }

                                // Add the recipient to the list.
                                recipients.addElement(recipient);
                            }
                        }
                    }
                }
            }
        }

        return recipients;
    }

    private static Node parseJson(String text)
    {
        // Empty text gives null so callers skip the setting instead of parsing.
        return StringUtil.isEmpty(text) ? null : JsonUtil.parse(text);
    }

    private static Ticket parseRequest(Node node)
    {
        // Sanitize.
        Ticket request = null;
        // Missing fields fall back to whatever the node returns for absent keys.
        if (node != null && 2 == node.getType())
        {
            // And other stuff, too.
            request = ApiFactory.newMessage(
                (int)node.getLong(StringUtil.normalize("duration")),
                node.getString(StringUtil.normalize("message")),
                parseDestination(node.getNode(StringUtil.normalize("destination"))));

            // Pick up the name, too.
            String name = node.getString(StringUtil.normalize("name"));
            if (!StringUtil.isEmpty(name))
            {
                request.setName(name);
            }

            // Add all recipients to the message.
            VectorList<Invite> recipients = parseRecipientList(node.getNode(StringUtil.normalize("recipients")));
            int count = (null == recipients) ? 0 : recipients.length();
            for (int i = 0; i < count; ++i)
            {
                ((com.briroto.android.request.Ticket) request).addInvite(recipients.at(i));
            }
        }

        return request;
    }

    private static Destination parseDestination(Node node)
    {
        Destination destination = null;
        if (node != null && 2 == node.getType())
        {
            Destination tempDest = ApiFactory.newLocation(
                node.getDouble(StringUtil.normalize("latitude")),
                node.getDouble(StringUtil.normalize("longitude")),
                node.getString(StringUtil.normalize("name")));
            // Coordinates that fail validation drop the whole destination.
            destination = tempDest.isValid() ? tempDest : null;
        }
        return destination;
    }
}
