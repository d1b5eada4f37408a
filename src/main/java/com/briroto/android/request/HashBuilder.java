/*
 * Builds an int hash by multiply-and-add: it starts at 17, and each value sets hash = hash * 37 +
 * value, wrapping on overflow, so one appendInt(5) gives 17*37+5 = 634.
 */
package com.briroto.android.request;

import com.briroto.android.core.Identity;
import com.briroto.android.hal.StringUtil;

class HashBuilder implements Identity
{
	public HashBuilder()
	{
		_multiplier = 37;
		_hash = 17;
	}

	public void appendInt(int value) { _hash = (_hash * _multiplier + value); }
	public void appendLong(long value) { appendInt((int)(value ^ (value >> 32))); }
	public void appendFloat(float value) { appendInt(StringUtil.floatToIntBits(value)); }
	public void appendDouble(double value) { appendLong(StringUtil.doubleToLongBits(value)); }
	public void appendString(String value)	{ appendInt(value.hashCode()); }

	public int getHash() { return _hash; }

	private int _multiplier;
	private int _hash;
}
