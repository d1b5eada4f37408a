package com.briroto.android.request;

import com.briroto.android.api.Invite;
import com.briroto.android.api.Message2;
import com.briroto.android.api.Sender;
import com.briroto.android.api.Ticket;
import com.briroto.android.api.TokenStore;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

class Invitation implements ParticipantSink {
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy keeps only type, subtype, name and address. Status, code, label, attachments
        // and group all start fresh in the clone.
        return copy();
    }

    public Invitation() {
        m_type = 0;
        m_visible = false;
        m_locked = false;
        m_status = 0;
        m_createdTime = 0;
        m_updatedTime = 0;
        m_count = 0;
        m_flags = 0;
    }

    public Invitation(int type, String subtype, String name, String address) {
        m_type = type;
        m_subtype = subtype;
        m_visible = false;
        m_locked = false;
        m_status = 0;
        m_createdTime = 0;
        m_updatedTime = 0;
        m_count = 0;
        m_flags = 0;

        // Special case - share invites (type 8) use the name field for the address when no
        // address is given.
        if (8 == type && StringUtil.isEmpty(address) && !StringUtil.isEmpty(name)) {
            m_name = null;
            m_address = name;
        } else {
            m_name = name;
            m_address = address;
        }
    }

    public static Invite create(int type, String name, String address) {
        return createFull(type, null, name, address);
    }

    public static Invite createFull(int type, String subtype, String name, String address) {
        boolean visible = false;

        // Guess type, if requested. If we failed to determine type, return NULL.
        if (0 == type) {
            // A zero type here is replaced by the type guessed from the address. An address that
            // gives no usable guess makes the whole create fail with null, so no invite of type 0
            // is ever built here.
            if (0 == (type = guessType(address))) {
                return null;
            }
        }

        // App invites require a subtype.
        if (11 == type) {
            if (StringUtil.isEmpty(subtype)) {
                return null;
            }
        }
        // Group addresses must CONTAIN a valid group identifier.
        else if (7 == type) {
            // Group addresses that start with a '#' are intended to be visible.
            if (!StringUtil.isEmpty(address) && address.startsWith("#")) {
                visible = true;
            }

            // Normalize identifier. Make sure it is valid.
            address = normalizeAddress(address, true);
            if (null == address) {
                return null;
            }
        }

        // Ensure that any subtype is always lowercase.
        if (!StringUtil.isEmpty(subtype)) {
            subtype = subtype.toLowerCase();
        }

        // Create invite.
        Invitation invite = new Invitation(type, subtype, name, address);
        invite.setVisible(visible);
        return invite;
    }

    @Override
    public int  getType() {
        return m_type;
    }

    @Override
    public String getSubtype() {
        return m_subtype;
    }

    @Override
    public String getAddress() {
        return m_address;
    }

    @Override
    public String getName() {
        return m_name;
    }

    @Override
    public void setLabel(String label) {
        // A null or empty label is stored unchanged. Any other label is lowercased, so labels
        // compare without regard to case.
        if (StringUtil.isEmpty(label)) {
            m_label = label;
        } else {
            m_label = label.toLowerCase();
        }
    }

    @Override
    public void setLabelIfUnset(String label) {
        if (StringUtil.isEmpty(m_label)) {
            setLabel(label);
        }
    }

    @Override
    public String getLabel() {
        return m_label;
    }

    @Override
    public void setVisible(boolean visible) {
        m_visible = visible;
    }

    @Override
    public boolean isVisible() {
        return m_visible;
    }

    @Override
    public boolean isLocked() {
        return m_locked;
    }

    @Override
    public void setLocked(boolean locked) {
        // To lock, invite needs to be in its initial state.
        if (0 == m_status) {
            m_locked = locked;
        }
    }

    @Override
    public String getCode() {
        return m_code;
    }

    @Override
    public String getReference() {
        return m_reference;
    }

    @Override
    public void setReference(String reference) {
        // The reference can only be set while the invite is in its initial state.
        if (0 == m_status) {
            m_reference = reference;
        }
    }

    @Override
    public String getUrl() {
        return m_url;
    }

    @Override
    public int getStatus() {
        return m_status;
    }

    @Override
    public long getCreatedTime() {
        return m_createdTime;
    }

    @Override
    public long getUpdatedTime() {
        return m_updatedTime;
    }

    @Override
    public int getCount() {
        return m_count;
    }

    @Override
    public int getFlags() {
        return m_flags;
    }

    @Override
    public TokenStore getPrimaryAttachment() {
        return m_primaryAttachment;
    }

    @Override
    public TokenStore getSecondaryAttachment() {
        return m_secondaryAttachment;
    }

    @Override
    public boolean complete(boolean success) {
        boolean changed = false;

        // Only an invite in state 3 or 2 that already has a code can be completed.
        if ((3 == m_status) || (2 == m_status)) {
            if (!StringUtil.isEmpty(m_code)) {
                changed = true;
                m_status = success ? 4 : 8;

                // Report the completed invite's status (sent or failed) to the server.
                if (null != m_group) {
                    m_group.getTicketStore().processInvite(StringUtil.wrap(this));
                }
            }
        }

        // Return TRUE if we changed any state. 
        return changed;
    }

    @Override
    public boolean tryStart() {
        // Only an invite in state 3 can be started; it then moves to state 2.
        boolean okay = false;
        // Returns false without change for any other status, so only one caller can move an invite
        // from 3 to 2.
        if (3 == m_status) {
            m_status = 2;
            okay = true;
        }
        return okay;
    }

    @Override
    public String getText() {
        return m_text;
    }

    @Override
    public void setTarget(Ticket target) {
        // The target can change only while the status is still 0 and no code has been assigned.
        if ((0 == m_status) && StringUtil.isEmpty(m_code)) {
            m_target = target;
        }
    }

    @Override
    public Ticket getTicket() {
        return m_target;
    }

    @Override
    public Message2 getOwner() {
        return m_owner;
    }

    @Override
    public Invite copy() {
        return new Invitation(m_type, m_subtype, m_name, m_address);
    }

    @Override
    public void setGroup(BrirotoSession group) {
        // Attachments are created when joining a group that has them enabled. They are never
        // removed when the group is cleared or changes.
        if (group != m_group) {
            m_group = group;
            if ((null != m_group) && m_group.isViewersEnabled()) {
                ensureAttachments(true, true);
            }
        }
    }

    @Override
    public BrirotoSession getGroup() {
        return m_group;
    }

    @Override
    public void setStatus(int status) {
        m_status = status;
    }

    @Override
    public void setType(int type) {
        m_type = type;
    }

    @Override
    public void setSubtype(String subtype) {
        m_subtype = subtype;
    }

    @Override
    public void setName(String name) {
        m_name = name;
    }

    @Override
    public void setAddress(String address) {
        m_address = address;
    }

    @Override
    public void setCode(String code) {
        m_code = code;
    }

    @Override
    public void setUrl(String url) {
        m_url = url;
    }

    @Override
    public void setCreatedTime(long createdTime) {
        m_createdTime = createdTime;
    }

    @Override
    public void setUpdatedTime(long updatedTime) {
        m_updatedTime = updatedTime;
    }

    @Override
    public void setCount(int count) {
        m_count = count;
    }

    @Override
    public void setFlags(int flags) {
        m_flags = flags;
    }

    @Override
    public void setNote(String note) {
        m_note = note;
    }

    @Override
    public String getNote() {
        return m_note;
    }

    @Override
    public void setText(String text) {
        m_text = text;
    }

    @Override
    public void setOwner(Message2 owner) {
        m_owner = owner;
    }

    @Override
    public void setContact(Contact extra) {
        m_extra = extra;
    }

    @Override
    public Contact getContact() {
        return m_extra;
    }

    @Override
    public void setRoute(Sender route) {
        m_route = route;
    }

    @Override
    public Sender getRoute() {
        return m_route;
    }

    @Override
    public void setHint(String hint) {
        m_hint = hint;
    }

    @Override
    public String getHint() {
        return m_hint;
    }

    @Override
    public void copyStateFrom(BrirotoSession session, ParticipantSink ticket) {
        // Copy over the status information. Type and created time are not copied.
        m_status  = ticket.getStatus();
        m_updatedTime = ticket.getUpdatedTime();
        m_count   = ticket.getCount();
        m_flags = ticket.getFlags();

        // Copy over the attachments if attachments are enabled.
        if (session.isViewersEnabled()) {
            // Attachments are copied only into ones that already exist here; nothing is created.
            // The secondary is copied with the final flag true and the primary with false.
            if ((null != m_primaryAttachment) && (null != ticket.getPrimaryAttachment())) {
                m_primaryAttachment.syncTokens(session, ticket.getPrimaryAttachment(), false);
            }
            if ((null != m_secondaryAttachment) && (null != ticket.getSecondaryAttachment())) {
                m_secondaryAttachment.syncTokens(session, ticket.getSecondaryAttachment(), true);
            }
        }
    }

    @Override
    public void ensureAttachments(boolean force, boolean offline) {
        if (force && (null == m_primaryAttachment)) {
            m_primaryAttachment = new AttachmentImpl();
        }
        if (offline && (null == m_secondaryAttachment)) {
            m_secondaryAttachment = new AttachmentImpl();
        }
    }

    @Override
    public boolean isSameAs(Identity src) {
        // The cast throws ClassCastException for an Identity that is not an Invitation. Name, code
        // and status play no part in equality.
        Invitation other = (Invitation)src;
        return (null != other) && (m_type == other.m_type) && StringUtil.isEqual(m_subtype, other.m_subtype) && StringUtil.isEqual(m_address, other.m_address);
    }

    @Override
    public void writeTo(Node node, int mask) {
        node.put(StringUtil.staticString("type"), m_type);
        // Empty strings are left out of the node. Status, type, creation time and visibility are
        // always written. The mask argument is not consulted.
        node.put(StringUtil.staticString("st"), m_status);
        node.put(StringUtil.staticString("cts"), m_createdTime);
        node.put(StringUtil.staticString("vis"), m_visible);
        if (!StringUtil.isEmpty(m_subtype)) {
            node.put(StringUtil.staticString("subtype"), m_subtype);
        }
        if (!StringUtil.isEmpty(m_name)) {
            node.put(StringUtil.staticString("name"), m_name);
        }
        if (!StringUtil.isEmpty(m_address)) {
            node.put(StringUtil.staticString("addr"), m_address);
        }
        if (!StringUtil.isEmpty(m_code)) {
            node.put(StringUtil.staticString("code"), m_code);
        }
        if (!StringUtil.isEmpty(m_url)) {
            node.put(StringUtil.staticString("url"), m_url);
        }
        if (!StringUtil.isEmpty(m_text)) {
            node.put(StringUtil.staticString("text"), m_text);
        }
    }

    @Override
    public void readFrom(Node node) {
        m_type = (int)node.getLong(StringUtil.staticString("type"));
        m_subtype = node.getString(StringUtil.staticString("subtype"));
        m_name = node.getString(StringUtil.staticString("name"));
        m_address = node.getString(StringUtil.staticString("addr"));
        m_visible = node.getBoolean(StringUtil.staticString("vis"));
        // The code is passed through CodeParser.normalize on read, so a stored value may come back
        // in a different form. Label, reference, counts and attachments are not restored.
        m_code = CodeParser.normalize(node.getString(StringUtil.staticString("code")));
        m_url = node.getString(StringUtil.staticString("url"));
        m_status = (int)node.getLong(StringUtil.staticString("st"));
        m_createdTime = node.getLong(StringUtil.staticString("cts"));
        m_text = node.getString(StringUtil.staticString("text"));
    }

    /**
     * Sms (3) and every other unlisted value also fall to the default and are unsupported.
     */
    public static boolean isSupportedType(int type) {
        boolean supported = false;
        switch (type) {
            // Supported types: account, email, group, evernote.
            case 1:
            case 2:
            case 7:
            case 10:
                supported = true;
                break;

            // Unsupported types: link, share, clipboard, app.
            case 6:
            case 8:
            case 9:
            case 11:
                supported = false;
                break;

            default:
                supported = false;
                break;
        }

        // Return our result.
        return supported;
    }

    public static boolean isAllowedFor(BrirotoSession session) {
        // The state is whether the device can send SMS now (1) or not (3); the mode is the SMS
        // send mode.
        int state = session.getRequester().getSendStatus();
        boolean allowed = true;

        // Various modes prohibit editing in different states.
        switch (session.getLogLevel()) {
            case 1:
                // Not allowed while the state is 1.
                if (1 == state) {
                    allowed = false;
                }
                break;

            case 2:
                // Only allowed while the state is 3.
                if (3 != state) {
                    allowed = false;
                }
                break;

            default:
                // Anything else is editable.
                break;
        }

        // Return our result.
        return allowed;
    }

    /**
     * Determines if we know a particular type we're given
     * @param type type to attempt to identify
     * @return true if we know this type; false otherwise
     */
    public static boolean isKnownType(int type) {
        boolean result = true;
        switch (type) {
            // account, email, sms, group, share, app
            case 1:
            case 2:
            case 3:
            case 7:
            case 8:
            case 11:
                break;

            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Retrieves the name for the type specified.
     * @param type type to return name for
     * @return name for type
     */
    public static String getTypeName(int type) {
        String name;
        switch (type) {
            case 1:
                name = StringUtil.staticString("account");
                break;
            case 2:
                name = StringUtil.staticString("email");
                break;
            case 3:
                name = StringUtil.staticString("sms");
                break;
            case 4:
                name = StringUtil.staticString("twitter");
                break;
            case 5:
                name = StringUtil.staticString("facebook");
                break;
            case 6:
                name = StringUtil.staticString("link");
                break;
            case 10:
                name = StringUtil.staticString("evernote");
                break;
            case 7:
                name = StringUtil.staticString("group");
                break;
            case 9:
                name = StringUtil.staticString("clipboard");
                break;
            case 8:
                name = StringUtil.staticString("share");
                break;
            case 11:
                name = StringUtil.staticString("app");
                break;

            default:
                name = StringUtil.staticString("unknown");
                break;
        }
        return name;
    }

    public static int typeFromName(String name) {
        int type = 0;
        // Matching ignores case. Unknown, null or empty names give 0, the same value createFull
        // treats as "guess the type".
        if (!StringUtil.isEmpty(name)) {
            name = name.toLowerCase();

            if (name.equals("sms")) {
                type = 3;
            } else if (name.equals("email")) {
                type = 2;
            } else if (name.equals("twitter")) {
                type = 4;
            } else if (name.equals("facebook")) {
                type = 5;
            } else if (name.equals("link")) {
                type = 6;
            } else if (name.equals("account")) {
                type = 1;
            } else if (name.equals("group")) {
                type = 7;
            } else if (name.equals("clipboard")) {
                type = 9;
            } else if (name.equals("share")) {
                type = 8;
            } else if (name.equals("evernote")) {
                type = 10;
            } else if (name.equals("app")) {
                type = 11;
            }
        }
        return type;
    }

    public static int statusFromName(String name) {
        int status = 0;
        // Matching is case-sensitive, and a null name throws a NullPointerException. Unrecognized
        // names map to 0.
        if (name.equals("sent")) {
            status = 4;
        } else if (name.equals("sending")) {
            status = 1;
        } else if (name.equals("client")) {
            status = 2;
        } else if (name.equals("failed")) {
            status = 8;
        }
        return status;
    }

    public static int guessType(String address) {
        // Inspect address. A leading '!' or '#' means a group, a leading '@' means twitter,
        // an '@' followed later by a '.' means email.
        //
        // Also, if we see 3 consecutive numbers - only 0-9, white space and phone number
        // symbols are skipped over - assume we have an SMS number.
        int type = 0;
        if (!StringUtil.isEmpty(address)) {
            // Make sure we have a valid address.
            address = address.trim();
            if (!StringUtil.isEmpty(address)) {
                // Is it possible we are trying to specify a group? Check to see if address
                // begins with a special symbol (!, #).
                char[] ach = address.toCharArray();
                int length = address.length();
                // The address is non-empty after trim, so ach[0] always exists. A lone "!" or "#"
                // leaves the type at 0 rather than becoming a group.
                if (isPrefixChar(ach[0])) {
                    // Assume group identifier if something was actually entered beyond
                    // special character.
                    if (length >= 2) {
                        type = 7;
                    }
                } else {
                    // Determine if the address starts with an '@' character. If so, assume twitter.
                    int at = address.indexOf('@', 0);
                    if (0 == at) {
                        type = 4;
                    }
                    // Otherwise, do a first pass email sanity check.
                    else {
                        int dot = address.lastIndexOf('.');
                        if ((at > 0) && (dot > at + 1) && (dot + 1 < length)) {
                            type = 2;
                        }
                        // If we are still undecided, do a pass over the address looking for SMS
                        // characteristics. If we see 3 numbers in a row - most likely SMS.
                        else {
                            int numberRun = 0;
                            // Dots, dashes, spaces and parentheses neither count nor reset the
                            // run. So "(555) 1" reaches 3 at the third '5', and "1-2-3" also
                            // counts as SMS. Any other non-digit, such as a letter, resets the
                            // count.
                            for (int i = 0; i < length; ++i) {
                                char ch = ach[i];
                                if ((ch >= '0') && (ch <= '9')) {
                                    ++numberRun;
                                    if (numberRun >= 3) {
                                        type = 3;
                                        break;
                                    }
                                } else if (('.' != ch) && ('-' != ch) && (' ' != ch) && ('(' != ch) && (')' != ch)) {
                                    numberRun = 0;
                                }
                            }
                        }
                    }
                }
            }
        }
        return type;
    }

    /**
     * Identifies if the given character is a prefix we recognize
     * @param c character to look at
     * @return true if the character is a supported prefix; false otherwise
     */
    public static boolean isPrefixChar(char c) {
        return ('!' == c) || ('#' == c);
    }

    /**
     * Classifies the code specified into one of the code categories
     * @param code code to classify
     * @return 0 for a valid identifier, 1 if empty, 2 if it holds an invalid character,
     *         3 if it only holds digits
     */
    public static int classifyCode(String code) {
        int type = 1;
        if (!StringUtil.isEmpty(code)) {
            char chars[] = code.toCharArray();
            int limit = chars.length;
            boolean likely_code = true;
            char c;

            // If we have a prefix, skip it.
            int i = isPrefixChar(chars[0]) ? 1 : 0;
            for (; i < limit; ++i) {
                c = chars[i];
                if (Character.isDigit(c)) {
                    // Digits keep the current classification.
                    continue;
                }
                if (Character.isLetter(c)) {
                    likely_code = false;
                }
                // Underscore is allowed.
                else if ('_' == c) {
                    likely_code = false;
                }
                // Braces are allowed.
                else if ('{' == c) {
                    likely_code = false;
                }
                else if ('}' == c) {
                    likely_code = false;
                }
                // Any other character makes the code invalid.
                else {
                    // One disallowed character ends the scan at once with 2, even if letters seen
                    // earlier would have made it a valid identifier.
                    return 2;
                }
            }

            // A code made only of digits, or only a prefix, keeps likely_code and yields 3. Such a
            // code is not accepted as a group identifier by normalizeAddress. For example "#123"
            // gives 3, while "#a1" gives 0.
            type = likely_code ? 3 : 0;
        }
        return type;
    }

    /**
     * Normalize group address specified.
     * @param address address to normalize
     * @param fixup true to trim address before processing
     * @return normalize address, or null if invalid address
     */
    public static String normalizeAddress(String address, boolean fixup) {
        String normalized = null;
        if (!StringUtil.isEmpty(address)) {
            // If requested, clean up address.
            if (fixup) {
                address = address.trim();
            }

            // Get the group ID.
            if (!StringUtil.isEmpty(address)) {
                if (isPrefixChar(address.charAt(0))) {
                    address = StringUtil.substring(address, 1);
                }
                  
                // Only accept a valid identifier.
                if (classifyCode(address) == 0) {
                    normalized = address;
                }
            }
        }

        return normalized;
    }

    private int             m_flags;
    private int             m_type;
    private int             m_status;
    private int             m_count;
    private long            m_createdTime;
    private long            m_updatedTime;
    private String          m_subtype;
    private String          m_name;
    private String          m_address;
    private String          m_label;
    private String          m_code;
    private String          m_reference;
    private String          m_text;
    private String          m_url;
    private String          m_note;
    private String          m_hint;
    private BrirotoSession  m_group;
    private Ticket          m_target;
    private Message2        m_owner;
    private Contact         m_extra;
    private Sender          m_route;
    private boolean         m_visible;
    private boolean         m_locked;
    private RouteSink       m_primaryAttachment;
    private RouteSink       m_secondaryAttachment;

    // api.Invite and ParticipantSink members under the names this class holds.
    @Override
    public void setTicket(Ticket ticket) {
        setTarget(ticket);
    }

    @Override
    public Message2 getMessage() {
        return m_owner;
    }

    @Override
    public long getCreateTime() {
        return m_createdTime;
    }

    @Override
    public TokenStore getTokenStore() {
        return m_primaryAttachment;
    }

    @Override
    public TokenStore getPendingTokens() {
        return m_secondaryAttachment;
    }

    @Override
    public BrirotoSession getSession() {
        return m_group;
    }

    @Override
    public void setSession(BrirotoSession session) {
        setGroup(session);
    }

    @Override
    public Sender getSender() {
        return m_route;
    }

    @Override
    public void setSender(Sender sender) {
        m_route = sender;
    }

    @Override
    public void setJoinTime(long time) {
        m_createdTime = time;
    }

    @Override
    public void setLastUpdate(long time) {
        m_updatedTime = time;
    }

    @Override
    public void merge(BrirotoSession session, ParticipantSink participant) {
        copyStateFrom(session, participant);
    }

    @Override
    public int getState() {
        return m_status;
    }

    @Override
    public void setState(int state) {
        m_status = state;
    }

    @Override
    public String getId() {
        return m_key;
    }

    @Override
    public void setId(String id) {
        m_key = id;
    }

    @Override
    public String getKey() {
        return m_key;
    }

    @Override
    public void setKey(String key) {
        m_key = key;
    }

    @Override
    public void setPhone(String phone) {
        setAddress(phone);
    }

    @Override
    public void setEmail(String email) {
        setAddress(email);
    }

    @Override
    public int getPriority() {
        return m_priority;
    }

    @Override
    public void setPriority(int priority) {
        m_priority = priority;
    }

    @Override
    public void setLimit(int limit) {
        m_limit = limit;
    }

    @Override
    public void setContext(com.briroto.android.api.BrirotoContext context) {
        m_context = context;
    }

    @Override
    public void setFlags(boolean visible, boolean active) {
        setVisible(visible);
        m_accepted = active;
    }

    @Override
    public void setAccepted(boolean accepted) {
        m_accepted = accepted;
    }

    @Override
    public boolean isAccepted() {
        return m_accepted;
    }

    @Override
    public void setRead(boolean read) {
        m_read = read;
    }

    @Override
    public boolean isRead() {
        return m_read;
    }

    @Override
    public boolean toggleSilent(boolean notify) {
        // Flips the silent flag and returns the new value; notify is not consulted.
        m_silent = !m_silent;
        return m_silent;
    }

    @Override
    public String getSenderName() {
        return m_senderName;
    }

    @Override
    public void setSenderName(String name) {
        m_senderName = name;
    }

    @Override
    public String getDetails() {
        return m_text;
    }

    @Override
    public String getTarget() {
        return m_reference;
    }

    @Override
    public long getExpireTime() {
        return (null != m_target) ? m_target.getExpireTime() : 0;
    }

    @Override
    public com.briroto.android.api.Arrival getArrival() {
        return (null != m_target) ? m_target.getArrival() : null;
    }

    @Override
    public Invite getInvite() {
        return this;
    }

    @Override
    public Invite getParent() {
        // Invitations are not nested: none has a parent.
        return null;
    }

    @Override
    public boolean isValid() {
        return isKnownType(m_type) && !StringUtil.isEmpty(m_address);
    }

    @Override
    public com.briroto.android.core.Entity duplicate() {
        return copy();
    }

    private String          m_key;
    private String          m_senderName;
    private int             m_priority;
    private int             m_limit;
    private com.briroto.android.api.BrirotoContext m_context;
    private boolean         m_accepted;
    private boolean         m_read;
    private boolean         m_silent;
}
