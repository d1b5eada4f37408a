package com.briroto.android.hal;

import com.briroto.android.core.Common;
import com.briroto.android.core.ContactInfo;

/**
 * loadProfile loads the device owner's contact; getName and getContact carry what it loaded.
 */
public interface Status extends Common
{
	boolean loadProfile();
	String getName();
	ContactInfo getContact();
}
