/*
 * Declares an identity with an id, name, title, url, integer x and y, a count and a Message2.
 */
package com.briroto.android.api;

import com.briroto.android.core.Identity;

public interface Location2 extends Identity
{
	String getId();
	int getX();
	int getY();
	String getName();
	String getUrl();
	String getTitle();
	int getCount();
	Message2 getMessage();
}
