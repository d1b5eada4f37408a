package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * Platform-neutral description of an intent, filled in by setters and read back by getters.
 */
public interface IntentSpec extends Common
{
	void setAction(String intentAction);
	String getAction();
	void setData(String intentData);
	String getData();
	void setType(String type);
	String getType();
	void setPackage(String packageName);
	String getPackage();
	void setClassName(String className);
	String getClassName();
	void setFlags(int flags);
	int getFlags();
	void putExtra(String key, String value);
	void putExtra(String key, int value);
	void putExtra(String key, long value);
	void putExtra(String key, float value);
	void putExtra(String key, double value);
	void putExtra(String key, boolean value);
	void setCategory(String category);
}
