package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * Property store contract. Write takes a buffer and the count of bytes from it to use.
 */
public interface PropertyStore extends Common
{
	void setType(int type);
	void setName(String name);
	void setTitle(String title);
	void setMode(int mode);
	void setLevel(int level);
	void clear();
	void reset();
	void setActive(boolean active);
	void setValue(String key, String value);
	void setPair(String key, String value);
	/**
	 * Only the first length bytes of bytes are meant to be used.
	 */
	void write(byte[] bytes, int length);

	int getCount();
	byte[] getBuffer();
	int getLength();
	String getName();
	String getString(String key);
	String getText(String key);
	String getTitle();
	int getSize();
}
