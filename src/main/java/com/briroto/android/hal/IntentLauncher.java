package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * Each call returns whether the action succeeded, not whether the intent was handled.
 */
public interface IntentLauncher extends Common
{
	boolean isInstalled(IntentSpec intent);
	boolean openMarket(IntentSpec intent);
	boolean startActivity(IntentSpec intent);
	boolean sendBroadcast(IntentSpec intent);
}
