package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Destination;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.ContextHolder;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

/**
 * Keeps the recent destinations, most recent first and at most the limit, persisted through a
 * session store the way RecentMessageStore keeps message ids; the list loads lazily on first use.
 */
class RecentPlaceStore implements MemberList
{
    @Override
    public void loadFrom(ContextHolder contextHolder, String key)
    {
        _store.open(contextHolder, key, null, StringUtil.literal("places_v2"));
    }

    @Override
    public void setLimit(int limit)
    {
        _limit = limit;
    }

    @Override
    public void addEntry(Briroto entry)
    {
    }

    @Override
    public void addMemberItem(Destination item)
    {
        if (item == null) {
            return;
        }
        getEntries();

        // A destination already in the list moves to the front instead of being added twice.
        int index = indexOf(item);
        if (index >= 0) {
            _items.removeElementAt(index);
        }
        _items.insertElementAt(item, 0);
        save();
    }

    @Override
    public boolean hasItem(Destination item)
    {
        return item != null && indexOf(item) >= 0;
    }

    @Override
    public Collection2<Destination> getEntries()
    {
        if (_items == null) {
            loadItems();
        }
        return _items;
    }

    /**
     * Drops the in-memory list, so the next use reads it again from the store.
     */
    @Override
    public void refresh()
    {
        _items = null;
    }

    @Override
    public void clearAll()
    {
        _items = new VectorList<Destination>();
        save();
    }

    private int indexOf(Destination item)
    {
        getEntries();
        int len = _items.length();
        for (int i = 0; i < len; ++i) {
            Destination d = _items.elementAt(i);
            if (d.getLatitude() == item.getLatitude() && d.getLongitude() == item.getLongitude()
                    && StringUtil.isEmpty(d.getName()) == StringUtil.isEmpty(item.getName())
                    && (StringUtil.isEmpty(d.getName()) || d.getName().equals(item.getName()))) {
                return i;
            }
        }
        return -1;
    }

    private void loadItems()
    {
        _items = new VectorList<Destination>();

        Node stored = _store.read();
        Node places = (stored == null) ? null : stored.getChild(StringUtil.literal("places"));
        if (places != null) {
            int len = places.size();
            for (int i = 0; i < len; ++i) {
                Place place = new Place();
                place.readFrom(places.getChild(i));
                _items.addElement(place);
            }
        }
        trim();
    }

    private void save()
    {
        trim();
        Node list = new Variant(1);
        int len = _items.length();
        for (int i = 0; i < len; ++i) {
            Destination d = _items.elementAt(i);
            Node node = new Variant(2);
            new Place(d.getLatitude(), d.getLongitude(), d.getName()).writeTo(node, 0);
            list.add(node);
        }

        Node store = new Variant(2);
        store.put(StringUtil.literal("places"), list);
        _store.write(store);
    }

    private void trim()
    {
        if (_items.length() > _limit) {
            _items.setSize(_limit);
        }
    }

    private SessionStorage _store = new SessionStorage();
    private VectorList<Destination> _items;
    private int _limit = 128;
}
