/*
 * Declares a container that can also test whether a given String key is present.
 */
package com.briroto.android.api;

public interface Lookup extends Container
{
	boolean hasKey(String key);
}
