/*
 * Holds one contact's fields and its list of StatusCodeInfo entries, and supplies static helpers
 * for the person scheme: building an avatar address from an id and reading the id back out of a
 * request path. Entries are ordered by EntryRankComparator, by kind first and by rank within a
 * kind. buildAddress turns the id into a sender ticket pointing at the avatar address. The fields
 * are protected, so subclasses such as ProfilePerson and MergedPerson set them directly.
 */
package com.briroto.android.request;

import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Request;
import com.briroto.android.api.Sender;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.ItemList;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.TextUtil;
import com.briroto.android.hal.VectorList;

import java.util.Comparator;

class Person implements Contact
{
    /**
     * Null stays null; otherwise surrounding whitespace is trimmed before TextUtil.normalize runs.
     */
    public static String normalize(String input)
    {
        if (null == input)
        {
            return null;
        }
        input = input.trim();
        return TextUtil.normalize(input);
    }

    public static String personTypeName()
    {
        return StringUtil.literal("person");
    }

    /**
     * Builds personTypeName() + "://" + id + "/avatar", so for id 42 the tail is "://42/avatar".
     * AvatarFetcher registers the same type name as its prefix and reads the id back with parseId.
     */
    public static String avatarUrl(long id)
    {
        StringBuilder sb = new StringBuilder(64);
        sb.append(personTypeName());
        sb.append("://");
        sb.append(id);
        sb.append("/avatar");
        return sb.toString();
    }

    /**
     * Returns -1 (INVALID_ID) when the request or its path is null or the path is empty; otherwise
     * returns whatever StringUtil.parseLong gives for segment 0, and later segments are ignored.
     */
    public static long parseId(Request request)
    {
        long result = -1;
        if (null != request)
        {
            Collection2<String> list = request.getPath();
            if ((null != list) && (0 != list.length()))
            {
                String temp = list.at(0);
                result = StringUtil.parseLong(temp);
            }
        }
        return result;
    }

    /**
     * Only subclasses construct a Person; the entry vector is created here, before any subclass
     * code runs.
     */
    protected Person()
    {
        _entries = new VectorList<StatusCodeInfo>();
    }

    /**
     * Gets ID.
     *
     * @return  ID.
     */
    public long getId()
    {
        return _id;
    }

    /**
     * Gets whole name.
     *
     * @return  Whole name.
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Gets display name.
     *
     * @return  Display name.
     */
    public String getDisplayName()
    {
        return _displayName;
    }

    /**
     * Gets first name.
     *
     * @return  First name.
     */
    public String getFirstName()
    {
        return _firstName;
    }

    /**
     * Gets last name.
     *
     * @return  Last name.
     */
    public String getLastName()
    {
        return _lastName;
    }

    /**
     * Email address, if known.
     *
     * @return  email address
     */
    public String getEmail()
    {
        return _email;
    }

    /**
     * Phone number, if known.
     *
     * @return  phone number
     */
    public String getPhone()
    {
        return _phone;
    }

    /**
     * Gets company name.
     *
     * @return  Company name.
     */
    public String getCompany()
    {
        return _company;
    }

    /**
     * Gets title.
     *
     * @return  Title.
     */
    public String getTitle()
    {
        return _title;
    }

    /**
     * Returns the live vector, so changes from addEntry and sortEntries show through it.
     */
    public ItemList<StatusCodeInfo> getEntries()
    {
        return _entries;
    }

    /**
     * Returns the sender.
     *
     * @return sender
     */
    public Sender getSender()
    {
        return _sender;
    }

    public String getAddress()
    {
        return _address;
    }

    public String getNormalizedAddress()
    {
        return _normalizedAddress;
    }

    public String getContact()
    {
        return _contact;
    }

    public String getNormalizedContact()
    {
        return _normalizedContact;
    }

    public String getNormalizedName()
    {
        return _normalizedName;
    }

    public String getNormalizedPhone()
    {
        return _normalizedPhone;
    }
    /**
     * Appends without sorting; call sortEntries afterwards to restore rank order.
     */
    public void addEntry(StatusCodeInfo entry)
    {
        _entries.addElement(entry);
    }
    public void sortEntries()
    {
        _entries.sort(new EntryRankComparator());
    }
    /**
     * Replaces any existing sender with a new type-1 ticket addressed at avatarUrl(_id), so _id
     * must be set first; the factory result must be a SenderSink for the cast.
     */
    public void buildAddress()
    {
        String destination = avatarUrl(_id);
        SenderSink ticket = (SenderSink)ApiFactory.newTicket(null);
        ticket.setAddress(destination);
        ticket.setType(1);
        _sender = ticket;
    }

    /**
     * A plain Person counts as one source; MergedPerson sums these counts.
     */
    public int entryCount()
    {
        return 1;
    }

    private static class EntryRankComparator implements EntryComparator
    {
        @Override
        public int compare(StatusCodeInfo object1, StatusCodeInfo object2)
        {
            return compareEntries(object1, object2);
        }
        /**
         * Score is rankOf(kind) * 100 + entry rank, and the lower score sorts first. Example: kind
         * 1 with rank 50 scores 50 and sorts before kind 2 with rank 5, which scores 105. Kinds
         * stay grouped only while ranks stay within 0 to 99, and equal scores fall back to
         * comparing the values as strings.
         */
        public int compareEntries(StatusCodeInfo entry1, StatusCodeInfo entry2)
        {
            int rank1 = (rankOf(entry1.getKind()) * 100) + entry1.getRank();
            int rank2 = (rankOf(entry2.getKind()) * 100) + entry2.getRank();
            int result = rank1 - rank2;
            if (0 == result)
            {
                String tempValue1 = entry1.getValue();
                String tempValue2 = entry2.getValue();
                result = tempValue1.compareTo(tempValue2);
            }
            return result;
        }

        /**
         * Kind order is 1, 2, 8, 4, and every other kind sorts last, together.
         */
        private static int rankOf(int kind)
        {
            switch (kind)
            {
                case 1:
                    return 0;
                case 2:
                    return 1;
                case 8:
                    return 2;
                case 4:
                    return 3;
                default:
                    return 4;
            }
        }
    }

    private interface EntryComparator extends Comparator<StatusCodeInfo>
    {
    }

    protected long _id;
    protected String _name;
    protected String _displayName;
    protected String _firstName;
    protected String _lastName;
    protected String _email;
    protected String _phone;
    protected String _company;
    protected String _title;
    protected VectorList<StatusCodeInfo> _entries;
    protected Sender _sender;
    protected String _address;
    protected String _normalizedAddress;
    protected String _contact;
    protected String _normalizedContact;
    protected String _normalizedName;
    protected String _normalizedPhone;

    /**
     * Equals the -1 that parseId returns when it cannot read an id.
     */
    public static final long INVALID_ID = -1;
}
