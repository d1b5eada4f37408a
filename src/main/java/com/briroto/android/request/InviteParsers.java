/*
 * Event-driven JSON handlers that fill a Ticket from a share object. They share one
 * JsonStateStack. ShareParser reads the top-level fields, pushes an InviteListParser when the
 * "invites" key appears, and pushes a DestinationParser when a "destination" object starts, each
 * with depth 1. Each child pops itself when its scope ends, which hands control back to
 * ShareParser. The text field holds the current key name, and each onValue compares it against the
 * keys it handles. Unknown keys are ignored, and every callback returns true.
 */
package com.briroto.android.request;

import com.briroto.android.b.json.JsonStateStack;
import com.briroto.android.b.json.JsonStringReader;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

class InviteParsers
{
    private static class DestinationParser extends MessageRecord
    {
        private ShareParser parent;
        private String name;
        private double lat;
        private double lng;

        /**
         * lat and lng start at 0.0, so a destination without those keys becomes a Place at 0,0,
         * and name stays null when absent.
         */
        public DestinationParser(JsonStateStack payload, ShareParser parent)
        {
            super();
            this.payload = payload;
            this.parent  = parent;
            lat = 0.0;
            lng = 0.0;
        }

        @Override
        public boolean onStart(int id)
        {
            switch (id)
            {
                // Destination.
                case 1:
                    // The Place is built from whatever fields were read before this point, and the
                    // parser then pops itself off the stack.
                    parent.share.setDest(new Place(lat, lng, name));
                    payload.pop();
                    break;
            }
            return true;
        }

        @Override
        public boolean onValue(int id, JsonStringReader val)
        {
            switch (id)
            {
                // Destination.
                case 1:
                    if (text.equals("name"))
                    {
                        name = val.readStringCopy(false);
                    }
                    else if (text.equals("lat"))
                    {
                        lat = val.getDoubleValue();
                    }
                    else if (text.equals("lng"))
                    {
                        lng = val.getDoubleValue();
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Collects one Invitation per object at id 3 into the list that ShareParser owns, and pops
     * itself when id 2 ends.
     */
    private static class InviteListParser extends MessageRecord
    {
        private VectorList<ParticipantSink> invites;
        private ParticipantSink invite;

        public InviteListParser(JsonStateStack payload, VectorList<ParticipantSink> invites)
        {
            super();
            this.payload = payload;
            this.invites = invites;
        }

        @Override
        public boolean onStartObject(int id)
        {
            // Invite.
            if (id == 3)
            {
                // A fresh Invitation per object keeps the fields of consecutive invites apart.
                // onStart at id 3 appends the invitation and clears the reference.
                invite = new Invitation();
            }
            return true;
        }

        @Override
        public boolean onStart(int id)
        {
            switch (id)
            {
                // Invite.
                case 3:
                    invites.addElement(invite);
                    invite = null;
                    break;
            }
            return true;
        }

        @Override
        public boolean onEndObject(int id)
        {
            switch (id)
            {
                // Invites.
                case 2:
                    payload.pop();
                    break;
            }
            return true;
        }

        @Override
        public boolean onValue(int id, JsonStringReader val)
        {
            switch (id)
            {
                // Invite.
                case 3:
                    if (text.equals("type"))
                    {
                        String key = val.readString(true);
                        // The type string is converted by Invitation.typeFromName rather than
                        // stored as text.
                        invite.setType(Invitation.typeFromName(key));
                    }
                    else if (text.equals("subtype"))
                    {
                        invite.setSubtype(val.readStringCopy(false));
                    }
                    else if (text.equals("name"))
                    {
                        invite.setName(val.readStringCopy(false));
                    }
                    else if (text.equals("address"))
                    {
                        invite.setAddress(val.readStringCopy(false));
                    }
                    break;
            }
            return true;
        }
    }

    public static class ShareParser extends MessageRecord
    {
        public Ticket share;

        private VectorList<ParticipantSink> invites;

        public ShareParser(JsonStateStack payload, Ticket share)
        {
            super();
            this.payload = payload;
            this.share   = share;
            invites = new VectorList<ParticipantSink>();
        }

        @Override
        public boolean onStartObject(int id)
        {
            // Share.
            if ((id == 2) && (text.equals("destination")))
            {
                // A destination is recognised only as an object at id 2 whose key is
                // "destination".
                payload.pushWithDepth(new DestinationParser(payload, StringUtil.wrap(this)), 1);
            }
            return true;
        }

        @Override
        public boolean onStart(int id)
        {
            switch (id)
            {
                // Invites.
                case 1:
                {
                    // At id 1 every invite collected by InviteListParser is passed to
                    // share.removeEntry before the parser pops itself.
                    int size = invites.size();
                    for (int ii = 0; ii < size; ++ii)
                    {
                        ParticipantSink invite = invites.elementAt(ii);
                        share.removeEntry(invite);
                    }

                    payload.pop();
                    break;
                }
            }
            return true;
        }

        @Override
        public boolean onKey(int id, String val)
        {
            // The key is stored in text before the switch, because the later onValue calls for
            // this key compare against it.
            text = val;
            switch (id)
            {
                // Share.
                case 1:
                    if (text.equals("invites"))
                    {
                        payload.pushWithDepth(new InviteListParser(payload, invites), 1);
                    }
                    break;
            }
            return true;
        }

        @Override
        public boolean onValue(int id, JsonStringReader val)
        {
            switch (id)
            {
                // Share.
                case 1:
                    if (text.equals("message"))
                    {
                        share.setName(val.readStringCopy(false));
                    }
                    else if (text.equals("duration"))
                    {
                        // The long value is narrowed to int, so values outside the int range wrap
                        // around.
                        share.setFlags((int) val.getLongValue());
                    }
                    else if (text.equals("no_reply"))
                    {
                        share.setNoReply(val.getBooleanValue());
                    }
                    else if (text.equals("scenario"))
                    {
                        share.setScenario(val.readStringCopy(true));
                    }
                    break;
            }
            return true;
        }
    }
}
