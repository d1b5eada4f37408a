package com.briroto.android.request;

import com.briroto.android.core.Identity;
import com.briroto.android.hal.HashtableMap;

/**
 * Least-recently-used cache: the list head is the newest key, the tail the oldest.
 */
class LruCache implements ObjectCache
{
    public LruCache(int trimSize, int limit)
    {
        this.trimSize = trimSize;
        this.limit = limit;

        // Create storage for our container and our list
        // Room for one entry over the limit, since trimming runs after an insert
        this.map = new HashtableMap<String, CacheSlot>(this.limit + 1);
        this.order = new DoublyLinkedList<String>();
    }

    private static class CacheSlot implements Identity
    {
        public ListNode<String> node;
        public Identity value;
    }

    // Public ObjectCache interface
    @Override
    public Identity get(String key)
    {
        // Search our HashTable first
        CacheSlot slot = this.find(key);
        if (null == slot) {
            return null;
        }

        // Move up to front of LRU
        order.remove(slot.node);
        slot.node = order.addFirst(key);
        return slot.value;
    }

    @Override
    public void put(String key, Identity obj)
    {
        // Search our HashTable first
        CacheSlot slot = this.find(key);
        if (null == slot) {
            // Only new keys can grow the cache, so only they trigger a trim.
            slot = new CacheEntry();
            slot.value = obj;
            slot.node = order.addFirst(key);
            map.put(key, slot);
            this.trim();
        } else {
            slot.value = obj;
            // Replacing a value refreshes its position without changing the size.
            order.remove(slot.node);
            slot.node = order.addFirst(key);
        }
    }

    @Override
    public void remove(String key)
    {
        // Search our HashTable first
        CacheSlot slot = this.find(key);
        if (null == slot) {
            return;
        }
        this.map.remove(key);
        order.remove(slot.node);
    }

    @Override
    public void clear()
    {
        // Remove the container items first, then the list
        map.clear();
        order.clear();
    }

    // HashTable and order management
    private CacheSlot find(String key)
    {
        return map.get(key);
    }

    // Once the limit is reached, drop the least recently used entries down to the trim size
    private void trim()
    {
        // Nothing is evicted below the limit; once reached, entries drop to trimSize, e.g. limit
        // 100 and trim 80 evicts the 20 oldest.
        if (order.size() < limit) {
            return;
        }
        for (; order.size() > trimSize; ) {
            ListNode<String> node = order.getLast();
            map.remove(node.getValue());
            order.remove(node);
        }
    }

    private static class CacheEntry extends CacheSlot {}

    // Instance properties
    private HashtableMap<String, CacheSlot> map;
    private LinkedTicketList<String> order;
    private int trimSize;
    private int limit;
}
