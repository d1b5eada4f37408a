/*
 * Keeps a card's activities sorted oldest to newest by time, capped at 256, with an id index that
 * drops activities already seen. setGroups merges each batch, trims the oldest and fires type 23
 * reason 1; setActive fires reason 2 on its first switch to true. reset, and load through it,
 * empty the list and the index together, and save records the newest entry. Listener and attribute
 * calls delegate to a CommonSink, and its own events fire only while a session is set.
 */
package com.briroto.android.request;

import com.briroto.android.api.CardEvent;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.core.Collection2;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import java.util.Comparator;
import java.util.Enumeration;

class CardActivities implements GroupController
{
    //  Reference to parent.
    private BrirotoSession session;

    private CommonSink listeners;
    private VectorList<CardEvent> items;
    private Comparator<CardEvent> comparator;
    /**
     * Maps activity id to activity; setGroups and reset keep it in step with items so duplicates
     * are rejected.
     */
    private HashtableMap<String, CardEvent> index;
    private CardEvent selected;
    private String groupName;
    /**
     * dirty is set through setActive and read by isVisible; complete uses setVisible and isReady;
     * exhausted uses setLocked and isEmpty.
     */
    private boolean dirty;
    private boolean complete;
    private boolean exhausted;


    private interface ActivityOrder extends Comparator<CardEvent>
    {
    }

    private static class TimeComparator implements ActivityOrder
    {
        public int compare(CardEvent lhs, CardEvent rhs)
        {
            return compareByTime(lhs, rhs);
        }

        /**
         * Explicit comparisons avoid the int overflow a subtracted long difference could give.
         */
        public int compareByTime(CardEvent lhs, CardEvent rhs)
        {
            long leftTime = lhs.getTime();
            long rightTime = rhs.getTime();
            return (leftTime < rightTime)
              ? -1
              : (leftTime > rightTime)
                ? 1
                : 0;
        }
    }

    public CardActivities()
    {
        listeners = new CommonSink(StringUtil.literal("CardActivity"));
        items = new VectorList<CardEvent>();
        comparator = new TimeComparator();
        index = new HashtableMap<String, CardEvent>();
    }

    public Collection2<CardEvent> getMembers()
    {
        return items;
    }

    /**
     * Returns the last element, which after sorting is the newest, or null when empty.
     */
    public CardEvent getFirst()
    {
        int count = items.size();
        return (0 == count)
            ? null : items.elementAt(count - 1);
    }

    public String remove()
    {
        return groupName;
    }

    public boolean isVisible()
    {
        return dirty;
    }


    public void setTicket(BrirotoSession ticket)
    {
        session = ticket;
    }


    /**
     * Unlike reset, the id index and selection are not cleared here, so ids seen before are still
     * rejected by setGroups.
     */
    public void release()
    {
        items.removeAllElements();
        listeners.removeAllListeners();
        session = null;
    }


    public void setGroupName(String name)
    {
        groupName = name;
    }

    /**
     * Only a change to true is recorded and fires reason 2; false is ignored, so dirty stays true
     * once set.
     */
    public void setActive(boolean isDirty)
    {
        if ((dirty != isDirty) && isDirty)
        {
            dirty = isDirty;
            if (null != session)
            {
                onEvent(session, 23, 2, StringUtil.wrap(this));
            }
        }
    }


    //  Update the current complete status.
    public void setVisible(boolean isComplete)
    {
        complete = isComplete;
    }


    public boolean isReady()
    {
        return complete;
    }


    //  Update the current exhausted status.
    public void setLocked(boolean isExhausted)
    {
        exhausted = isExhausted;
    }


    public boolean isEmpty()
    {
        return exhausted;
    }


    public void load()
    {
        reset();
    }


    //  Reset this collection.
    public void reset()
    {
        // Clears the list and removes its ids from the index, so activities fetched again are
        // accepted as new.
        for (int ii = 0; ii < items.size(); ++ii)
        {
            index.remove(items.elementAt(ii).getId());
        }
        items.removeAllElements();
        selected = null;
    }


    //  Merge new activities into the list.
    public void setGroups(VectorList<CardEvent> updates)
    {
        //  Process updates.
        int size = updates.size();
        if (0 != size)
        {
            CardEvent activity;

            // Walking backwards lets duplicates be removed from updates in place without skipping
            // any; for an id repeated within one batch the later entry is kept. The caller's list
            // ends up holding only the new activities.
            for (int ii = (size - 1); ii >= 0; --ii)
            {
                //  Retrieve the activity.
                activity = updates.elementAt(ii);

                //  Access the id.
                String id = activity.getId();
                if (index.containsKey(id))
                {
                    updates.removeElementAt(ii);
                }
                else
                {
                    items.addElement(activity);
                    index.put(id, activity);
                }
            }

            //  If anything is left in the list, then process further.
            if (0 != updates.size())
            {
                // Sorting and the event are skipped when every update was a duplicate.
                items.sort(comparator);

                int total = items.size();
                // Example: 250 stored plus 10 new gives 260, so the 4 oldest leave both the list
                // and the index.
                if (total > 256)
                {
                    //  Remove older data.
                    int toRemove = (total - 256);
                    for (int ii = 0; ii < toRemove; ++ii)
                    {
                        activity = items.elementAt(ii);
                        index.remove(activity.getId());
                    }
                    items.removeRange(0, toRemove);
                }

                if (null != session)
                {
                    onEvent(session, 23, 1, StringUtil.wrap(this));
                }
            }
        }
    }


    //  Select the latest activity.
    public void save()
    {
        // Null when the list is empty.
        selected = getFirst();
    }

    public CardEvent getGroup()
    {
        return selected;
    }

    public boolean addListener(EventListener listener)
    {
        return listeners.addListener(listener);
    }


    public boolean removeListener(EventListener listener)
    {
        return listeners.removeListener(listener);
    }


    public Collection2<EventListener> getListeners()
    {
        return listeners.getListeners();
    }


    public boolean containsListener(EventListener listener)
    {
        return listeners.containsListener(listener);
    }


    public void onEvent(Briroto source, int type, int reason, Object info)
    {
        listeners.eventsOccurred(StringUtil.wrap(this), source, type, reason, info);
    }


    public boolean containsKey(long key)
    {
        return listeners.hasAttribute(key);
    }


    public void put(long key, Object object)
    {
        listeners.setAttribute(key, object);
    }


    public Object get(long key)
    {
        return listeners.getAttribute(key);
    }


    public void remove(long key)
    {
        listeners.removeAttribute(key);
    }


    public Enumeration<Long> keys()
    {
        return listeners.getAttributeKeys();
    }


    public void putAll(Container container)
    {
        listeners.copyAttributesFrom(container);
    }
}
