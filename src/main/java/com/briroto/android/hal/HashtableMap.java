package com.briroto.android.hal;

import com.briroto.android.core.Table;

import java.util.Hashtable;

/**
 * A Hashtable exposed through the Table interface. Like Hashtable, it rejects null keys and
 * values.
 */
public class HashtableMap<K, V> extends Hashtable<K, V> implements Table<K, V>, com.briroto.android.core.Dictionary<K, V>
{
	public HashtableMap()
	{
	}

	public HashtableMap(int initialCapacity)
	{
		super(initialCapacity);
	}
}
