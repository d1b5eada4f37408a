/*
 * Parses a ticket object from a sync reply into a new TicketImpl, splitting the work across
 * handlers that share one JSON stack. TicketSyncParser reads the ticket's own fields. On the
 * properties key it pushes a PropertiesParser that writes into the same Share, and on the invites
 * key an InvitesParser that fills a shared invite list. InvitesParser builds one Invitation per
 * invite object, together with any reply ticket and viewer subtrees, and appends it when that
 * object closes. When TicketSyncParser sees onStart type 1, it folds the collected invites into
 * the Share, records the newest invite time in maxTime and pops the shared stack.
 */
package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.b.json.JsonStateStack;
import com.briroto.android.b.json.JsonStringReader;
import com.briroto.android.b.json.JsonUtil.JsonTreeBuilder;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

class TicketSyncParsers
{
    public static class TicketSyncParser extends Response2
    {
        public TicketSyncParser(JsonStateStack stack)
        {
            this.stack = stack;
            // Ticket fields, properties and invites all land in this TicketImpl(false), which
            // callers read through share once parsing ends.
            share = new TicketImpl(false);
            maxTime = 0;
            invites = new VectorList<ParticipantSink>();
        }

        @Override
        public boolean onStart(int type)
        {
            if (1 == type)
            {
                int len = invites.size();
                for (int ii = 0; ii < len; ++ii)
                {
                    ParticipantSink invite = invites.elementAt(ii);
                    long updated = invite.getUpdatedTime();
                    // Each invite raises maxTime to its updated time if that is newer, and only
                    // otherwise to its created time; for example, starting from 0, invites with
                    // (updated 0, created 50), (70, 10) and (60, 90) give 50, then 70, then 90.
                    if (updated > maxTime)
                    {
                        maxTime = updated;
                    }
                    else
                    {
                        long created = invite.getCreatedTime();
                        if (created > maxTime)
                        {
                            maxTime = created;
                        }
                    }

                    // Visibility is applied with null as the first argument and the invite as both
                    // the second and third, before the invite joins the share.
                    InviteSyncRequest.applyVisibility(null, invite, invite);

                    share.addEntry(invite);
                }
                stack.pop();
            }
            return true;
        }

        @Override
        public boolean onKey(int depth, String value)
        {
            currentKey = value;
            if (1 == depth)
            {
                // Only depth-1 keys start sub-parsers; both are pushed with depth 0 and write into
                // this parser's share and invite list.
                if (currentKey.equals("properties"))
                {
                    stack.pushWithDepth(new PropertiesParser(stack, share), 0);
                }
                else if (currentKey.equals("invites"))
                {
                    stack.pushWithDepth(new InvitesParser(stack, invites), 0);
                }
            }
            return true;
        }

        @Override
        public boolean onValue(int depth, JsonStringReader reader)
        {
            if (1 == depth)
            {
                if (currentKey.equals("id"))
                {
                    share.setId(reader.readStringCopy(true));
                }
                else if (currentKey.equals("sibling"))
                {
                    // sibling is stored inverted, so true in the reply means not sharing.
                    share.setSharing(!reader.getBooleanValue());
                }
                else if (currentKey.equals("start_time"))
                {
                    share.setStart(reader.getLongValue());
                }
                else if (currentKey.equals("end_time"))
                {
                    share.setEnabledAt(reader.getLongValue(), true);
                }
            }
            return true;
        }

        public Share share;
        /**
         * Newest invite updated or created time, set only in onStart; it stays 0 when there are no
         * invites.
         */
        public long maxTime;

        private VectorList<ParticipantSink> invites;
    }

    private static class InvitesParser extends Response2
    {
        public InvitesParser(JsonStateStack stack, VectorList<ParticipantSink> invites)
        {
            this.stack = stack;
            this.invites = invites;
        }

        @Override
        public boolean onStartObject(int depth)
        {
            // A new Invitation starts when an object opens at depth 3, the level of each invite;
            // any other object opened under a reply key gets its own TicketImpl, filled by a
            // ShareParser.
            if (3 == depth)
            {
                invite = new Invitation();
            }
            else if (currentKey.equals("reply"))
            {
                ticket = new TicketImpl(false);
                stack.pushWithDepth(new InviteParsers.ShareParser(stack, ticket), 1);
            }

            return true;
        }

        @Override
        public boolean onStart(int type)
        {
            switch (type)
            {
                case 1:
                {
                    stack.pop();
                    break;
                }

                // Type 3 closes an invite: the reply ticket, if any, becomes its target, the
                // viewer subtrees are applied as profiles, and all per-invite state is cleared so
                // the next invite starts empty.
                case 3:
                {
                    if (null != ticket)
                    {
                        invite.setTarget(ticket);
                        ticket = null;
                    }

                    // Either tree may still be null when the invite had no viewer_users or
                    // viewing_users key.
                    InviteSyncRequest.applyProfiles(invite, viewersTree, viewingTree);
                    viewersTree = null;
                    viewingTree = null;

                    invites.addElement(invite);
                    invite = null;
                    break;
                }
            }
            return true;
        }

        @Override
        public boolean onKey(int depth, String value)
        {
            currentKey = value;
            // Viewer lists at depth 3 are captured whole as JSON trees rather than read field by
            // field.
            if (3 == depth)
            {
                if (currentKey.equals("viewer_users"))
                {
                    viewersTree = new JsonTreeBuilder(stack, depth);
                    stack.push(viewersTree);
                }
                else if (currentKey.equals("viewing_users"))
                {
                    viewingTree = new JsonTreeBuilder(stack, depth);
                    stack.push(viewingTree);
                }
            }
            return true;
        }

        @Override
        public boolean onValue(int depth, JsonStringReader reader)
        {
            switch (depth)
            {
                case 3:
                {
                    if (currentKey.equals("id"))
                    {
                        String val = reader.readStringCopy(true);
                        // The id string is stored as the code that CodeParser.parse produces.
                        invite.setCode(CodeParser.parse(val));
                    }
                    else if (currentKey.equals("url"))
                    {
                        invite.setUrl(reader.readStringCopy(true));
                    }
                    else if (currentKey.equals("text"))
                    {
                        invite.setText(reader.readStringCopy(false));
                    }
                    else if (currentKey.equals("status"))
                    {
                        String val = reader.readString(true);
                        invite.setStatus(Invitation.statusFromName(val));
                    }
                    else if (currentKey.equals("created"))
                    {
                        invite.setCreatedTime(reader.getLongValue());
                    }
                    else if (currentKey.equals("last_view"))
                    {
                        invite.setUpdatedTime(reader.getLongValue());
                    }
                    else if (currentKey.equals("viewers"))
                    {
                        // viewers and viewing are read as longs and narrowed to int for setCount
                        // and setFlags.
                        invite.setCount((int)(reader.getLongValue()));
                    }
                    else if (currentKey.equals("viewing"))
                    {
                        invite.setFlags((int)(reader.getLongValue()));
                    }
                    else if (currentKey.equals("visible"))
                    {
                        // Only the value all sets visible; any other value leaves the invitation's
                        // default.
                        if (reader.readString(true).equals("all"))
                        {
                            invite.setVisible(true);
                        }
                    }
                    else if (currentKey.equals("reference"))
                    {
                        invite.setReference(reader.readStringCopy(true));
                    }
                    break;
                }

                // Depth 4 keys belong to an object nested inside an invite and fill type, subtype,
                // name and address on the current invite.
                case 4:
                {
                    if (currentKey.equals("type"))
                    {
                        String val = reader.readString(true);
                        invite.setType(Invitation.typeFromName(val));
                    }
                    else if (currentKey.equals("subtype"))
                    {
                        invite.setSubtype(reader.readStringCopy(false));
                    }
                    else if (currentKey.equals("name"))
                    {
                        invite.setName(reader.readStringCopy(false));
                    }
                    else if (currentKey.equals("address"))
                    {
                        invite.setAddress(reader.readStringCopy(false));
                    }
                    break;
                }
            }
            return true;
        }

        /**
         * invite is the invitation being built between its depth-3 open and its type-3 close, and
         * ticket holds its parsed reply until that close.
         */
        private ParticipantSink invite;
        private Share           ticket;

        private VectorList<ParticipantSink> invites;

        private JsonTreeBuilder viewersTree;
        private JsonTreeBuilder viewingTree;
    }

    private static class PropertiesParser extends InviteParser.TicketParser
    {
        public PropertiesParser(JsonStateStack stack, Share share)
        {
            // The stack is kept in the inherited field payload.
            this.payload = stack;
            this.share = share;
        }

        @Override
        public void parseItem(Node item)
        {
            // Null items and items of type 64 are skipped entirely and never added to the share.
            if ((null == item) || (64 == item.getType()))
            {
                return;
            }

            // Every remaining item is stored as a GroupMember with the timestamp, point id and key
            // the base parser set for it, whatever the point id.
            share.addItem(new GroupMember(itemTimestamp, pointId, key, item));

            // Only items with point id 0 get special processing by key.
            if (0 == pointId)
            {
                if (key.equals("message"))
                {
                    share.setName(item.getStringValue());
                }
                else if (key.equals("destination"))
                {
                    double lat = item.getDouble(StringUtil.literal("lat"));
                    double lng = item.getDouble(StringUtil.literal("lng"));
                    String name = item.getString(StringUtil.literal("name"));
                    Place dest = new Place(lat, lng, name);
                    share.setMember(dest);
                }
                else if (key.equals("app"))
                {
                    String id = item.getString(StringUtil.literal("id"));
                    String name = item.getString(StringUtil.literal("name"));
                    String icon = item.getString(StringUtil.literal("icon"));
                    UserProfile profile = new UserProfile(id, name, icon);
                    share.setAppInfo(profile);
                }
                else if (key.equals("travel_mode"))
                {
                    String mode_string = item.getString(StringUtil.literal("type"));
                    int mode = TravelMode.parseMode(mode_string);

                    Node settings = item.getNode(StringUtil.literal("settings"));
                    TravelMode travel = new TravelMode(mode, settings);
                    share.setTravelMode(travel);
                }
                else if (key.equals("eta"))
                {
                    long eta = item.getLong(StringUtil.literal("eta"));
                    long eta_ts = item.getLong(StringUtil.literal("eta_ts"));
                    // eta_ts is passed as setTimes' first argument and eta as its second.
                    long updated = eta_ts;

                    share.setTimes(updated, eta);
                }
                else if (key.equals("completed"))
                {
                    // completed and visibility only change state on the share; the item's value is
                    // not read.
                    share.markCompleted();
                }
                else if (key.equals("visibility"))
                {
                    share.activate();
                }
            }
        }

        private Share share;
    }
}
