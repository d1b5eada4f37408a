/*
 * Declares a container of Node options set by String key that exposes a Formatter through
 * getPrefs.
 */
package com.briroto.android.api;

import com.briroto.android.core.Node;

public interface Preferences extends Container
{
	Formatter getPrefs();
	boolean putOption(String key, Node value);
	void setOption(String key, Node value);
	boolean isAvailable();
}
