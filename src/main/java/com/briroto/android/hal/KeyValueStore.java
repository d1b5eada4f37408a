package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * Each getter returns the given default when the key is absent.
 */
public interface KeyValueStore extends Common
{
	void remove(String key);
	void putLong(String key, long value);
	void putString(String key, String value);
	long getLong(String key, long defaultValue);
	String getString(String key, String defaultValue);
}
