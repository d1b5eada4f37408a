/*
 * Counts how many times each key has been added, in a HashtableMap of longs. increment starts a
 * key at 1. decrement removes the key when its count reaches zero and returns -1 for a key that is
 * not present. The bulk methods apply these to each element of a Collection2 in order, so a
 * duplicate element is counted once per occurrence. keys therefore enumerates only keys whose
 * count is non-zero.
 */
package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Identity;
import com.briroto.android.hal.HashtableMap;

import java.util.Enumeration;

class RefCounter<T> implements Identity
{
    private HashtableMap<T, Long> counts;

    public RefCounter()
    {
        counts = new HashtableMap<T, Long>();
    }

    public void incrementAll(Collection2<T> list)
    {
        int size = list.length();
        for (int ii = 0; ii < size; ++ii)
        {
            increment(list.at(ii));
        }
    }

    public void decrementAll(Collection2<T> list)
    {
        int size = list.length();
        for (int ii = 0; ii < size; ++ii)
        {
            decrement(list.at(ii));
        }
    }

    public void clear()
    {
        counts.clear();
    }

    public int increment(T key)
    {
        Long value = counts.get(key);
        long count = (value == null) ? 1 : value + 1;
        counts.put(key, count);
        // Counts are stored as long but returned narrowed to int.
        return (int) count;
    }

    public int decrement(T key)
    {
        Long value = counts.get(key);
        if (value == null)
        {
            // Returning -1 tells an unknown key apart from one that has just reached zero. For
            // example, incrementing a key twice and then decrementing it returns 1, then 0 with
            // the key removed, then -1.
            return -1;
        }
        long count = value - 1;
        if (count == 0)
        {
            counts.remove(key);
        }
        else
        {
            counts.put(key, count);
        }
        return (int) count;
    }

    public int count(T key)
    {
        Long value = counts.get(key);
        return (value == null) ? 0 : (int) value.longValue();
    }

    public Enumeration<T> keys()
    {
        return counts.keys();
    }
}
