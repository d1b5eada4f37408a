package com.briroto.android.hal;

import com.briroto.android.core.Common;
import com.briroto.android.core.ContactInfo;

/**
 * getMessage and getContact carry detail alongside the isOk result.
 */
public interface Status extends Common
{
	boolean isOk();
	String getMessage();
	ContactInfo getContact();
}
