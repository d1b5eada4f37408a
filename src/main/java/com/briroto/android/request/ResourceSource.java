/*
 * Looks up a ContactInfo resource by string id.
 */
package com.briroto.android.request;

import com.briroto.android.core.ContactInfo;
import com.briroto.android.core.Identity;

public interface ResourceSource extends Identity
{
    ContactInfo getResource(String id);
}
