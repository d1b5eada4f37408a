/*
 * Declares a container for a named sender with ContactInfo, an int state, and validity and
 * locality flags.
 */
package com.briroto.android.api;

import com.briroto.android.core.ContactInfo;

public interface Sender extends Container
{
	int getState();
	String getName();
	ContactInfo getContact();
	boolean isValid();
	boolean isLocal();
}
