/*
 * Collects recipient, duration, destination and message parameters from parsed URL name/value
 * pairs, then turns them into invites and targets on a Share message. setRecipientParam stores
 * each recognised pair in the protected fields, grouping recipient fields by their numeric index.
 * applyDestination must run after all pairs are set: it validates the destination and each
 * recipient, adds them to a builder it creates only when something is added, and clears the
 * destination fields and recipient list so a later pass starts empty. Subclasses share these
 * fields and reuse the same builder.
 */
package com.briroto.android.request;

import com.briroto.android.core.Identity;
import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Destination;
import com.briroto.android.api.Invite;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import java.util.Comparator;

public class ParsedUrlData implements Identity
{
    /**
     * Held in milliseconds by the dur_ conversions below.
     */
    protected int duration;
    /**
     * Stays null until the first step that adds something creates the message, so an input with
     * nothing usable leaves it null.
     */
    protected Share builder;
    protected String message;
    /**
     * Null until the first rec_ parameter arrives; holds at most one entry per index.
     */
    protected VectorList<ParsedRecipient> recipientList;
    protected String destinationType;
    protected String destinationAddress;
    protected String destinationName;

    public ParsedUrlData()
    {
        super();
    }

    /**
     * Returns true when the name matches one of the known keys, ignoring case, and false otherwise
     * so the caller can report it. The index is only used by the rec_ keys.
     */
    protected boolean setRecipientParam(
        String name,
        int index,
        String value)
    {
        boolean result = true;
        if (name.equalsIgnoreCase("rec_type"))
        {
            // Pairs with the same index fill one recipient, so rec_type2 and rec_addr2 end up on
            // the same entry.
            getOrCreateRecipient(index).type = value;
        }
        else if (name.equalsIgnoreCase("rec_addr"))
        {
            getOrCreateRecipient(index).address = value;
        }
        else if (name.equalsIgnoreCase("rec_name"))
        {
            getOrCreateRecipient(index).name = value;
        }
        else if (name.equalsIgnoreCase("dur_secs"))
        {
            // The multiplication is done in long before the cast, e.g. dur_secs=90 gives 90 * 1000
            // = 90000.
            duration = (int)(StringUtil.parseLong(value) * 1000);
        }
        else if (name.equalsIgnoreCase("dur_mins"))
        {
            // e.g. dur_mins=5 gives 5 * 60 * 1000 = 300000.
            duration = (int)(StringUtil.parseLong(value) * 60 * 1000);
        }
        else if (name.equalsIgnoreCase("dur_hrs"))
        {
            // e.g. dur_hrs=2 gives 7200000; whichever dur_ key comes last wins, since each
            // overwrites duration.
            duration = (int)(StringUtil.parseLong(value) * 60 * 60 * 1000);
        }
        else if (name.equalsIgnoreCase("dest_type"))
        {
            destinationType = value;
        }
        else if (name.equalsIgnoreCase("dest_addr"))
        {
            destinationAddress = value;
        }
        else if (name.equalsIgnoreCase("dest_name"))
        {
            destinationName = value;
        }
        else if (name.equalsIgnoreCase("msg_text"))
        {
            message = value;
        }
        else
        {
            result = false;
        }
        return result;
    }

    protected void applyDestination()
    {
        // Any destination information?
        if (destinationType != null || destinationAddress != null || destinationName != null)
        {
            // Are we dealing with a geo destination?
            if (StringUtil.isEmpty(destinationType) || destinationType.equalsIgnoreCase("geo"))
            {
                // Make sure we have a lat,lng pair to parse.
                if (!StringUtil.isEmpty(destinationAddress))
                {
                    // Destination is a lat,lng pair separated by a comma (,), parentheses stripped.
                    double lat = Double.NaN;
                    double lng = Double.NaN;
                    // Parentheses are removed before splitting, e.g. "(37.5,-122.1)" becomes
                    // "37.5" and "-122.1"; any other number of parts leaves both values NaN, and
                    // the location's isValid check decides what happens next.
                    VectorList<String> pair = StringUtil.split(destinationAddress.replace("(", "").replace(")", ""), ",");
                    if (2 == pair.length())
                    {
                        lat = StringUtil.parseDouble(pair.elementAt(0));
                        lng = StringUtil.parseDouble(pair.elementAt(1));
                    }

                    // Valid coordinates?
                    LocationMessage destination = (LocationMessage)ApiFactory.newLocation(lat, lng, null);
                    if (destination.isValid())
                    {
                        // Assign the title too, if possible.
                        if (null == destinationName)
                        {
                            // Without a name, the title is the two coordinates, each formatted to
                            // 5 digits, joined by a comma and a space.
                            destinationName = StringUtil.toString(lat, 5) + ", " + StringUtil.toString(lng, 5);
                        }
                        destination.setTitle(destinationName);

                        // Add the destination to the stack.
                        if (null == builder)
                        {
                            // Create message.
                            builder = (Share)ApiFactory.newMessage(0, (String)null, (Destination)null);
                        }
                        builder.addTarget(-1, null, destination);
                    }
                    else
                    {
                        // Invalid coordinates in the URL.
                        Logger2.log(Logger2.LEVEL_WARN, "[UrlParser] Destination has invalid address: " + destinationAddress);
                    }
                }
                else
                {
                    // No address.
                    Logger2.log(Logger2.LEVEL_WARN, "[UrlParser] Destination has no address");
                }
            }
            else
            {
                // Some kind of location we don't know or care about.
                Logger2.log(Logger2.LEVEL_WARN, "[UrlParser] Unknown destination type: " + destinationType);
            }

            // Reset for next pass.
            destinationType = null;
            // Cleared whether or not the destination was added, so a rejected one is not retried
            // on the next call.
            destinationAddress = null;
            destinationName = null;
        }

        // Iterate over recipient list?
        if (null != recipientList)
        {
            // Sort the recipients.
            recipientList.sort(new ParsedRecipientImpl.RecipientComparator());

            // Process each recipient.
            int count = recipientList.length();
            for (int i = 0; i < count; ++i)
            {
                // Grab the recipient.
                ParsedRecipient recipient = recipientList.elementAt(i);
                // A recipient with no type keeps type 0 and so skips the address requirement
                // below.
                int type = 0;
                if (!StringUtil.isEmpty(recipient.type))
                {
                    // Map the name to the type.
                    if (recipient.type.equalsIgnoreCase("email"))
                    {
                        type = 2;
                    }
                    else if (recipient.type.equalsIgnoreCase("sms"))
                    {
                        type = 3;
                    }
                    else if (recipient.type.equalsIgnoreCase("twitter"))
                    {
                        type = 4;
                    }
                    else if (recipient.type.equalsIgnoreCase("facebook"))
                    {
                        type = 5;
                    }
                    else if (recipient.type.equalsIgnoreCase("evernote"))
                    {
                        type = 10;
                    }
                    else if (recipient.type.equalsIgnoreCase("share"))
                    {
                        type = 8;
                    }
                    else if (recipient.type.equalsIgnoreCase("clipboard"))
                    {
                        type = 9;
                    }
                    else if (recipient.type.equalsIgnoreCase("link"))
                    {
                        type = 6;
                    }
                    else if (recipient.type.equalsIgnoreCase("group"))
                    {
                        type = 7;
                    }
                    else if (recipient.type.equalsIgnoreCase("account"))
                    {
                        type = 1;
                    }
                    else
                    {
                        // Some unknown type.
                        Logger2.log(Logger2.LEVEL_WARN, "[UrlParser] ParsedRecipient has unknown type: " + recipient.type);
                        // An unknown type skips only this recipient; the rest of the list is still
                        // processed.
                        continue;
                    }
                }

                // Email, sms, share, group and account recipients need an address.
                if ((2 == type ||
                     3 == type ||
                     8 == type ||
                     7 == type ||
                     1 == type) &&
                    StringUtil.isEmpty(recipient.address))
                {
                    // ParsedRecipient should have an address.
                    Logger2.log(Logger2.LEVEL_WARN, "[UrlParser] ParsedRecipient has no address");
                    continue;
                }

                // For facebook and twitter, ensure no name/address.
                if (5 == type ||
                    4 == type)
                {
                    // Prevent address/name.
                    recipient.address = null;
                    // Any name or address given for twitter or facebook is dropped before the
                    // invite is built.
                    recipient.name = null;
                }

                // Assemble the event.
                Invite event = ApiFactory.newEvent(type, recipient.name, recipient.address);
                // The message is created here only if the destination step did not already create
                // it.
                if (null == builder)
                {
                    // Create message.
                    builder = (Share)ApiFactory.newMessage(0, (String)null, (Destination)null);
                }
                builder.addInvite(event);
            }

            // Empty the list for next attempt.
            recipientList = null;
        }
    }

    /**
     * Finds the recipient with this index by a linear scan, or appends a new one, so repeated keys
     * for one index share an entry.
     */
    private ParsedRecipient getOrCreateRecipient(int index)
    {
        if (null == recipientList)
        {
            // List hasn't been created yet.
            recipientList = new VectorList<ParsedRecipient>();
        }

        // Try to find existing ParsedRecipient.
        int count = recipientList.length();
        for (int i = 0; i < count; ++i)
        {
            ParsedRecipient recipient = recipientList.elementAt(i);
            if (recipient.index == index)
            {
                return recipient;
            }
        }

        // Nope, couldn't find it, create a new one.
        ParsedRecipient recipient = new ParsedRecipientImpl(index);
        recipientList.addElement(recipient);
        return recipient;
    }

    /**
     * Adds only the constructor that fixes the index, which keeps index assignment inside this
     * class.
     */
    private static class ParsedRecipientImpl extends ParsedRecipient
    {
        public ParsedRecipientImpl(int index)
        {
            super();

            this.index = index;
        }

        public static class RecipientComparator implements RecipientOrder
        {
            @Override
            public int compare(ParsedRecipient first, ParsedRecipient second)
            {
                return compareIndex(first, second);
            }

            public int compareIndex(ParsedRecipient first, ParsedRecipient second)
            {
                // Plain subtraction, giving ascending index order.
                return first.index - second.index;
            }
        }

        private static interface RecipientOrder extends Comparator<ParsedRecipient>
        {
        }
    }

    /**
     * Plain holder whose public fields are written directly by setRecipientParam and read and
     * adjusted by applyDestination.
     */
    protected static class ParsedRecipient implements Identity
    {
        public ParsedRecipient()
        {
            super();
        }

        public int index;
        public String type;
        public String address;
        public String name;
    }
}
