package com.briroto.android.hal;

import com.briroto.android.api.Invite;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Common;

/**
 * Load fetches data; getInvites returns what was loaded.
 */
public interface DataSource extends Common
{
	void load(long tangent);
	Collection2<Invite> getInvites();
}
