/*
 * Collects a list of group events and the next cursor from a response, after the parser in
 * GroupEventsRequest pushes it. onStartObject on key 4 starts a new entry, onValue fills its type,
 * member and invite, and onStart on key 4 commits it. onStart on key 2 pops the payload stack.
 */
package com.briroto.android.request;

import com.briroto.android.core.Identity;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import com.briroto.android.b.json.JsonStringReader;

class GroupEventsResponse extends MessageRecord
{
    public long next;
    public VectorList<GroupEvent> events;
    public GroupEvent currentEvent;

    public GroupEventsResponse()
    {
        // next stays 0 when the response omits it.
        next = 0;
        events = new VectorList<GroupEvent>();
    }

    @Override
    public boolean onStart(int key)
    {
        switch (key)
        {
            case 2:
                payload.pop();
                break;

            case 4:
                // This needs a currentEvent from an earlier onStartObject(4). Entries without a
                // type are dropped, so a typeless event never reaches processEvents.
                if (!StringUtil.isEmpty(currentEvent.type))
                {
                    events.addElement(currentEvent);
                }
                break;
        }

        return true;
    }

    @Override
    public boolean onValue(int key, JsonStringReader reader)
    {
        switch (key)
        {
            case 2:
                if (text.equals("next"))
                {
                    next = reader.getLongValue();
                }
                break;

            case 4:
                if (text.equals("type"))
                {
                    currentEvent.type = reader.readStringCopy(true);
                }
                else if (text.equals("member"))
                {
                    currentEvent.member = reader.readStringCopy(true);
                }
                else if (text.equals("invite"))
                {
                    currentEvent.invite = reader.readStringCopy(true);
                }
                break;

            default:
            {
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onStartObject(int key)
    {
        switch (key)
        {
            case 4:
                currentEvent = new GroupEventEntry();
                // invite starts from StringUtil.empty() rather than null when the event omits it.
                currentEvent.invite = StringUtil.empty();
                break;
        }

        return true;
    }

    public static class GroupEventEntry extends GroupEvent {}

    public static class GroupEvent implements Identity
    {
        public String type;
        public String member;
        public String invite;
    }
}
