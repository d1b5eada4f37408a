/*
 * Callback that receives a new and an old integer value, in that order.
 */
package com.briroto.android.hal;

import com.briroto.android.core.Identity;

public interface PairCallback extends Identity
{
	void onPair(int newMac, int oldMac);
}
