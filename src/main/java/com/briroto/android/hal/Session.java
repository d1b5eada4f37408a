package com.briroto.android.hal;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Common;
import com.briroto.android.request.AccountInfo;

/**
 * Listeners are attached with the dispatcher whose thread they are called on.
 */
public interface Session extends Common
{
	void start();
	void addListener(Listener listener, com.briroto.android.core.Scheduler listenOn);
	void setActive(boolean active);
	Collection2<AccountInfo> getAccounts();
}
